/*
 * Serializable holder for a common response: a status code, a message, a data string and the
 * server time.
 */
package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

/**
 * 公共bean
 */
public class CommonBean implements Serializable {

    private static final long serialVersionUID = -1L;

    public int code;
    public String msg;
    public String data;
    public String serverTime;

    @Override
    public String toString() {
        // The serverTime field is printed under the label "time".
        return "CommonBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data='" + data + '\'' +
                ", time='" + serverTime + '\'' +
                '}';
    }
}
