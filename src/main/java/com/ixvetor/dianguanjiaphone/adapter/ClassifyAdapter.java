/*
 * Lists first-level product categories by name, and can show an edit icon and a delete icon on
 * each row. selectedPosition works as the switch: 0 hides both icons on all rows, any other value
 * shows them, and setSelectedPosition redraws the list. Taps on the icons pass the row position to
 * the edit and delete listeners registered through their setters. setClassifies swaps in a new
 * list; until then the empty list made in the constructor keeps the count at zero.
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
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;

import java.util.ArrayList;
import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Despite the name, getView only compares this value with 0 to choose icon visibility for
     * every row; it never marks one row.
     */
    private int selectedPosition=0;
    List<ProductFirstTypeBean> classifies;

    public ClassifyAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Starts empty so the list shows no rows before setClassifies is called.
        classifies = new ArrayList<>();
    }

    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setEditListener(OnClassifyEditListener listener){
        this.editListener = listener;
    }

    public void setDeleteListener(OnClassifyDeleteListener listener){
        this.deleteListener = listener;
    }

    public void setClassifies(List<ProductFirstTypeBean> classifies) {
        // Stored by reference; a null list is tolerated by getCount, which then reports zero rows.
        this.classifies = classifies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Treats null as empty, so getView is never asked for a row of a missing list.
        return classifies==null?0:classifies.size();
    }

    @Override
    public Object getItem(int position) {
        return classifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassifyHolder holder=null;
        if(convertView==null){
            holder=new ClassifyHolder();
            convertView=inflater.inflate(R.layout.item_classify_manager, null);
            holder.deleteIcon = convertView.findViewById(R.id.iv_edit);
            holder.editIcon = convertView.findViewById(R.id.iv_item_edit_manager);
            holder.nameText = convertView.findViewById(R.id.tv_item_type_manage);
            convertView.setTag(holder);
        }else{
            holder=(ClassifyHolder) convertView.getTag();
        }
        // Same test for every row: for example, a value of 3 shows the icons on all rows, not only
        // on row 3.
        if (selectedPosition==0){
            holder.deleteIcon.setVisibility(View.GONE);
            holder.editIcon.setVisibility(View.GONE);
        }else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setVisibility(View.VISIBLE);
        }
        // Only the name field of the bean is displayed.
        ProductFirstTypeBean bean = classifies.get(position);
        holder.nameText.setText(bean.name);
        // Both click listeners are rebound on each call so a recycled row reports its current
        // position. They call their listener with no null check, so the matching setter has to run
        // before the icons become visible and tappable.
        holder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editListener.onEdit(position);
            }
        });
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteListener.onDelete(position);
            }
        });
        return convertView;
    }

    public class ClassifyHolder{
        TextView nameText;
        ImageView deleteIcon,editIcon;
    }

    private OnClassifyEditListener editListener;

    public interface OnClassifyEditListener{
        void onEdit(int position);
    }

    private OnClassifyDeleteListener deleteListener;

    public interface OnClassifyDeleteListener{
        void onDelete(int position);
    }
}
