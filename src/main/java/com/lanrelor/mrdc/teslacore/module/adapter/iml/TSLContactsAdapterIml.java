/*
 * Each method builds a system intent. Dial and SMS go through start, which also works from a
 * non-activity context, while pick, add, create and edit cast context to Activity and start for a
 * result with the matching TSLContactsModule request code, so they need an activity context.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.lanrelor.mrdc.teslacore.module.TSLContactsModule;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLContactsAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.ContactBean;

/**
 * 电话、短信与通讯录：交给系统的拨号、短信和联系人界面；需要结果的操作以TSLContactsModule的请求码启动，
 * 结果经页面的onActivityResult回到模块
 */
public class TSLContactsAdapterIml extends TSLAdapterIml implements TSLContactsAdapterInterface {

    @Override
    public void pickContact(Context context) {
        // ACTION_PICK on Contacts returns the chosen contact's uri in the result data.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, TSLContactsModule.PICK_CONTACT);
    }

    @Override
    public void makePhoneCall(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; the user places the call, so no
        // call permission is needed.
        start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    @Override
    public void sendSMS(Context context, String phone, String text) {
        // smsto: with sms_body opens a messaging app with recipient and text filled in, without
        // sending.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", text);
        start(context, intent);
    }

    /**
     * 把号码加到已有联系人或新联系人
     */
    @Override
    public void addPhoneContact(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        ((Activity) context).startActivityForResult(intent, TSLContactsModule.ADD_CONTACT);
    }

    @Override
    public void createConstant(Context context, ContactBean contactBean) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contactBean.getNickName());
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, contactBean.getMobilePhoneNumber());
        // finishActivityOnSaveCompleted makes the contacts app return here after saving instead of
        // showing the saved contact.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        ((Activity) context).startActivityForResult(intent, TSLContactsModule.CREATE_CONTACT);
    }

    /**
     * @param contactId 联系人id（模块传入的是contactId）
     */
    @Override
    public void editContact(Context context, String contactId) {
        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        ((Activity) context).startActivityForResult(intent, TSLContactsModule.EDIT_CONTACT);
    }

    private void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
