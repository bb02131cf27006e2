/*
 * Serializable holder for a registration response with the same four fields as the login bean; its
 * toString prints the code in quotes.
 */
package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

public class RegisterBean implements Serializable {
    private static final long serialVersionUID = -1L;
    public boolean result;
    public int code;
    public String desc;
    public String data;

    @Override
    public String toString() {
        return "RegisterBean{" +
                "result=" + result +
                ", code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
