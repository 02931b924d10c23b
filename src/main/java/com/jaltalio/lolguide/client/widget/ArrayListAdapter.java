package com.jaltalio.lolguide.client.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter over an ArrayList that the caller keeps and refills in place. Subclasses bind the row
 * themselves and end getView with super.getView, which hands that row back; only a missing row is
 * inflated here from the layout given to the constructor.
 */
@SuppressWarnings("rawtypes")
public class ArrayListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutId;
	private ArrayList items;

	public ArrayListAdapter(Context context, int layoutId, ArrayList items) {
		this.inflater = LayoutInflater.from(context);
		this.layoutId = layoutId;
		this.items = items;
	}

	/**
	 * Kept as ArrayAdapter keeps it. This adapter never changes the list itself: the owner refills
	 * it and calls notifyDataSetChanged.
	 */
	public void setNotifyOnChange(boolean notifyOnChange) {
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(layoutId, parent, false);
		}

		return view;
	}
}
