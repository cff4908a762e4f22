/*
 * Declares a factory that wraps a caller-supplied inner View in a titled TSLCommonDialogFragment
 * with a mask flag.
 */
package com.lanrelor.mrdc.teslacore.module.adapter;

import android.content.Context;
import android.view.View;

import com.lanrelor.mrdc.teslacore.ui.TSLCommonDialogFragment;

public interface TSLModalAdapterInterface {
    TSLCommonDialogFragment makeDialog(Context context, String title, boolean mask, View dialogInnerView);
}
