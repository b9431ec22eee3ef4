/*
 * Renders each list item as a row that shows only its name. Recycled rows are reused, and the
 * row's text view is cached in a tag holder, so the lookup runs only when a row is first inflated.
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
import com.garralia.cooplist.model.CoopListItem;

import java.util.List;

public class ItemArrayAdapter extends ArrayAdapter<CoopListItem> {
	
	Activity activity;

	public ItemArrayAdapter(Context context, List<CoopListItem> objects) {
		super(context, R.layout.listitem_item, objects);
		// The context must be an Activity, since rows are inflated with the activity's layout
		// inflater.
		this.activity = (Activity) context;
	}
	
	
	static class ViewHolder {
		private TextView nameTxt;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		ViewHolder holder;
		
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listitem_item, null, true);
			
			holder = new ViewHolder();
			holder.nameTxt = (TextView) rowView.findViewById(R.id.listitem_item_name);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		CoopListItem item = getItem(position);
		
		holder.nameTxt.setText(item.getName());
		
		return rowView;
	}

}
