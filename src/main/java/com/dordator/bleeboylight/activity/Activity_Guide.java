/*
 * Shows a full-screen splash layout with no title bar, then after three seconds opens MainActivity
 * and finishes itself. The delay is posted from a short-lived worker thread to guideHandler. That
 * handler is created during construction on the main thread, so the switch to MainActivity runs
 * there.
 */
package com.dordator.bleeboylight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.dordator.bleeboylight.R;

public class Activity_Guide extends Activity {


    /**
     * Splash delay in milliseconds before the switch to MainActivity.
     */
    private static final int GUID_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        setContentView(R.layout.activity_guide);

        //启动延时处理 进行跳转
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Message code 1 is the only case guideHandler acts on; the worker thread ends as
                // soon as the message is queued.
                guideHandler.sendEmptyMessageDelayed(1, GUID_TIME);
            }
        }).start();

    }


    private Handler guideHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity removes the splash from the back stack, so
                    // Back from MainActivity does not return here.
                    finish();
                    break;
                default:
                    break;
            }

        }
    };
}
