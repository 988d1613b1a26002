/*
 * Drives an expandable list where each group is a ProductBean and each child is one CombosBean of
 * that product. Group rows show name, price and ordered count, with an extra marker and orange
 * name for product type "3"; child rows show a combo item's name and quantity, with a line above
 * the first one. The two images on a group row report taps through OnGroupButtonClickListener,
 * passing the count TextView and group position so the host can change the count and set the text
 * itself. The list is read directly on every view build, and the observer methods keep no
 * observers, so changing the list does not by itself redraw any row.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;

import java.util.List;

public class ProductExpandableAdapter implements ExpandableListAdapter {
    private Context context;
    private List<ProductBean> products;
    private LayoutInflater inflater;
    /**
     * Null until setListener is called; while it is null, getGroupView binds no click handlers to
     * the two images.
     */
    private OnGroupButtonClickListener listener;

    public ProductExpandableAdapter(Context context, List<ProductBean> products) {
        this.context = context;
        this.products = products;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setListener(OnGroupButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Only swaps the reference; because the adapter keeps no DataSetObserver, no redraw follows
     * from this call.
     */
    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {

    }

    @Override
    public int getGroupCount() {
        // A null list gives zero groups, so the adapter can be attached before products are
        // loaded.
        return products != null ? products.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // A product with null combos has no children, so expanding it shows nothing below the
        // group row.
        return products.get(i).getCombos() != null ? products.get(i).getCombos().size() : 0;
    }

    @Override
    public Object getGroup(int i) {
        return products.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return products.get(i).getCombos().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return getCombinedChildId(i, i1);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public View getChildView(int i, int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.item_dzg_product_child, null);
            childHolder.tvChildName = (TextView) convertView.findViewById(R.id.tv_child_name);
            childHolder.tvChildNum = (TextView) convertView.findViewById(R.id.tv_child_num);
            childHolder.viewRed=convertView.findViewById(R.id.view_red);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        // Guards against null or empty combos, but childPosition must still be within the combos
        // list.
        if (products.get(i).getCombos() != null && products.get(i).getCombos().size() > 0) {
            // Elements of the combos list are cast to CombosBean, so they must hold that type.
            childHolder.tvChildName.setText(((CombosBean) products.get(i).getCombos().get(childPosition)).getProduct_name());
            childHolder.tvChildNum.setText("x" + ((CombosBean) products.get(i).getCombos().get(childPosition)).getProduct_number());
            // The line is set in both branches because child rows are recycled across positions
            // and across groups.
            if (childPosition==0){
                childHolder.viewRed.setVisibility(View.VISIBLE);//在第一个Item上边添加一个线
            }else {
                childHolder.viewRed.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public View getGroupView(final int i, boolean b, View convertView, ViewGroup viewGroup) {
        GroupViewHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.item_dzg_group, null);
            groupHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            groupHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            groupHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            groupHolder.imAdd=(ImageView)convertView.findViewById(R.id.im_add);
            groupHolder.imDelete=(ImageView) convertView.findViewById(R.id.im_delete);
            groupHolder.tvTao=(TextView)convertView.findViewById(R.id.tv_tao);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        // Copied into a final local so the anonymous click handlers below can reach the row's
        // count view.
        final GroupViewHolder holder = groupHolder;
        // Only a null or empty list is checked here; position i itself must still be within the
        // list.
        if (products != null && products.size() > 0) {
            // getProduct_type() must not be null; both branches set colour and marker visibility
            // because group rows are recycled between product types.
            if (products.get(i).getProduct_type().equals("3")) {
                holder.tvTao.setVisibility(View.VISIBLE);
                holder.tvName.setTextColor(Color.parseColor("#F79E38"));
            } else {
                holder.tvName.setTextColor(Color.parseColor("#999999"));
                holder.tvTao.setVisibility(View.GONE);
            }
            //判断有没有二级标题，有的显示二级标题，没有的显示一级标题
            if (products.get(i).getSecondName() != null) {
                if ((products.get(i).getProduct_type().equals("3"))) {
                    holder.tvName.setText(products.get(i).getSecondName());
                } else {
                    holder.tvName.setText(products.get(i).getSecondName());
                }
            } else {
                if ((products.get(i).getProduct_type()).equals("3")) {
                    holder.tvName.setText(products.get(i).getName());
                } else {
                    //不是套餐，直接显示是名字就行
                    holder.tvName.setText(products.get(i).getName());
                }
            }
            // Type "2" uses the product's own price; every other type reads the first entry of
            // getSpecifications(), which must be non-null, non-empty and hold SpecificationsBean
            // objects. A type "1" product whose first specification costs 12 shows "￥12".
            if (products.get(i).getProduct_type().equals("2")) {
                holder.tvPrice.setText("￥" + products.get(i).getPrice());
            } else {
                holder.tvPrice.setText("￥" + ((SpecificationsBean) products.get(i).getSpecifications().get(0)).getPrice());
            }
            // The ordered count is shown as plain text, which is the value the callbacks receive
            // in countView.
            holder.tvCount.setText(products.get(i).getOrdercount()+"");
        }
        //只有设置了监听时才绑定加减按钮的点击事件
        if (listener != null) {
            // Handlers are rebound on every call so a recycled row reports its current group
            // position i; when no listener is set, a recycled row keeps whatever handlers its
            // earlier bind attached.
            holder.imAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                listener.onDeleteClick(holder.tvCount, i);
                }
            });
            holder.imDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                listener.onAddClick(holder.tvCount, i);
                }
            });
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Every child reports itself selectable, so taps on child rows are delivered as child
        // clicks.
        return true;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupExpanded(int i) {

    }

    @Override
    public void onGroupCollapsed(int i) {

    }

    @Override
    public long getCombinedChildId(long l, long l1) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long l) {
        return 0;
    }

    /**
     * Has the same effect as setProducts: the reference is swapped and no redraw follows.
     */
    public void replaceProducts(List<ProductBean> beans){
        this.products=beans;
    }


    /**
     * Kept in the group row's tag so a recycled row skips the six findViewById lookups.
     */
    class GroupViewHolder {
        /**
         * 产品名字
         */
        public TextView tvName;
        /**
         * 产品价格
         */
        public TextView tvPrice;
        /**
         * 增减数量的按钮
         */
        public ImageView imDelete, imAdd;
        /**
         * 产品数量
         */
        public TextView tvCount;
        /**
         * 套餐说明
         */
        TextView tvTao;
    }

    /**
     * Kept in the child row's tag so a recycled row skips its three findViewById lookups.
     */
    class ChildViewHolder {
        /**
         * 套餐内商品名字
         */
        TextView tvChildName;
        /**
         * 套餐内商品数量
         */
        TextView tvChildNum;
        /**
         * 线
         */
        View viewRed;
    }

    /**
     * 点击按钮的回调
     */
    public interface OnGroupButtonClickListener {
        /**
         * 当点击减号按钮时会回调此方法
         *
         * @param countView 数量文本
         * @param position  点击的下标
         */
        void onAddClick(TextView countView, int position);

        /**
         * 当点击加号按钮时会回调此方法
         *
         * @param countView 数量文本
         * @param position  点击的下标
         */
        void onDeleteClick(TextView countView, int position);
    }
}
