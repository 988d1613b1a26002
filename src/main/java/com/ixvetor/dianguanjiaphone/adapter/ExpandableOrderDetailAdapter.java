/*
 * Lists order line items as the groups of an expandable list, and the combo parts of each item as
 * that group's children. Group rows show the item's name, count and price, and set the name's
 * color and the combo tag by product type. Child rows show each part's name and quantity, with a
 * marker on the first part. setGroups swaps in a new list and queues the redraw through a Handler,
 * so notifyDataSetChanged runs on the thread that built the adapter. The list view passed in is
 * collapsed and re-expanded group by group whenever a child row is drawn.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.OrderDetailList;
import com.ixvetor.dianguanjiaphone.ui.CustomExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class ExpandableOrderDetailAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private CustomExpandableListView listView;
    private List<OrderDetailList> groups;
    private Handler handler;

    public ExpandableOrderDetailAdapter(Context context, CustomExpandableListView listView)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listView = listView;
        groups = new ArrayList<>();

        // Handler() binds to the looper of the constructing thread. Any message it receives,
        // whatever its content, just calls notifyDataSetChanged on that thread.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Caches a group row's views in the row's tag, so a recycled row skips findViewById.
     */
    public class GroupHolder
    {
        public TextView nameView;
        public TextView countView;
        public TextView costView;
        public TextView comboTagView;
    }

    public void refreshView()
    {
        // Sends an empty message instead of notifying directly, so the refresh is queued and may
        // be requested from another thread.
        handler.sendMessage(new Message());
    }

    public void setGroups(List<OrderDetailList> groups)
    {
        // The refresh is queued before the field is set. When this is called on the handler's
        // thread, the message is handled only after this method returns, so observers already see
        // the new list.
        refreshView();
        this.groups = groups;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        // Reads the group's combo list with no null check. It relies on getChildrenCount reporting
        // zero children when that list is null.
        return groups.get(groupPosition).getCombosBeen().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return getCombinedChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        ChildHolder childHolder;

        if(convertView == null)
        {
            childHolder = new ChildHolder();
            convertView = inflater.inflate(R.layout.item_dzg_product_child, null);
            childHolder.nameView = (TextView) convertView.findViewById(R.id.tv_child_name);
            childHolder.countView = (TextView) convertView.findViewById(R.id.tv_child_num);
            childHolder.redView = (View) convertView.findViewById(R.id.view_red);
            convertView.setTag(childHolder);
        } else
        {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // With no combos, this guard leaves a recycled child row showing its old text.
        if (groups.get(groupPosition).getCombosBeen() != null && groups.get(groupPosition).getCombosBeen().size() > 0)
        {
            childHolder.nameView.setText(groups.get(groupPosition).getCombosBeen().get(childPosition).getChild_product_name());
            childHolder.countView.setText("x" + groups.get(groupPosition).getCombosBeen().get(childPosition).getProduct_num());
            // Only child 0 shows the marker. For a combo with three parts, part 0 shows it and
            // parts 1 and 2 hide it.
            if(childPosition == 0)
            {
                childHolder.redView.setVisibility(View.VISIBLE);
            } else
            {
                childHolder.redView.setVisibility(View.GONE);
            }
        }

        listView.collapseGroup(groupPosition);
        listView.expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return groups.get(groupPosition).getCombosBeen() != null ? groups.get(groupPosition).getCombosBeen().size() : 0;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId)
    {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId)
    {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        // A null group list counts as zero groups.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        GroupHolder holder;

        if(convertView == null)
        {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.item_order_recycle_detail, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
            holder.costView = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.comboTagView = (TextView) convertView.findViewById(R.id.tv_tao);

            convertView.setTag(holder);
        } else
        {
            holder = (GroupHolder) convertView.getTag();
        }

        if (groups != null)
        {
            // Type "2" adds a bracketed attribute to the name. It holds the specification alone
            // when natures_name is empty, e.g. "Tea(Large)". Otherwise it holds the specification
            // and natures_name, e.g. "Tea(Large,Iced)".
            if(groups.get(groupPosition).getProduct_type().equals("2"))
            {
                holder.nameView.setTextColor(Color.parseColor("#444444"));
                holder.comboTagView.setVisibility(View.GONE);
                String attribute;
                if(groups.get(groupPosition).natures_name.equals(""))
                    attribute = "(" + groups.get(groupPosition).specification + ")";
                else
                    attribute = "(" + groups.get(groupPosition).specification + "," + groups.get(groupPosition).natures_name + ")";

                holder.nameView.setText(groups.get(groupPosition).product_name + attribute);
                holder.countView.setText("X " + groups.get(groupPosition).num);
                holder.costView.setText("￥" + groups.get(groupPosition).price);
            } else
            {
                // Type "3" shows the combo tag and colors the name #F79E38. Any other type uses
                // #444444 and hides the tag. Every branch sets both the color and the tag because
                // rows are recycled.
                if(groups.get(groupPosition).getProduct_type().equals("3"))
                {
                    holder.comboTagView.setVisibility(View.VISIBLE);
                    holder.nameView.setTextColor(Color.parseColor("#F79E38"));
                } else
                {
                    holder.nameView.setTextColor(Color.parseColor("#444444"));
                    holder.comboTagView.setVisibility(View.GONE);
                }
                holder.nameView.setText(groups.get(groupPosition).product_name);
                holder.countView.setText("X " + groups.get(groupPosition).num);
                holder.costView.setText("￥" + groups.get(groupPosition).price);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition)
    {

    }

    @Override
    public void onGroupExpanded(int groupPosition)
    {

    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        super.unregisterDataSetObserver(observer);
    }

    /**
     * Caches a child row's views in the row's tag; redView is the marker that only the first child
     * shows.
     */
    class ChildHolder
    {
        TextView nameView;
        TextView countView;
        View redView;
    }

}
