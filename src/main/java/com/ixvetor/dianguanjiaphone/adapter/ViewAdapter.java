/*
 * Declares an adapter contract: row views by position, a row count, a drop-down view, and
 * registration of data-set observers.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface ViewAdapter {

  View getView(int position, View convertView, ViewGroup parent);

  int getCount();

  View getDropDownView(View convertView, ViewGroup parent);

  void registerObserver(DataSetObserver observer);

  void unregisterObserver(DataSetObserver observer);
}
