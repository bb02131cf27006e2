/*
 * Holds an app-version reply: the version code, a download page address, a list of other config
 * entries and the store version code.
 */
package com.dorritro.lms.sdk.bean;

import java.util.List;

/**
 * app版本信息
 */
public class AppInfoBean {
    public int versionCode;
    public String downloadPageUrl;
    public List<Object> softConfigOtherTypeVOList;
    //谷歌商店上的版本号, -1为未获取到
    public int googleVerCode;

    public int getVersionCode() {
        return versionCode;
    }
}
