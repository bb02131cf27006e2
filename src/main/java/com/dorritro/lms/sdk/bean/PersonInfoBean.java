/*
 * Holds the user's profile. AccountManagerHelper.updatePersonData stores it as one JSON string and
 * getLocalUserInfo parses it back. It is also Serializable for passing whole.
 */
package com.dorritro.lms.sdk.bean;

import java.io.Serializable;

/**
 * 个人信息bean
 */
public class PersonInfoBean implements Serializable {

    /**
     * A fixed value, so serialized copies stay readable only while this number is unchanged.
     */
    private static final long serialVersionUID = -1L;
    public String dorritroId;
    public String email;
    public String url;//头像地址
    public String headLocalPath;//本地头像路径
    public String profilePicture;
    public String userName;
    public String lastName;
    public String firstName;
    public String industry;
    public String city;
    public String address;
    public String postcode;
    public String contactNumber;
    /**
     * Both country and province default to -1, so a bean built fresh with only a name, as in
     * LmsModifyNameActivity, carries -1 for them.
     */
    public int countryId = -1;
    public int province = -1;

    public String getDorritroId() {
        return dorritroId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUrl() {
        return url;
    }

    public String getHeadLocalPath() {
        return headLocalPath;
    }

    public void setHeadLocalPath(String headLocalPath) {
        this.headLocalPath = headLocalPath;
    }

    public String getUserName() {
        return userName;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }
}
