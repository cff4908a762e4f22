/*
 * Checks the storage, database, file and file-system modules of the test page through
 * callModuleMethod, reading answers from Cb callbacks. json builds parameters from key-value
 * pairs, db runs one database call and returns whichever of success or fail fired, and tempFile
 * writes UTF-8 text into the cache directory. The tests cover round trips and error texts as well
 * as path limits: only cache files may be saved, saves stay inside the file root, and removes
 * outside it are refused.
 */
package com.lanrelor.mrdc.teslacore.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.module.ModuleTestSupport.Cb;
import com.lanrelor.mrdc.teslacore.ui.TSLCoreFileViewActivity;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Jobs 1–4 of the module issue: key-value storage, SQL database, saved files and reading files. */
@RunWith(RobolectricTestRunner.class)
public class StorageDbFileTest extends ModuleTestSupport.PageTest {

    /**
     * Takes alternating keys and values, e.g. json("key", "n", "data", 5) gives
     * {"key":"n","data":5}. An odd count throws on the missing value, and a key that is not a
     * String throws ClassCastException.
     */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void storageKeepsValuesByKey() throws Exception {
        Cb set = new Cb();
        page.callModuleMethod("tsl-storage", "setStorage", json("key", "user", "data", "li"), set, null, null);
        assertEquals("setStorage:ok", set.errMsg());
        // The synchronous setter returns Boolean true and stores an integer here.
        assertEquals(true, page.callModuleMethod("tsl-storage", "setStorageSync", json("key", "n", "data", 5)));

        Cb get = new Cb();
        page.callModuleMethod("tsl-storage", "getStorage", json("key", "user"), get, null, null);
        assertEquals("li", get.await().get("data"));
        // The integer 5 comes back from the synchronous getter as the text "5".
        assertEquals("5", page.callModuleMethod("tsl-storage", "getStorageSync", json("key", "n")));

        Cb info = new Cb();
        page.callModuleMethod("tsl-storage", "getStorageInfo", info, null, null);
        // containsAll rather than equality, so keys stored by other code do not break the check.
        assertTrue(((List<?>) info.await().get("keys")).containsAll(List.of("user", "n")));

        Cb remove = new Cb();
        page.callModuleMethod("tsl-storage", "removeStorage", json("key", "user"), remove, null, null);
        assertEquals("removeStorage:ok", remove.errMsg());
        assertEquals(false, page.callModuleMethod("tsl-storage", "containsStorageSync", json("key", "user")));

        Cb clear = new Cb();
        page.callModuleMethod("tsl-storage", "clearStorage", clear, null, null);
        assertEquals("removeStorage:ok", clear.errMsg());
        // After clearStorage the remaining key n is gone as well.
        assertEquals(false, page.callModuleMethod("tsl-storage", "containsStorageSync", json("key", "n")));

        Cb missing = new Cb();
        // Without data the call fails, and the fail callback names the missing parameter.
        page.callModuleMethod("tsl-storage", "setStorage", json("key", "k"), null, missing, null);
        assertEquals("setStorage:fail missing parameter data", missing.errMsg());
    }

    /**
     * Runs one tsl-db call with all three callbacks. It waits on complete first and then returns
     * the map of success if that was called, else the map of fail; a call that never reaches
     * complete makes the wait fail.
     */
    private Map<String, Object> db(String method, JSONObject params) throws Exception {
        Cb success = new Cb();
        Cb fail = new Cb();
        Cb complete = new Cb();
        page.callModuleMethod("tsl-db", method, params, success, fail, complete);
        complete.await();
        return success.called() ? success.await() : fail.await();
    }

    @Test
    public void databaseRunsBoundSqlPerName() throws Exception {
        assertEquals("execSQL:ok 执行成功", db("execSQL", json("dbname", "a_db", "password", "pw",
                "sql", "CREATE TABLE t (name TEXT, age INTEGER)")).get("errMsg"));
        // bindArgs are bound in order to the question marks: ("li", 30) and ("wang", 40).
        db("execSQL", json("dbname", "a_db", "sql", "INSERT INTO t VALUES (?, ?)", "bindArgs", JSON.parseArray("[\"li\", 30]")));
        db("execSQL", json("dbname", "a_db", "sql", "INSERT INTO t VALUES (?, ?)", "bindArgs", JSON.parseArray("[\"wang\", 40]")));

        // The column is INTEGER, so SQLite compares the text argument "35" as a number; only wang
        // (40) passes age > 35.
        Map<String, Object> rows = db("rawQuery", json("dbname", "a_db",
                "sql", "SELECT name, age FROM t WHERE age > ?", "selectionArgs", JSON.parseArray("[\"35\"]")));
        assertEquals("ok", rows.get("errMsg"));
        JSONArray data = (JSONArray) rows.get("data");
        assertEquals(1, data.size());
        assertEquals("wang", data.getJSONObject(0).getString("name"));
        // Query results come back as strings, so age 40 reads as "40".
        assertEquals("40", data.getJSONObject(0).getString("age"));
        // A numeric selection argument also works: age = 30 matches only li.
        assertEquals(1, ((JSONArray) db("rawQuery", json("dbname", "a_db",
                "sql", "SELECT name FROM t WHERE age = ?", "selectionArgs", JSON.parseArray("[30]"))).get("data")).size());

        // another name is another database, not the first one opened
        String other = (String) db("rawQuery", json("dbname", "b_db", "sql", "SELECT * FROM t")).get("errMsg");
        assertTrue(other, other.startsWith("rawQuery:fail") && other.contains("no such table"));
        // The query alone leaves a database file named b_db in the app's database directory.
        assertTrue(new File(page.getContext().getDatabasePath("b_db").getPath()).exists());

        String bad = (String) db("execSQL", json("dbname", "a_db", "sql", "INSERT INTO nowhere VALUES (1)")).get("errMsg");
        assertTrue(bad, bad.startsWith("execSQL:fail"));
        // A call with no sql fails before reaching the database, with the text "sql is null".
        assertEquals("execSQL:fail sql is null", db("execSQL", json("dbname", "a_db")).get("errMsg"));
    }

    /**
     * Writes the text into the cache directory, replacing any file of that name; the stream is
     * closed by try-with-resources.
     */
    private File tempFile(String name, String text) throws Exception {
        File f = new File(page.getContext().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return f;
    }

    @Test
    public void savedFilesAreListedInfoedAndRemoved() throws Exception {
        File temp = tempFile("note.txt", "hello");
        Cb save = new Cb();
        page.callModuleMethod("tsl-file", "saveFile", json("tempFilePath", temp.getPath()), save, null, null);
        String saved = (String) save.await().get("savedFilePath");
        // The temp file is gone after saving, so saveFile moves the file rather than copying it.
        assertFalse(temp.exists());

        // the list shows what saveFile saved
        Cb list = new Cb();
        page.callModuleMethod("tsl-file", "getSavedFileList", new JSONObject(), list, null, null);
        List<?> files = (List<?>) list.await().get("fileList");
        // Exactly one entry, because this test's app directories start empty.
        assertEquals(1, files.size());
        assertEquals(saved, ((Map<?, ?>) files.get(0)).get("filePath"));

        Cb info = new Cb();
        page.callModuleMethod("tsl-file", "getSavedFileInfo", json("filePath", saved), info, null, null);
        // The fixed digest pins the saved content, so a save that changed the bytes would fail
        // here.
        assertEquals("5d41402abc4b2a76b9719d911017c592", info.await().get("digest"));
        assertEquals("getSavedFileInfo:ok", info.errMsg());

        Cb outside = new Cb();
        // A relative path that climbs out of the saved-file root is refused through the fail
        // callback.
        page.callModuleMethod("tsl-file", "removeSavedFile", json("filePath", "../../shared_prefs"), null, outside, null);
        assertEquals("removeSavedFile:fail permission denied", outside.errMsg());
        Cb all = new Cb();
        // With no filePath at all the call is refused too; it is not read as "remove everything".
        page.callModuleMethod("tsl-file", "removeSavedFile", new JSONObject(), null, all, null);
        assertEquals("removeSavedFile:fail permission denied", all.errMsg());

        Cb remove = new Cb();
        page.callModuleMethod("tsl-file", "removeSavedFile", json("filePath", saved), remove, null, null);
        assertEquals("removeSavedFile:ok", remove.errMsg());
        assertFalse(new File(saved).exists());
    }

    /**
     * Two refusals: a source outside the cache directory, and a savedPath that climbs above the
     * file root.
     */
    @Test
    public void saveFileTakesOnlyCacheFilesAndSavesInsideTheFileRoot() throws Exception {
        File mine = new File(page.getContext().getFilesDir(), "mine.txt");
        Files.write(mine.toPath(), "mine".getBytes(StandardCharsets.UTF_8));
        Cb notTemp = new Cb();
        page.callModuleMethod("tsl-file", "saveFile", json("tempFilePath", mine.getPath()), null, notTemp, null);
        assertEquals("saveFile:fail permission denied", notTemp.errMsg());
        // The refused source file stays where it was.
        assertTrue(mine.exists());

        Cb up = new Cb();
        page.callModuleMethod("tsl-file", "saveFile", json("tempFilePath", tempFile("a.txt", "a").getPath(),
                "savedPath", "../up"), null, up, null);
        assertEquals("saveFile:fail permission denied", up.errMsg());
        // Nothing was written above the root under the name up.
        assertFalse(new File(page.getContext().getFilesDir(), "up").exists());
    }

    /**
     * Writes the app config for package index first, so the check at the end can show that the
     * download went beside it and did not overwrite it.
     */
    @Test
    public void fileInfoOfHttpFileDownloadsBesideNotOverAppJson() throws Exception {
        File appJson = new File(TSLFileUtil.getPackageConfigFilePath("index"));
        Files.write(appJson.toPath(), "{\"version\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        // try-with-resources shuts the local server down at the end of the block.
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("hello"));
            server.start();
            String url = server.url("/dist/index/doc.txt").toString();
            Cb info = new Cb();
            Cb fail = new Cb();
            // An http filePath is downloaded first, and the info is taken from the downloaded copy
            // using the sha1 digest requested here.
            page.callModuleMethod("tsl-file", "getFileInfo", json("filePath", url, "digestAlgorithm", "sha1"), info, fail, null);
            Map<String, Object> result = info.await();
            // size is a Long: 5 for the five-byte body.
            assertEquals(5L, result.get("size"));
            assertEquals("aaf4c61ddcc5e8a2dabede0f3b482cd9aea9434d", result.get("digest"));
        }
        // The config file still holds its original text after the download.
        assertEquals("{\"version\":\"1\"}", new String(Files.readAllBytes(appJson.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void readFileReadsRelativePathBesideThePage() throws Exception {
        // Relative file paths resolve against the directory of the page bundle, here the pages
        // directory of package index.
        File dir = new File(TSLFileUtil.getPackageDir("index"), "pages");
        dir.mkdirs();
        Files.write(new File(dir, "data.txt").toPath(), "line1\nline2".getBytes(StandardCharsets.UTF_8));
        // Setting the bundle URL fixes that base: data.txt then means pages/data.txt.
        page.setBundleUrl("file://" + new File(dir, "index.js").getPath());

        Cb read = new Cb();
        page.callModuleMethod("tsl-file", "readFile", json("filePath", "data.txt"), read, null, null);
        // Text is returned in errMsg, with a newline after every line, so "line1\nline2" reads
        // back as "line1\nline2\n".
        assertEquals("line1\nline2\n", read.await().get("errMsg"));

        Cb fsRead = new Cb();
        // The file-system manager reads the same file, and a leading ./ resolves to the same
        // place.
        page.callModuleMethod("tsl-fileSystemManager", "readFile", json("filePath", "./data.txt"), fsRead, null, null);
        assertEquals("line1\nline2\n", fsRead.await().get("errMsg"));
        assertEquals("line1\nline2\n", page.callModuleMethod("tsl-fileSystemManager", "readFileSync", json("filePath", "data.txt")));
        // A missing file makes the synchronous read return null.
        assertNull(page.callModuleMethod("tsl-fileSystemManager", "readFileSync", json("filePath", "none.txt")));

        Cb remote = new Cb();
        page.callModuleMethod("tsl-file", "readFile", json("filePath", "http://localhost/a.txt"), null, remote, null);
        // An http path is not fetched by readFile; it fails with a message asking for a download
        // first.
        assertEquals("you must download file first", remote.errMsg());
    }

    @Test
    public void openDocumentShowsTheFileViewer() throws Exception {
        ModuleTestSupport.resetFileProvider();
        // The file holds only a PDF header; the viewer never parses it.
        File doc = tempFile("a.pdf", "%PDF");
        Cb open = new Cb();
        // openDocument answers ok and starts the file viewer with the path and type as extras.
        page.callModuleMethod("tsl-file", "openDocument", json("filePath", doc.getPath(), "fileType", "pdf"), open, null, null);
        assertEquals("openDocument:ok", open.errMsg());
        Intent started = shadowOf(activity()).getNextStartedActivity();
        assertEquals(TSLCoreFileViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(doc.getPath(), started.getStringExtra("filePath"));
        assertEquals("pdf", started.getStringExtra("fileType"));
        // the served reader SDK refuses TbsReaderView, so the viewer hands the file to the system viewer
        TSLCoreFileViewActivity viewer = Robolectric.buildActivity(TSLCoreFileViewActivity.class, started).create().get();
        Intent view = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The system viewer gets a content URI, not a file URI.
        assertEquals("content", view.getData().getScheme());
        assertTrue(viewer.isFinishing());
    }
}
