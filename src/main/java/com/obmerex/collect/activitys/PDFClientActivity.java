/*
 * Shows a PDF one page at a time with the platform PdfRenderer. onCreate opens the file named in
 * the intent and then calls showPage, which renders one page into a screen-wide bitmap and updates
 * the page counter and the prev/next buttons. The renderer, its file descriptor, the current
 * bitmap, the page index and the read-to-end flag are shared by all methods. open must succeed
 * before any page is shown, and onDestroy closes the renderer and recycles the bitmap. For a
 * course PDF, finish returns whether the last page was ever shown.
 */
package com.obmerex.collect.activitys;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.collect.R;
import com.obmerex.collect.utils.Toaster;

import java.io.File;

/**
 * pdf阅读器：逐页显示"pdf_file_path"指定的pdf。
 * 课程pdf（"type"为1）在离开时返回结果200，"pdf_read_result"为1表示已读到最后一页，0表示未读完。
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PDFClientActivity extends Activity implements View.OnClickListener {
    public static final String EXTRA_FILE_PATH = "pdf_file_path";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_READ_RESULT = "pdf_read_result";
    /** 课程pdf */
    public static final int TYPE_COURSE = 1;
    public static final int RESULT_PDF_READ = 200;

    private static final String TAG = "PDFClientActivity";

    private ImageView pageImage;
    private TextView pageText;
    private View prevButton, nextButton;

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer renderer;
    private Bitmap pageBitmap;
    private int pageIndex;
    private boolean readToEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_activity_pdf);
        pageImage = (ImageView) findViewById(R.id.collect_pdf_image);
        pageText = (TextView) findViewById(R.id.collect_pdf_page);
        prevButton = findViewById(R.id.collect_pdf_prev);
        nextButton = findViewById(R.id.collect_pdf_next);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        findViewById(R.id.collect_pdf_back).setOnClickListener(this);

        // When opening fails the activity finishes before any page is shown, so the code below can
        // rely on a renderer with at least one page; the finish override still runs, so a course
        // caller gets result 200 with a read result of 0.
        if (!open(getIntent().getStringExtra(EXTRA_FILE_PATH))) {
            Toaster.show(this, R.string.collect_pdf_open_failed);
            finish();
            return;
        }
        // Restores the page and the read flag after recreation; the index is clamped on the next
        // line, so a saved page 9 in a 5-page file shows index 4.
        if (savedInstanceState != null) {
            readToEnd = savedInstanceState.getBoolean("read_to_end");
            pageIndex = savedInstanceState.getInt("page_index");
        }
        showPage(Math.min(pageIndex, renderer.getPageCount() - 1));
    }

    private boolean open(String path) {
        // Rejects devices below API 21, where PdfRenderer does not exist, as well as a null path
        // or one that is not a regular file.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || path == null || !new File(path).isFile()) {
            return false;
        }
        try {
            fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fileDescriptor);
        } catch (Exception e) {
            // 文件损坏或不是pdf
            Log.e(TAG, "open pdf failed: " + path, e);
            // The descriptor may be open even though the renderer failed, so both are closed and
            // nulled here.
            closeRenderer();
            return false;
        }
        // A document with no pages is rejected, because showPage and the page text assume that
        // index 0 exists.
        if (renderer.getPageCount() <= 0) {
            closeRenderer();
            return false;
        }
        return true;
    }

    private void showPage(int index) {
        PdfRenderer.Page page = renderer.openPage(index);
        try {
            // The bitmap is as wide as the screen, and falls back to the page's own width if the
            // display metrics report nothing.
            int width = getResources().getDisplayMetrics().widthPixels;
            if (width <= 0) {
                width = page.getWidth();
            }
            // Keeps the page's aspect ratio in integer maths: width 1080 on a 612x792 page gives
            // 1080*792/612 = 1397. The long product avoids int overflow, and both Math.max guards
            // keep a zero page width or height from dividing by zero or producing an empty bitmap.
            int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // pdf页面本身是透明的，先铺白底
            bitmap.eraseColor(Color.WHITE);
            // A null clip and a null transform make the renderer fit the whole page into the whole
            // bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageImage.setImageBitmap(bitmap);
            // The old bitmap is recycled only after the ImageView holds the new one, so the view
            // never draws a recycled bitmap.
            if (pageBitmap != null) {
                pageBitmap.recycle();
            }
            pageBitmap = bitmap;
        } finally {
            // A PdfRenderer allows only one open page at a time, so the page is closed in finally
            // even when rendering throws.
            page.close();
        }
        pageIndex = index;
        int count = renderer.getPageCount();
        // The flag only ever turns on: paging back from the last page does not clear it.
        if (index == count - 1) {
            readToEnd = true;
        }
        // Pages are shown 1-based, for example index 0 of 5 gives "1 / 5".
        pageText.setText((index + 1) + " / " + count);
        prevButton.setEnabled(index > 0);
        nextButton.setEnabled(index < count - 1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.collect_pdf_prev) {
            // Guards the bounds even though the button is disabled on the first page.
            if (pageIndex > 0) {
                showPage(pageIndex - 1);
            }
        } else if (id == R.id.collect_pdf_next) {
            // Guards the bounds even though the button is disabled on the last page.
            if (pageIndex < renderer.getPageCount() - 1) {
                showPage(pageIndex + 1);
            }
        } else if (id == R.id.collect_pdf_back) {
            finish();
        }
    }

    @Override
    public void finish() {
        // Only course PDFs (type 1) set a result here; for other types this method sets none.
        if (getIntent().getIntExtra(EXTRA_TYPE, 0) == TYPE_COURSE) {
            setResult(RESULT_PDF_READ, new Intent().putExtra(EXTRA_READ_RESULT, readToEnd ? 1 : 0));
        }
        super.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("read_to_end", readToEnd);
        outState.putInt("page_index", pageIndex);
    }

    /**
     * Closes the renderer before its descriptor and only logs errors. Nulling the fields makes a
     * second call harmless.
     */
    private void closeRenderer() {
        try {
            if (renderer != null) {
                renderer.close();
            }
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "close pdf failed", e);
        }
        renderer = null;
        fileDescriptor = null;
    }

    @Override
    protected void onDestroy() {
        closeRenderer();
        if (pageBitmap != null) {
            // The image is cleared before recycling so the view cannot draw a recycled bitmap.
            pageImage.setImageDrawable(null);
            pageBitmap.recycle();
            pageBitmap = null;
        }
        super.onDestroy();
    }
}
