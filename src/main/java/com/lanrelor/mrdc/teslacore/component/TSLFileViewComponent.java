/*
 * Weex component that shows a local document inside a TbsReaderView, driven by its src and
 * fileType properties. setSrc stores the path and goes on only once fileType is known, and
 * setFileType calls setSrc again with the stored path, so the two properties can arrive in either
 * order. Display then waits for a storage permission request and either renders into the host view
 * or, when no reader view exists, opens the file viewer activity. The host view is stopped when it
 * is replaced and when the activity is destroyed.
 */
package com.lanrelor.mrdc.teslacore.component;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.tencent.smtt.sdk.TbsReaderView;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.util.TSLDocumentFileUtil;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

/**
 * 基于TbsReaderView实现的文件查看器
 */
public class TSLFileViewComponent extends WXComponent<TbsReaderView> implements TbsReaderView.ReaderCallback {

    private String TAG = "TSLFileViewComponent";
    /**
     * Last src value, kept so that setFileType can show it; null until src is set.
     */
    String filePath;
    /**
     * This component's reader view (its host view).
     */
    TbsReaderView mTbsReaderView;
    /**
     * Null until fileType is set; while it is null, setSrc only records the path.
     */
    private String fileType;

    public TSLFileViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public TSLFileViewComponent(WXSDKInstance instance,
                                    WXDomObject dom, WXVContainer parent, int type) {
        super(instance, dom, parent, type);
    }

    @Override
    protected TbsReaderView initComponentHostView(@NonNull Context context) {
        // Stops this component's previous reader before the field is overwritten.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
        try {
            mTbsReaderView = new TbsReaderView(context, this);
        } catch (IllegalAccessError e) {
            // This TBS SDK has no reader view: setSrc hands the document to the file viewer page.
            mTbsReaderView = null;
            return null;
        }
        // Makes the reader fill its parent in both directions.
        mTbsReaderView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return mTbsReaderView;
    }

    /**
     * super runs first so the base component still handles its shared properties; src and fileType
     * then return true even when their value converts to null, and every other key returns false.
     */
    @Override
    protected boolean setProperty(String key, Object param) {
        super.setProperty(key, param);
        switch (key) {
            case "src": {
                // A missing value gives null here and is skipped, so the stored path is not
                // cleared.
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            }
            case "fileType":{
                String fileType = WXUtils.getString(param, null);
                if (fileType != null) {
                    setFileType(fileType);
                }
                return true;
            }
        }
        return false;
    }


    @WXComponentProp(name = "src")
    public void setSrc(final String value) {
        WXLogUtils.d(TAG, "setSrc:" + value);
        // The file is shown only after storage read and write are granted, and once fileType is
        // known: setFileType shows a src that came before it.
        filePath = value;
        if (fileType == null) {
            return;
        }
        // Once both properties are known, each further change to either one starts another
        // permission request and another display.
        AndPermission.with(getContext())
                .requestCode(100)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shows the permission library's own rationale dialog for this request.
                        AndPermission.rationaleDialog(getContext(), rationale).show();
                    }
                })
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                        WXLogUtils.d(TAG, "get Permission Succeed");
                        WXLogUtils.d(TAG, "fileType=" + fileType);
                        // Checked inside the callback, when permission is granted, rather than
                        // when the request starts.
                        if (mTbsReaderView == null) {
                            TSLCoreFileViewActivity.show(getContext(), value, fileType);
                            return;
                        }
                        // value is the path captured by this call, not the current filePath, so
                        // each request shows the path it was made for.
                        TSLDocumentFileUtil.showFile(getContext(), value, fileType,mTbsReaderView);
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        WXLogUtils.d(TAG, "get Permission Failed");
                        // The toast asks the user to enable SD card read and write permission;
                        // nothing is displayed.
                        Toast.makeText(getContext(), "请开启SD卡读写权限", Toast.LENGTH_SHORT).show();
                    }
                }).start();
    }

    @WXComponentProp(name = "fileType")
    public void setFileType(String value) {
        WXLogUtils.d(TAG, "setFileType:" + value);
        this.fileType = value;
        if (filePath != null) {
            setSrc(filePath);
        }
    }

    /**
     * Reader callbacks are ignored; no reader action changes this component.
     */
    @Override
    public void onCallBackAction(Integer action, Object data, Object extra) {
    }

    @Override
    public void onActivityDestroy() {
        // The base component's cleanup runs before the reader is stopped.
        super.onActivityDestroy();
        // Clears the field so a later host view does not stop this one again.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
            mTbsReaderView = null;
        }
    }

}
