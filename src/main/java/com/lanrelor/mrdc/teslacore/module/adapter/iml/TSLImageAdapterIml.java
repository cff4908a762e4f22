package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lanrelor.mrdc.teslacore.bean.TSLOperationResult;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLImageAdapterInterface;
import com.lanrelor.mrdc.teslacore.util.TSLFileUtil;
import com.lanrelor.mrdc.tslimage.imagepicker.util.ProviderUtil;
import com.lanrelor.teslah5nativebrigelib.TSLCallAdapterInterface;
import com.yanzhenjie.permission.PermissionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import uk.co.senab.photoview.PhotoView;

/**
 * Images on the platform: choosing from the album or the camera (through an activity result),
 * image facts, a zoomable preview of a list of images, and saving to the media store.
 */
public class TSLImageAdapterIml extends TSLAdapterIml implements TSLImageAdapterInterface {

    /**
     * Request code the ResultFragment starts the picker with and checks in onActivityResult, so
     * results for other requests pass by.
     */
    static final int REQUEST_CHOOSE_IMAGE = 0x1e51;
    /** Longest side of a "compressed" image, in pixels. */
    private static final int COMPRESSED_MAX_SIDE = 1280;

    /**
     * Chooses up to count images. The page's filePaths (images it already chose) come first in
     * the result and count against count. sourceType "album"/"camera" limits where images come
     * from (both when neither is named); sizeType "compressed" alone shrinks the chosen images.
     * Answers {"tempFilePaths": [absolute paths], "errMsg": "chooseImage:ok"}.
     */
    @Override
    public void chooseImage(final Context context, int count, List<String> filePaths, final List<String> sizeType,
                            List<String> sourceType, final TSLCallAdapterInterface callback) {
        // The picker is started from a fragment of the activity, so a non-activity context fails
        // at once instead of reaching the cast below.
        if (!(context instanceof Activity)) {
            invokeResult(new TSLOperationResult(false, "chooseImage:fail context is not an activity"), callback);
            return;
        }
        // chosen is a separate list, so later changes to the caller's filePaths do not reach the
        // result.
        final List<String> chosen = new ArrayList<>();
        if (filePaths != null) {
            chosen.addAll(filePaths);
        }
        // A count of 0 or less is treated as 1. Example: count 9 with 3 filePaths leaves 6 to
        // pick; count 2 with 3 filePaths gives -1.
        final int remaining = Math.max(count, 1) - chosen.size();
        if (remaining <= 0) {
            // Nothing left to pick: answers at once with the first max(count, 1) given paths, so 3
            // paths with count 2 return the first 2 and no picker opens.
            invokeResult(new TSLOperationResult(true, chooseResult(chosen.subList(0, Math.max(count, 1)))), callback);
            return;
        }
        // Sources: null, an empty list or a list naming neither gives both; ["album"] gives album
        // only, because camera is false when album is named and camera is not; ["camera"] is the
        // reverse; both names give both.
        final boolean album = sourceType == null || sourceType.contains("album") || !sourceType.contains("camera");
        final boolean camera = sourceType == null || sourceType.contains("camera") || !sourceType.contains("album");
        // Compression needs "compressed" without "original"; null, ["original"] or both names keep
        // the images as chosen.
        final boolean compress = sizeType != null && sizeType.contains("compressed") && !sizeType.contains("original");
        final Activity activity = (Activity) context;
        // Permission is asked only when the camera may be used and is not yet granted.
        if (camera && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermission(activity, new String[]{Manifest.permission.CAMERA}, new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    pick(activity, remaining, chosen, album, true, compress, callback);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    // With the camera denied, the call falls back to the album alone when the
                    // album is allowed, otherwise it fails.
                    if (album) {
                        pick(activity, remaining, chosen, true, false, compress, callback);
                    } else {
                        invokeResult(new TSLOperationResult(false, "chooseImage:fail camera permission denied"), callback);
                    }
                }
            });
        } else {
            pick(activity, remaining, chosen, album, camera, compress, callback);
        }
    }

    /**
     * The paths are copied, so the map does not share a view such as chosen.subList.
     */
    private static Map<String, Object> chooseResult(List<String> paths) {
        Map<String, Object> res = new HashMap<>();
        res.put("tempFilePaths", new ArrayList<>(paths));
        res.put("errMsg", "chooseImage:ok");
        return res;
    }

    /**
     * max is how many new images may still be picked; it turns on multi-select in the album intent
     * and caps the uris read in ChooseRequest.finish.
     */
    private void pick(Activity activity, int max, List<String> chosen, boolean album, boolean camera,
                      boolean compress, TSLCallAdapterInterface callback) {
        Intent albumIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, max > 1);
        File photo = null;
        Intent cameraIntent = null;
        // The camera writes to a file provider uri for a fresh cache file; the read and write
        // grants let the camera app reach it.
        if (camera) {
            photo = new File(TSLFileUtil.getCacheRootPath(), "camera_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(activity, ProviderUtil.getFileProviderName(activity), photo);
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent;
        // With both sources a system chooser lists the album apps and adds the camera intent as an
        // extra choice; with one source its intent is launched directly. cameraIntent is null only
        // when camera is false, so the chooser never receives null.
        if (album && camera) {
            intent = Intent.createChooser(albumIntent, null).putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cameraIntent});
        } else {
            intent = camera ? cameraIntent : albumIntent;
        }
        ResultFragment.start(activity, intent, new ChooseRequest(this, max, chosen, photo, compress, callback));
    }

    /**
     * A pending choice, finished by the picker's activity result.
     */
    static class ChooseRequest {
        final TSLImageAdapterIml adapter;
        final int max;
        final List<String> chosen;
        /**
         * Cache file the camera was told to write to, null when the camera was not offered; finish
         * reads it only when the result carries no uri.
         */
        final File photo;
        final boolean compress;
        final TSLCallAdapterInterface callback;

        ChooseRequest(TSLImageAdapterIml adapter, int max, List<String> chosen, File photo, boolean compress,
                      TSLCallAdapterInterface callback) {
            this.adapter = adapter;
            this.max = max;
            this.chosen = chosen;
            this.photo = photo;
            this.compress = compress;
            this.callback = callback;
        }

        void finish(Context context, int resultCode, Intent data) {
            // Backing out of the picker fails the call; the earlier paths are not returned either.
            if (resultCode != Activity.RESULT_OK) {
                adapter.invokeResult(new TSLOperationResult(false, "chooseImage:fail cancel"), callback);
                return;
            }
            List<Uri> uris = new ArrayList<>();
            // Multi-select answers in ClipData and a single pick in getData; when neither is
            // present the camera photo is used, and an empty photo file means nothing was taken.
            ClipData clip = data == null ? null : data.getClipData();
            if (clip != null) {
                // Clip items beyond max are dropped; max 2 with 5 selected keeps the first 2.
                for (int i = 0; i < clip.getItemCount() && uris.size() < max; i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            } else if (photo != null && photo.length() > 0) {
                uris.add(Uri.fromFile(photo));
            }
            // The result lists the earlier paths first, then the new ones in the order returned.
            List<String> paths = new ArrayList<>(chosen);
            try {
                for (Uri uri : uris) {
                    File file = toLocalFile(context, uri);
                    paths.add((compress ? compress(file) : file).getAbsolutePath());
                }
            } catch (IOException e) {
                // One unreadable image fails the whole call; copies already made stay in the
                // cache.
                adapter.invokeResult(new TSLOperationResult(false, "chooseImage:fail " + e.getMessage()), callback);
                return;
            }
            // No new path means nothing usable came back, such as a camera result with an empty
            // photo file.
            if (paths.size() == chosen.size()) {
                adapter.invokeResult(new TSLOperationResult(false, "chooseImage:fail no image chosen"), callback);
                return;
            }
            adapter.invokeResult(new TSLOperationResult(true, chooseResult(paths)), callback);
        }
    }

    /** A file uri as its file; any other uri copied into the cache directory. */
    private static File toLocalFile(Context context, Uri uri) throws IOException {
        // file uris, such as the camera photo, are used in place and not copied.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // The extension comes from the content's MIME type, so image/png gives png; an unknown
        // type falls back to jpg. nanoTime keeps names apart when several images are copied from
        // one result.
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        File file = new File(TSLFileUtil.getCacheRootPath(),
                "image_" + System.nanoTime() + "." + (ext == null ? "jpg" : ext));
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        copy(in, new FileOutputStream(file));
        return file;
    }

    /** Scales the image down to COMPRESSED_MAX_SIDE and stores it as a JPEG in the cache. */
    private static File compress(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while halving once more still leaves at least
        // COMPRESSED_MAX_SIDE: a 4000 px side stops at 2 (4000 / 4 = 1000 < 1280) and decodes to
        // about 2000 px; a side under 2560 stays at 1. A file that is not an image reports -1 and
        // stays at 1.
        while (side / (options.inSampleSize * 2) >= COMPRESSED_MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // decodeFile gives null for data it cannot decode; this is raised as IOException so finish
        // fails the call.
        if (bitmap == null) {
            throw new IOException("not an image: " + source.getName());
        }
        File file = new File(TSLFileUtil.getCacheRootPath(), "compressed_" + System.nanoTime() + ".jpg");
        OutputStream out = new FileOutputStream(file);
        try {
            // Written as JPEG at quality 80 whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * Closes both streams even when copying fails.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            TSLFileUtil.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Headless fragment that starts the picker and hands its result to the pending request.
     */
    public static class ResultFragment extends Fragment {
        /**
         * Fragment tag; each pending choice adds its own fragment under it.
         */
        private static final String TAG = "tsl_image_chooser";
        /**
         * Held in memory only: a fragment recreated with its activity has null here, and
         * onActivityResult then ignores its result.
         */
        ChooseRequest request;

        static void start(Activity activity, Intent intent, ChooseRequest request) {
            FragmentManager fm = activity.getFragmentManager();
            ResultFragment fragment = new ResultFragment();
            fragment.request = request;
            fm.beginTransaction().add(fragment, TAG).commit();
            // Runs the add now, so the fragment is attached before startActivityForResult, which a
            // detached fragment rejects.
            fm.executePendingTransactions();
            fragment.startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Other request codes, or a result after the request was taken, are ignored.
            if (requestCode != REQUEST_CHOOSE_IMAGE || request == null) {
                return;
            }
            Activity activity = getActivity();
            // The request is taken and cleared before the fragment is removed, so each fragment
            // answers its callback at most once.
            ChooseRequest pending = request;
            request = null;
            // commitAllowingStateLoss because a result can arrive after the activity's state was
            // saved, where a plain commit throws.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            pending.finish(activity, resultCode, data);
        }
    }

    /**
     * Answers {"width", "height", "path", "type", "errMsg"} for a local image; jsonObject is either
     * the image path (or file:// url) or a JSON object {"src": path}.
     */
    @Override
    public void getImageInfo(Context context, String jsonObject, TSLCallAdapterInterface callback) {
        String src = jsonObject;
        if (jsonObject != null && jsonObject.trim().startsWith("{")) {
            src = JSON.parseObject(jsonObject).getString("src");
        }
        File file = localFile(src);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (file != null) {
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }
        // outWidth stays -1 when the file is not a decodable image.
        if (file == null || options.outWidth <= 0) {
            invokeResult(new TSLOperationResult(false, "getImageInfo:fail image not found"), callback);
            return;
        }
        Map<String, Object> res = new HashMap<>();
        res.put("width", options.outWidth);
        res.put("height", options.outHeight);
        res.put("path", file.getAbsolutePath());
        String mime = options.outMimeType;
        // "image/png" becomes "png"; a missing or non-image MIME type gives "unknown".
        res.put("type", mime != null && mime.startsWith("image/") ? mime.substring(6) : "unknown");
        res.put("errMsg", "getImageInfo:ok");
        invokeResult(new TSLOperationResult(true, res), callback);
    }

    /** The existing file a path or file:// url names, else null. */
    private static File localFile(String src) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        Uri uri = Uri.parse(src);
        String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : src;
        File file = path == null ? null : new File(path);
        return file != null && file.isFile() ? file : null;
    }

    /**
     * Shows urls full screen, one zoomable page each, starting at current (or the first).
     * Local paths and file:// urls are decoded here; http(s) images are fetched in the background.
     */
    @Override
    public void previewImage(Context context, String current, List<String> urls) {
        // With nothing to show, no dialog opens.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        // A separate list, so the pager's count stays fixed if the caller changes urls.
        final List<String> images = new ArrayList<>(urls);
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                PhotoView photoView = new PhotoView(container.getContext());
                photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any image closes the whole preview.
                        dialog.dismiss();
                    }
                });
                // Pages are built as the pager needs them; a page rebuilt after destroyItem loads
                // its image again.
                showImage(photoView, images.get(position));
                container.addView(photoView);
                return photoView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // indexOf gives -1 when current is not listed, so the first page shows; with duplicates
        // the first match is used.
        pager.setCurrentItem(Math.max(0, images.indexOf(current)));
        dialog.setContentView(pager);
        dialog.show();
    }

    private static void showImage(final PhotoView view, final String src) {
        File file = localFile(src);
        if (file != null) {
            // Local images are decoded at full size on the calling thread.
            view.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
            return;
        }
        // A source that is neither local nor http(s) leaves the page blank.
        if (src == null || !src.startsWith("http")) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // One thread and one OkHttpClient per page; the bitmap is posted back to the main looper
        // because views are only touched there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Request.Builder.url throws IllegalArgumentException for a malformed url,
                    // which is caught below with network errors.
                    Response response = new OkHttpClient().newCall(new Request.Builder().url(src).build()).execute();
                    try {
                        final Bitmap bitmap = response.isSuccessful() && response.body() != null
                                ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
                        if (bitmap != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } finally {
                        // Closes the response whether or not decoding succeeded.
                        response.close();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // the page stays empty
                }
            }
        }).start();
    }

    /**
     * Copies the local image src into the media store's pictures, answering
     * {"uri": the new media uri, "errMsg": "saveImageToPhotosAlbum:ok"}.
     */
    @Override
    public void saveImageToPhotosAlbum(Context context, String src, TSLCallAdapterInterface callback) {
        File file = localFile(src);
        if (file == null) {
            invokeResult(new TSLOperationResult(false, "saveImageToPhotosAlbum:fail file not found"), callback);
            return;
        }
        // The extension is taken from the file name and lower-cased for the MIME lookup; an
        // unknown one is saved as image/jpeg.
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mime == null ? "image/jpeg" : mime);
        // From Android 10 the media store places the file by RELATIVE_PATH under Pictures; older
        // versions take an absolute DATA path in the public Pictures directory, created if
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            dir.mkdirs();
            values.put(MediaStore.Images.Media.DATA, new File(dir, file.getName()).getAbsolutePath());
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = null;
        try {
            // insert creates the entry first; the bytes are then written through its output
            // stream.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            OutputStream out = uri == null ? null : resolver.openOutputStream(uri);
            if (out == null) {
                throw new IOException("media store refused the image");
            }
            copy(new FileInputStream(file), out);
        } catch (IOException | RuntimeException e) {
            // A failed write deletes the entry just inserted, so no empty image is left in the
            // album. RuntimeException covers unchecked resolver errors such as SecurityException.
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            invokeResult(new TSLOperationResult(false, "saveImageToPhotosAlbum:fail " + e.getMessage()), callback);
            return;
        }
        Map<String, Object> res = new HashMap<>();
        // uri is not null here, since a null uri throws above.
        res.put("uri", uri.toString());
        res.put("errMsg", "saveImageToPhotosAlbum:ok");
        invokeResult(new TSLOperationResult(true, res), callback);
    }
}
