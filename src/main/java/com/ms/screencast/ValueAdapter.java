/*
 * Keeps two parallel lists, labels for display and int values read back by position, which add
 * grows together. The closed view and the drop-down share one binder that reuses a recycled
 * TextView when one is given and otherwise inflates the platform layout.
 */
package com.ms.screencast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Spinner adapter of labels, each with a resource id as its value.
 */
public class ValueAdapter extends BaseAdapter {

	/**
	 * Public, so labels added here directly would have no matching value and shift the pairing.
	 */
	public ArrayList<String> items = new ArrayList<String>();
	private final ArrayList<Integer> values = new ArrayList<Integer>();
	private final LayoutInflater inflater;

	public ValueAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void add(String label, int resId) {
		items.add(label);
		values.add(resId);
	}

	/**
	 * Position must be below getCount, or the list throws IndexOutOfBoundsException.
	 */
	public int getValue(int position) {
		return values.get(position);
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
		// Item ids are simply the positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return labelView(position, convertView, parent,
				android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return labelView(position, convertView, parent,
				android.R.layout.simple_spinner_dropdown_item);
	}

	private View labelView(int position, View convertView, ViewGroup parent,
			int layout) {
		// Both platform layouts have a TextView as root, so recycled views from this adapter cast
		// safely.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) inflater.inflate(layout, parent, false);
		}
		view.setText(items.get(position));
		return view;
	}
}
