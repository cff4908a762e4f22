package com.lanrelor.mrdc.tslimage.imagepicker.bean;

import java.io.Serializable;

/**
 * One image of a folder (see ImageFolder).
 */
public class ImageItem implements Serializable {
}
