/*
 * Adapter for the side menu list. It draws main-menu header rows and submenu rows with different
 * layouts and background colours, and highlights the position set through setSelectItem.
 */
package com.torvolix.myvideocollection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapter extends ArrayAdapter<String> {

	private List<String> groupkey;
	private int selectItem = -1; // 表示当前选中的Item索引，可用于修改Item的样式
	private Context context;

	public ListAdapter(Context context, int resource, List<String> objects, List<String> groupkey) {

		super(context, resource, objects);
		this.context = context;
		this.groupkey = groupkey;

	}

	/**
	 * Only stores the index. The caller must call notifyDataSetChanged before the highlight is
	 * redrawn.
	 */
	public void setSelectItem(int position) {

		selectItem = position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = null;
		// A row counts as a header when its text is in groupkey. An entry whose text matches a
		// header's text is therefore also drawn as a header.
		if (groupkey.contains(getItem(position))) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item_groupkey, null);
			// The selected row gets the same colour in both layouts, so it loses the colour
			// difference between header and entry.
			if (position == selectItem) {

				v.setBackgroundColor(context.getResources().getColor(R.color.lianglan));

			} else {

				v.setBackgroundColor(context.getResources().getColor(R.color.lan));

			}
		} else {

			v = LayoutInflater.from(getContext()).inflate(R.layout.group_list_item, null);
			if (position == selectItem) {

				v.setBackgroundColor(context.getResources().getColor(R.color.lianglan));

			} else {

				v.setBackgroundColor(context.getResources().getColor(R.color.shenglan));

			}

		}

		// Both layouts must contain group_list_item_text, or this cast and setText fail.
		TextView tv_group_list_item = (TextView) v.findViewById(R.id.group_list_item_text);

		tv_group_list_item.setText(getItem(position));

		return v;

	}
}
