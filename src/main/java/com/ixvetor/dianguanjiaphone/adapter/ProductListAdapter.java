/*
 * Renders a product menu list in which each row shows an image, a name, the first specification's
 * price, a divider where the product type changes, and controls whose visibility depends on
 * status, stock flag, product type, stock figures and the current order count. Rows appear only
 * when both the product list and the type list are non-empty. Taps on the spec label, the minus
 * icon, the plus icon and the whole row go to an OnProductActionListener with the row position,
 * and image taps go to an OnProductImageListener. All of these listeners are attached only when
 * the action listener is set, and the image listener must be set by then too. setProducts swaps
 * the list without a redraw, while setData and clearProducts redraw.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends BaseAdapter {

    private Context context;
    private List<ProductBean> products;
    /**
     * Gates whether any row is produced: getCount and getView treat a null or empty type list as
     * no data.
     */
    private List<ProductFirstTypeBean> types;
    private int firstId = 10000;
    private int secondId = 100001;

    /**
     * When this is null, getView attaches no click handlers at all, including the one for the
     * image.
     */
    private OnProductActionListener listener;
    private OnProductImageListener imageListener;

    public ProductListAdapter(Context context, List<ProductBean> products, List<ProductFirstTypeBean> types) {
        this.context = context;
        this.products = products;
        this.types = types;
    }

    /**
     * Replaces the reference with a fresh empty list rather than clearing the old one, so any list
     * the caller still holds keeps its items.
     */
    public void clearProducts() {
        products = new ArrayList<>();
        this.notifyDataSetChanged();
    }

    public void setImageListener(OnProductImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setListener(OnProductActionListener listener) {
        this.listener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so the list on screen changes only after the caller or a
     * later setData triggers a redraw.
     */
    public void setProducts(List<ProductBean> products) {
        this.products = products;
    }

    public void setData(List<ProductBean> products, List<ProductFirstTypeBean> types) {
        this.products = products;
        this.types = types;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 when either list is null or empty, even if the other holds items. For example,
        // five products with no types give no rows.
        return products != null && products.size() > 0 && types != null && types.size() > 0 ? products.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Uses the same check as getCount. When it fails, the view passed in is returned
        // untouched.
        if (products != null && products.size() > 0 && types != null && types.size() > 0) {
            ProductViewHolder viewHolder;
            if (convertView == null) {
                // Inflated without a parent, so the row uses the layout's own sizes and no parent
                // layout params.
                convertView = View.inflate(context, R.layout.item_product_right, null);

                viewHolder = new ProductViewHolder();

                viewHolder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.im_product);
                viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                viewHolder.deleteImage = (ImageView) convertView.findViewById(R.id.im_delete);
                viewHolder.addImage = (ImageView) convertView.findViewById(R.id.im_add);
                viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.vipText = (TextView) convertView.findViewById(R.id.tv_vip);
                viewHolder.noProductText = (TextView) convertView.findViewById(R.id.tv_no_product);
                viewHolder.natureText = (TextView) convertView.findViewById(R.id.tv_nature);
                viewHolder.lineView = (View) convertView.findViewById(R.id.view_line);

                viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_num);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ProductViewHolder) convertView.getTag();
            }

            // Hands the image URL to the Fresco SimpleDraweeView, which loads it from the Uri.
            Uri uri = Uri.parse(products.get(position).getImg_url());
            viewHolder.productImage.setImageURI(uri);

            viewHolder.nameText.setText(products.get(position).getName());

            // Shows the price of the first specification only, so each product needs at least one
            // specification. A price of 12 shows as ￥12.
            viewHolder.priceText.setText("￥" + products.get(position).getSpecifications().get(0).getPrice());

            // The VIP text is hidden on every row.
            viewHolder.vipText.setVisibility(View.GONE);

            // The number of this product already ordered. A value of 0 hides the minus icon and
            // the count on addable rows.
            int ordercount = products.get(position).getOrdercount();

            // A divider shows where type_id differs from the previous row. Row 0 has no divider.
            if (position > 0) {
                // Compares type_id with the row above, so the dividers mark group boundaries only
                // when products arrive grouped by type. With types A, A, B only the third row gets
                // a divider.
                if (!products.get(position).getType_id().equals(products.get(position - 1).getType_id())) {
                    String type = products.get(position).getType_id();
                    viewHolder.lineView.setVisibility(View.VISIBLE);

                    for (int i = 0; i < types.size(); i++) {

                        if (types.get(i).type_id.equals(type)) {

                        }
                    }
                } else {
                    viewHolder.lineView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.lineView.setVisibility(View.GONE);
            }


            // Status "0" marks the row unavailable: every control is hidden, the stock figure is
            // cleared and the row is disabled. The noProductText keeps whatever text it already
            // had, because it is not set here.
            if (products.get(position).getStatus().equals("0")) {
                viewHolder.noProductText.setVisibility(View.VISIBLE);
                viewHolder.natureText.setVisibility(View.GONE);
                viewHolder.addImage.setVisibility(View.GONE);
                viewHolder.countText.setVisibility(View.GONE);
                viewHolder.deleteImage.setVisibility(View.GONE);

                viewHolder.numText.setText("");

                // A disabled view does not fire its click listener, so tapping this row never
                // reaches onAddClick. The icons inside are hidden as well.
                convertView.setEnabled(false);

            } else {

                // An is_stock of "0" skips every stock check, and the row is then shown by product
                // type and order count alone. A null is_stock goes to the last else below, which
                // repeats the checks made for any non-"0" value.
                if (products.get(position).getIs_stock() != null) {

                    if (products.get(position).getIs_stock().equals("0")) {
                        convertView.setEnabled(true);
                        viewHolder.noProductText.setVisibility(View.GONE);
                        // Type "2" shows the spec label in place of plus, minus and count, so the
                        // user picks a specification through onSpecClick instead of adding
                        // directly.
                        if (products.get(position).product_type.equals("2")) {
                            viewHolder.natureText.setVisibility(View.VISIBLE);
                            viewHolder.addImage.setVisibility(View.GONE);
                            viewHolder.countText.setVisibility(View.GONE);
                            viewHolder.deleteImage.setVisibility(View.GONE);
                        } else {
                            viewHolder.natureText.setVisibility(View.GONE);
                            viewHolder.addImage.setVisibility(View.VISIBLE);
                            // With ordercount 0 only the plus icon shows. With 3, the minus icon
                            // and "3" appear beside it.
                            if (ordercount == 0) {
                                viewHolder.deleteImage.setVisibility(View.GONE);
                                viewHolder.countText.setVisibility(View.GONE);
                            } else {
                                viewHolder.deleteImage.setVisibility(View.VISIBLE);
                                viewHolder.countText.setVisibility(View.VISIBLE);
                                viewHolder.countText.setText("" + ordercount);
                            }
                        }

                        // No stock figure is shown when stock is not checked.
                        viewHolder.numText.setText("");

                    } else {
                        // Type "2" stays available if any specification has non-zero or empty
                        // stock. For example, stocks "0" and "3" keep it available, while all "0"
                        // shows "卖光了".
                        if (products.get(position).product_type.equals("2")) {
                            List<SpecificationsBean> specificationsBeans = products.get(position).getSpecifications();
                            if (products.get(position).getSpecifications() != null && products.get(position).getSpecifications().size() > 0) {
                                boolean isHasStock = false;
                                for (int i = 0; i < specificationsBeans.size(); i++) {
                                    // Each stock string must be empty or numeric, because
                                    // Integer.valueOf throws on any other text. An empty string
                                    // counts as in stock.
                                    if (specificationsBeans.get(i).getStock().equals("") || Integer.valueOf(specificationsBeans.get(i).getStock()) != 0) {
                                        isHasStock = true;
                                    }
                                }
                                if (isHasStock) {
                                    viewHolder.natureText.setVisibility(View.VISIBLE);
                                    viewHolder.addImage.setVisibility(View.GONE);
                                    viewHolder.countText.setVisibility(View.GONE);
                                    viewHolder.deleteImage.setVisibility(View.GONE);

                                    viewHolder.noProductText.setVisibility(View.GONE);

                                    convertView.setEnabled(true);

                                } else {
                                    viewHolder.noProductText.setVisibility(View.VISIBLE);
                                    viewHolder.natureText.setVisibility(View.GONE);
                                    viewHolder.addImage.setVisibility(View.GONE);
                                    viewHolder.countText.setVisibility(View.GONE);
                                    viewHolder.deleteImage.setVisibility(View.GONE);

                                    viewHolder.noProductText.setText("卖光了");

                                    convertView.setEnabled(false);
                                }

                            }

                            viewHolder.numText.setText("");

                        } else {
                            // Apart from type "2", only the first specification's stock is read. A
                            // null or empty value shows the row as addable with no stock figure,
                            // for example plus only when ordercount is 0.
                            if (products.get(position).getSpecifications().get(0).getStock() == null || products.get(position).getSpecifications().get(0).getStock().equals("")) {
                                viewHolder.numText.setText("");
                                convertView.setEnabled(true);
                                viewHolder.noProductText.setVisibility(View.GONE);
                                viewHolder.natureText.setVisibility(View.GONE);
                                viewHolder.addImage.setVisibility(View.VISIBLE);
                                viewHolder.deleteImage.setVisibility(ordercount == 0 ? View.GONE : View.VISIBLE);
                                viewHolder.countText.setVisibility(ordercount == 0 ? View.GONE : View.VISIBLE);
                                viewHolder.countText.setText("" + ordercount);
                            } else {
                                // A stock of 5 shows as "（5）". A stock of 0 still shows "（0）" and
                                // switches the row to 卖光了 and disabled.
                                Integer stock = Integer.valueOf(products.get(position).getSpecifications().get(0).getStock());
                                viewHolder.numText.setText("（"+stock+"）");
                                if (stock == 0) {
                                    viewHolder.noProductText.setVisibility(View.VISIBLE);
                                    viewHolder.natureText.setVisibility(View.GONE);
                                    viewHolder.addImage.setVisibility(View.GONE);
                                    viewHolder.countText.setVisibility(View.GONE);
                                    viewHolder.deleteImage.setVisibility(View.GONE);

                                    viewHolder.noProductText.setText("卖光了");

                                    convertView.setEnabled(false);

                                } else {
                                    convertView.setEnabled(true);
                                    viewHolder.noProductText.setVisibility(View.GONE);
                                    if (products.get(position).product_type.equals("2")) {
                                        viewHolder.natureText.setVisibility(View.VISIBLE);
                                        viewHolder.addImage.setVisibility(View.GONE);
                                        viewHolder.countText.setVisibility(View.GONE);
                                        viewHolder.deleteImage.setVisibility(View.GONE);
                                    } else {
                                        viewHolder.natureText.setVisibility(View.GONE);
                                        viewHolder.addImage.setVisibility(View.VISIBLE);
                                        if (ordercount == 0) {
                                            viewHolder.deleteImage.setVisibility(View.GONE);
                                            viewHolder.countText.setVisibility(View.GONE);
                                        } else {
                                            viewHolder.deleteImage.setVisibility(View.VISIBLE);
                                            viewHolder.countText.setVisibility(View.VISIBLE);
                                            viewHolder.countText.setText("" + ordercount);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Runs when is_stock is null and repeats the non-"0" branch above step for
                    // step. A change to either branch must be made in both to keep them alike.
                    if (products.get(position).product_type.equals("2")) {
                        List<SpecificationsBean> specificationsBeans = products.get(position).getSpecifications();
                        if (products.get(position).getSpecifications() != null && products.get(position).getSpecifications().size() > 0) {
                            boolean isHasStock = false;
                            for (int i = 0; i < specificationsBeans.size(); i++) {
                                if (specificationsBeans.get(i).getStock().equals("") || Integer.valueOf(specificationsBeans.get(i).getStock()) != 0) {
                                    isHasStock = true;
                                }
                            }
                            if (isHasStock) {
                                viewHolder.natureText.setVisibility(View.VISIBLE);
                                viewHolder.addImage.setVisibility(View.GONE);
                                viewHolder.countText.setVisibility(View.GONE);
                                viewHolder.deleteImage.setVisibility(View.GONE);

                                viewHolder.noProductText.setVisibility(View.GONE);

                                convertView.setEnabled(true);

                            } else {
                                viewHolder.noProductText.setVisibility(View.VISIBLE);
                                // Hides every control while 卖光了 shows, so the disabled row offers
                                // nothing to tap.
                                viewHolder.natureText.setVisibility(View.GONE);
                                viewHolder.addImage.setVisibility(View.GONE);
                                viewHolder.countText.setVisibility(View.GONE);
                                viewHolder.deleteImage.setVisibility(View.GONE);

                                viewHolder.noProductText.setText("卖光了");

                                convertView.setEnabled(false);
                            }

                        }

                        viewHolder.numText.setText("");

                    } else {
                        // Reads only the first specification's stock, the same way the non-"0"
                        // branch does.
                        if (products.get(position).getSpecifications().get(0).getStock() == null || products.get(position).getSpecifications().get(0).getStock().equals("")) {
                            viewHolder.numText.setText("");
                            convertView.setEnabled(true);
                            viewHolder.noProductText.setVisibility(View.GONE);
                            viewHolder.natureText.setVisibility(View.GONE);
                            viewHolder.addImage.setVisibility(View.VISIBLE);
                            viewHolder.deleteImage.setVisibility(ordercount == 0 ? View.GONE : View.VISIBLE);
                            viewHolder.countText.setVisibility(ordercount == 0 ? View.GONE : View.VISIBLE);
                            viewHolder.countText.setText("" + ordercount);
                        } else {
                            // Any stock text that is not numeric makes Integer.valueOf throw here,
                            // as in the branch above.
                            Integer stock = Integer.valueOf(products.get(position).getSpecifications().get(0).getStock());
                            viewHolder.numText.setText("（"+stock+"）");
                            if (stock == 0) {
                                viewHolder.noProductText.setVisibility(View.VISIBLE);
                                viewHolder.natureText.setVisibility(View.GONE);
                                viewHolder.addImage.setVisibility(View.GONE);
                                viewHolder.countText.setVisibility(View.GONE);
                                viewHolder.deleteImage.setVisibility(View.GONE);

                                viewHolder.noProductText.setText("卖光了");

                                convertView.setEnabled(false);

                            } else {
                                convertView.setEnabled(true);
                                viewHolder.noProductText.setVisibility(View.GONE);
                                if (products.get(position).product_type.equals("2")) {
                                    viewHolder.natureText.setVisibility(View.VISIBLE);
                                    viewHolder.addImage.setVisibility(View.GONE);
                                    viewHolder.countText.setVisibility(View.GONE);
                                    viewHolder.deleteImage.setVisibility(View.GONE);
                                } else {
                                    viewHolder.natureText.setVisibility(View.GONE);
                                    viewHolder.addImage.setVisibility(View.VISIBLE);
                                    if (ordercount == 0) {
                                        viewHolder.deleteImage.setVisibility(View.GONE);
                                        viewHolder.countText.setVisibility(View.GONE);
                                    } else {
                                        viewHolder.deleteImage.setVisibility(View.VISIBLE);
                                        viewHolder.countText.setVisibility(View.VISIBLE);
                                        viewHolder.countText.setText("" + ordercount);
                                    }
                                }
                            }
                        }
                    }
                }

            }


            // Rebinding on every getView lets each handler capture this row's position. A recycled
            // row would otherwise report the position it was first built for.
            if (listener != null) {
                viewHolder.natureText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSpecClick(position);
                    }
                });
                viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteClick(position);
                    }
                });
                // A final copy lets the anonymous handlers below reach this row's add icon, which
                // is passed to the callbacks.
                final ProductViewHolder holder = viewHolder;
                viewHolder.addImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddClick(position, holder.addImage);
                    }
                });

                // Tapping anywhere on an enabled row counts as pressing plus and calls onAddClick
                // with the same arguments.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAddClick(position, holder.addImage);
                    }
                });

                // Calls imageListener without a null check, so setImageListener must have been
                // called whenever setListener has been.
                viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageListener.onImageClick(position, holder.addImage);
                    }
                });

                viewHolder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageListener.onImageClick(position, holder.addImage);
                    }
                });

            }
        }
        return convertView;
    }

    /**
     * Holds the looked-up row views for reuse through the view's tag.
     */
    class ProductViewHolder {
        public TextView typeText;
        public TextView nameText;

        public SimpleDraweeView productImage;

        public TextView priceText;
        public ImageView deleteImage;
        public ImageView addImage;
        public TextView countText;
        public TextView vipText;
        public TextView noProductText;
        public TextView natureText;
        public View lineView;

        public TextView numText;
    }

    /**
     * Each position passed to these callbacks is an index into the adapter's current product list.
     */
    public interface OnProductActionListener {
        void onDeleteClick(int deletePosition);

        /**
         * Receives the add icon of the tapped row along with its position.
         */
        void onAddClick(int addPosition, ImageView addImage);

        void onSpecClick(int specPosition);
    }

    /**
     * Receives the tapped row's position and its add icon, not the product image view.
     */
    public interface OnProductImageListener {
        void onImageClick(int imagePosition, ImageView imageImage);
    }
}
