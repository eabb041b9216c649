/*
 * Callback that MyAdapter hands every getView call to, so it builds each row view.
 */
package com.renrirex.apptaxi.taxista.util;

import android.view.View;
import android.view.ViewGroup;

public interface IMyAdapter {
	public View getView(int position, View convertView, ViewGroup parent);
}
