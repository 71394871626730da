/*
 * Keeps PNG images in an Eboy folder at the root of external storage: it saves a bitmap under a
 * name, reads it back and deletes it, and checks the folder and the storage state. Every image
 * path is built as external storage root + rootFolderName + name + ".png", so the name given to
 * saveBitmap2Temp is the key for readBitmap and delBitmap. Saving reports its outcome through an
 * EventBus OperationResult event, not through its return value.
 */
package com.dordator.bleeboyligt.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.dordator.bleeboylight.control.event.OperationResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OperaterFile {
    /**
     * The slashes at both ends are needed because this is joined directly to the storage root
     * string and to the file name.
     */
    public static final String rootFolderName = "/Eboy/";

    private static final String TAG = "OperaterFile";

    private File file;

    public File getStorageDir(Context context) {
        // mkdirs returns false both when the folder already exists and when it cannot be created;
        // the File is returned in either case.
        File file = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName);
        if (!file.mkdirs()) {
            Log.e(TAG, "Directory not created");
            file.mkdirs();
        }
        return file;
    }

    /**
     * 判断是否已经初始化文件路径
     *
     * @return 如果 没有初始化目录 返回 true
     */
    public static boolean isNotInit() {
        boolean isNotInit = false;
        File newdir = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName);
        Log.i(TAG, "newdir  " + newdir.getPath());
        // The folder is created here, so only the first call that finds it missing returns true
        // and later calls return false.
        if (!newdir.exists()) {
            newdir.mkdirs();
            isNotInit = true;
        }
        return isNotInit;
    }

    /**
     * 保存图片并通过 EventBus 发送结果
     *
     * @param bitmap 图片 bitmap对象
     * @param name   保存的文件名
     * @return 总是返回 null
     */
    public static File saveBitmap2Temp(Bitmap bitmap, String name, Context _mContext) {
        // The result is reported asynchronously through EventBus as OperationResult("bitmap",
        // name, 1) on success or 0 when encoding fails or on an IOException. Nothing is posted when
        // storage is not mounted.
        boolean isOK = false;
        // Both checks test the same MEDIA_MOUNTED state.
        if (existSDcard() && isExternalStorageWritable()) {
            Log.i(TAG, "isOK");
            isOK = true;
        }
        if (isOK) {
            FileOutputStream fOut = null;
            File newdir = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName);
            if (!newdir.exists()) {
                Log.e(TAG, "Directory not created");
                newdir.mkdirs();
            }
            // createNewFile leaves an existing file in place and FileOutputStream then truncates
            // it, so saving under an existing name overwrites that image.
            File file = new File(Environment.getExternalStorageDirectory().toString() + rootFolderName, name + ".png");
            Log.e(TAG, "file name  " + file.getPath());
            try {
                file.createNewFile();
                fOut = new FileOutputStream(file);
                //用下面的方法保存位图到文件:
                //参数:1.压缩格式,2.压缩级别0-100，100质量最好,3.输出流
                boolean saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                //Flush the stream

                fOut.flush();
                //Close the stream
                fOut.close();
                // saved is false when compress fails; PNG is lossless, so the quality value 100
                // has no effect.
                EventBus.getDefault().post(new OperationResult(OperationResult.BITMAP, name, saved ? OperationResult.Success : OperationResult.Failed));
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "保存图片文件出错");
                EventBus.getDefault().post(new OperationResult(OperationResult.BITMAP, name, OperationResult.Failed));
            } finally {
                // Runs on both paths, so the stream is closed even when compress or flush throws.
                if (fOut != null) {
                    try {
                        fOut.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    public static boolean existSDcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /* Checks if external storage is available for read and write */
    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    public static Bitmap readBitmap(String name) {
        Bitmap bitmap = null;
        try {
            String filePath = Environment.getExternalStorageDirectory().toString() + rootFolderName + name + ".png";
            File file = new File(filePath);
            if (file.exists()) {
                // decodeFile returns null when the file cannot be decoded, so callers get null for
                // both a missing and an unreadable image.
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return bitmap;
    }



    public static void delBitmap(String name) {
        String filePath = Environment.getExternalStorageDirectory().toString() + rootFolderName + name + ".png";
        File file = new File(filePath);
        // A missing file is ignored without notice, and the delete result is only logged.
        if (file.exists()) {
            boolean result = file.delete();
            Log.i(TAG, "delete  " + result + "  " + file.getPath());
        }
    }
}
