/*
 * A ListView adapter for table areas. Each row shows the area name and, in edit mode, delete and
 * edit icons whose taps report the row position to listeners set by the owning screen. setData and
 * setEditMode both trigger a full refresh. Rows are recycled through an AreaHolder stored as the
 * view tag.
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
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;

import java.util.List;

/**
 * 桌台区域列表, 编辑模式下显示删除和编辑按钮
 */
public class AreaAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<TableAreaBean.DataBean> areas;
    //0 正常模式 1编辑模式
    private int editMode = 0;
    private OnAreaEditListener editListener;
    private OnAreaDeleteListener deleteListener;

    public AreaAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public interface OnAreaEditListener {
        void onEdit(int position);
    }

    public interface OnAreaDeleteListener {
        void onDelete(int position);
    }

    /**
     * Keeps the caller's list object; later changes to it appear only after another refresh.
     */
    public void setData(List<TableAreaBean.DataBean> areas) {
        this.areas = areas;
        notifyDataSetChanged();
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setOnEditListener(OnAreaEditListener editListener) {
        this.editListener = editListener;
    }

    public void setOnDeleteListener(OnAreaDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are never reached before setData.
        return areas == null ? 0 : areas.size();
    }

    @Override
    public Object getItem(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions; they are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AreaHolder holder;
        if (convertView == null) {
            holder = new AreaHolder();
            // Inflating with a null parent drops the root layout params from the item XML.
            convertView = inflater.inflate(R.layout.item_area_manager_layout, null);
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_area_name);
            convertView.setTag(holder);
        } else {
            holder = (AreaHolder) convertView.getTag();
        }
        holder.nameText.setText(areas.get(position).getArea_name());
        if (editMode == 0) {
            holder.deleteIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);
        }
        // The listeners are reattached on every bind, so a recycled row reports its current
        // position. With no listener set, a tap does nothing.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete(position);
                }
            }
        });
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editListener != null) {
                    editListener.onEdit(position);
                }
            }
        });
        return convertView;
    }

    class AreaHolder {
        TextView nameText;
        ImageView editIcon;
        ImageView deleteIcon;
    }
}
