/*
 * Empty FileProvider subclass that gives the image picker its own provider class.
 */
package com.lanrelor.mrdc.tslimage.imagepicker;

import android.support.v4.content.FileProvider;

public class ImagePickerProvider extends FileProvider {
}
