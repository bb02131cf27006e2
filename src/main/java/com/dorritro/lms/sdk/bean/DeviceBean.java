package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

/**
 * 设备信息bean, sent in the transfer requests' device list
 */
public class DeviceBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -1L;
    public String sn;
}
