/*
 * Shows a single image full screen with Glide, taking its path from the "PATH" intent extra, with
 * a loading placeholder and a fallback image. A handler lets the HDMI hint dialog close the
 * activity.
 */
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

public class PictureActivity extends Activity {

    private ImageView imageView;
    private String mpath = null;
    private static final int FINISH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture);
        imageView = findViewById(R.id.image);
        // A missing extra leaves mpath null, and that null is what Glide is given as the load
        // source.
        mpath = getIntent().getStringExtra("PATH");
        Glide.with(this)
                .load(mpath)
                .placeholder(R.drawable.loadings)
                .error(R.mipmap.image)
                .into(imageView);
    }

    /**
     * Handed to HintDialog. Only FINISH (2000) is acted on; any other code passes straight to the
     * base handler.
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
     * TV_INPUT opens the hint dialog only when hdmi_control is true and factorymode is false;
     * otherwise it is swallowed. PROG_BLUE is always consumed so that default handling never sees
     * it.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_TV_INPUT) {
            Log.d("SDX", "==========PictureActivity===========");
            boolean hdmiControl = SystemProperties.getBoolean("persist.sys.hdmi_control", false);
            boolean factoryMode = SystemProperties.getBoolean("persist.sys.factorymode", false);
            // Both properties default to false when unset, so with neither set the key is consumed
            // and no dialog appears.
            if (!hdmiControl || factoryMode) return true;
            HintDialog hintDialog = new HintDialog(PictureActivity.this, R.style.Center_DialogRight);
            hintDialog.initView(HintDialog.SWITCH_CHANNEL_HDMI_TYPE, null);
            // The dialog reports back through this handler, and a FINISH message ends the
            // activity.
            hintDialog.setHandler(handler);
            hintDialog.show();
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_PROG_BLUE){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
