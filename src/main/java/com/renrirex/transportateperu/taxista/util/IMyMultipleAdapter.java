/*
 * Supplies the per-position view type and the number of view types to MyAdapter.
 */
package com.renrirex.transportateperu.taxista.util;

public interface IMyMultipleAdapter {

    public int getItemType(int position);

    public int getTypeCount();


}
