/*
 * Classifies the current connection from ConnectivityManager's active network as none, Wi-Fi or
 * other.
 */
package com.obmerex.collect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 设备相关工具
 */
public class AndroidUtils {
    /** 没有网络 */
    public static final int NETTYPE_NONE = 0;
    /** Wi-Fi */
    public static final int NETTYPE_WIFI = 1;
    /** 移动网络（及其它非Wi-Fi网络） */
    public static final int NETTYPE_MOBILE = 2;

    /**
     * 当前网络类型
     * @return 0 没有网络, 1 Wi-Fi, 2 其它（移动网络）
     */
    @SuppressWarnings("deprecation")
    public static int getAPNType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing or unconnected network both count as none.
        if (cm == null) {
            return NETTYPE_NONE;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETTYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETTYPE_WIFI;
        }
        // Every other connected type, including Ethernet, counts as mobile.
        return NETTYPE_MOBILE;
    }
}
