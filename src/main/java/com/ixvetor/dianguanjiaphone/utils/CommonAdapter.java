/*
 * List adapter base that leaves only the item binding to subclasses. getView gets a ViewHolder for
 * the row (newly inflated from layoutId when no view is recycled, otherwise the one tagged on the
 * recycled view), calls convert with it and the item at that position, and returns the holder's
 * root view. The count and the items come straight from the data list.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    protected LayoutInflater inflater;
    protected Context context;
    /**
     * The list is kept by reference; getCount reads its size on every call, so changes to the same
     * list show up after the view is refreshed.
     */
    protected List<T> data;
    protected final int layoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.data = data;
        this.layoutId = layoutId;
    }

    private ViewHolder getViewHolder(int position, View convertView,
                                     ViewGroup parent) {

        return ViewHolder.get(context, convertView, parent, layoutId, position);
    }

    public abstract void convert(ViewHolder helper, T item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = getViewHolder(position, convertView, parent);
        convert(viewHolder, getItem(position));
        return viewHolder.getConvertView();
    }

}
