/*
 * Serializable holder for a login response: a result flag, a status code, a description and a data
 * string, with a toString that prints all four.
 */
package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

/**
 * 登录返回bean
 */
public class LoginBean implements Serializable {

    private static final long serialVersionUID = -1L;
    public boolean result;
    public int code;
    public String desc;
    public String data;


    @Override
    public String toString() {
        return "LoginBean{" +
                "result=" + result +
                ", code=" + code +
                ", desc='" + desc + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
