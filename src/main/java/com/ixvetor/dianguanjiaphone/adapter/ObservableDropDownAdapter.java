/*
 * Abstract base for ViewAdapter implementations that keeps the registered DataSetObserver objects
 * and supplies no drop-down view.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

public abstract class ObservableDropDownAdapter implements ViewAdapter
{

	/**
	 * Created on the first registration; unregistering before then does nothing.
	 */
	private List<DataSetObserver> observers;
	@Override
	public View getDropDownView(View convertView, ViewGroup parent)
	{
		return null;
	}
	@Override
	public void registerObserver(DataSetObserver dataObserver)
	{
		if(observers==null){
			observers=new LinkedList<DataSetObserver>();
		}
		observers.add(dataObserver);
	}
	@Override
	public void unregisterObserver(DataSetObserver dataObserver)
	{
		if(observers!=null){
			observers.remove(dataObserver);
		}
	}



}
