// Stand-in for the SpinKit library's SpinKitView (no registry serves it here): a plain
// indeterminate ProgressBar; the caller sets the spinning drawable with setIndeterminateDrawable.
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.widget.ProgressBar;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }
}
