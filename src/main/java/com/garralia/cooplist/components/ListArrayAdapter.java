/*
 * Renders each list as a row showing its name, its item count and a shared marker. Recycled rows
 * are reused, and their child views are kept in a tag holder, so lookups happen only when a row is
 * inflated.
 */
package com.garralia.cooplist.components;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garralia.cooplist.R;
import com.garralia.cooplist.model.CoopList;

import java.util.List;

public class ListArrayAdapter extends ArrayAdapter<CoopList> {
	
	Activity activity;

	public ListArrayAdapter(Context context, List<CoopList> objects) {
		super(context, R.layout.listitem_list, objects);
		this.activity = (Activity) context;
	}
	
	static class ViewHolder {
		private TextView listName;
		private TextView itemCount;
		private View shared;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listitem_list, null, true);
			
			holder = new ViewHolder();
			holder.listName = (TextView) rowView.findViewById(R.id.listitem_list_name);
			holder.itemCount = (TextView) rowView.findViewById(R.id.listitem_list_itemcount);
			holder.shared = rowView.findViewById(R.id.listitem_list_shared);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		CoopList list = getItem(position);
		
		holder.listName.setText(list.getName());
		// The count is turned into a string because setText with an integer would be read as a
		// string resource id.
		holder.itemCount.setText(list.getItemCount().toString());
		
		// Both branches set visibility because a recycled row may still carry the previous list's
		// state. The marker shows once at least one share exists.
		if (list.getShareCount() > 0) {
			holder.shared.setVisibility(View.VISIBLE);
		} else {
			holder.shared.setVisibility(View.GONE);
		}
		
		return rowView;
	}

}
