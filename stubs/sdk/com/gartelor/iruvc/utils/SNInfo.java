/*
 * Serial-number fields are only stored through setters; no getter reads any of them back.
 */
package com.gartelor.iruvc.utils;

/** Stand-in for the camera vendor SDK's SNInfo: the fields CommonUtils.getSNInfo decodes from a serial number. */
public class SNInfo {
    private String origin, modelName, resolution, cameraLens, reserved, year, monthDay, streamCode;

    public void setOrigin(String origin) { this.origin = origin; }
    public void setModelName(String modelName) { this.modelName = modelName; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setCameraLens(String cameraLens) { this.cameraLens = cameraLens; }
    public void setReserved(String reserved) { this.reserved = reserved; }
    public void setYear(String year) { this.year = year; }
    public void setMonthDay(String monthDay) { this.monthDay = monthDay; }
    public void setStreamCode(String streamCode) { this.streamCode = streamCode; }
}
