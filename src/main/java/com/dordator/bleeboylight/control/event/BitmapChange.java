/*
 * Value holder pairing a bitmap with a file name and an add flag, all three filled once by its
 * constructor.
 */
package com.dordator.bleeboylight.control.event;

import android.graphics.Bitmap;

public class BitmapChange {
    public Bitmap bitmap;
    public String fileName;
    public boolean isAdd;

    public BitmapChange(Bitmap mBitmap, String file, boolean isAdd) {
        this.bitmap = mBitmap;
        this.fileName = file;
        this.isAdd = isAdd;
    }
}
