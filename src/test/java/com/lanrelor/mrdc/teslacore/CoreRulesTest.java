/*
 * Checks three rules the core's start paths rest on, under Robolectric: TSLPatchUtil.bspatch
 * rebuilding a package zip from a bsdiff patch and refusing broken input, SharedPreferencesUtil
 * returning each value with the type it was stored with, and TSLModuleAdapterCallBack calling
 * success or fail and then complete. Patch fixtures are copied from the /core/ test resources into
 * TSLFileUtil's cache root, because bspatch works on file paths. The preference test empties the
 * storage it filled at its end.
 */
package com.lanrelor.mrdc.teslacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.TSLModuleAdapterCallBack;
import com.lanrelor.mrdc.teslacore.util.SharedPreferencesUtil;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.teslacore.util.TSLModuleUtil;
import com.lanrelor.mrdc.tslpatch.TSLPatchUtil;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Rules the start paths rest on: bsdiff patching, typed storage and the order of module callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * Copies a classpath resource to a real file; a missing resource leaves in null and throws a
     * NullPointerException.
     */
    private static File fixture(String name) throws Exception {
        File file = new File(TSLFileUtil.getCacheRootPath(), name);
        try (InputStream in = CoreRulesTest.class.getResourceAsStream("/core/" + name);
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        }
        return file;
    }

    @Test
    public void bspatchRebuildsTheNewFileAndRejectsABrokenPatch() throws Exception {
        // Copies the bundled index.zip asset into app storage and returns its path, which serves
        // as the old file.
        String old = TSLFileUtil.copyZipFileFromAssetsDataToContext(RuntimeEnvironment.getApplication(), "index", "index.zip");
        File patch = fixture("index-1.0.1.patch");
        File out = new File(TSLFileUtil.getCacheRootPath(), "new.zip");

        // Argument order is old, new, patch; 0 means the new file was written.
        assertEquals(0, TSLPatchUtil.getInstance().bspatch(old, out.getPath(), patch.getPath()));
        // Digest of the zip the fixture was made from with bsdiff.
        assertEquals("9ebe9ab30719aeb5d6d235e093b0f465", TSLFileUtil.getFileDigestStr(out, "md5"));

        File broken = new File(TSLFileUtil.getCacheRootPath(), "broken.patch");
        // Keeps the first half of the patch's bytes; a cut patch must fail and leave no output
        // file behind.
        byte[] half = java.util.Arrays.copyOf(java.nio.file.Files.readAllBytes(patch.toPath()), (int) patch.length() / 2);
        java.nio.file.Files.write(broken.toPath(), half);
        File out2 = new File(TSLFileUtil.getCacheRootPath(), "new2.zip");
        assertNotEquals(0, TSLPatchUtil.getInstance().bspatch(old, out2.getPath(), broken.getPath()));
        assertFalse(out2.exists());
        // A zip is no patch.
        assertNotEquals(0, TSLPatchUtil.getInstance().bspatch(old, out2.getPath(), old));
    }

    @Test
    public void sharedPreferencesKeepTheValueTypes() {
        SharedPreferencesUtil.put("i", 5);
        SharedPreferencesUtil.put("l", 5L);
        SharedPreferencesUtil.put("f", 1.5f);
        SharedPreferencesUtil.put("b", true);
        SharedPreferencesUtil.put("s", "5");
        JSONObject obj = new JSONObject();
        obj.put("a", 1);
        SharedPreferencesUtil.put("o", obj);

        assertEquals(Integer.valueOf(5), SharedPreferencesUtil.get("i"));
        assertEquals(Long.valueOf(5), SharedPreferencesUtil.get("l"));
        assertEquals(Float.valueOf(1.5f), SharedPreferencesUtil.get("f"));
        assertEquals(Boolean.TRUE, SharedPreferencesUtil.get("b"));
        assertEquals("5", SharedPreferencesUtil.get("s"));
        // A JSONObject is stored as its JSON text and read back as that String, not as an object.
        assertEquals("{\"a\":1}", SharedPreferencesUtil.get("o"));
        assertEquals(new HashSet<>(Arrays.asList("i", "l", "f", "b", "s", "o")), new HashSet<>(SharedPreferencesUtil.getKeys()));

        assertTrue(SharedPreferencesUtil.remove("i"));
        assertFalse(SharedPreferencesUtil.contain("i"));
        assertNull(SharedPreferencesUtil.get("i"));
        // removeAll returns true and empties the store, as the empty key set confirms.
        assertTrue(SharedPreferencesUtil.removeAll());
        assertTrue(SharedPreferencesUtil.getKeys().isEmpty());
    }

    private static JSCallback recorder(final List<String> log, final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                // Logs "name:errMsg", so the order and content of the calls compare as a single
                // list.
                log.add(name + ":" + ((Map) data).get("errMsg"));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @Test
    public void moduleCallbackCallsSuccessOrFailThenCompleteAndSkipsMissingOnes() {
        List<String> log = new ArrayList<>();
        TSLModuleAdapterCallBack all = new TSLModuleAdapterCallBack(recorder(log, "success"), recorder(log, "fail"), recorder(log, "complete"));
        all.success("initIM:ok");
        TSLModuleUtil.invokeResult(new TSLOperationResult(false, "setStorage:fail"), all);
        // success is followed by complete with the same errMsg, and a false TSLOperationResult is
        // routed to fail and then complete.
        assertEquals(Arrays.asList("success:initIM:ok", "complete:initIM:ok", "fail:setStorage:fail", "complete:setStorage:fail"), log);

        log.clear();
        TSLModuleAdapterCallBack onlyComplete = new TSLModuleAdapterCallBack(null, null, recorder(log, "complete"));
        onlyComplete.error("x");
        onlyComplete.success(new java.util.HashMap<String, Object>());
        // Missing callbacks are skipped; error("x") reaches complete as "x", and a Map with no
        // errMsg logs as "complete:null".
        assertEquals(Arrays.asList("complete:x", "complete:null"), log);
    }
}
