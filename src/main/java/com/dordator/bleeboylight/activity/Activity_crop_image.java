/*
 * Lets the user crop an image, passed in as a Uri extra, at a fixed aspect ratio, then waits on
 * EventBus for the saved result. onCreate registers for events, loads a bitmap scaled to the
 * screen width (falling back to a drawable) and configures the crop view. The complete button
 * posts the cropped bitmap as a BitmapChange and shows a blocking progress dialog.
 * onEventMainThread closes the screen when an OperationResult carrying the same name reports
 * success, returning a file Uri under the IMAGE key. On failure it only clears the dialog.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordator.bleeboylight.R;
import com.dordator.bleeboylight.control.event.BitmapChange;
import com.dordator.bleeboylight.control.event.OperationResult;
import com.dordator.bleeboyligt.tool.BitmapUtils;
import com.dordator.bleeboyligt.tool.OperateHardware;
import com.dordator.bleeboyligt.tool.OperaterFile;
import com.edmodo.cropper.CropImageView;

import de.greenrobot.event.EventBus;

import java.io.File;

public class Activity_crop_image extends Activity {

    /**
     * Results are matched only by this name, so any OperationResult posted under "temp" is treated
     * as the outcome of this screen's save.
     */
    private String fileName = "temp";   //作为文件名，同时作为EventBus的Key
    private CropImageView cropImageView;
    private ImageView imageView;
    private int ratioX, ratioY;
    /**
     * IMAGE is the key for both the incoming source Uri and the Uri returned in the result intent.
     */
    public static final String IMAGE = "image", RATIO_X = "RatioX", RATIO_Y = "RatioY", WIDTH = "width", HEIGHT = "height"; //用来获取剪切图片时的宽和高
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registration is paired with unregister in onDestroy; OperationResult events reach
        // onEventMainThread on the UI thread.
        EventBus.getDefault().register(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_activity_crop_image);

        init();
        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra(IMAGE);
        Log.e("Activity_crop_image", "---" + uri.toString());
        // Missing ratio extras default to 1, which gives a square crop.
        ratioX = intent.getIntExtra(RATIO_X, 1);
        ratioY = intent.getIntExtra(RATIO_Y, 1);
        int sreenWidth = OperateHardware.getSreenWidth(getApplicationContext());
        // The screen width is passed for both bounds, so the decoded bitmap is sized to fit the
        // screen width.
        Bitmap bitmap = BitmapUtils.sizeBitmap(uri, sreenWidth, sreenWidth, getApplicationContext());

        /**
         * 进行错误判断
         */
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                bitmap.recycle();
                bitmap = null;
                System.gc();
            }
        }

        // When decoding the Uri yields nothing, a bundled drawable is shown instead so the crop
        // view still has content.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_takephoto);
            /**
             * 再次进行错误处理
             */
            if(bitmap!=null){
                if (bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                    System.gc();
                }
            }
        }

        cropImageView.setImageBitmap(bitmap);
        cropImageView.setAspectRatio(ratioX, ratioY);
        // With a fixed ratio the user can move and resize the crop box, but not change its
        // proportions.
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);
    }

    private void init() {
        cropImageView = (CropImageView) findViewById(R.id.CropImageView);
        findViewById(R.id.txv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.txv_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap bitmap = cropImageView.getCroppedImage();
                // Saving happens wherever BitmapChange is handled; this screen only learns the
                // outcome through a matching OperationResult.
                EventBus.getDefault().post(new BitmapChange(bitmap, fileName, true));


                progressDialog = new ProgressDialog(Activity_crop_image.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(getResources().getString(R.string.saving));
                progressDialog.setIndeterminate(false);
                // The dialog cannot be dismissed, so the user stays on this screen until a success
                // or failure result for fileName arrives.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        });
    }


    //EventBus事件
    public void onEventMainThread(OperationResult operationResult) {
        // Events with any other name are ignored. On failure the screen stays open so the user can
        // press complete again.
        if (operationResult.name.equals(fileName) && operationResult.result == OperationResult.Success) {
            Intent intent = new Intent();
            // The returned Uri is built from the external storage root,
            // OperaterFile.rootFolderName and fileName plus ".png".
            Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + OperaterFile.rootFolderName, fileName + ".png"));
            intent.putExtra(IMAGE, uri);
            progressDialog.cancel();
            setResult(RESULT_OK, intent);
            finish();
        } else if (operationResult.name.equals(fileName) && operationResult.result == OperationResult.Failed) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            progressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        //注销事件订阅，避免已关闭的页面继续收到结果
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
