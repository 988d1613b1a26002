/*
 * Row view cache for adapters. get inflates the layout when no view is recycled and stores the new
 * holder as that view's tag; for a recycled view it takes the holder back from the tag and updates
 * its position. This means recycled views must have been created by this class. getView caches
 * child views by id in a SparseArray, so findViewById runs once per id per row, and the setters
 * return this so calls can be chained.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
    private final SparseArray<View> views;
    private View convertView;
    private int position;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position)
    {
        this.position = position;
        this.views = new SparseArray<View>();
        // attachToRoot is false, so the parent's layout params are applied but the list itself
        // adds the row.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        convertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView,
                                 ViewGroup parent, int layoutId, int position)
    {
        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // The tag is cast without a check, so a recycled view that was not created here throws
        // ClassCastException.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.position = position;
        return holder;
    }

    public View getConvertView()
    {
        return convertView;
    }

    /**
     * 通过控件的Id获取对应的控件，如果没有则加入views
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId)
    {
        View view = views.get(viewId);
        // An id that is not in the layout gives null; the null is stored, but it is looked up
        // again on the next call because null counts as a miss.
        if (view == null)
        {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The unchecked cast is checked only when the caller assigns the result, so asking for the
        // wrong view type throws ClassCastException there.
        return (T) view;
    }

    /**
     * 为TextView设置字符串
     */
    public ViewHolder setText2(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 为ImageView设置图片
     */
    public ViewHolder setImageResource2(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * 为ImageView加载网络图片
     */
    public ViewHolder setImageUrl(int viewId, String url)
    {
        ImageLoader.getInstance(3,
                ImageLoader.Type.LIFO).loadImage(url,
                (ImageView) getView(viewId));
        return this;
    }

}
