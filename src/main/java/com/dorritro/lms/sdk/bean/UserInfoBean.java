/*
 * Serializable holder for user info: a result flag, a person bean and a list of vehicle beans,
 * reachable both as public fields and through getters and setters.
 */
package com.dorritro.lms.sdk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息bean
 */

public class UserInfoBean implements Serializable {

    private static final long serialVersionUID = -1L;
    public boolean result;
    public PersonInfoBean mPersonInfoBean;
    /**
     * Starts as an empty list, so the getter returns non-null until a setter passes something
     * else; the person bean has no default and stays null until set.
     */
    public List<VehicleBean> mVehicleBean = new ArrayList<>();

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public PersonInfoBean getPersonInfoBean() {
        return mPersonInfoBean;
    }

    public void setPersonInfoBean(PersonInfoBean mPersonInfoBean) {
        this.mPersonInfoBean = mPersonInfoBean;
    }

    public List<VehicleBean> getVehicleBean() {
        return mVehicleBean;
    }

    public void setVehicleBean(List<VehicleBean> mVehicleBean) {
        this.mVehicleBean = mVehicleBean;
    }

    @Override
    public String toString() {
        // Nested beans print through their own toString, and the list prints each element's.
        return "UserInfoBean{" +
                "result=" + result +
                ", mPersonInfoBean=" + mPersonInfoBean +
                ", mVehicleBean=" + mVehicleBean +
                '}';
    }
}
