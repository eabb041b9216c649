/*
 * Optional callback that supplies MyAdapter's view type count and the type of each position.
 */
package com.renrirex.apptaxi.taxista.util;

public interface IMyMultipleAdapter {
	public int getTypeCount();
	public int getItemType(int position);
}
