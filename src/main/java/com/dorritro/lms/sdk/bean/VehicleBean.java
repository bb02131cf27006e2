package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

/**
 * 车型信息bean (the server's fields are kept as they come, unread)
 */
public class VehicleBean implements Serializable {
    /**
     * Fixed UID; the class declares no fields of its own.
     */
    private static final long serialVersionUID = -1L;
}
