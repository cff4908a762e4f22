/*
 * Launcher screen that loads a Weex JS bundle from a development server. The user enters a
 * host:port and a bundle path; both are saved through SharedPreferencesUtil and restored on the
 * next onCreate, then joined into a URI that is handed to OldSplashActivity. A QR scan button,
 * guarded by the camera permission, opens CaptureActivity, and a scan result carrying a
 * _wx_devtool parameter switches WXEnvironment into remote-debug mode and reloads the engine.
 * Stored PUSH_CONTENT is shown, forwarded with the launch and cleared in onDestroy, while EventBus
 * registration between onCreate and onDestroy lets notification click events refresh the shown
 * push text.
 */
package com.lanrelor.drws_jsry;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.utils.LogLevel;
import com.taobao.weex.utils.WXLogUtils;
import com.lanrelor.mrdc.teslacore.bean.TSLNotificationClickEvent;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLObserver;
import com.lanrelor.mrdc.teslacore.util.TSLRxjavaUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class startWeexActivity extends Activity {
    /**
     * Matched in onRequestPermissionsResult; the scanner activity uses its own literal request
     * code 100, checked in onActivityResult.
     */
    private final static int CAMERA_PERMISSION_REQUEST_CODE = 1;
    private Button todebug;
    private Button todemo;
    /**
     * Assigned later in onCreate, after the click listeners are attached; the listeners only read
     * them when clicked, by which time onCreate has finished.
     */
    private EditText address, bundle_js;
    private Button qrscan;

    private TextView version;
    private TextView pushContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_weex);
        // Paired with the unregister in onDestroy so onEvent only receives events while this
        // activity exists.
        EventBus.getDefault().register(this);
        WXEnvironment.sLogLevel = LogLevel.ALL;
        // The result is ignored, so the screen works the same whether or not these permissions are
        // granted.
        TSLRxjavaUtil.requestPermissionByFirstStep(this, "android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").subscribe(new TSLObserver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {

            }
        });
        todemo = (Button) findViewById(R.id.tu_demo);

        todemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        todebug = (Button) findViewById(R.id.tu_debug);

        todebug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank after trimming; otherwise the click does nothing
                // and nothing is saved.
                if (!TextUtils.isEmpty(address.getText().toString().trim()) && !TextUtils.isEmpty(bundle_js.getText().toString().trim())) {
                    String ip_port = address.getText().toString().trim();
                    String js_file = bundle_js.getText().toString().trim();
                    if (!ip_port.startsWith("http://")) {
                        ip_port = "http://" + ip_port;
                    }

                    // The raw address text is stored without the added scheme, so the field later
                    // restores exactly what was typed.
                    SharedPreferencesUtil.put("address", address.getText().toString());
                    SharedPreferencesUtil.put("index_js", bundle_js.getText().toString().trim());
                    Intent intent = new Intent(startWeexActivity.this, OldSplashActivity.class);
                    intent.setData(Uri.parse(ip_port + File.separator + js_file));
                    intent.putExtra("from", "splash");
                    // Any push content stored earlier travels to the next screen as a string
                    // extra.
                    Object push_content = SharedPreferencesUtil.get("PUSH_CONTENT");
                    if (push_content != null) {
                        WXLogUtils.w("startWeexActivity", "推送内容:" + push_content);
                        intent.putExtra("push_content", push_content.toString());
                    }
                    startActivity(intent);
                }
            }
        });

        qrscan = (Button) findViewById(R.id.qr_scan);

        qrscan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without the camera permission the click only shows a rationale toast or asks for
                // the permission; the scanner is not opened, so the user taps again after
                // granting.
                if (ContextCompat.checkSelfPermission(startWeexActivity.this,
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(startWeexActivity.this,
                            Manifest.permission.CAMERA)) {
                        Toast.makeText(startWeexActivity.this, "please give me the permission", Toast.LENGTH_SHORT).show();
                    } else {
                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(startWeexActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                CAMERA_PERMISSION_REQUEST_CODE);
                    }
                } else {
                    Intent intent = new Intent(startWeexActivity.this, CaptureActivity.class);
                    // The literal 100 must match the check in onActivityResult.
                    startActivityForResult(intent, 100);
                }

            }
        });
        address = (EditText) findViewById(R.id.bundle_address);

        bundle_js = (EditText) findViewById(R.id.bundle_js);

        // String.valueOf turns a missing (null) value into the text "null", which the next lines
        // map back to an empty field.
        String address_value = String.valueOf(SharedPreferencesUtil.get("address"));
        String js_vlue = String.valueOf(SharedPreferencesUtil.get("index_js"));

        address.setText(address_value.equals("null") ? "" : address_value);
        bundle_js.setText(js_vlue.equals("null") ? "" : js_vlue);

        version = (TextView) findViewById(R.id.version);
        pushContent = (TextView) findViewById(R.id.push);
        Object push_content = SharedPreferencesUtil.get("PUSH_CONTENT");
        if (push_content != null) {
            pushContent.setText("推送内容:" + push_content.toString());
        }
        // If the package lookup fails, the version label stays empty.
        String pkName = this.getPackageName();
        String versionName = "";
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version.setText(versionName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Anything other than a granted camera request is reported as a failure.
        if (requestCode != CAMERA_PERMISSION_REQUEST_CODE
                || grantResults.length <= 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "request camara permission fail!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful scans are handled, and only results containing _wx_devtool change the
        // environment; other scanned text is just logged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Log.d("扫码结果", data.getStringExtra("SCAN_RESULT"));
            final String result = data.getStringExtra("SCAN_RESULT");
            if (result != null && result.contains("_wx_devtool")) {
                // The value of the _wx_devtool query parameter becomes the remote debug proxy URL.
                WXEnvironment.sRemoteDebugProxyUrl = Uri.parse(result).getQueryParameter("_wx_devtool");
                WXEnvironment.sDebugServerConnectable = true;
                WXEnvironment.sDynamicMode = true;

                // Reloads the engine so the debug flags set above take effect.
                WXSDKEngine.reload();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the stored push content so it is not shown or forwarded again after this screen
        // closes.
        SharedPreferencesUtil.remove("PUSH_CONTENT");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TSLNotificationClickEvent event) {
        // Runs on the main thread because of ThreadMode.MAIN; replaces any earlier text with the
        // clicked notification's JSON.
        pushContent.setText("推送内容:" + event.jsonObject.toJSONString());
    }
}
