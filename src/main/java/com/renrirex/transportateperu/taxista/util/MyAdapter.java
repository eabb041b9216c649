/*
 * BaseAdapter over a list that hands row building to an IMyAdapter and, when one is given,
 * view-type decisions to an IMyMultipleAdapter. The list is stored, not copied, so changes to it
 * show through getCount and getItem.
 */
package com.renrirex.transportateperu.taxista.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter{

    IMyAdapter IMA;
    IMyMultipleAdapter IMMA;
    ArrayList<T> ITEMS;

    public MyAdapter(IMyAdapter interfaceadapter,ArrayList<T> items){
        this.IMA=interfaceadapter;
        this.ITEMS=items;
    }

    /**
     * The extra IMyMultipleAdapter lets rows use more than one view type; the two-argument
     * constructor leaves it null.
     */
    public MyAdapter(IMyAdapter interfaceadapter,IMyMultipleAdapter imma,ArrayList<T> items){
        this.IMA=interfaceadapter;
        this.IMMA=imma;
        this.ITEMS=items;
    }


    @Override
    public int getCount() {
        return ITEMS.size();
    }

    @Override
    public T getItem(int i) {
        return ITEMS.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Always 0, so positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Without IMMA, falls back to BaseAdapter's default single view type.
        return IMMA != null ? IMMA.getItemType(position) : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return IMMA != null ? IMMA.getTypeCount() : super.getViewTypeCount();
    }



    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return IMA.getView(i,view,viewGroup);
    }
}
