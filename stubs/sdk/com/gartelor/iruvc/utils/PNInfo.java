/*
 * Fields are only stored through setters; with no getters, nothing set here can be read back.
 */
package com.gartelor.iruvc.utils;

/** Stand-in for the camera vendor SDK's PNInfo: the fields CommonUtils.getPNInfo decodes from a part number. */
public class PNInfo {
    private String productName, resolution, cameraLens, measurement, reserved, partNo, focusType, cameraNo;
    private CommonParams.GainMode gainMode;

    public void setProductName(String productName) { this.productName = productName; }
    public void setResolution(String resolution) { this.resolution = resolution; }
    public void setCameraLens(String cameraLens) { this.cameraLens = cameraLens; }
    public void setGainMode(CommonParams.GainMode gainMode) { this.gainMode = gainMode; }
    public void setMeasurement(String measurement) { this.measurement = measurement; }
    public void setReserved(String reserved) { this.reserved = reserved; }
    public void setPartNo(String partNo) { this.partNo = partNo; }
    public void setFocusType(String focusType) { this.focusType = focusType; }
    public void setCameraNo(String cameraNo) { this.cameraNo = cameraNo; }
}
