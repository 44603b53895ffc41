/*
 * Shows a small side dialog that lists six colour models and applies the tapped one as the gamma
 * value in SystemControlManager. onCreate sizes the window from the persist.sys.ui_type property,
 * fills the list from string resources, and then preselects the row whose index equals the current
 * gamma value. A list position is passed straight through as the gamma value, so the row order
 * must match the values the system expects.
 */
package com.dorsazo.showtoptools.color;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.droidlogic.app.SystemControlManager;
import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.SystemProperties;

import java.util.ArrayList;

public class SetColorModelDialogActivity extends Activity{
	private Context mContext;
	private ListView listView;
	private Button cancel;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_dialog);
		mContext = this;

		// Places the dialog on the right edge, centred vertically, as a system alert window so it
		// can show above other apps.
		getWindow().setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// This MATCH_PARENT height is overwritten by both branches below, so the fixed size always
		// applies; a 4K UI doubles the 1080P size (520x1160 against 260x580).
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		if (SystemProperties.get("persist.sys.ui_type", "1080P").equals("4K")){
			lp.width = 520;
			lp.height = 1160;
		} else {
			lp.width = 260;
			lp.height = 580;
		}

		listView = findViewById(R.id.listview);
		cancel = findViewById(R.id.cancel);cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each adapter row index is the exact value setColorModel later receives for that row.
		listView.setAdapter(new ArrayAdapter(mContext, R.layout.adapter_layout, addColorModel()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setColorModel(position);
			}
		});
		// Runs after the adapter is set so that the selected index refers to an existing row.
		updateUI(listView);
	}

	private void updateUI(ListView listView) {
		int val = SystemControlManager.getInstance().GetGammaValue();
		Log.d("SDX","=====showSetColorModelDialog========" + val);
		// The gamma value is used directly as a row index, so a value of 3 scrolls to the fourth
		// model.
		listView.setSelection(val);
	}
	
	private void setColorModel(int val){
		Log.d("SDX","setColorModel" + val);
		try {
			SystemControlManager.getInstance().SetGammaValue(val, 1);
		} catch (Exception e) {
			Log.d("SDX","setColorModel: "+e.getLocalizedMessage());
		}
	}

	private ArrayList<String> addColorModel(){
		// The insertion order fixes the value each row sends, from row 0 giving 0 through row 5
		// giving 5.
		ArrayList<String> colorModels = new ArrayList<String>(6);
		colorModels.add(getString(R.string.color_model0));
		colorModels.add(getString(R.string.color_model1));
		colorModels.add(getString(R.string.color_model2));
		colorModels.add(getString(R.string.color_model3));
		colorModels.add(getString(R.string.color_model4));
		colorModels.add(getString(R.string.color_model5));
		return colorModels;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back closes the dialog, and the event is still passed to the superclass afterwards.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
