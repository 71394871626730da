/*
 * Shows a two-item picture-source dialog and, once an item is chosen, starts either the camera or
 * the gallery picker for a result. The two public overloads differ only in who receives that
 * result: with a Fragment the request goes through fragment.startActivityForResult, otherwise
 * through the Activity. The camera branch passes an output file rather than expecting the picture
 * back in the result intent.
 */
package com.dordator.bleeboylight.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.activity.Activity_Room_Edit;

import java.io.File;

/**
 * 选择图片的对话框：拍照（请求码1，照片存到DCIM/temp.jpg）或者从相册选择（请求码0），
 * 结果回到发起的Fragment或Activity的onActivityResult
 */
public class ImageSelectDialog {

    private static final int PHOTO_REQUEST_GALLERY = 0;
    private static final int PHOTO_REQUEST_CAMERA = 1;

    /**
     * The fragment must be attached, since its activity builds the dialog and reads the item
     * strings.
     */
    public static void buildDialog(final Fragment fragment) {
        buildDialog(fragment.getActivity(), fragment);
    }

    public static void buildDialog(final Activity activity) {
        buildDialog(activity, null);
    }

    private static void buildDialog(final Activity activity, final Fragment fragment) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.select_image)
                .setItems(new String[]{activity.getString(R.string.take_photo), activity.getString(R.string.choose_photo)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent;
                                int request;
                                // which is the index in the item array above, so 0 is the
                                // take-photo entry and any other value means the gallery.
                                if (which == 0) {   // 拍照
                                    File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // With EXTRA_OUTPUT the camera app writes the full picture to
                                    // this file; the name comes from Activity_Room_Edit.TEMP, so
                                    // whoever handles request 1 can read the same path.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dcim, Activity_Room_Edit.TEMP + ".jpg")));
                                    request = PHOTO_REQUEST_CAMERA;
                                } else {            // 相册
                                    intent = new Intent(Intent.ACTION_PICK);
                                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                    request = PHOTO_REQUEST_GALLERY;
                                }
                                if (fragment != null) {
                                    fragment.startActivityForResult(intent, request);
                                } else {
                                    activity.startActivityForResult(intent, request);
                                }
                            }
                        })
                .show();
    }
}
