/*
 * An activity that lists a USB storage folder in a grid and lets the user browse it with a remote.
 * onCreate stores the Application in ShowTopToolsAPP, reads the PATH extra, builds the views and
 * starts UIDataThread. That thread loads the file list in the background and posts CHANGE_UI or
 * UPDATE_UI to uiHandler, which binds the list on the main thread. Moving between folders happens
 * synchronously in goNextPage, which keeps pathList as a back stack. The back key and the back
 * entry pop that stack, and an unmount receiver closes the activity when the shown disk goes away.
 */
package com.dorsazo.showtoptools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.showtoptools.usb.HintDialog;

import java.util.ArrayList;
import java.util.List;

public class UsbAcivity extends Activity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener ,View.OnClickListener{
	/**
	 * Message codes that uiHandler switches on; FINISH closes the activity.
	 */
	private static final int CHANGE_UI = 0;
	private static final int UPDATE_UI = 1;
	private static final int FINISH=2000;
	private Context mContext;
	private UsbListAdapter adapter;	
	private List<FileEntity> mFileList = new ArrayList<>();
	private TextView title;
	private GridView gridview; 
	private ImageView back_image;
	/**
	 * Overwritten in onCreate by the PATH extra, which is null when the extra is absent;
	 * UIDataThread treats null and empty the same way through TextUtils.isEmpty.
	 */
	private String mPath ="";
	/**
	 * Set by UIDataThread to the starting folder and passed to FileUtils.initFileList on every
	 * load, including each goNextPage.
	 */
	private String  mRootPath ="";
	private List mPathList =null;

	private USB_BroadcastReceiver broadcastReceiver;
	private IntentFilter intentFilter;
	private Thread uidataThread;
	/**
	 * True from onResume until onStop; it is public and static so other code can read it without
	 * holding the activity.
	 */
	public static boolean isActive = false;
	private Animation rotateAnimation;
	/**
	 * The back stack of folders. Each Bundle holds "path", the folder that was entered, and
	 * "index", the grid selection in the parent folder at that moment.
	 */
	private List<Bundle> pathList = new ArrayList<Bundle>();
	private boolean isFilter = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowTopToolsAPP.setupApp(this.getApplication());
		setContentView(R.layout.activity_usb_list);
		mPath = getIntent().getStringExtra("PATH");
		Log.d("SDX", "====onCreate===="+mPath);

		mContext = this;
		initView();
		initData();
		// Only ACTION_MEDIA_UNMOUNTED is registered. Media broadcasts carry file: URIs, so the
		// filter needs the "file" data scheme to match them.
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
        broadcastReceiver = new USB_BroadcastReceiver();
		this.registerReceiver(broadcastReceiver, intentFilter);

	}

	@Override
	protected void onResume() {
		super.onResume();
		UsbAcivity.isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		UsbAcivity.isActive = false;
	}	

	private boolean isStartUpdate = false;
	/**
	 * Created with the no-argument constructor during activity construction, so it uses the main
	 * thread's looper and its handler code may touch views.
	 */
	Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Cleared on every message, so the next load posts CHANGE_UI unless update() sets the
			// flag again.
			isStartUpdate = false;
			// Runs for every message, including FINISH, before the switch.
			title.setText(mContext.getResources().getString(R.string.u_disk)+":"+mPath);
			switch (msg.what) {
			case CHANGE_UI:
				if (mFileList != null) {	
					Log.d("SDX", "uiHandler--->CHANGE_UI"+mFileList.size());
					boolean isVertical = false;
					// Falls back to "landscape" when the property is unset; only "portrait" or
					// "upsideDown" choose the vertical item layout.
					String orientation = SystemProperties.get("persist.sys.screenorientation","landscape");
					if(orientation.equals("portrait") || orientation.equals("upsideDown"))  {
						isVertical = true;
					}
					// The adapter is only created here; goNextPage and onItemSelected use it, so
					// they rely on the first CHANGE_UI having run.
					adapter = new UsbListAdapter(mContext, mFileList,isVertical);   
					gridview.setAdapter(adapter);
					gridview.setOnItemClickListener(UsbAcivity.this);
					gridview.setOnItemSelectedListener(UsbAcivity.this);
					gridview.setFocusable(true);
					gridview.setSelection(0);
				}		
				break;
			case UPDATE_UI:
				if (adapter != null) {
					Log.d("SDX", "uiHandler--->UPDATE_UI");					
					adapter.setData(mFileList);
					adapter.notifyDataSetChanged();
				}
				break;
				case FINISH:
					finish();
					break;
				default:
					break;
			}			
			super.handleMessage(msg);
		};
	};

	private void initData() {
		uidataThread = new UIDataThread();
		uidataThread.start();	
	}
	/**
	 * True while a UIDataThread body is running; update() does nothing while it is set.
	 */
	private boolean status = false;  
	class UIDataThread extends Thread {   
		@Override
		public void run() {
			super.run(); 
			status = true;
			mFileList.clear();
			if (TextUtils.isEmpty(mPath)) {
				mPathList = FileUtils.getExternalPath(mContext,"USB");
				// take the USB paths listed before the internal storage
				for (int i = 0; i < mPathList.size(); i++) {
					if("/storage/emulated/0".equals(mPathList.get(i).toString())) {
						break;
					} else {
						mPath = mPathList.get(i).toString();
					}
					
				}
				
			} 
			// The root becomes whatever mPath is now, so a reload through update() resets the root
			// to the current mPath.
			mRootPath = mPath;
			// Assigns a new list object rather than filling the cleared one. The handler then
			// reads this field, so the adapter gets the new list either through its constructor or
			// through setData.
			mFileList = FileUtils.initFileList(mContext,mPath,mRootPath);
			// UPDATE_UI reuses the existing adapter, while CHANGE_UI builds a new one.
			if(isStartUpdate)
			{
				Log.e("SDX", "UPDATE_UI");
				uiHandler.sendEmptyMessage(UPDATE_UI);
			}
			else{
				Log.e("SDX", "CHANGE_UI");
				uiHandler.sendEmptyMessage(CHANGE_UI);
			}
			status = false;
		}  
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mFileList, which after each setData or CHANGE_UI is the same list
		// the adapter shows.
		FileEntity file = mFileList.get(position);
		Log.d("SDX", "onItemClick  FilePath="+file.getFilePath()+"----TYPE="+file.getFileType());
		// A folder is entered, audio, video, pictures and documents open, the back entry walks
		// back; APKs and other files do nothing.
		switch (file.getFileType()) {
		case FileUtils.TYPE_DIR:
			goNextPage(file.getFilePath(), false, 0);
			break;
		case FileUtils.TYPE_MUSIC:
			FileUtils.audioPlay(this, file.getFilePath());
			break;
		case FileUtils.TYPE_VIDEO:
			FileUtils.videoPlay(this,file.getFilePath());
			break;
		case FileUtils.TYPE_DOC:
			FileUtils.openText(this, file.getFilePath());
			break;
		case FileUtils.TYPE_OTHER:
			break;
		case FileUtils.TYPE_ROOT:
			// Example: after entering folder A and then B, pathList is [A, B]. Back loads A and
			// restores the index stored in B's entry, which is the selection in A when B was
			// opened. With only [A] left, back loads mPath and restores A's saved index; with
			// nothing left, the activity finishes.
			if (pathList != null && pathList.size() > 0) {
				if (pathList.size() == 1) {
					Bundle bun = pathList.get(0);
					goNextPage(mPath, true, bun.getInt("index"));
				} else {
					Bundle bun = pathList.get(pathList.size() - 2);
					Bundle b = pathList.get(pathList.size() - 1);
					goNextPage(bun.getString("path"), true, b.getInt("index"));
				}
			} else {
				finish();
			}
			break;
		case FileUtils.TYPE_APK:
			 break;
		case FileUtils.TYPE_PIC:
			FileUtils.openPIC(this, file.getFilePath());
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("SDX", "onKeyDown keyCode="+keyCode);
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Same back-stack walk as the TYPE_ROOT entry in onItemClick; keep the two in step.
			if (pathList != null && pathList.size() > 0) {
				if (pathList.size() == 1) {
					Bundle bun = pathList.get(0);
					goNextPage(mPath, true, bun.getInt("index"));
				} else {
					Bundle bun = pathList.get(pathList.size() - 2);
					Bundle b = pathList.get(pathList.size() - 1);
					goNextPage(bun.getString("path"), true, b.getInt("index"));
				}
			} else {
				finish();
			} 
				return true;
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_STOP:
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			break;
		case KeyEvent.KEYCODE_TV_INPUT:

			// The HDMI switch dialog appears only when persist.sys.hdmi_control is true and
			// persist.sys.factorymode is false; the key is consumed either way.
			if(SystemProperties.getBoolean("persist.sys.hdmi_control", false) && (!SystemProperties.getBoolean("persist.sys.factorymode", false))){
				HintDialog hintDialog = new HintDialog(UsbAcivity.this, R.style.Center_DialogRight);
				hintDialog.initView(HintDialog.SWITCH_CHANNEL_HDMI_TYPE, null);
				hintDialog.setHandler(uiHandler);
				hintDialog.show();
			}
        	return true;
		case KeyEvent.KEYCODE_PROG_BLUE:
			return true;
        case KeyEvent.KEYCODE_APP_SWITCH:
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	break;
        case KeyEvent.KEYCODE_VOLUME_UP:
        	break;
		default:
			break;
		}		
		// The media, app-switch and volume cases break out of the switch, so those keys reach the
		// default handling here.
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		
		title = findViewById(R.id.title);
		gridview = findViewById(R.id.gridview); 	
		String orientation = SystemProperties.get("persist.sys.screenorientation","landscape");
        if(orientation.equals("portrait") || orientation.equals("upsideDown"))  {
        	// In portrait the grid is set to 4 columns; otherwise the column count comes from the
        	// layout.
        	gridview.setNumColumns(4);
        }
		back_image = findViewById(R.id.back_image);
		back_image.setOnClickListener(this);
	}
	
	/**
	 * Loads the folder on the calling thread and uses adapter directly, so it can only run after
	 * the first CHANGE_UI has created the adapter.
	 */
	private void goNextPage(String path, boolean isback, int index) {
		Log.e("SDX","===========path:"+path);
		mFileList = FileUtils.initFileList(mContext, path, mRootPath);
		adapter.setData(mFileList);
		adapter.notifyDataSetChanged();
		if (isback) {
			// Going back pops the top entry. The saved selection is restored only when it still
			// falls within the reloaded list, because the folder may now hold fewer items.
			pathList.remove(pathList.size() - 1);
			if (index < mFileList.size()) {
				gridview.setSelection(index);
			}
		} else {
			Bundle b = new Bundle();
			b.putString("path", path);
			// Records the selection in the folder being left, so that the matching back step can
			// restore it.
			b.putInt("index", gridview.getSelectedItemPosition());
			pathList.add(b);
			gridview.setSelection(0);;
		}
	}
	private void update()
	{
		// Marks the next load as an update so it ends in UPDATE_UI. When a thread object already
		// exists, calling run() executes the load on the caller's thread instead of starting a new
		// one.
		if(!status)
		{
			isStartUpdate = true;
			if(uidataThread != null )
			{
				uidataThread.run();
			}
			else
			{
				uidataThread = new UIDataThread();
				uidataThread.start();
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
		if (uidataThread != null) {
			uidataThread = null;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Highlights the selected cell; notifyDataSetChanged rebinds all visible cells so the
		// previously selected cell loses its zoom.
		adapter.setSelectPosition(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:	 
			 	HintDialog hintDialog = new HintDialog(mContext, R.style.Center_DialogRight);
				// The dialog gets DISCONNECT_TYPE and the current path, and the activity then
				// finishes.
				hintDialog.initView(HintDialog.DISCONNECT_TYPE, mPath);
				hintDialog.show();
			finish();
			break;
		default:
			break;
		}
	}
	public class USB_BroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The MOUNTED branch is empty; the filter registered in onCreate only delivers
			// UNMOUNTED.
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			} else if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				String path = null;
				try{
					// With no data, or if reading it throws, path stays null; it then matches only
					// when mPath is null too.
					if(intent.getData()!=null)
					{
						path = intent.getData().getPath();
						Log.d("SDX", "onReceive: "+action+"   "+path);
					}
				}catch (Exception ex)
				{

				}

				// close when the shown disk is removed
				if(TextUtils.equals(mPath, path)){
					// The activity is closed by posting FINISH, so finish() is called from
					// handleMessage after the title update.
					uiHandler.sendEmptyMessage(FINISH);
				}

			}
		}
	}

}
