/*
 * Writes and reads the system clipboard's primary clip as text; reads hand back the first item's
 * text in a map under "text".
 */
package com.lanrelor.mrdc.teslacore.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The system clipboard as plain text.
 */
public class ClipboardUtil {

    public static void setString(Context context, String label, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The new clip replaces the whole primary clip, so any earlier content is gone.
        cm.setPrimaryClip(ClipData.newPlainText(label, text));
    }

    /**
     * Returns {"text": clipboard text}, with "" when the clipboard holds no text.
     */
    public static Map<String, Object> getString(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = null;
        ClipData clip = cm.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // coerceToText also turns a uri or intent item into text, so non-text clips still give
            // a string; later items are ignored.
            text = clip.getItemAt(0).coerceToText(context);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("text", text == null ? "" : text.toString());
        return map;
    }
}
