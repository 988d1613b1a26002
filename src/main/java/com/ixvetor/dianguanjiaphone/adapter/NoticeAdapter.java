/*
 * Backs a ListView of system notices: setNotices supplies the rows and refreshes the list, while
 * setSpannedContents supplies a parallel list of already styled content text that is matched by
 * position. getView reuses each row's ViewHolder through the view tag. It sets the title from the
 * notice and the content from the parallel list, and shows empty content when that list is absent
 * or shorter than the notices.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.SystemNoticeBean;

import java.util.List;

/**
 * 系统通知列表: 标题和已解析的html内容
 */
public class NoticeAdapter extends BaseAdapter {

    private Context context;
    private List<SystemNoticeBean.ResultBean> notices;
    /**
     * Indexed like notices, so entry i is the content shown under notice i; the list may be
     * shorter, and any missing entry shows as empty text.
     */
    private List<CharSequence> spannedContents;

    public NoticeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not refresh the list, so call it before setNotices (or before another
     * notifyDataSetChanged) for the new text to appear.
     */
    public void setSpannedContents(List<CharSequence> spannedContents) {
        this.spannedContents = spannedContents;
    }

    public void setNotices(List<SystemNoticeBean.ResultBean> notices) {
        this.notices = notices;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices == null ? 0 : notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, parent, false);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_notice_title);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_notice_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(notices.get(position).getTitle());
        if (spannedContents != null && position < spannedContents.size()) {
            holder.contentText.setText(spannedContents.get(position));
        } else {
            holder.contentText.setText("");
        }
        return convertView;
    }

    class ViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
