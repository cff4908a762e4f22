/*
 * Callbacks for deleting the image at a position and for delivering the final list of picked
 * strings.
 */
package com.lanrelor.mrdc.tslimage.imagepicker.weex_module;

import java.util.List;

public interface ImagePickerListener {
    void DeleteImage(int position);
    void pickerFinish(List<String> array);
}
