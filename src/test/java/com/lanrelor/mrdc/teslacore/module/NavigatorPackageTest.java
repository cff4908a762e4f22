/*
 * Robolectric tests for the tsl-navigator, tsl-event and tsl-packageManager modules, called
 * through a page from ModuleTestSupport.PageTest. Navigation tests read the intents started from
 * the page's activity and its finishing state. Package tests build zip files in the cache dir and
 * run updatePackage and getPackageState through a helper that waits for the complete callback.
 * They then check the unpacked files and the reported version.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLPageInfo;
import com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.Cb;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreWXPageActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Jobs 5 and 6 of the module issue: navigation between pages and page package updates. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorPackageTest extends ModuleTestSupport.PageTest {

    @Test
    public void pushOpensRelativePageOfItsPackage() throws Exception {
        // The bundle sits in the "index" package's pages dir, so relative URLs from push resolve
        // there.
        String base = TSLFileUtil.getPackageDir("index") + "pages/";
        page.setBundleUrl("file://" + base + "index.js");
        Cb ok = new Cb();
        // "detail?id=3" gains the .js suffix and the bundle's base path. Its query is merged with
        // option into jsonInitData, so the new page gets id (as the string "3") and from.
        page.callModuleMethod("tsl-navigator", "push",
                JSON.parseObject("{\"url\":\"detail?id=3\",\"option\":{\"from\":\"list\"}}"), ok, null, null);
        assertEquals("push:ok", ok.errMsg());
        Intent intent = shadowOf(activity()).getNextStartedActivity();
        assertEquals(TSLCoreWXPageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file://" + base + "detail.js", intent.getDataString());
        assertEquals("index", intent.getStringExtra(TSLCoreWXPageActivity.PACKAGE_NAME));
        JSONObject init = JSON.parseObject(intent.getStringExtra("jsonInitData"));
        assertEquals("3", init.getString("id"));
        assertEquals("list", init.getString("from"));

        // openURL takes a bare string and resolves it against the same base; other.js already
        // carries its suffix.
        page.callModuleMethod("tsl-event", "openURL", "other.js");
        assertEquals("file://" + base + "other.js", shadowOf(activity()).getNextStartedActivity().getDataString());

        Cb redirect = new Cb();
        page.callModuleMethod("tsl-navigator", "redirectTo", JSON.parseObject("{\"url\":\"next\"}"), redirect, null, null);
        assertEquals("redirectTo:ok", redirect.errMsg());
        // redirectTo finishes the current activity.
        assertTrue(activity().isFinishing());

        Cb missing = new Cb();
        // An empty params object fails the url check and answers the fail callback.
        page.callModuleMethod("tsl-navigator", "push", new JSONObject(), null, missing, null);
        assertEquals("push:fail missing parameter url", missing.errMsg());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void popAndCurrentPagesFollowTheActivityStack() {
        // A second activity set up after the page's one is listed last by getCurrentPagesSync, as
        // a native page whose route is its local class name.
        Activity second = ModuleTestSupport.activity();
        List<TSLPageInfo> pages = (List<TSLPageInfo>) page.callModuleMethod("tsl-navigator", "getCurrentPagesSync");
        assertEquals("native", pages.get(pages.size() - 1).pagetype);
        assertEquals(second.getLocalClassName(), pages.get(pages.size() - 1).route);

        // delta 1 finishes only the top activity. The pop with no delta then finishes the page's
        // own activity, which is now on top.
        page.callModuleMethod("tsl-navigator", "pop", JSON.parseObject("{\"delta\":1}"));
        assertTrue(second.isFinishing());
        assertFalse(activity().isFinishing());
        page.callModuleMethod("tsl-navigator", "pop", new JSONObject());
        assertTrue(activity().isFinishing());
    }

    /**
     * Writes each name/text pair as one UTF-8 entry; try-with-resources closes the stream, so the
     * zip is complete before it is returned.
     */
    private static File zip(File file, String... nameAndText) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < nameAndText.length; i += 2) {
                out.putNextEntry(new ZipEntry(nameAndText[i]));
                out.write(nameAndText[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Passes three recording callbacks and waits for complete. It then returns success's data if
     * success was called, otherwise waits on fail and returns its data.
     */
    private Map<String, Object> call(String method, JSONObject params) throws Exception {
        Cb success = new Cb();
        Cb fail = new Cb();
        Cb complete = new Cb();
        page.callModuleMethod("tsl-packageManager", method, params, success, fail, complete);
        complete.await();
        return success.called() ? success.await() : fail.await();
    }

    @Test
    public void updatePackageUnpacksNewZipAndReportsItsVersion() throws Exception {
        // app.json carries version 2.0, the value getPackageState later reports for shop.
        File zip = zip(new File(page.getContext().getCacheDir(), "shop.zip"),
                "app.json", "{\"version\":\"2.0\",\"mainVersion\":\"1\",\"start_page\":\"home.js\"}",
                "home.js", "// page");
        JSONObject params = new JSONObject();
        params.put("zipPath", zip.getPath());
        params.put("isPatch", false);
        params.put("packageName", "shop");
        // A full zip (isPatch false) unpacks into the shop package dir and is deleted afterwards.
        assertEquals("updatePackage:ok", call("updatePackage", params).get("errMsg"));
        assertTrue(new File(TSLFileUtil.getPackageDir("shop"), "home.js").exists());
        assertFalse(zip.exists());

        Map<String, Object> state = call("getPackageState", JSON.parseObject("{\"subPackage\":\"shop\"}"));
        assertEquals("getPackageState:ok", state.get("errMsg"));
        assertEquals("2.0", state.get("version"));
        // Only the first word is compared; the rest of the failure message is not pinned by the
        // test.
        assertEquals("getPackageState:fail", String.valueOf(call("getPackageState",
                JSON.parseObject("{\"subPackage\":\"none\"}")).get("errMsg")).split(" ")[0]);
    }

    @Test
    public void updatePackageFailsWithoutOldZipOrPatchFlag() throws Exception {
        File patch = zip(new File(page.getContext().getCacheDir(), "p.patch"), "x", "y");
        JSONObject params = new JSONObject();
        params.put("zipPath", patch.getPath());
        params.put("isPatch", true);
        params.put("packageName", "fresh");
        // With isPatch true the update needs an older zip of the package, and "fresh" has none.
        assertEquals("updatePackage:fail patch fail oldZip is not exists", call("updatePackage", params).get("errMsg"));

        params.remove("isPatch");
        // isPatch is required even when zipPath and packageName are given.
        assertEquals("updatePackage:fail missing parameter isPatch", call("updatePackage", params).get("errMsg"));
    }
}
