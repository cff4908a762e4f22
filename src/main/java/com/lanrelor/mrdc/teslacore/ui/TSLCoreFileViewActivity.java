/*
 * Shows an office document or PDF full screen. show starts the activity with the path and type as
 * extras, and onCreate builds a TbsReaderView and hands it to TSLDocumentFileUtil.showFile. If
 * building the reader view throws IllegalAccessError, the file is offered to another app through
 * an ACTION_VIEW intent and this activity finishes at once. onDestroy stops the reader view when
 * one was created.
 */
package com.lanrelor.mrdc.teslacore.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.taobao.weex.utils.WXLogUtils;
import com.tencent.smtt.sdk.TbsReaderView;
import com.lanrelor.mrdc.teslacore.util.TSLDocumentFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.tslimage.imagepicker.util.ProviderUtil;

import java.io.File;

/**
 * 文档查看页：用TbsReaderView显示doc/xls/ppt/pdf文件（本地路径、缓存文件名或http地址）。
 * 所用的TBS SDK不再提供TbsReaderView时（其构造即抛出IllegalAccessError），改交系统的文档查看应用打开。
 */
public class TSLCoreFileViewActivity extends Activity implements TbsReaderView.ReaderCallback {

    public static final String FILE_PATH = "filePath";
    public static final String FILE_TYPE = "fileType";

    private TbsReaderView tbsReaderView;

    /**
     * 打开文档查看页
     *
     * @param context  上下文
     * @param filePath 文件路径或远端地址
     * @param fileType 文件类型 doc/xls/ppt/pdf
     */
    public static void show(Context context, String filePath, String fileType) {
        Intent intent = new Intent(context, TSLCoreFileViewActivity.class);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(FILE_TYPE, fileType);
        // Starting an activity from a context that is not an activity, such as the application,
        // requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String filePath = intent.getStringExtra(FILE_PATH);
        String fileType = intent.getStringExtra(FILE_TYPE);
        try {
            tbsReaderView = new TbsReaderView(this, this);
        } catch (IllegalAccessError e) {
            WXLogUtils.w("TSLCoreFileViewActivity", "TbsReaderView unavailable: " + e.getMessage());
            openWithSystemViewer(filePath, fileType);
            // Finishes right away, whether or not another app opened the file, so an empty screen
            // is not left behind.
            finish();
            return;
        }
        FrameLayout root = new FrameLayout(this);
        root.addView(tbsReaderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The reader is placed in the window before the file is loaded into it.
        TSLDocumentFileUtil.showFile(this, filePath, fileType, tbsReaderView);
    }

    /**
     * 交系统应用查看：本地文件（路径或缓存目录下的文件名）经FileProvider共享，http地址原样交出
     */
    private void openWithSystemViewer(String filePath, String fileType) {
        // Nothing is opened for an empty path, and the activity still finishes afterwards.
        if (TextUtils.isEmpty(filePath)) return;
        Uri uri;
        if (filePath.startsWith("http")) {
            uri = Uri.parse(filePath);
        } else {
            File file = new File(filePath);
            // A name that is not an existing path is looked up under the cache root, so "a.pdf"
            // becomes the cache root plus "a.pdf".
            if (!file.exists()) file = new File(TSLFileUtil.getCacheRootPath() + filePath);
            uri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), file);
        }
        String mime = fileType == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileType);
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(uri, mime == null ? "*/*" : mime);
        // Grants the receiving app read access to the content URI.
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(view);
        } catch (ActivityNotFoundException e) {
            // When no app can open the file, only a short toast is shown.
            Toast.makeText(this, "no app can open " + TSLFileUtil.getFileNameByPath(filePath), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
    }

    @Override
    protected void onDestroy() {
        // Null when the fallback path was taken, since the reader was never built.
        if (tbsReaderView != null) {
            tbsReaderView.onStop();
        }
        super.onDestroy();
    }
}
