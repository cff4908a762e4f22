/*
 * Builds the shared dialog. It inflates tslcore_dialog_layout, fills or collapses the title, puts
 * an optional caller view into the img_ly container, and wraps the result in a
 * TSLCommonDialogFragment together with the mask flag.
 */
package com.lanrelor.mrdc.teslacore.module.adapter.iml;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelor.mrdc.teslacore.R;
import com.lanrelor.mrdc.teslacore.module.adapter.TSLModalAdapterInterface;
import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

public class TSLModalAdapterIml implements TSLModalAdapterInterface {
    @Override
    public TSLCommonDialogFragment makeDialog(Context context, String title, boolean mask, View dialogInnerView) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.tslcore_dialog_layout,null);
        TextView titleTextView = view.findViewById(R.id.title);
        if(!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else {
            // For a null or empty title, height 0 collapses the title view while it stays in the
            // layout.
            titleTextView.setHeight(0);
        }
        if(dialogInnerView != null) {
            LinearLayout imgLy = view.findViewById(R.id.img_ly);
            // The inner view must not already have a parent, or addView throws
            // IllegalStateException.
            imgLy.addView(dialogInnerView);
        }else {
            // Without an inner view, GONE removes the container from the layout so it takes no
            // space.
            view.findViewById(R.id.img_ly).setVisibility(View.GONE);
        }
        return new TSLCommonDialogFragment(view,context,mask);
    }
}
