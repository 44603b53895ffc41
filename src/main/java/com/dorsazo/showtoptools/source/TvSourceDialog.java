/*
 * Shows a full-height dialog anchored to the right edge that lists three HDMI inputs and a player
 * entry, and launches whichever one is chosen. onCreate sizes the window from a UI-type property,
 * reads the current input id from a persisted property, registers a TvInputCallback and wires the
 * click and key listeners. It then runs the callback once to color the labels. Choosing HDMI n
 * starts TvSourceActivity with HDMI_INDEX n, and choosing the player entry starts an activity by
 * explicit class name. Every launch ends in dismiss, which clears the app-wide shown flag that
 * show set and unregisters the callback.
 */
package com.dorsazo.showtoptools.source;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.tv.TvInputManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;

public class TvSourceDialog extends Dialog implements View.OnClickListener,View.OnKeyListener {
	private LinearLayout hdmi_1;
	private LinearLayout hdmi_2;
	private LinearLayout hdmi_3;
	private LinearLayout showtop_tv;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TvInputManager mTvInputManager;
	private TvInputChangeCallback mTvInputChangeCallback;
	/**
	 * Current input id read from persist.sys.tv_current_inputid. It is 0 when the property is
	 * unset, and only 1, 2 or 3 change the label colors.
	 */
	private int mPortId = 0;
	private Context mContext;


	public TvSourceDialog(Context context,int theme) {
		super(context,theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.source_dialog);
		getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		// A system alert window type lets the dialog appear over other apps' windows.
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		if(SystemProperties.get("persist.sys.ui_type", "1080P").equals("4K")) {
			// On a 4K UI the width is 2160*7/12 = 1260 px; on any other UI type, including the
			// 1080P default, it is 540 px.
			lp.width = 2160*7/12;
		} else {
			lp.width = 540;
		}
		getWindow().setAttributes(lp);
		mPortId = SystemProperties.getInt("persist.sys.tv_current_inputid", 0);
		mTvInputChangeCallback = new TvInputChangeCallback();
		// Registration here is undone in dismiss. The no-argument Handler binds to the thread
		// running onCreate, so the callbacks change text colors on the UI thread.
		mTvInputManager = (TvInputManager) mContext.getSystemService(Context.TV_INPUT_SERVICE);
			if(mTvInputChangeCallback == null) {
				mTvInputChangeCallback = new TvInputChangeCallback();
				Log.d("SDX","registerCallback:"+mTvInputChangeCallback);
				mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
			} else {
				mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
			}

		hdmi_1 = findViewById(R.id.hdmi_1);
		hdmi_2 = findViewById(R.id.hdmi_2);
		hdmi_3 = findViewById(R.id.hdmi_3);
		showtop_tv = findViewById(R.id.showtop_tv);
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		text3 = findViewById(R.id.text3);

		hdmi_1.setOnClickListener(this);
		hdmi_2.setOnClickListener(this);
		hdmi_3.setOnClickListener(this);
		showtop_tv.setOnClickListener(this);
		hdmi_1.setOnKeyListener(this);
		hdmi_2.setOnKeyListener(this);
		hdmi_3.setOnKeyListener(this);
		showtop_tv.setOnKeyListener(this);
		// The current input is coloured at open too, as on each input added.
		mTvInputChangeCallback.onInputAdded(null);
	}

	@Override
	public void show() {
		ShowTopToolsAPP.setTvSourceDialogShow(true);
		super.show();
	}

	@Override
	public void dismiss() {
		ShowTopToolsAPP.setTvSourceDialogShow(false);
		// The null check skips unregistering when the service was never looked up.
		if (mTvInputManager != null) mTvInputManager.unregisterCallback(mTvInputChangeCallback);
		super.dismiss();
	}

	@Override
	public void onClick(View view) {
		// A click acts only on a view that is already selected, so a click on an unselected HDMI 2
		// row does nothing. The key path below launches without this check.
		boolean selected = view.isSelected();
		switch (view.getId()) {
			case R.id.hdmi_1:
				if(selected){
					startSource(1);
				}
				break;

			case R.id.hdmi_2:
				if(selected){
					startSource(2);
				}
				break;

			case R.id.hdmi_3:
				if(selected){
					startSource(3);
				}
				break;

			case R.id.showtop_tv:
				if(selected){
					startShowTopTV();
				}
				break;
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the dialog's context may not be an activity. The
	 * dialog closes right after the launch.
	 */
	public void startSource(int source) {
		Log.e("SDX","====="+"startSource====="+source);
		Intent intent = new Intent(getContext(),TvSourceActivity.class);
		intent.putExtra("HDMI_INDEX",source);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
		dismiss();
	}
	/**
	 * If the target component is missing, the failure is logged and the dialog is still dismissed.
	 */
	public void startShowTopTV() {
			Intent intent= new Intent();
			intent.setClassName("com.dorsazo.player","com.dorsazo.player.PlayActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Log.w("SDX", "No activity found .");
			}
			dismiss();
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				switch (view.getId()) {
					case R.id.hdmi_1:
						startSource(1);
						break;

					case R.id.hdmi_2:
						startSource(2);
						break;

					case R.id.hdmi_3:
						startSource(3);
						break;

					case R.id.showtop_tv:
						startShowTopTV();
						break;
				}
			}
		}
		// Returning false leaves the key event unconsumed, so the view's default key handling
		// still runs.
		return false;
	}

	private final class TvInputChangeCallback extends TvInputManager.TvInputCallback {
		@Override
		public void onInputAdded(String inputId) {
			// The property is read again instead of using inputId, which is why the null passed
			// from onCreate is harmless. With id 2, text2 takes the org color and text1 and text3
			// turn white; any id outside 1 to 3 leaves all colors as they were.
			mPortId = SystemProperties.getInt("persist.sys.tv_current_inputid", 0);
			Log.e("SDX","onInputAdded"+mPortId);
			if(mPortId == 1) {
				text1.setTextColor(mContext.getResources().getColor(R.color.org));
				text2.setTextColor(mContext.getResources().getColor(R.color.white));
				text3.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if(mPortId == 2) {
				text1.setTextColor(mContext.getResources().getColor(R.color.white));
				text2.setTextColor(mContext.getResources().getColor(R.color.org));
				text3.setTextColor(mContext.getResources().getColor(R.color.white));
			} else if(mPortId == 3) {
				text1.setTextColor(mContext.getResources().getColor(R.color.white));
				text2.setTextColor(mContext.getResources().getColor(R.color.white));
				text3.setTextColor(mContext.getResources().getColor(R.color.org));
			}
		}

		@Override
		public void onInputRemoved(String inputId) {
			// Removal is only logged and does not change the highlight.
			Log.e("SDX","onInputRemoved");
		}

	}
}
