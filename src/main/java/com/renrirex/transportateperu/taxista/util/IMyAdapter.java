/*
 * Callback that builds the row view for a position, used by MyAdapter.getView.
 */
package com.renrirex.transportateperu.taxista.util;

import android.view.View;
import android.view.ViewGroup;

public interface IMyAdapter {

    public View getView(int position, View convertView, ViewGroup parent);
}
