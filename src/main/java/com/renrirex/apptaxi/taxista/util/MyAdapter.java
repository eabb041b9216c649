/*
 * Generic list adapter over an ArrayList that leaves row building to an IMyAdapter and, when one
 * is given, row typing to an IMyMultipleAdapter. The list is kept by reference, so changes to it
 * appear after notifyDataSetChanged.
 */
package com.renrirex.apptaxi.taxista.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter {
	IMyAdapter IMA;
	IMyMultipleAdapter IMMA;
	ArrayList<T> ITEMS;

	public MyAdapter(IMyAdapter interfaceadapter, ArrayList<T> itemsadapter) {
		IMA = interfaceadapter;
		ITEMS = itemsadapter;
	}

	/**
	 * Use this form when rows need different layouts; IMMA stays null with the other constructor.
	 */
	public MyAdapter(IMyAdapter interfaceadapter, IMyMultipleAdapter imma,
			ArrayList<T> itemsadapter) {
		IMA = interfaceadapter;
		IMMA = imma;
		ITEMS = itemsadapter;
	}

	@Override
	public int getCount() {
		return ITEMS.size();
	}

	@Override
	public T getItem(int position) {
		return ITEMS.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell items apart.
		return 0;
	}

	/**
	 * Without IMMA, BaseAdapter's default makes every row type 0. With it, each type must fall
	 * between 0 and getTypeCount minus 1, as ListView requires.
	 */
	@Override
	public int getItemViewType(int position) {
		return IMMA != null ? IMMA.getItemType(position) : super
				.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// Without IMMA, BaseAdapter's default of one view type applies.
		return IMMA != null ? IMMA.getTypeCount() : super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return IMA.getView(position, convertView, parent);
	}
}
