/*
 * Mirrors the server's response envelope for fastjson and flattens it into a CommonBean whose data
 * is a string or null. convertCommonBean parses the raw JSON, copies code, msg and serverTime, and
 * re-serialises data.
 */
package com.dorritro.lms.sdk.network;

import com.alibaba.fastjson.JSON;
import com.dorritro.lms.sdk.bean.CommonBean;

/**
 * 接口返回数据 {code, msg, data}
 */
public class ResponseBean<T> {
    private int code;
    private String msg;
    private T data;
    private String serverTime;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * 返回json转CommonBean, data转为json字符串
     */
    public static CommonBean convertCommonBean(String json, CommonBean commonBean) {
        // A bean passed in is filled in place and returned, and null gets a fresh one.
        if (null == commonBean) {
            commonBean = new CommonBean();
        }
        // The raw class leaves data as whatever fastjson built, such as a JSONObject, an array, a
        // number or a String.
        ResponseBean<Object> bean = JSON.parseObject(json, ResponseBean.class);
        commonBean.code = bean.getCode();
        commonBean.msg = bean.getMsg();
        Object data = bean.getData();
        // {"data":{"id":1}} yields the string {"id":1}, {"data":"ok"} keeps ok without quotes,
        // {"data":5} yields "5", and no data yields null.
        commonBean.data = data == null ? null : data instanceof String ? (String) data : JSON.toJSONString(data);
        commonBean.serverTime = bean.getServerTime();
        return commonBean;
    }
}
