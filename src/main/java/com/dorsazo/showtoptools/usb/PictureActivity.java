package com.dorsazo.showtoptools.usb;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.SystemProperties;

/**
 * Shows the single image named by the "PATH" extra. A loading drawable is shown while it decodes
 * and a fallback image if loading fails.
 */
public class PictureActivity extends Activity {

    private ImageView imageView;
    private String mpath = null;
    private static final int FINISH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture);
        imageView = findViewById(R.id.image);
        mpath = getIntent().getStringExtra("PATH");
        Glide.with(this)
                .load(mpath)
                .placeholder(R.drawable.loadings)
                .error(R.mipmap.image)
                .into(imageView);
    }

    /**
     * Given to HintDialog so that it can close this activity by sending FINISH.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case FINISH:
                    finish();
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Key 178 opens the hint dialog only when hdmi_control is true and factorymode is false;
     * otherwise it is swallowed. Key 186 is always consumed so that default handling never sees
     * it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == 178) {
            Log.d("SDX", "==========PictureActivity===========");
            boolean pcpMode = SystemProperties.getBoolean("persist.sys.hdmi_control", false);
            boolean mesMode = SystemProperties.getBoolean("persist.sys.factorymode", false);
            if (!pcpMode || mesMode) return true;
            HintDialog mHintDialog = new HintDialog(PictureActivity.this, R.style.Center_DialogRight);
            mHintDialog.initView(7, null);
            mHintDialog.setHandler(handler);
            mHintDialog.show();
            return true;
        }else if(keyCode == 186){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
