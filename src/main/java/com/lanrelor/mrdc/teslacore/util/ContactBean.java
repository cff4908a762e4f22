/*
 * Holds a new contact's nickname and mobile phone number, with a getter and setter for each field
 * and no checks on their values.
 */
package com.lanrelor.mrdc.teslacore.util;

/**
 * 新建联系人的参数：昵称和手机号
 */
public class ContactBean {
    private String nickName;
    private String mobilePhoneNumber;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
