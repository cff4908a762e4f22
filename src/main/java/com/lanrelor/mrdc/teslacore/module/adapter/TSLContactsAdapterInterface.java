/*
 * Declares contact and phone actions, each taking an Android Context; none returns a value or
 * takes a callback, so the signatures carry no result back.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;

import com.lanrelor.mrdc.teslacore.util.ContactBean;

public interface TSLContactsAdapterInterface {
    void pickContact(Context context);

    void makePhoneCall(Context context, String phone);

    void sendSMS(Context context, String phone, String text);

    void addPhoneContact(Context context, String phoneNumber);

    void createConstant(Context context, ContactBean contactBean);

    void editContact(Context context, String contactId);
}
