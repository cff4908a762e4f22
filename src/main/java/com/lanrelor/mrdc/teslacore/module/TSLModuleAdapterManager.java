/*
 * Holds, in one eagerly created singleton, the adapter that each Weex module uses for platform
 * work, so a host app can swap in its own before pages call them. Most setters store the given
 * object and return the singleton, which allows chained setup such as
 * getInstance().setTslFileAdapter(a).setTslModalAdapterInterface(b). Getters come in three kinds.
 * Some build a built-in implementation on first use. Some return the field as it is and may yield
 * null. The push getter throws when nothing was set.
 */
package com.lanrelor.mrdc.teslacore.module;

import com.lanrelor.mrdc.teslacore.module.adapter.TSLAlipayAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLContactsAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLFileSystemManagerInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLImageAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLModalAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNavigatorAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLNetAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPackageManagerInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPlayerAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLPushAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLQRAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLRecorderAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLStorageAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLWxpayAdapterInterface;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLContactsAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLFileAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLFileSystemManagerIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLModalAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLNavigatorAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPackageManagerIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLPlayerAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLRecorderAdapterIml;
import com.lanrelor.mrdc.teslacore.module.adapter.iml.TSLStorageAdapterIml;
import com.lanrelor.mrdc.teslacore.net.TSLNetStatusListener;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;

public class TSLModuleAdapterManager {

    /**
     * Created when the class loads, so getInstance needs no check and never returns null.
     */
    private static TSLModuleAdapterManager ourInstance = new TSLModuleAdapterManager();
    /**
     * Each adapter field stays null until its setter runs or, for the ones with a default, until
     * its getter first runs.
     */
    TSLStorageAdapterInterface tslStorageAdapterInterface;
    TSLNetAdapterInterface tslNetAdapterInterface;
    TSLNetStatusListener tslNetStatusListener;
    TSLFileAdapterInterface tslFileAdapterInterface;
    TSLImageAdapterInterface tslImageAdapterInterface;
    TSLPushAdapterInterface tslPushInterface;
    TSLNavigatorAdapterInterface tslNavigatorInterface;
    TSLPackageManagerInterface tslPackageManagerInterface;
    TSLModalAdapterInterface tslModalAdapterInterface;
    TSLContactsAdapterInterface tslContactsAdapterInterface;
    TSLFileSystemManagerInterface tslFileSystemManagerInterface;
    TSLRecorderAdapterInterface tslRecorderAdapterInterface;
    TSLPlayerAdapterInterface tslPlayerAdapterInterface;
    TSLAlipayAdapterInterface tslAlipayAdapterInterface;
    TSLWxpayAdapterInterface tslWxpayAdapterInterface;
    TSLQRAdapterInterface tslqrAdapterInterface;
    /**
     * Activity class reported by getTslLoadActivity; it starts as TSLCoreWXPageActivity and can be
     * replaced through setTSLLoadActivity.
     */
    Class tslLoadActivity = TSLCoreWXPageActivity.class;

    /**
     * Private, so getInstance is the only way to reach the shared adapters.
     */
    private TSLModuleAdapterManager() {
    }

    public static TSLModuleAdapterManager getInstance() {
        return ourInstance;
    }

    /**
     * Builds TSLStorageAdapterIml on the first call if nothing was set; the stored object is
     * returned on every later call.
     */
    public TSLStorageAdapterInterface getTSLStorageAdapter() {
        if (tslStorageAdapterInterface == null) {
            tslStorageAdapterInterface = new TSLStorageAdapterIml();
        }
        return tslStorageAdapterInterface;
    }

    /**
     * Returns the singleton, which is this same object, so calls can be chained. Setting null
     * makes the next getter call build the default again.
     */
    public TSLModuleAdapterManager setTSLStorageAdapter(TSLStorageAdapterInterface tslStorageAdapterInterface) {
        this.tslStorageAdapterInterface = tslStorageAdapterInterface;
        return getInstance();
    }

    /**
     * No default: returns null until setTSLNetAdapter runs, so callers must handle null.
     */
    public TSLNetAdapterInterface getTSLNetAdapter() {
        return tslNetAdapterInterface;
    }

    public TSLModuleAdapterManager setTSLNetAdapter(TSLNetAdapterInterface tslNetAdapterInterface) {
        this.tslNetAdapterInterface = tslNetAdapterInterface;
        return getInstance();
    }

    /**
     * No default: null until setTSLNetStatusListener runs.
     */
    public TSLNetStatusListener getTSLNetStatusListener() {
        return tslNetStatusListener;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot be part of a chain.
     */
    public void setTSLNetStatusListener(TSLNetStatusListener tslNetStatusListener) {
        this.tslNetStatusListener = tslNetStatusListener;
    }

    /**
     * Defaults to TSLFileAdapterIml. TSLFileModule uses it for saveFile, getFileInfo, the
     * saved-file calls and openDocument.
     */
    public TSLFileAdapterInterface getTslFileAdapter() {
        if (tslFileAdapterInterface == null) {
            tslFileAdapterInterface = new TSLFileAdapterIml();
        }
        return tslFileAdapterInterface;
    }

    public TSLModuleAdapterManager setTslFileAdapter(TSLFileAdapterInterface tslFileAdapter) {
        this.tslFileAdapterInterface = tslFileAdapter;
        return getInstance();
    }

    /**
     * No default: null until setTslImageAdapter runs.
     */
    public TSLImageAdapterInterface getTslImageAdapter() {
        return tslImageAdapterInterface;
    }

    public TSLModuleAdapterManager setTslImageAdapter(TSLImageAdapterInterface tslImageAdapterInterface) {
        this.tslImageAdapterInterface = tslImageAdapterInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLModalAdapterIml, which TSLModalModule calls to build its toast and loading
     * dialogs.
     */
    public TSLModalAdapterInterface getTslModalAdapterInterface() {
        if (tslModalAdapterInterface == null) {
            tslModalAdapterInterface = new TSLModalAdapterIml();
        }
        return tslModalAdapterInterface;
    }

    public TSLModuleAdapterManager setTslModalAdapterInterface(TSLModalAdapterInterface tslModalAdapterInterface) {
        this.tslModalAdapterInterface = tslModalAdapterInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLNavigatorAdapterIml when nothing was set.
     */
    public TSLNavigatorAdapterInterface getNavigatorAdapter() {
        if (tslNavigatorInterface == null) {
            tslNavigatorInterface = new TSLNavigatorAdapterIml();
        }
        return tslNavigatorInterface;
    }

    public TSLModuleAdapterManager setNavigatorAdapter(TSLNavigatorAdapterInterface tslNavigatorInterface) {
        this.tslNavigatorInterface = tslNavigatorInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLPackageManagerIml when nothing was set.
     */
    public TSLPackageManagerInterface getTslPackageManagerAdapter() {
        if (tslPackageManagerInterface == null) {
            tslPackageManagerInterface = new TSLPackageManagerIml();
        }
        return tslPackageManagerInterface;
    }

    public TSLModuleAdapterManager setTslPackageManagerAdapter(TSLPackageManagerInterface tslPackageManagerInterface) {
        this.tslPackageManagerInterface = tslPackageManagerInterface;
        return getInstance();
    }

    /**
     * Changes the Activity class that getTslLoadActivity reports; the value is stored as given.
     */
    public TSLModuleAdapterManager setTSLLoadActivity(Class tslLoadActivity) {
        this.tslLoadActivity = tslLoadActivity;
        return getInstance();
    }

    public TSLModuleAdapterManager setTslPushAdapter(TSLPushAdapterInterface tslPushInterface) {
        this.tslPushInterface = tslPushInterface;
        return getInstance();
    }

    /**
     * Push has no built-in implementation, so a missing adapter fails with
     * IllegalArgumentException instead of returning null.
     */
    public TSLPushAdapterInterface getTslPushAdapterInterface() {
        if (tslPushInterface == null) {
            throw new IllegalArgumentException("tslPushInterface is null");
        }
        return tslPushInterface;
    }

    public Class getTslLoadActivity() {
        return tslLoadActivity;
    }

    /**
     * Defaults to TSLContactsAdapterIml when nothing was set.
     */
    public TSLContactsAdapterInterface getTslContactsAdapterInterface() {
        if (tslContactsAdapterInterface == null) {
            tslContactsAdapterInterface = new TSLContactsAdapterIml();
        }
        return tslContactsAdapterInterface;
    }

    /**
     * No default: null until setTslqrAdapterInterface runs.
     */
    public TSLQRAdapterInterface getTslqrAdapterInterface() {
        return tslqrAdapterInterface;
    }

    public TSLModuleAdapterManager setTslqrAdapterInterface(TSLQRAdapterInterface tslqrAdapterInterface) {
        this.tslqrAdapterInterface = tslqrAdapterInterface;
        return getInstance();
    }

    public TSLModuleAdapterManager setTslContactsAdapterInterface(TSLContactsAdapterInterface tslContactsAdapterInterface) {
        this.tslContactsAdapterInterface = tslContactsAdapterInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLFileSystemManagerIml, which serves readFile in both file modules and
     * readFileSync.
     */
    public TSLFileSystemManagerInterface getTslFileSystemManagerInterface() {
        if (tslFileSystemManagerInterface == null) {
            tslFileSystemManagerInterface = new TSLFileSystemManagerIml();
        }
        return tslFileSystemManagerInterface;
    }

    public TSLModuleAdapterManager setTslFileSystemManagerInterface(TSLFileSystemManagerInterface tslFileSystemManagerInterface) {
        this.tslFileSystemManagerInterface = tslFileSystemManagerInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLRecorderAdapterIml when nothing was set.
     */
    public TSLRecorderAdapterInterface getTslRecorderAdapterInterface() {
        if (tslRecorderAdapterInterface == null) {
            tslRecorderAdapterInterface = new TSLRecorderAdapterIml();
        }
        return tslRecorderAdapterInterface;
    }

    public TSLModuleAdapterManager setTslRecorderAdapterInterface(TSLRecorderAdapterInterface tslRecorderAdapterInterface) {
        this.tslRecorderAdapterInterface = tslRecorderAdapterInterface;
        return getInstance();
    }

    /**
     * Defaults to TSLPlayerAdapterIml when nothing was set.
     */
    public TSLPlayerAdapterInterface getTslPlayerAdapterInterface() {
        if (tslPlayerAdapterInterface == null) {
            tslPlayerAdapterInterface = new TSLPlayerAdapterIml();
        }
        return tslPlayerAdapterInterface;
    }

    public TSLModuleAdapterManager setTslPlayerAdapterInterface(TSLPlayerAdapterInterface tslPlayerAdapterInterface) {
        this.tslPlayerAdapterInterface = tslPlayerAdapterInterface;
        return getInstance();
    }

    /**
     * No default: null until setTslAlipayAdapterInterface runs.
     */
    public TSLAlipayAdapterInterface getTslAlipayAdapterInterface() {
        return tslAlipayAdapterInterface;
    }

    public TSLModuleAdapterManager setTslAlipayAdapterInterface(TSLAlipayAdapterInterface tslAlipayAdapterInterface) {
        this.tslAlipayAdapterInterface = tslAlipayAdapterInterface;
        return getInstance();
    }

    /**
     * No default: null until setTslWxpayAdapterInterface runs.
     */
    public TSLWxpayAdapterInterface getTslWxpayAdapterInterface() {
        return tslWxpayAdapterInterface;
    }

    public TSLModuleAdapterManager setTslWxpayAdapterInterface(TSLWxpayAdapterInterface tslWxpayAdapterInterface) {
        this.tslWxpayAdapterInterface = tslWxpayAdapterInterface;
        return getInstance();
    }
}
