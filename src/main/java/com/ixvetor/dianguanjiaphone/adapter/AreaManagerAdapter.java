/*
 * Shows a list of exactly two area rows built from one layout, with no data behind them. A mode
 * flag controls the rows: the select and edit icons on every row are shown or hidden together.
 * Callers change the flag with setSelectedMode, which redraws all rows. A tap on a row's select
 * icon is passed, with that row's position, to the OnAreaSelectListener held in listener, but only
 * when one is present.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;

public class AreaManagerAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts at 0, so rows first appear with both icons hidden; getView treats any non-zero value
     * like edit mode.
     */
    private int selectedMode = 0;
    private LayoutInflater inflater;
    public AreaManagerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    //0 正常模式 1编辑模式
    public void setSelectedMode(int selectedMode){
        this.selectedMode = selectedMode;
        // Makes the list call getView again for the visible rows, so icon visibility follows the
        // new mode straight away.
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The row count is fixed at two and does not depend on any data.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id stays stable only while the row order does.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaHolder holder=null;
        // Inflates only when there is no recycled view, and caches the looked-up views in a holder
        // stored as the tag so later binds skip findViewById.
        if(convertView==null){
            holder=new AreaHolder();
            convertView=inflater.inflate(R.layout.item_area_manager_layout, null);
            holder.selectIcon= convertView.findViewById(R.id.iv_select);
            holder.editIcon= convertView.findViewById(R.id.iv_edit);
            holder.titleText= convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
        }else{
            holder=(AreaHolder) convertView.getTag();
        }
        if (selectedMode==0){
            holder.selectIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        }else {
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);

        }
        // Reassigned on every bind because a recycled view may now stand for another row; the
        // listener captures this call's final position.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until a listener is assigned, taps are ignored rather than forwarded.
                if (listener != null) {
                    listener.onSelect(position);
                }
            }
        });
        return convertView;
    }

    public class AreaHolder{
        TextView titleText;
        ImageView editIcon,selectIcon;
    }

    private OnAreaSelectListener listener;

    public interface OnAreaSelectListener{
        void onSelect(int position);
    }
}
