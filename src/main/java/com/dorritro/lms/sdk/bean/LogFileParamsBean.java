/*
 * Carries the fields of one log upload as private strings, each with a getter and a setter.
 * Nothing here checks or defaults a value, so every field stays null until a caller sets it.
 */
package com.dorritro.lms.sdk.bean;

/**
 * 日志文件上传参数
 */
public class LogFileParamsBean {
    private String sn;
    private String carType;
    private String filePath;
    private String problem;
    private String otherDescription;
    /**
     * Stored as a String, so the time format is whatever text the caller writes.
     */
    private String logGenerationTime;
    private String submitUserName;
    private String remark;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getProblem() {
        return problem;
    }

    public void setProblem(String problem) {
        this.problem = problem;
    }

    public String getOtherDescription() {
        return otherDescription;
    }

    public void setOtherDescription(String otherDescription) {
        this.otherDescription = otherDescription;
    }

    public String getLogGenerationTime() {
        return logGenerationTime;
    }

    public void setLogGenerationTime(String logGenerationTime) {
        this.logGenerationTime = logGenerationTime;
    }

    public String getSubmitUserName() {
        return submitUserName;
    }

    public void setSubmitUserName(String submitUserName) {
        this.submitUserName = submitUserName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
