/*
 * Shows an activity version of the source picker as a right-anchored system-alert window, with
 * HDMI 1, HDMI 2, USB and player entries. onCreate sizes the window and hides USB unless a
 * property enables it. When isHi3751Device is true, it also hides HDMI 2 and relabels HDMI 1 as
 * "HDMI". init then registers an input callback that colors the current input's label, but only on
 * one product model, and onDestroy unregisters it. HDMI choices either start TvSourceActivity or,
 * when isHi3751Device is true, go through doSelectedItemLogic to another package's activity. USB
 * opens UsbAcivity for each mounted path, and the player entry starts an activity by class name.
 */
package com.dorsazo.showtoptools.source;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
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
import android.widget.ListView;
import android.widget.TextView;

import com.droidlogic.app.SystemControlManager;
import com.dorsazo.showtoptools.FileUtils;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.ShowTopToolsAPP;
import com.dorsazo.showtoptools.SystemProperties;
import com.dorsazo.showtoptools.UsbAcivity;

import java.util.List;

public class TvSourceDialogActivity extends Activity implements View.OnClickListener,View.OnKeyListener {
	private LinearLayout hdmi_1;
	private LinearLayout hdmi_2;
	private LinearLayout usb;
	private LinearLayout showtop_tv;
	private TextView text1;
	private TextView text2;
	private TextView text3;
	private TvInputManager mTvInputManager;
	private TvInputChangeCallback mTvInputChangeCallback;
	private int mPortId = 0;
	private Context mContext;
	/**
	 * Filled by startUSB from FileUtils.getExternalPath, and its entries are compared by their
	 * toString form.
	 */
	private List mPathList = null;
	/**
	 * Set in onCreate before init runs, because init calls equals on it.
	 */
	private String model = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tvsource_dialog);
		mContext = this;
		getWindow().setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		model = SystemProperties.get("ro.product.model");
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		// Either the 4K UI type or the 4k2k display property selects 520x1160; otherwise the
		// window is 260x580. Both branches overwrite the MATCH_PARENT height set just above.
		if (SystemProperties.get("persist.sys.ui_type", "1080P").equals("4K") || SystemProperties.getBoolean("persist.sys.display.4k2k", false)) {
			lp.width = 520;
			lp.height = 1160;
		} else {
			lp.width = 260;
			lp.height = 580;
		}
		getWindow().setAttributes(lp);
		mPortId = SystemProperties.getInt("persist.sys.tv_current_inputid", 0);
		Log.d("SDX","----"+mPortId);

		hdmi_1 = findViewById(R.id.hdmi_1);
		hdmi_2 = findViewById(R.id.hdmi_2);
		usb = findViewById(R.id.usb);
		showtop_tv = findViewById(R.id.showtop_tv);
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		text3 = findViewById(R.id.text3);
		hdmi_1.setOnClickListener(this);
		hdmi_2.setOnClickListener(this);
		usb.setOnClickListener(this);
		showtop_tv.setOnClickListener(this);
		hdmi_1.setOnKeyListener(this);
		hdmi_2.setOnKeyListener(this);
		usb.setOnKeyListener(this);
		showtop_tv.setOnKeyListener(this);

		// USB stays visible only when persist.sys.usb_control is true; when it is unset, the
		// default of false hides it.
		if (!(SystemProperties.getBoolean("persist.sys.usb_control", false))){
			usb.setVisibility(View.GONE);
		}

		// On these devices only one HDMI entry remains, and selecting it goes through startSource
		// to doSelectedItemLogic.
		if (ShowTopToolsAPP.isHi3751Device()) {
			hdmi_2.setVisibility(View.GONE);
			text1.setText("HDMI");
		}

		// init runs after the text views are found, because the callback it registers writes to
		// them.
		init();
	}

	public void init() {
		// The input callback, and with it the color highlighting, is registered only on the
		// Dorsazo_T963 model. On other models the text colors stay as laid out.
		if (model.equals("Dorsazo_T963")) {
			mTvInputChangeCallback = new TvInputChangeCallback();
			mTvInputManager = (TvInputManager) mContext.getSystemService(Context.TV_INPUT_SERVICE);
			if(mTvInputChangeCallback == null) {
				mTvInputChangeCallback = new TvInputChangeCallback();
				Log.d("SDX","registerCallback:"+mTvInputChangeCallback);
				mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
			} else {
				mTvInputManager.registerCallback(mTvInputChangeCallback, new Handler());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init.
		if (mTvInputManager != null) mTvInputManager.unregisterCallback(mTvInputChangeCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume. The callback reads the property again on its own before
		// coloring.
		mPortId = SystemProperties.getInt("persist.sys.tv_current_inputid", 0);
		Log.e("SDX","==========AA======== onInputAdded"+mPortId);
	}

	/**
	 * The gamma value is used directly as the list position, so a gamma of 2 selects row 2.
	 */
	private void updateUI(ListView listView) {
		int gamma = SystemControlManager.getInstance().GetGammaValue();
		Log.d("SDX","=====showSetColorModelDialog========"+gamma);
		listView.setSelection(gamma);
	}

	private void setColorModel(int which) {
		Log.d("SDX","setColorModel"+which);
		try {
			// Passes which together with a fixed second argument of 1. Any exception is logged and
			// swallowed, so the caller gets no failure.
			SystemControlManager.getInstance().SetGammaValue(which,1);
		} catch (Exception e) {
			Log.d("SDX","setColorModel: " + e.getLocalizedMessage());
		}
	}

	public void startSource(int source) {
		if(ShowTopToolsAPP.isHi3751Device()) {
			// source is not passed on here. The fixed value 10 is sent instead.
			doSelectedItemLogic(10);
		} else {
			Log.e("SDX","====="+"startSource====="+source);
			Intent intent = new Intent(mContext,TvSourceActivity.class);
			intent.putExtra("HDMI_INDEX",source);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		// The picker finishes after either branch has started its target.
		finish();
	}

	public void startUSB() {
		mPathList = FileUtils.getExternalPath(mContext, "USB");
		// Each path other than the internal /storage/emulated/0 starts its own UsbAcivity with a
		// PATH extra, so two USB drives give two launches. An empty list launches nothing, and the
		// picker does not finish.
		for (int i = 0;i < mPathList.size();i++) {
			Log.d("SDX","-------- "+mPathList.get(i).toString());
			if(mPathList.get(i).toString().equals("/storage/emulated/0")) {
				continue;
			} else {
				Intent intent = new Intent(mContext,UsbAcivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("PATH", mPathList.get(i).toString());
				mContext.startActivity(intent);
			}
		}
	}

	public void startShowTopTV() {
		Intent intent= new Intent();
		intent.setClassName("com.dorsazo.player","com.dorsazo.player.PlayActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.w("SDX", "No activity found .");
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		// Back finishes the picker and is still passed to the superclass.
		return super.onKeyDown(keyCode,event);
	}

	@Override
	public void onClick(View view) {
		// As with the dialog, a click acts only on a view that is already selected.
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

			case R.id.showtop_tv:
				if(selected){
					startShowTopTV();
				}
				break;

			case R.id.usb:
				if(selected){
					startUSB();
				}
				break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			// Center and Enter launch without checking selection. Returning false below leaves the
			// event to the view's default handling.
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				switch (view.getId()) {
					case R.id.hdmi_1:
						startSource(1);
						break;

					case R.id.hdmi_2:
						startSource(2);
						break;

					case R.id.showtop_tv:
						startShowTopTV();
						break;

					case R.id.usb:
						startUSB();
						break;
				}
			}
		}
		return false;
	}

	/**
	 * Package and activity that doSelectedItemLogic targets.
	 */
	public static final String HITVPLAYER_MAINACTIVITY_NAME = "com.selnelor.tvui.MainActivity";
	public static final String HITVPLAYER_PACKAGE_NAME = "com.selnelor.tvui";

	/**
	 * Launches the activity named by the constants above with sourceId as the "SourceName" extra,
	 * and always returns true.
	 */
	public boolean doSelectedItemLogic(int sourceId) {
		Log.d("SDX", "----doSelectedItemLogic----" + sourceId);
		Intent intent = new Intent();
		// setFlags replaces any earlier flags before the others are added. REORDER_TO_FRONT brings
		// an existing instance of the target forward instead of creating another.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.putExtra("SourceName", sourceId);

		intent.setComponent(new ComponentName(HITVPLAYER_PACKAGE_NAME, HITVPLAYER_MAINACTIVITY_NAME));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
		// mContext is this activity, so the transition override applies here and pairs with
		// NO_ANIMATION to suppress the switch animation.
		if (mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			activity.overridePendingTransition(0, 0); //不使用切换动画
		}
		return true;
	}

	private final class TvInputChangeCallback extends TvInputManager.TvInputCallback {
		@Override
		public void onInputAdded(String inputId) {
			// Follows the same rule as the dialog's callback: only ids 1 to 3 recolor, with the
			// matching label in org and the other two in white.
			mPortId = SystemProperties.getInt("persist.sys.tv_current_inputid", 0);
			Log.e("SDX","================== onInputAdded"+mPortId);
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
			Log.e("SDX","onInputRemoved");
		}

	}
}
