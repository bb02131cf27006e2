/*
 * Gathers app, phone, locale, time and user details for display. Because field names serve as the
 * keys shown, renaming a field changes what the info page reads.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 手机信息 (LmsInfoActivity reads these names as JSON keys)
 */
public class MobileInfoBean {
    public String versionName;
    /**
     * versionCode is the only non-String field, so sizes, times and screen details are stored as
     * whatever text the caller builds.
     */
    public long versionCode;
    public String sdkVersion;
    public String availMemory;
    public String availExternalStorage;
    public String model;
    public String display;
    public String language;
    public String systemLanguage;
    public String brand;
    public String phoneVersion;
    public String currentTime;
    public String timeZone;
    public String email;
    public String userId;
    public String dorritroId;
    public String resolution;
    public String screenInch;
}
