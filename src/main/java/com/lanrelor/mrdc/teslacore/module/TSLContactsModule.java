/*
 * Exposes contact and telephony actions to Weex JavaScript by passing each JS call to the contacts
 * adapter held by TSLModuleAdapterManager, and replies through a TSLModuleAdapterCallBack built
 * from the JS success, fail and complete callbacks. Calls and SMS are handed off at once and
 * reported as ok straight away. The four contact methods first request READ_CONTACTS and
 * WRITE_CONTACTS, hand off only once they are granted, and store their callback in a shared field.
 * onActivityResult later matches the returned request code to build the reply, and it answers
 * through whichever request last set that field.
 */
package com.lanrelor.mrdc.teslacore.module;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.util.ContactBean;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.yanzhenjie.permission.PermissionListener;

import java.util.HashMap;
import java.util.List;

public class TSLContactsModule extends WXModule {

    /**
     * onActivityResult only acts on results whose request code equals one of these four values;
     * any other code falls through the switch with no callback.
     */
    public static final int PICK_CONTACT = 0;

    public static final int CREATE_CONTACT = 99;

    public static final int ADD_CONTACT = 909;

    public static final int EDIT_CONTACT = 990;

    /**
     * Shared between the permission listeners and onActivityResult; each contact method replaces
     * it, so if a second request starts before the first activity returns, both results reply to
     * the second request's callbacks.
     */
    private TSLModuleAdapterCallBack tslModuleAdapterCallBack;

    /**
     * Needs a phoneNumber key in jsonObject; success is reported right after the adapter call
     * returns, not after any result from it, and a null from initParam stops the method before the
     * adapter is reached.
     */
    @JSMethod
    public void makePhoneCall(final JSONObject jsonObject,final JSCallback success,final JSCallback fail, final JSCallback complete){

        // A local callback that shadows the field, so this call never disturbs a pending contact
        // request.
        TSLModuleAdapterCallBack tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        String phone = TSLModuleUtil.initParam(jsonObject, "makePhoneCall", "phoneNumber",tslModuleAdapterCallBack);
        if(phone==null) return;
        TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().makePhoneCall(mWXSDKInstance.getContext(),phone);
        tslModuleAdapterCallBack.success("makePhoneCall:ok");

    }


    /**
     * phoneNumber and sms_body are checked in that order, so a missing number stops the call
     * before the body is read; success only means the adapter was called.
     */
    @JSMethod
    public void sendSMS(final JSONObject jsonObject, final JSCallback success, final JSCallback fail, final JSCallback complete){
        TSLModuleAdapterCallBack tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        String phone = TSLModuleUtil.initParam(jsonObject, "sendSMS", "phoneNumber",tslModuleAdapterCallBack);
        if(phone==null) return;
        String body = TSLModuleUtil.initParam(jsonObject, "sendSMS", "sms_body",tslModuleAdapterCallBack);
        if(body==null) return;
        TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().sendSMS(mWXSDKInstance.getContext(),phone,body);
        tslModuleAdapterCallBack.success("sendSMS:ok");


    }

    /**
     * No success is reported here; it arrives from the CREATE_CONTACT case of onActivityResult
     * once the adapter's activity returns.
     */
    @JSMethod
    public void createConstant(final JSONObject jsonObject, JSCallback success, JSCallback fail, JSCallback complete) {
        tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // Parameters are read inside the grant callback, so a missing mobilePhoneNumber or
                // nickName is only detected after permission is granted; both must be present for
                // the adapter to be called.
                String mobilePhoneNumber = TSLModuleUtil.initParam(jsonObject, "createConstant", "mobilePhoneNumber",tslModuleAdapterCallBack);
                if(mobilePhoneNumber==null) return;
                String nickName = TSLModuleUtil.initParam(jsonObject, "createConstant", "nickName",tslModuleAdapterCallBack);
                if(nickName==null) return;
                ContactBean contactBean = new ContactBean();
                contactBean.setMobilePhoneNumber(mobilePhoneNumber);
                contactBean.setNickName(nickName);
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().createConstant(mWXSDKInstance.getContext(),contactBean);

            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("createConstant:fail request Permission failed");
            }
        };
        // Read and write contact permissions are requested together; onFailed reports the
        // permission failure through the stored callback.
        String[] permissionArray = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissionArray, permissionListener);
    }

    /**
     * Follows the same permission-then-forward flow as createConstant, needing only
     * mobilePhoneNumber; the reply comes from the ADD_CONTACT case with the message addContact:ok.
     */
    @JSMethod
    public void addPhoneContact(final JSONObject jsonObject, JSCallback success, JSCallback fail, JSCallback complete) {
        tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                String mobilePhoneNumber = TSLModuleUtil.initParam(jsonObject, "addPhoneContact", "mobilePhoneNumber",tslModuleAdapterCallBack);
                if(mobilePhoneNumber==null) return;
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().addPhoneContact(mWXSDKInstance.getContext(),mobilePhoneNumber);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("addPhoneContact:fail request Permission failed");
            }
        };
        String[] permissionArray = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissionArray, permissionListener);
    }

    /**
     * Passes contactId to the adapter after permission is granted; the reply comes from the
     * EDIT_CONTACT case of onActivityResult.
     */
    @JSMethod
    public void editContact(final JSONObject jsonObject, JSCallback success, JSCallback fail, JSCallback complete) {
        tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                String contactId = TSLModuleUtil.initParam(jsonObject, "editContact", "contactId",tslModuleAdapterCallBack);
                if(contactId==null) return;
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().editContact(mWXSDKInstance.getContext(),contactId);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("editContact:fail request Permission failed");
            }
        };
        String[] permissionArray = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissionArray, permissionListener);
    }

    /**
     * Takes no arguments from JS; after the grant the adapter is asked to pick, and the chosen
     * contact's details are assembled in the PICK_CONTACT case of onActivityResult.
     */
    @JSMethod
    public void pickContact(JSCallback success, JSCallback fail, JSCallback complete) {
        tslModuleAdapterCallBack= new TSLModuleAdapterCallBack(success, fail, complete);
        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                TSLModuleAdapterManager.getInstance().getTslContactsAdapterInterface().pickContact(mWXSDKInstance.getContext());
            }


            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                tslModuleAdapterCallBack.error("pickContact:fail request Permission failed");
            }
        };
        String[] permissionArray = {Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS};
        TSLModuleUtil.requestPermission(mWXSDKInstance.getContext(), permissionArray, permissionListener);
    }


    /**
     * Result codes other than RESULT_OK and RESULT_CANCELED produce no callback in any case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // The instance context must be an Activity here, because managedQuery belongs
                    // to Activity; the cast fails otherwise.
                    Activity activity = (Activity) mWXSDKInstance.getContext();
                    // Queries the URI returned in the result intent with no projection or
                    // selection, so every column of that row is available.
                    Cursor c = activity.managedQuery(contactData, null, null, null, null);
                    // An empty cursor skips the whole reply, leaving JS with neither success nor
                    // fail.
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String hasPhone = c.getString(c.getColumnIndex(
                                ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
                        String id = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
                        //获取联系人的电话号码
                        boolean isHas = false;
                        // HAS_PHONE_NUMBER is read as a string and compared with "1"; any other
                        // value, such as "0", skips the phone lookup and the number stays null.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            isHas = true;
                        } else {
                            isHas = false;
                        }
                        String number = null;
                        if (isHas) {
                            // Looks up every phone row whose CONTACT_ID equals the id read above;
                            // the id is concatenated directly into the selection text.
                            Cursor phones = mWXSDKInstance.getContext().getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
                                    null);

                            // Each row overwrites number, so only the last row survives: for a
                            // contact whose rows hold 111 then 222, the reply carries 222.
                            while (phones.moveToNext()) {
                                //以下只取最后一个,大所多数只有一个号码
                                number = phones.getString(phones.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER));//手机号码
                            }
                            phones.close();
                        }
                        HashMap map = new HashMap();
                        map.put("nickName", name);
                        // A contact with no phone number, or whose lookup found no rows, is
                        // reported with an empty string rather than null.
                        if (number == null) {
                            number = "";
                        }
                        map.put("mobilePhoneNumber", number);
                        map.put("contactId", id);
                        map.put("errMsg","pickContact:ok");
                        tslModuleAdapterCallBack.success(map);

                    }

                } else if(resultCode== Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("pickContact:fail canceled");
                }
                break;

            // The create, add and edit cases share one pattern: on RESULT_OK the result intent and
            // its data URI are dereferenced to log the encoded path, then a fixed ok message is
            // sent.
            case CREATE_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    WXLogUtils.d(contactData.getEncodedPath());
                    tslModuleAdapterCallBack.success("createConstant:ok");
                } else if(resultCode== Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("createConstant:fail canceled");
                }
                break;

            case ADD_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    WXLogUtils.d(contactData.getEncodedPath());
                    tslModuleAdapterCallBack.success("addContact:ok");
                } else if(resultCode== Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("addContact:fail canceled");
                }
                break;
            case EDIT_CONTACT:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    WXLogUtils.d(contactData.getEncodedPath());
                    tslModuleAdapterCallBack.success("editContact:ok");
                } else if(resultCode== Activity.RESULT_CANCELED) {
                    tslModuleAdapterCallBack.error("editContact:fail canceled");
                }
                break;
        }
    }
}
