/*
 * Renders each share as a row with the user name and four checkbox icons for read, write, alter
 * and owner permission, and shows a header view above the first row only. Rows are recycled, with
 * their child views cached in a tag holder so the lookups run only when a row is inflated.
 */
package com.garralia.cooplist.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.cooplist.R;
import com.garralia.cooplist.model.Share;

import java.util.List;

public class ShareArrayAdapter extends ArrayAdapter<Share> {
	
	/**
	 * Must be an Activity, because getView casts it to get the layout inflater.
	 */
	Context context;

	/**
	 * Starts with no items; rows come only from what is later added to the adapter.
	 */
	public ShareArrayAdapter(Context context) {
		super(context, R.layout.listitem_share);
		this.context = context;
	}
	
	public ShareArrayAdapter(Context context, List<Share> objects) {
		super(context, R.layout.listitem_share, objects);
		this.context = context;
	}
	
	static class ViewHolder {
		private TextView userName;
		private ImageView readImgView;
		private ImageView writeImgView;
		private ImageView alterImgView;
		private ImageView ownerImgView;
		private View header;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.listitem_share, null, true);
			
			holder = new ViewHolder();
			holder.header = rowView.findViewById(R.id.listitem_share_view_header);
			holder.userName = (TextView) rowView.findViewById(R.id.listitem_share_txt_name);
			holder.readImgView = (ImageView) rowView.findViewById(R.id.listitem_share_img_read);
			holder.writeImgView = (ImageView) rowView.findViewById(R.id.listitem_share_img_write);
			holder.alterImgView = (ImageView) rowView.findViewById(R.id.listitem_share_img_alter);
			holder.ownerImgView = (ImageView) rowView.findViewById(R.id.listitem_share_img_owner);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		Share item = getItem(position);
		
		// Only position 0 shows the header. The GONE branch is needed because a recycled row that
		// once sat at position 0 would otherwise keep its header visible.
		if (position == 0) {
			holder.header.setVisibility(View.VISIBLE);
		} else {
			holder.header.setVisibility(View.GONE);
		}
		
		holder.userName.setText(item.getUsername());
		
		// Platform checked and unchecked checkbox drawables mark each permission flag. For
		// example, a share with read and write but no alter or owner shows two checked and two
		// empty boxes.
		int hasDrawable = android.R.drawable.checkbox_on_background;
		int hasntDrawable = android.R.drawable.checkbox_off_background;
		
		holder.readImgView.setImageResource(item.hasReadPermission()? hasDrawable : hasntDrawable);
		holder.writeImgView.setImageResource(item.hasWritePermission()? hasDrawable : hasntDrawable);
		holder.alterImgView.setImageResource(item.hasAlterPermission()? hasDrawable : hasntDrawable);
		holder.ownerImgView.setImageResource(item.hasOwnerPermission()? hasDrawable : hasntDrawable);
		
		return rowView;
	}

}
