/*
 * A grid adapter that binds FileEntity items to cells. Each cell shows the file name and an icon
 * chosen by file type, and the one position set through setSelectPosition is zoomed and
 * highlighted. The adapter holds the caller's list by reference: setData only swaps that
 * reference, so the caller must call notifyDataSetChanged, as UsbAcivity does. The cell layout is
 * chosen once, from isVertical at construction.
 */
package com.dorsazo.showtoptools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class UsbListAdapter extends BaseAdapter{
	private List<FileEntity> mFileList;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * -1 means no cell is highlighted until setSelectPosition is called.
	 */
	private int clickItemPosition = -1;
	/**
	 * Fixed for the adapter's lifetime, so switching layouts needs a new adapter, as each
	 * CHANGE_UI in UsbAcivity creates one.
	 */
	private boolean isVertical = false;
	public UsbListAdapter(Context context,List<FileEntity> fileList,boolean isVertical) {
		super();	
		this.mFileList = fileList;
		mContext = context;
		inflater = LayoutInflater.from(context);
        this.isVertical = isVertical;
	}

	public void setData(List<FileEntity> fileList) {
		this.mFileList = fileList;
	}
	
	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not follow an item when setData replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A layout is inflated only when no recycled view is offered; the ViewHolder kept in the
		// tag saves repeated findViewById calls.
		if (convertView == null) {
			if(isVertical)
			{
				convertView = inflater.inflate(R.layout.file_item_view_v, null);
			}
			else{
				convertView = inflater.inflate(R.layout.file_item_view, null);
			}

			holder = new ViewHolder();
			holder.text = convertView.findViewById(R.id.tv_show);
			holder.image =convertView.findViewById(R.id.iv_show);
			holder.layout =convertView.findViewById(R.id.layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Every bind sets both the zoom and the background, because a recycled view may have been
		// the highlighted one. Example: with position 3 selected, cell 3 gets zoomBig and the
		// press shape, and every other cell gets zoomSmall and the normal background.
		if (clickItemPosition == position) {
			ZoomUtils.zoomBig(holder.layout);
			holder.layout.setBackgroundResource(R.drawable.app_item_press_shape);
		} else {
			ZoomUtils.zoomSmall(holder.layout);
			holder.layout.setBackgroundResource(R.drawable.app_item_normal);
		}
		holder.text.setText(mFileList.get(position).getFileName());
		// TYPE_ZIP, TYPE_DOC and TYPE_OTHER set no image here, so the view keeps the drawable it
		// was inflated or last bound with.
		if (mFileList.get(position).getFileType() == FileUtils.TYPE_DIR) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.folder));
		} else if (mFileList.get(position).getFileType() == FileUtils.TYPE_MUSIC) {
			// Music uses the same movie icon as video.
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.movie));
		} else if(mFileList.get(position).getFileType() == FileUtils.TYPE_VIDEO) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.movie));
		} else if (mFileList.get(position).getFileType() == FileUtils.TYPE_APK) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_apk));
		} else if (mFileList.get(position).getFileType() == FileUtils.TYPE_PIC) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.image));
		} else if (mFileList.get(position).getFileType() == FileUtils.TYPE_ROOT) {
			holder.image.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.folder_back));
		}
		return convertView;
	}

     /**
      * Only stores the position; the caller must call notifyDataSetChanged for the grid to redraw.
      */
     public void setSelectPosition(int position) {
        clickItemPosition = position;
     }

    private class ViewHolder {
    	private TextView text;
        private ImageView image;
        private RelativeLayout layout;
    }
}
