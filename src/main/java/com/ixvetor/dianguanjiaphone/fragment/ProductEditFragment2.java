/*
 * Edits an existing shop product or creates a new one, including a combo made of other products,
 * and sends it to the shop API as a signed form post. createView fills the form from an optional
 * "productBean" argument, which turns on edit mode, and wires the listeners; initData then loads
 * the shop id and token that every request needs. Saving serialises the specifications and the
 * selected combo items to JSON before it calls the add or update request. Network callbacks report
 * back only through handler message codes, and they write errorMessage first when the server
 * refuses. A successful update triggers a fresh product fetch, and the parsed result goes back to
 * the caller with result code 11; image, classification and combo item choices arrive through
 * onActivityResult.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.ClassifyManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.ClipImageActivity;
import com.ixvetor.dianguanjiaphone.activity.PhoneImageActivity;
import com.ixvetor.dianguanjiaphone.activity.SelectProductActivity;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductDetailAddBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.StanderBeanDetail;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.bean.UpdateImgCommonBean;
import com.ixvetor.dianguanjiaphone.database.StanderDao;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.ImageUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.StorageUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductEditFragment2 extends BaseFragment implements View.OnClickListener {

    /**
     * Holds only the response code of the last product fetch; parseProductInfo replaces it as its
     * first step and handleInfoResponse branches on its code.
     */
    ProductListBean responseBean;
    /**
     * Shared extras bundle reused for the album, crop and classification intents, so keys such as
     * "target", "url" and "type" put for one launch are still present in later launches.
     */
    private Bundle bundle = new Bundle();
    /**
     * Product passed in as the "productBean" argument; when it is present the fragment is in edit
     * mode and its fields seed the form.
     */
    private ProductBean originalProduct;
    private TextView classifyView;
    private TextView unitView;
    private SwitchButton statusSwitch, hotSwitch, hotSortSwitch, stockSwitch, scoreSwitch, discountSwitch, modifyPriceSwitch, presentSwitch;
    private TextView saveButton;
    private SimpleDraweeView photoView;
    private RelativeLayout classifyLayout;
    private EditText nameEdit;
    private TextView descriptionView;
    private String typeId = "";
    private TextView boxNumView, boxPriceView, waiterProfitView;
    /**
     * Each flag holds "1" or "0" as sent with the add and update requests; the switch listeners
     * keep them in step, and edit mode copies them straight from originalProduct.
     */
    private String discountFlag = "0", scoreFlag = "0", stockFlag = "0", hotOrderFlag = "0",
            hotFlag = "0", statusFlag = "0", presentFlag = "0", modifyPriceFlag = "0";
    /**
     * logoPath is the local file of the cropped image to upload; imageId is the file id returned
     * by a successful upload and stays empty until one succeeds.
     */
    private String logoPath = "", imageId = "";
    private File logoFile;
    /**
     * Written by a result parser on the network callback thread just before it posts a failure
     * code, so the handler can show the server's info text.
     */
    private String errorMessage = "";
    /**
     * productId is empty for a new product and set from originalProduct in edit mode; shopId and
     * accessToken come from preferences in initData; every request rewrites timestamp and feeds it
     * to the signature.
     */
    private String productId = "", shopId, accessToken, timestamp;
    /**
     * Product rebuilt by parseProductInfo after a successful update and returned to the caller as
     * the "bean" extra.
     */
    private ProductBean productBean;
    /**
     * List position of the edited product, taken from the "pos" argument (-1 when absent) and
     * echoed back with the result.
     */
    private int position;
    private boolean editMode = false;
    private static final MediaType imageMediaType = MediaType.parse("image/png");
    /**
     * Static client used only by uploadImage for the multipart post; createView replaces it each
     * time the view is built.
     */
    private static OkHttpClient httpClient;
    private View specDialogView;
    private Dialog specDialog;
    /**
     * Kept so that showSpecDialog can remove the previous watcher from the reused price field
     * before it adds a new one; otherwise each opening would stack one more watcher writing into
     * the same fields.
     */
    private TextWatcher priceWatcher;

    private View deleteDialogView;
    private Dialog deleteDialog;

    //update image相关
    private View imageDialogView;
    private Dialog imageDialog;
    private RelativeLayout cancelLayout, cameraLayout, albumLayout;
    private TextView deleteButton, addProductButton;
    //所选商品的ListView
    private ListViewForScrollView productListView;
    /**
     * selectedProducts is the list shown and saved as combo items; pickedProducts is the raw list
     * returned by the product picker, whose per-specification counts onAdd and onRemove keep in
     * step with the rows.
     */
    private List<ProductBean> selectedProducts, productCache, pickedProducts;

    //规格相关
    private TextView addSpecButton;
    /**
     * Specification rows edited through the dialog and posted as JSON on save; in edit mode this
     * is the same list object that originalProduct holds.
     */
    private List<SpecificationsBean> specifications;
    private LinearLayout specLayout;
    //所选商品的adapter
    private ProductSelectAdapter productAdapter;
    //规格的ListView
    private ListViewForScrollView specListView;
    //规格的adapter
    private SpecAdapter specAdapter;

    private LoadingDialog loadingDialog;
    //记录前一次所获取的规格信息
    private List<TextbeanDetail> specDetails;

    /**
     * Lookup used by rebuildSelectedProducts to turn each coded part of a specification name into
     * its display value.
     */
    private StanderDao dictDao;
    private String emptyValue = "";

    /**
     * Runs the UI side of results posted by the network callbacks. Code 0 means network or parse
     * failure, 1 and 2 an image upload, 3 and 4 an add, 5 and 6 an update, 9 and 10 the reload
     * after an update, 11 and 12 a delete. The non-zero failure codes show errorMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    dismissLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1:
                    //上传图片成功
                    dismissLoading();
                    Toast.makeText(activity, "图片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    //上传图片失败
                    dismissLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //新增商品成功
                    dismissLoading();
                    // Add and delete set MyApplication.backgroundCount to 1 before leaving, while
                    // both update cases set it to 0.
                    MyApplication.backgroundCount = 1;
                    Toast.makeText(activity, "添加商品成功", Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    break;
                case 4:
                    //新增商品失败
                    dismissLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                // The loading dialog deliberately stays up here, because the fetch that follows
                // ends in code 9, 10 or 0, and each of those dismisses it.
                case 5:
                    //保存成功，重新获取商品信息
                    requestProductInfo();
                    break;
                case 6:
                    //保存失败
                    dismissLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    //修改成功
                    MyApplication.backgroundCount = 0;
                    dismissLoading();
                    Toast.makeText(activity, "修改商品成功", Toast.LENGTH_SHORT).show();

                    Intent data = new Intent();
                    data.putExtra("bean", productBean);
                    data.putExtra("pos", position);

                    // Result code 11 carries the reloaded bean and the original list position, so
                    // the caller can replace that row.
                    activity.setResult(11, data);
                    activity.onBackPressed();
                    break;
                // Server code -3001 from the reload arrives here and is handled exactly like code
                // 9.
                case 10:
                    MyApplication.backgroundCount = 0;
                    dismissLoading();
                    Toast.makeText(activity, "修改商品成功", Toast.LENGTH_SHORT).show();

                    Intent data1 = new Intent();
                    data1.putExtra("bean", productBean);
                    data1.putExtra("pos", position);

                    activity.setResult(11, data1);
                    activity.onBackPressed();
                    break;
                case 11:
                    //删除商品成功
                    dismissLoading();
                    MyApplication.backgroundCount = 1;
                    Toast.makeText(activity, "商品已删除", Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    break;
                case 12:
                    //删除失败
                    dismissLoading();
                    Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Adapter for the combo item rows. It holds the given list by reference, so the fragment
     * changes selectedProducts in place and calls setProducts again to redraw.
     */
    public static class ProductSelectAdapter extends BaseAdapter {
        private Context context;
        private List<ProductBean> products;
        private LayoutInflater inflater;
        private OnProductCountListener countListener;

        public ProductSelectAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setCountListener(OnProductCountListener countListener) {
            this.countListener = countListener;
        }

        public void setProducts(List<ProductBean> products) {
            this.products = products;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the adapter can be attached before any products are
            // set.
            return products != null ? products.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Label and price come from one of three sources. Combo rows loaded from an existing
         * product (combos_type set) use name and price; type "1" items use the first
         * specification's price; other items use the secondName and per-specification price set by
         * rebuildSelectedProducts. The count shown is the row's ordercount.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ProductSelectViewHolder holder;
            if (convertView == null) {
                holder = new ProductSelectViewHolder();
                convertView = inflater.inflate(R.layout.item_product_select, null);
                holder.productImage = (SimpleDraweeView) convertView.findViewById(R.id.im_product);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
                holder.addButton = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(holder);
            } else {
                holder = (ProductSelectViewHolder) convertView.getTag();
            }
            //套餐才有这个属性
            if (products.get(position).getCombos_type() != null) {
                holder.nameView.setText(products.get(position).getName());
                holder.priceView.setText(products.get(position).getPrice());
            } else {
                // Rows without combos_type must have a non-null product_type, and type "1" rows
                // need at least one specification, or this line and the next throw.
                if (products.get(position).getProduct_type().equals("1")) {
                    //单品
                    holder.nameView.setText(products.get(position).getName());
                    holder.priceView.setText(products.get(position).getSpecifications().get(0).getPrice());
                } else {
                    holder.nameView.setText(products.get(position).getSecondName());
                    holder.priceView.setText(products.get(position).getPrice());
                }
            }
            holder.countView.setText(products.get(position).getOrdercount() + "");
            // A missing image URL becomes an empty URI, so the drawee shows no picture rather than
            // passing null to Uri.parse.
            holder.productImage.setImageURI(Uri.parse(products.get(position).getImg_url() != null ? products.get(position).getImg_url() : ""));

            // Listeners are rebound on every call because a recycled view still carries its old
            // row; the final position parameter ties each click to the current row. countListener
            // must be set before the first click.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countListener.onRemove(position);
                }
            });

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    countListener.onAdd(position);
                }
            });
            return convertView;
        }

        /**
         * Implemented in createView to change the count of the row at position and to keep the
         * per-specification counts in pickedProducts in step.
         */
        public interface OnProductCountListener {
            void onAdd(int position);

            void onRemove(int position);
        }

        class ProductSelectViewHolder {
            SimpleDraweeView productImage;
            TextView nameView, priceView, countView;
            ImageView addButton, deleteButton;
        }

    }

    /**
     * Adapter for the specification rows, showing name, price, VIP price, score and stock; its
     * close icon asks the owner to delete the row by position.
     */
    public static class SpecAdapter extends BaseAdapter {
        private Context context;
        private List<SpecificationsBean> specifications;
        private LayoutInflater inflater;
        private OnSpecDeleteListener deleteListener;

        public SpecAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        public void setDeleteListener(OnSpecDeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setSpecifications(List<SpecificationsBean> specifications) {
            this.specifications = specifications;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return specifications != null ? specifications.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return specifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SpecViewHolder holder;
            if (convertView == null) {
                holder = new SpecViewHolder();
                convertView = inflater.inflate(R.layout.item_add_specification, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                holder.vipPriceView = (TextView) convertView.findViewById(R.id.tv_vip_price);
                holder.scoreView = (TextView) convertView.findViewById(R.id.tv_score);
                holder.stockView = (TextView) convertView.findViewById(R.id.tv_stock);
                holder.closeButton = (ImageView) convertView.findViewById(R.id.iv_close);
                // The close icon is made visible only when the row view is first inflated;
                // recycled views keep that state.
                holder.closeButton.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (SpecViewHolder) convertView.getTag();
            }
            holder.nameView.setText(specifications.get(position).getName());
            holder.priceView.setText(specifications.get(position).getPrice());
            holder.vipPriceView.setText(specifications.get(position).getVip_price());
            holder.scoreView.setText(specifications.get(position).getScore());
            holder.stockView.setText(specifications.get(position).getStock());
            // Rebound per call for the same recycling reason as the combo rows; initData installs
            // deleteListener, so initData must run before any row is clicked.
            holder.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteListener.onDelete(position);
                }
            });
            return convertView;
        }

        public interface OnSpecDeleteListener {
            void onDelete(int position);
        }

        class SpecViewHolder {
            TextView nameView, priceView, vipPriceView, scoreView, stockView;
            ImageView closeButton;
        }
    }

    /**
     * Shows a reused confirmation dialog at the top of the screen. Type 1 removes the
     * specification at position; type 3 deletes the whole product on the server and ignores
     * position (its caller passes -1). Both buttons are rebound on each call, so the position and
     * type they capture are those of the latest call.
     */
    private void showDeleteDialog(final int position, final int type) {
        if (deleteDialogView == null) {
            deleteDialogView = View.inflate(activity, R.layout.dialog_delete, null);
            deleteDialog = new Dialog(activity, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }

        TextView cancelView = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        TextView confirmView = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Removing by element drops the first equal specification, which is the one at
                // position when the beans are distinct objects.
                if (type == 1) {
                    //删除单个规格
                    specifications.remove(specifications.get(position));
                    specAdapter.setSpecifications(specifications);
                    // The header above the list is hidden once the last specification is gone,
                    // matching the visibility rule in the confirm handler of showSpecDialog.
                    if (specifications.isEmpty()) {
                        specLayout.setVisibility(View.GONE);
                    }
                } else if (type == 3) {
                    //删除商品
                    showLoading();
                    requestDeleteProduct();
                }
                deleteDialog.dismiss();
            }
        });
        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Opens the reused specification dialog, prefilled from specification when editing the row at
     * index, or blank with index -1 when adding. While a price is typed, the VIP price is kept
     * equal to it and the score is set to the price rounded to a whole number. Confirm writes a
     * fresh bean into specifications and refreshes the list.
     */
    private void showSpecDialog(final SpecificationsBean specification, final int index) {
        if (specDialogView == null) {
            specDialogView = View.inflate(activity, R.layout.dialog_specifications_set, null);
            specDialog = new Dialog(activity, R.style.defined_dialog);
            specDialog.setContentView(specDialogView);
        }

        ImageView closeIcon = ((ImageView) specDialogView.findViewById(R.id.iv_close));
        TextView cancelView = (TextView) specDialogView.findViewById(R.id.tv_cancel);
        TextView confirmView = (TextView) specDialogView.findViewById(R.id.tv_confirm);
        final EditText nameView = (EditText) specDialogView.findViewById(R.id.name);
        final EditText priceView = (EditText) specDialogView.findViewById(R.id.price);
        final EditText vipPriceView = (EditText) specDialogView.findViewById(R.id.vip_price);
        final EditText stockView = (EditText) specDialogView.findViewById(R.id.stock);
        final EditText scoreView = (EditText) specDialogView.findViewById(R.id.score);

        if (specification != null) {
            nameView.setText(specification.getName());
            priceView.setText(specification.getPrice());
            vipPriceView.setText(specification.getVip_price());
            stockView.setText(specification.getStock());
            scoreView.setText(specification.getScore());
        } else {
            // Clearing is needed because the dialog view is reused and would otherwise still show
            // the last edited values.
            nameView.setText("");
            priceView.setText("");
            vipPriceView.setText("");
            stockView.setText("");
            scoreView.setText("");
        }

        // The price field survives between openings, so the old watcher has to come off; otherwise
        // the fields captured by an earlier opening would keep being written too.
        if (priceWatcher != null) {
            priceView.removeTextChangedListener(priceWatcher);
        }
        // Each callback copies the price text into the VIP price and derives the score by
        // rounding: "12.5" gives 13 and "12.4" gives 12. Text that Double.valueOf rejects, such as
        // ".", throws NumberFormatException, which is caught, so the score keeps its last value.
        // Writing the VIP price and score fields does not re-enter this watcher, which is attached
        // to the price field only.
        priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // beforeTextChanged still sees the old text; onTextChanged and afterTextChanged
                // run after it with the new text and overwrite what is set here.
                vipPriceView.setText(priceView.getText());
                if (!priceView.getText().toString().trim().equals("")) {
                    try {
                        long score = Math.round(Double.valueOf(priceView.getText().toString().trim()));
                        scoreView.setText(score + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                vipPriceView.setText(priceView.getText());
                if (!priceView.getText().toString().trim().equals("")) {
                    try {
                        long score = Math.round(Double.valueOf(priceView.getText().toString().trim()));
                        scoreView.setText(score + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void afterTextChanged(Editable s) {
                vipPriceView.setText(priceView.getText());
                if (!priceView.getText().toString().trim().equals("")) {
                    try {
                        long score = Math.round(Double.valueOf(priceView.getText().toString().trim()));
                        scoreView.setText(score + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        priceView.addTextChangedListener(priceWatcher);

        // Key events repeat the same derivation. Returning false leaves the key to be handled
        // normally by the field.
        priceView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                vipPriceView.setText(priceView.getText());
                if (!priceView.getText().toString().trim().equals("")) {
                    try {
                        long score = Math.round(Double.valueOf(priceView.getText().toString().trim()));
                        scoreView.setText(score + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameView.getText().toString().trim();
                String price = priceView.getText().toString().trim();
                String vipPrice = vipPriceView.getText().toString().trim();
                String stock = stockView.getText().toString().trim();
                String score = scoreView.getText().toString().trim();
                // The name may be left empty, but price, VIP price, stock and score must all be
                // non-empty; otherwise a toast asks for complete input and the dialog stays open.
                if (!price.equals("") && !vipPrice.equals("") && !stock.equals("") && !score.equals("")) {
                    SpecificationsBean newSpecification = new SpecificationsBean();
                    // A non-empty id is carried onto the replacement bean, so an edited row keeps
                    // the id read from the server; other fields of the old bean, such as pid, are
                    // not copied.
                    if (specification != null && specification.getId() != null && !specification.getId().equals("")) {
                        newSpecification.setId(specification.getId());
                    }
                    newSpecification.setName(name);
                    newSpecification.setPrice(price);
                    newSpecification.setVip_price(vipPrice);
                    newSpecification.setStock(stock);
                    newSpecification.setScore(score);
                    // Editing replaces the entry at index; adding appends, and creates the list
                    // first if edit mode loaded a null one.
                    if (specification != null) {
                        specifications.set(index, newSpecification);
                    } else {
                        if (specifications == null) {
                            specifications = new ArrayList<SpecificationsBean>();
                        }
                        specifications.add(newSpecification);
                    }
                    specAdapter.setSpecifications(specifications);
                    if (specifications.size() > 0) {
                        specLayout.setVisibility(View.VISIBLE);
                    } else {
                        specLayout.setVisibility(View.GONE);
                    }
                    specDialog.dismiss();
                } else {
                    Toast.makeText(activity, "请输入完整的信息", Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });

        Window dialogWindow = specDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        specDialog.show();
    }

    /**
     * 删除商品结果
     */
    private void handleDeleteResult(String body) {
        // Parses the delete reply: code "1" posts 11, and anything else stores the info text and
        // posts 12. A body that Gson cannot parse, or an empty one that yields null, throws back
        // into the caller's catch, which posts 0.
        Gson gson = new Gson();
        BaseBean response = gson.fromJson(body, BaseBean.class);
        if (response.getCode().equals("1")) {
            handler.sendEmptyMessage(11);
        } else {
            errorMessage = response.getInfo();
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * 保存商品
     */
    private void requestAddProduct(String specifics, String combos) {
        // Posts the whole form as a new product. It sends the flag strings, the box and waiter
        // fields, the description, the uploaded imageId (empty if nothing was uploaded) and the
        // specification and combo JSON built in onClick. natures is sent empty. A transport
        // failure, or an exception while reading or parsing the reply, posts 0.
        timestamp = System.currentTimeMillis() + "";
        com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder();
        params.add("appid", "YOUR_APP_ID");
        params.add("access_token", accessToken);
        params.add("time", timestamp);
        params.add("version", "1.0");
        // Md5Utils.sign derives the signature from the job name and this request's timestamp,
        // which is also sent as "time"; both must come from the same value, so timestamp is
        // refreshed just above.
        params.add("sign", Md5Utils.sign("ixvetor.product.add", timestamp));
        params.add("job", "ixvetor.product.add");
        params.add("shop_id", shopId);
        params.add("type_id", typeId);
        // The name is sent untrimmed, unlike the other text fields.
        params.add("name", nameEdit.getText().toString());
        params.add("unit", unitView.getText().toString().trim());
        params.add("status", statusFlag);
        params.add("is_stock", stockFlag);
        params.add("is_score", scoreFlag);
        params.add("is_hot", hotFlag);
        params.add("hot_order", hotOrderFlag);
        params.add("is_discount", discountFlag);
        params.add("is_modify_price", modifyPriceFlag);
        params.add("is_present", presentFlag);

        params.add("waiter_profit", waiterProfitView.getText().toString().trim());
        params.add("box_price", boxPriceView.getText().toString().trim());
        params.add("box_nums", boxNumView.getText().toString().trim());

        params.add("description", descriptionView.getText().toString().trim());
        params.add("image", imageId);
        params.add("specifications", specifics);
        params.add("natures", "");
        params.add("combos", combos);

        HttpUtils.postAsync("https://api.shop.example/index/index", params.build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String body = response.body().string();
                    handleAddResult(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 新增商品的结果
     */
    private void handleAddResult(String body) {
        // Code "1" posts 3, which closes the screen; any other code stores the info text and posts
        // 4.
        Gson gson = new Gson();
        ProductDetailAddBean response = gson.fromJson(body, ProductDetailAddBean.class);
        if (response.getCode().equals("1")) {
            handler.sendEmptyMessage(3);
        } else {
            errorMessage = response.getInfo();
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 修改商品
     */
    private void requestSaveProduct(String specifics, String combos) {
        // Posts the form as an update of productId. The two branches build the same fields and
        // differ only in the image field: it is left out when no new upload has set imageId, and
        // carries the new file id after an upload. The reply goes to handleUpdateResult.
        timestamp = System.currentTimeMillis() + "";
        if (imageId.equals("")) {
            com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder();
            params.add("appid", "YOUR_APP_ID");
            params.add("access_token", accessToken);
            params.add("time", timestamp);
            // product_id names the product to update; createView sets it from originalProduct.
            params.add("product_id", productId);
            params.add("version", "1.0");
            params.add("sign", Md5Utils.sign("ixvetor.product.update", timestamp));
            params.add("job", "ixvetor.product.update");
            params.add("shop_id", shopId);
            params.add("type_id", typeId);
            params.add("name", nameEdit.getText().toString());
            params.add("unit", unitView.getText().toString().trim());
            params.add("status", statusFlag);
            params.add("is_stock", stockFlag);
            params.add("is_score", scoreFlag);
            params.add("is_hot", hotFlag);
            params.add("hot_order", hotOrderFlag);
            params.add("is_discount", discountFlag);
            params.add("is_modify_price", modifyPriceFlag);
            params.add("is_present", presentFlag);

            params.add("waiter_profit", waiterProfitView.getText().toString().trim());
            params.add("box_price", boxPriceView.getText().toString().trim());
            params.add("box_nums", boxNumView.getText().toString().trim());

            params.add("description", descriptionView.getText().toString().trim());
            params.add("specifications", specifics);
            params.add("natures", "");
            params.add("combos", combos);

            HttpUtils.postAsync("https://api.shop.example/index/index", params.build(), new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    try {
                        String body = response.body().string();
                        handleUpdateResult(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder();
            params.add("appid", "YOUR_APP_ID");
            params.add("access_token", accessToken);
            params.add("time", timestamp);
            params.add("product_id", productId);
            params.add("version", "1.0");
            params.add("sign", Md5Utils.sign("ixvetor.product.update", timestamp));
            params.add("job", "ixvetor.product.update");
            params.add("shop_id", shopId);
            params.add("type_id", typeId);
            params.add("name", nameEdit.getText().toString());
            params.add("unit", unitView.getText().toString().trim());
            params.add("status", statusFlag);
            params.add("is_stock", stockFlag);
            params.add("is_score", scoreFlag);
            params.add("is_hot", hotFlag);
            params.add("hot_order", hotOrderFlag);
            params.add("is_discount", discountFlag);
            params.add("is_modify_price", modifyPriceFlag);
            params.add("is_present", presentFlag);

            params.add("waiter_profit", waiterProfitView.getText().toString().trim());
            params.add("box_price", boxPriceView.getText().toString().trim());
            params.add("box_nums", boxNumView.getText().toString().trim());

            params.add("description", descriptionView.getText().toString().trim());
            params.add("image", imageId);
            params.add("specifications", specifics);
            params.add("natures", "");
            params.add("combos", combos);

            HttpUtils.postAsync("https://api.shop.example/index/index", params.build(), new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    try {
                        String body = response.body().string();
                        handleUpdateResult(body);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * 删除商品
     */
    private void requestDeleteProduct() {
        // Asks the server to delete productId in this shop. Unlike the other requests, the shop
        // and product ids go under "body[...]" keys. It runs only from the delete confirmation,
        // with the loading dialog already showing.
        timestamp = System.currentTimeMillis() + "";
        com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder();
        params.add("appid", "YOUR_APP_ID");
        params.add("access_token", accessToken);
        params.add("time", timestamp);
        params.add("version", "1.0");
        params.add("sign", Md5Utils.sign("ixvetor.product.delete", timestamp));
        params.add("job", "ixvetor.product.delete");
        params.add("body[shop_id]", shopId);
        params.add("body[product_id]", productId);
        HttpUtils.postAsync("https://api.shop.example/index/index", params.build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String body = response.body().string();
                    handleDeleteResult(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 修改商品的结果
     */
    private void handleUpdateResult(String body) {
        // Success posts 5, which closes nothing but starts requestProductInfo, so the caller
        // receives the server's current copy; failure stores the info text and posts 6.
        Gson gson = new Gson();
        ProductDetailAddBean response = gson.fromJson(body, ProductDetailAddBean.class);
        if (response.getCode().equals("1")) {
            handler.sendEmptyMessage(5);
        } else {
            errorMessage = response.getInfo();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 根据所选商品重新生成selectedProducts
     */
    private void rebuildSelectedProducts() {
        // Rebuilds selectedProducts from pickedProducts: types "1" and "3" go in as they are, and
        // each other product is split into one row per specification detail. Each row gets the
        // detail's count, price and mMapAdapter, the raw detail name as newCode, and a bracketed
        // display name. Clearing first means combo rows loaded from an existing product are
        // replaced by the new pick; removeEmptyProducts then drops zero counts and duplicates.
        selectedProducts.clear();
        for (int i = 0; i < pickedProducts.size(); i++) {
            // Products of other types must have non-null natures with a non-null mMap, whose size
            // is the number of nature groups a detail name has to match.
            if (pickedProducts.get(i).product_type.equals("1") || pickedProducts.get(i).product_type.equals("3")) {
                //类型1和3直接加入
                selectedProducts.add(pickedProducts.get(i));
            } else {
                //其它商品按规格拆分
                List<StanderBeanDetail> standerBeanDetails = pickedProducts.get(i).getStanderBeanDetails();
                //规格
                int standerCount = pickedProducts.get(i).natures.mMap.size();
                // A null or empty detail list adds no row for that product.
                if (standerBeanDetails != null && standerBeanDetails.size() > 0) {
                    ProductBean bean;
                    StanderBeanDetail detail;
                    for (int j = 0; j < standerBeanDetails.size(); j++) {
                        detail = standerBeanDetails.get(j);
                        String name = detail.getName();
                        StringBuilder secondName = new StringBuilder();
                        // Example: with two nature groups, a detail named "A5A7" splits into "",
                        // "5" and "7"; three parts equal 2 + 1, so the row is kept. If the lookups
                        // give v5 and v7, a product called Cup gets the secondName "Cup(v5,v7)".
                        // split drops trailing empty parts, so a name ending in "A" comes up short
                        // and is skipped.
                        String[] nameSplit = name.split("A");
                        if (nameSplit.length == standerCount + 1) {
                            bean = new ProductBean();
                            secondName.append(pickedProducts.get(i).getName() + "(");
                            // Part 0 is skipped; only the parts from index 1 on are looked up
                            // under "stander" and joined with commas.
                            for (int k = 1; k < nameSplit.length; k++) {
                                String value = dictDao.queryValue("stander", nameSplit[k]);
                                if (k != nameSplit.length - 1) {
                                    secondName.append(value);
                                    secondName.append(",");
                                } else {
                                    secondName.append(value);
                                }
                            }
                            secondName.append(")");

                            ProductBean productBean = pickedProducts.get(i);
                            bean.setName(productBean.getName());
                            bean.setPrice(productBean.getPrice());
                            bean.setProduct_type(productBean.getProduct_type());
                            bean.setCode(productBean.getCode());
                            bean.setProduct_type(productBean.getProduct_type());
                            bean.setIs_vip_price(productBean.getIs_vip_price());
                            bean.setProduct_id(productBean.getProduct_id());
                            bean.setType_id(productBean.getType_id());
                            // The row price is the detail's own price, overwriting the base price
                            // copied a few lines above.
                            bean.price = detail.getPridetal() + "";
                            bean.setOrdercount(detail.getCountNums());
                            bean.setmMapAdapter(detail.getmMapAdapter());
                            // newCode keeps the raw detail name, so onAdd and onRemove can find
                            // this same detail in pickedProducts again.
                            bean.newCode = name;
                            bean.setSecondName(secondName.toString());
                            selectedProducts.add(bean);
                        }
                    }
                }
            }
        }
        removeEmptyProducts();
    }

    /**
     * 上传图片的结果
     */
    private void handleUploadResult(String body) {
        // On code "1" it posts 1 and stores the returned file id in imageId, which the next add or
        // update sends as the image; on failure it stores the info text and posts 2.
        Gson gson = new Gson();
        UpdateImgCommonBean response = gson.fromJson(body, UpdateImgCommonBean.class);
        if (response.getCode().equals("1")) {
            //图片上传成功
            handler.sendEmptyMessage(1);
            //设置ImgId
            imageId = response.getFileid();
        } else {
            //图片上传失败
            errorMessage = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage() {
        // Sends the file at logoPath as a multipart form. It carries the same signing fields as
        // the other requests plus type "product", and goes through the okhttp3 client rather than
        // HttpUtils. The file travels in the "img" part under its own name, labelled image/png
        // whatever its actual format.
        File imageFile = new File(logoPath);
        timestamp = System.currentTimeMillis() + "";

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        //参数
        builder.addFormDataPart("job", "ixvetor.service.img.upload");
        builder.addFormDataPart("shop_id", shopId);
        builder.addFormDataPart("appid", "YOUR_APP_ID");
        builder.addFormDataPart("access_token", accessToken);
        builder.addFormDataPart("time", timestamp);
        builder.addFormDataPart("type", "product");
        builder.addFormDataPart("version", "1.0");
        builder.addFormDataPart("sign", Md5Utils.sign("ixvetor.service.img.upload", timestamp));

        //文件
        builder.addFormDataPart("img", imageFile.getName(), RequestBody.create(imageMediaType, imageFile));

        // The reply goes to handleUploadResult, and any failure or exception on the way posts 0.
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url("https://api.shop.example/index/index")
                .post(body)
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String back = response.body().string();
                    handleUploadResult(back);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }


    /**
     * 将列表中个数为0的以及重复的选中的商品删掉
     */
    private void removeEmptyProducts() {
        // First pass: drops a zero-count row at i, then removes every later row equal to row i by
        // ProductBean.equals, scanning from the end so that removals do not shift the indices
        // still to be visited.
        for (int i = 0; i < selectedProducts.size(); i++) {
            if (selectedProducts.get(i).getOrdercount() == 0) {
                selectedProducts.remove(i);
            }
            for (int j = selectedProducts.size() - 1; i < j; j--) {
                if (selectedProducts.get(i).equals(selectedProducts.get(j))) {
                    selectedProducts.remove(j);
                }
            }
        }


        // Second pass: collects the indices still at zero after the first pass and removes them
        // from the highest down, so each earlier index stays valid; remove(Object) drops the first
        // equal element.
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < selectedProducts.size(); i++) {
            if (selectedProducts.get(i).getOrdercount() == 0) {
                positions.add(i);
            }
        }
        for (int i = positions.size() - 1; i >= 0; i--) {
            selectedProducts.remove(selectedProducts.get(positions.get(i)));
        }

    }

    /**
     * 处理获取商品信息的解析
     */
    private void handleInfoResponse(String body) {
        // Turns the fetch after an update into a handler code. If parsing throws and the code was
        // never read or was "1", it posts 0 and stops; with any other code it goes on with
        // whatever was parsed. Code "1" then posts 9, "-3001" posts 10, and any other code posts
        // 0.
        try {
            parseProductInfo(body);
        } catch (Exception e) {
            e.printStackTrace();
            if (responseBean.code == null || responseBean.code.equals("1")) {
                handler.sendEmptyMessage(0);
                return;
            }
        }
        if (responseBean.code != null) {
            if (responseBean.code.equals("1")) {
                handler.sendEmptyMessage(9);
            } else if (responseBean.code.equals("-3001")) {
                handler.sendEmptyMessage(10);
            } else {
                handler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 解析获取商品信息
     */
    private void parseProductInfo(String responseBody) throws JSONException {
        // Parses the fetch reply with org.json: the top-level code goes into responseBean, and the
        // "data" object goes into a fresh productBean. That includes the first image URL, the
        // specifications (also copied into specDetails), the combos and, for product type "2", the
        // natures map. A missing key makes getString or getJSONArray throw JSONException, leaving
        // productBean partly filled.
        responseBean = new ProductListBean();
        JSONObject jsonOject = new JSONObject(responseBody);
        // The code is stored before "data" is read, so handleInfoResponse can still branch on it
        // when a later step throws.
        responseBean.setCode(jsonOject.getString("code"));
        JSONObject responseObject = new JSONObject(responseBody);
        JSONObject dataObject = responseObject.getJSONObject("data");
        productBean = new ProductBean();
        productBean.setCode(dataObject.getString("code"));
        JSONArray productImage = dataObject.getJSONArray("imgs");
        // Only the first image is kept; an empty array gives an empty URL.
        if (productImage.length() > 0) {
            productBean.setImg_url((String) productImage.get(0));
        } else {
            productBean.setImg_url("");
        }
        productBean.setProduct_type(dataObject.getString("product_type"));
        productBean.setSecond_type_id(dataObject.getString("second_type_id"));
        productBean.setStatus(dataObject.getString("status"));
        productBean.setType_id(dataObject.getString("type_id"));
        productBean.setName(dataObject.getString("name"));
        productBean.setBox_nums(dataObject.getString("box_nums"));
        productBean.setBox_price(dataObject.getString("box_price"));
        productBean.setProduct_id(dataObject.getString("product_id"));
        productBean.setIs_hot(dataObject.getString("is_hot"));
        productBean.setUnit(dataObject.getString("unit"));
        productBean.setHot_order(dataObject.getString("hot_order"));
        productBean.setIs_discount(dataObject.getString("is_discount"));
        productBean.setIs_modify_price(dataObject.getString("is_modify_price"));
        productBean.setIs_stock(dataObject.getString("is_stock"));
        productBean.setIs_score(dataObject.getString("is_score"));
        productBean.setDescription(dataObject.getString("description"));
        productBean.setIs_present(dataObject.getString("is_present"));
        productBean.setWaiter_profit(dataObject.getString("waiter_profit"));
        productBean.setIs_vip_price(dataObject.getString("is_vip_price"));
        //specifications
        JSONArray specificationListObject = dataObject.getJSONArray("specifications");
        List<SpecificationsBean> specifications = new ArrayList<SpecificationsBean>();
        // specDetails is rebuilt on every fetch and later reused as the specification group of
        // natures.
        specDetails = new ArrayList<TextbeanDetail>();
        for (int i = 0; i < specificationListObject.length(); i++) {
            SpecificationsBean specification = new SpecificationsBean();
            TextbeanDetail specDetail = new TextbeanDetail();
            JSONObject specObject = specificationListObject.getJSONObject(i);
            specification.setId(specObject.getString("id"));
            specification.setPid(specObject.getString("pid"));
            specification.setName(specObject.getString("name"));
            specification.setPrice(specObject.getString("price"));
            specification.setVip_price(specObject.getString("vip_price"));
            specification.setScore(specObject.getString("score"));
            specification.setStock(specObject.getString("stock"));
            specifications.add(specification);

            //设置规格
            specDetail.setId(specObject.getString("id"));
            specDetail.setName(specObject.getString("name"));
            // The specification name is stored as both the name and the value of its
            // TextbeanDetail.
            specDetail.setValue(specObject.getString("name"));
            specDetail.setPrice(specObject.getString("price"));
            specDetail.setVipprice(specObject.getString("vip_price"));
            specDetails.add(specDetail);
        }
        productBean.setSpecifications(specifications);
        //combos
        JSONArray comboListObject = dataObject.getJSONArray("combos");
        List<CombosBean> combos = new ArrayList<CombosBean>();
        for (int i = 0; i < comboListObject.length(); i++) {
            CombosBean combo = new CombosBean();
            JSONObject comboObject = comboListObject.getJSONObject(i);
            combo.setProduct_id(comboObject.getString("product_id"));
            combo.setChild_product_id(comboObject.getString("child_product_id"));
            combo.setChild_specification_id(comboObject.getString("child_specification_id"));
            combo.setProduct_number(comboObject.getString("product_number"));
            combo.setProduct_name(comboObject.getString("product_name"));
            combo.setProduct_image(comboObject.getString("product_image"));
            combos.add(combo);
        }
        productBean.setCombos(combos);
        //规格natures
        if (dataObject.getString("product_type").equals("2")) {
            Natures natures = new Natures();
            // getString returns the raw JSON text, so an empty array "[]" strips to "" and takes
            // the else path, while "{}" goes on as an object with no keys.
            if (!dataObject.getString("natures").replace("[", "").replace("]", "").equals("")) {
                JSONObject relateProductObject = dataObject.getJSONObject("natures");
                Iterator iterator = relateProductObject.keys();
                Map<String, List<TextbeanDetail>> mMap = new HashMap<String, List<TextbeanDetail>>();
                // The specification list is entered under the same key that onClick reads from
                // mMapAdapter when saving, and only when there is at least one specification.
                if (specDetails.size() > 0) {
                    mMap.put("规格", specDetails);
                    natures.detailList = specDetails;
                }
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    List<TextbeanDetail> details = new ArrayList<TextbeanDetail>();
                    JSONArray array = relateProductObject.getJSONArray(key);
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            TextbeanDetail detail = new TextbeanDetail();
                            JSONObject object = (JSONObject) array.opt(i);
                            detail.setId(object.getString("id"));
                            detail.setVipprice(object.getString("vipprice"));
                            detail.setPrice(object.getString("price"));
                            detail.setValue(object.getString("value"));
                            detail.setName(object.getString("name"));
                            details.add(detail);
                        }
                        mMap.put(key, details);
                    }
                    // detailList is overwritten for each key, so it ends holding the list for the
                    // last key the iterator returns, or specDetails when there are no keys.
                    natures.detailList = details;
                }
                natures.mMap = mMap;
                productBean.setNatures(natures);
            } else {
                // With no natures, a type "2" product gets a Natures object only when it has
                // specifications; otherwise its natures stay unset.
                Map<String, List<TextbeanDetail>> mMap = new HashMap<String, List<TextbeanDetail>>();
                if (specDetails.size() > 0) {
                    mMap.put("规格", specDetails);
                    natures.detailList = specDetails;
                    natures.mMap = mMap;
                    productBean.setNatures(natures);
                }
            }
        }
    }

    //上传图片的dialog
    private void showImageDialog() {
        // Bottom sheet offering the album or the camera, each of which closes the sheet first. The
        // album opens PhoneImageActivity with request code 2, the camera goes through openCamera,
        // and the chosen image comes back through onActivityResult.
        if (imageDialogView == null) {
            imageDialogView = View.inflate(activity, R.layout.dialog_update_img, null);
            imageDialog = new Dialog(activity, R.style.defined_dialog);
            imageDialog.setContentView(imageDialogView);
        }
        albumLayout = ((RelativeLayout) imageDialogView.findViewById(R.id.rl_album));
        cameraLayout = ((RelativeLayout) imageDialogView.findViewById(R.id.rl_camera));
        cancelLayout = ((RelativeLayout) imageDialogView.findViewById(R.id.rl_cancel));

        cancelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
            }
        });

        albumLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                // Puts "target" into the shared bundle passed to the picker; the key stays there
                // for later launches.
                bundle.putString("target", "ProductDetail");
                Intent phoneImage = new Intent(activity, PhoneImageActivity.class);
                phoneImage.putExtras(bundle);
                startActivityForResult(phoneImage, 2);
            }
        });

        cameraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageDialog.dismiss();
                openCamera();
            }
        });
        Window dialogWindow = imageDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        imageDialog.show();
    }

    /**
     * Without the camera permission it only shows a toast; the permission is not requested here.
     * The capture writes to a fixed file in the external storage root, which onActivityResult
     * reads back under request code 8; with no mounted card nothing happens.
     */
    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, "相机权限被禁止了，请开启相关权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (StorageUtils.isSdCardMounted()) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg")));
                startActivityForResult(intent, 8);
            }
        }
    }

    /**
     * Fetches the product after a successful update. The loading dialog from the save is still
     * showing, and the handler code that handleInfoResponse posts dismisses it.
     */
    private void requestProductInfo() {
        timestamp = System.currentTimeMillis() + "";
        com.squareup.okhttp.FormEncodingBuilder params = new com.squareup.okhttp.FormEncodingBuilder();
        params.add("appid", "YOUR_APP_ID");
        params.add("access_token", accessToken);
        params.add("time", timestamp);
        params.add("version", "1.0");
        params.add("sign", Md5Utils.sign("ixvetor.product.info.get", timestamp));
        params.add("job", "ixvetor.product.info.get");
        params.add("shop_id", shopId);
        params.add("product_id", productId);
        HttpUtils.postAsync("https://api.shop.example/index/index", params.build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request request, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String body = response.body().string();
                    handleInfoResponse(body);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    //得到加载dialog
    private void showLoading() {
        // Creates the dialog lazily; dismissLoading nulls it, so the first show after a dismiss
        // builds a new one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * Safe to call when nothing is showing, which the handler relies on for codes such as 0 that
     * can arrive with no dialog open.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Builds the form and wires its listeners; it runs before initData, which relies on
     * specListView and specAdapter created here. In edit mode it fills every field from
     * originalProduct and turns its combos into selectedProducts rows.
     */
    @Override
    public View createView() {
        selectedProducts = new ArrayList<ProductBean>();
        productCache = new ArrayList<ProductBean>();
        // Recreates the static client used for uploads.
        httpClient = new OkHttpClient();
        specifications = new ArrayList<SpecificationsBean>();
        dictDao = new StanderDao(activity.getApplicationContext());

        View contentView = View.inflate(activity, R.layout.fragment_add_set_product, null);
        deleteButton = (TextView) contentView.findViewById(R.id.tv_delete);
        addProductButton = (TextView) contentView.findViewById(R.id.tv_add_product);
        productListView = (ListViewForScrollView) contentView.findViewById(R.id.lv_product);
        productAdapter = new ProductSelectAdapter(activity);
        productListView.setAdapter(productAdapter);
        addProductButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, SelectProductActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        productAdapter.setCountListener(new ProductSelectAdapter.OnProductCountListener() {
            // For specification-split products (type "2"), the matching detail in pickedProducts
            // is incremented too. It is found by product id and by a detail name equal to the
            // row's newCode, so a later rebuild reproduces the count. For example, a count of 2
            // becomes 3 in both places.
            @Override
            public void onAdd(int position) {
                //计算
                if (selectedProducts.get(position).product_type.equals("2")) {
                    for (int i = 0; i < pickedProducts.size(); i++) {
                        ProductBean bean = pickedProducts.get(i);
                        if (bean.getProduct_id().equals(selectedProducts.get(position).getProduct_id())) {
                            List<StanderBeanDetail> standerBeanDetails = bean.getStanderBeanDetails();
                            for (int j = 0; j < standerBeanDetails.size(); j++) {
                                StanderBeanDetail detail = standerBeanDetails.get(j);
                                if (detail.name.equals(selectedProducts.get(position).newCode)) {
                                    detail.setCountNums(detail.getCountNums() + 1);
                                }
                            }
                        }
                    }
                }
                selectedProducts.get(position).setOrdercount(selectedProducts.get(position).getOrdercount() + 1);
                productAdapter.setProducts(selectedProducts);
            }

            // Decrements the row at position, keeping pickedProducts in step for type "2" rows,
            // then redraws.
            @Override
            public void onRemove(int position) {
                if (selectedProducts != null) {
                    if (selectedProducts.get(position) != null) {
                        // Taking away the last unit removes the row and, for type "2", removes its
                        // detail from pickedProducts so a later rebuild does not bring it back.
                        if (selectedProducts.get(position).getOrdercount() == 1) {
                            selectedProducts.get(position).setOrdercount(0);
                            if (selectedProducts.get(position).product_type.equals("2")) {
                                for (int i = 0; i < pickedProducts.size(); i++) {
                                    ProductBean bean = pickedProducts.get(i);
                                    if (bean.getProduct_id().equals(selectedProducts.get(position).getProduct_id())) {
                                        List<StanderBeanDetail> standerBeanDetails = bean.getStanderBeanDetails();
                                        for (int j = 0; j < standerBeanDetails.size(); j++) {
                                            StanderBeanDetail detail = standerBeanDetails.get(j);
                                            if (detail.name.equals(selectedProducts.get(position).newCode)) {
                                                standerBeanDetails.remove(detail);
                                            }
                                        }
                                    }
                                }
                            }
                            selectedProducts.remove(selectedProducts.get(position));
                        } else if (selectedProducts.get(position).getOrdercount() == 0) {
                            return;
                        } else if (selectedProducts.get(position).getOrdercount() < 0) {
                            return;
                        } else {
                            // Above one, the count drops by one in the row and, for type "2", in
                            // the matching detail: 3 becomes 2.
                            if (selectedProducts.get(position).product_type.equals("2")) {
                                for (int i = 0; i < pickedProducts.size(); i++) {
                                    ProductBean bean = pickedProducts.get(i);
                                    if (bean.getProduct_id().equals(selectedProducts.get(position).getProduct_id())) {
                                        List<StanderBeanDetail> standerBeanDetails = bean.getStanderBeanDetails();
                                        for (int j = 0; j < standerBeanDetails.size(); j++) {
                                            StanderBeanDetail detail = standerBeanDetails.get(j);
                                            if (detail.name.equals(selectedProducts.get(position).newCode)) {
                                                //计算
                                                detail.setCountNums(detail.getCountNums() - 1);
                                            }
                                        }
                                    }
                                }
                            }
                            selectedProducts.get(position).setOrdercount(selectedProducts.get(position).getOrdercount() - 1);
                        }
                        productAdapter.setProducts(selectedProducts);
                    }
                }
            }
        });


        nameEdit = (EditText) contentView.findViewById(R.id.et_product_name);
        descriptionView = (EditText) contentView.findViewById(R.id.et_product_detail);
        classifyLayout = (RelativeLayout) contentView.findViewById(R.id.rl_type);
        photoView = (SimpleDraweeView) contentView.findViewById(R.id.add_photo);
        saveButton = (TextView) contentView.findViewById(R.id.tv_save);
        classifyView = (TextView) contentView.findViewById(R.id.tv_product_classify);
        unitView = (TextView) contentView.findViewById(R.id.tv_product_unit);
        statusSwitch = (SwitchButton) contentView.findViewById(R.id.sb_product_status);
        hotSwitch = (SwitchButton) contentView.findViewById(R.id.sb_hot_product);
        hotSortSwitch = (SwitchButton) contentView.findViewById(R.id.sb_hot_sort);
        stockSwitch = (SwitchButton) contentView.findViewById(R.id.sb_is_stock);
        scoreSwitch = (SwitchButton) contentView.findViewById(R.id.sb_is_score);
        discountSwitch = (SwitchButton) contentView.findViewById(R.id.sb_is_discount);
        modifyPriceSwitch = (SwitchButton) contentView.findViewById(R.id.sb_modify_price);
        presentSwitch = (SwitchButton) contentView.findViewById(R.id.sb_is_present);
        specListView = (ListViewForScrollView) contentView.findViewById(R.id.lv_specification);
        addSpecButton = (TextView) contentView.findViewById(R.id.tv_add_specification);

        // Each switch listener writes "1" into its flag when on and "0" when off.
        statusSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    statusFlag = "1";
                } else {
                    statusFlag = "0";
                }
            }
        });
        hotSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    hotFlag = "1";
                } else {
                    hotFlag = "0";
                }
            }
        });
        hotSortSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    hotOrderFlag = "1";
                } else {
                    hotOrderFlag = "0";
                }
            }
        });
        stockSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    stockFlag = "1";
                } else {
                    stockFlag = "0";
                }
            }
        });
        scoreSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    scoreFlag = "1";
                } else {
                    scoreFlag = "0";
                }
            }
        });
        discountSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    discountFlag = "1";
                } else {
                    discountFlag = "0";
                }
            }
        });
        modifyPriceSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    modifyPriceFlag = "1";
                } else {
                    modifyPriceFlag = "0";
                }
            }
        });
        presentSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                if (isChecked) {
                    presentFlag = "1";
                } else {
                    presentFlag = "0";
                }
            }
        });

        boxNumView = (TextView) contentView.findViewById(R.id.tv_box_num);
        boxPriceView = (TextView) contentView.findViewById(R.id.tv_box_price);
        waiterProfitView = (TextView) contentView.findViewById(R.id.tv_waiter_profit);
        specLayout = (LinearLayout) contentView.findViewById(R.id.ll_s_title);
        // addSpecButton is looked up a second time here, from the same view id.
        addSpecButton = (TextView) contentView.findViewById(R.id.tv_add_specification);

        // The specification header starts hidden and is shown once a list exists.
        specLayout.setVisibility(View.GONE);
        specAdapter = new SpecAdapter(activity);
        specListView.setAdapter(specAdapter);

        classifyLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        addSpecButton.setOnClickListener(this);

        // Arguments: "name" is the classification label, "pos" the list position (-1 if absent),
        // and "productBean" the product to edit.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String classify = bundle.getString("name", "");
            position = bundle.getInt("pos", -1);
            classifyView.setText(classify);

            if (bundle.getSerializable("productBean") != null) {
                originalProduct = (ProductBean) bundle.getSerializable("productBean");
                editMode = true;
                deleteButton.setVisibility(View.VISIBLE);

                //进来时赋初始值
                nameEdit.setText(originalProduct.getName());
                photoView.setImageURI(Uri.parse(originalProduct.getImg_url() != null ? originalProduct.getImg_url() : ""));
                unitView.setText(originalProduct.getUnit());
                typeId = originalProduct.getType_id();
                specifications = originalProduct.getSpecifications();
                specAdapter.setSpecifications(specifications);
                // The header is shown for any non-null list, even an empty one.
                if (specifications != null) {
                    specLayout.setVisibility(View.VISIBLE);
                }
                if (originalProduct.getCombos() != null) {
                    List<CombosBean> combos = originalProduct.getCombos();
                    // Each combo becomes a row with combos_type "1" and product_type "1", so the
                    // adapter shows its name and price and save sends its child specification id.
                    // product_number must be an integer string, or Integer.valueOf throws.
                    for (int i = 0; i < combos.size(); i++) {
                        ProductBean bean = new ProductBean();
                        bean.setProduct_id(combos.get(i).getChild_product_id());
                        bean.setImg_url(combos.get(i).getProduct_image());
                        bean.setOrdercount(Integer.valueOf(combos.get(i).getProduct_number()));
                        bean.setProduct_type("1");
                        bean.setCombos_type("1");
                        bean.setChild_specification_id(combos.get(i).getChild_specification_id());
                        bean.setName(combos.get(i).getProduct_name());
                        bean.setPrice(combos.get(i).getProduct_price());
                        selectedProducts.add(bean);
                    }
                }
                productAdapter.setProducts(selectedProducts);

                descriptionView.setText(originalProduct.getDescription());

                // Each switch is on when its field equals "1"; all these fields must be non-null.
                statusSwitch.setChecked(originalProduct.getStatus().equals("1"));
                hotSwitch.setChecked(originalProduct.getIs_hot().equals("1"));
                hotSortSwitch.setChecked(originalProduct.getHot_order().equals("1"));
                stockSwitch.setChecked(originalProduct.getIs_stock().equals("1"));
                scoreSwitch.setChecked(originalProduct.getIs_score().equals("1"));
                discountSwitch.setChecked(originalProduct.getIs_discount().equals("1"));
                modifyPriceSwitch.setChecked(originalProduct.getIs_modify_price().equals("1"));
                presentSwitch.setChecked(originalProduct.getIs_present().equals("1"));

                // The flags are copied from the raw field values, so a value other than "0" or "1"
                // is sent back unchanged unless the user toggles that switch.
                statusFlag = originalProduct.getStatus();
                hotFlag = originalProduct.getIs_hot();
                hotOrderFlag = originalProduct.getHot_order();
                scoreFlag = originalProduct.getIs_score();
                stockFlag = originalProduct.getIs_stock();
                discountFlag = originalProduct.getIs_discount();
                modifyPriceFlag = originalProduct.getIs_modify_price();
                presentFlag = originalProduct.getIs_present();

                boxNumView.setText(originalProduct.getBox_nums());
                boxPriceView.setText(originalProduct.getBox_price());
                waiterProfitView.setText(originalProduct.getWaiter_profit());

                productId = originalProduct.getProduct_id();
            }
        }
        return contentView;
    }

    @Override
    public void initData() {
        // Loads shopId and accessToken, which every request needs, then connects the specification
        // list: tapping a row opens it for editing, and its close icon asks for delete
        // confirmation.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        accessToken = SharedPrefsUtils.getString(prefs, "TOKEN");

        specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSpecDialog(specifications.get(position), position);
            }
        });
        specAdapter.setDeleteListener(new SpecAdapter.OnSpecDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position, 1);
            }
        });
    }

    /**
     * Dispatches mostly by result code rather than request code: 110 brings the picked products, 1
     * the chosen classification and 11 the cropped image path, while request 8 with RESULT_OK is
     * the camera capture. data must be non-null for the result-code branches.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 110) {
            Bundle productBundle = data.getExtras();
            if (productBundle != null) {
                // The picked list replaces pickedProducts as a whole, and selectedProducts is
                // rebuilt from it before the adapter redraws.
                pickedProducts = (List<ProductBean>) productBundle.getSerializable("ListOrder");
                rebuildSelectedProducts();
                productAdapter.setProducts(selectedProducts);
            }
        }

        if (resultCode == 1) {
            String result = data.getStringExtra("classify");
            // type_id becomes the classification sent with the next save.
            typeId = data.getExtras().getString("type_id");
            classifyView.setText(result);
        }

        if (resultCode == Activity.RESULT_OK && requestCode == 8) {
            if (StorageUtils.isSdCardMounted()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 8 decodes at one eighth of the width and height, so a 4000x3000
                // photo becomes 500x375 before rotation.
                options.inSampleSize = 8;
                logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                Bitmap bitmap1 = BitmapFactory.decodeFile(logoFile.getAbsolutePath(), options);
                // The bitmap is rotated by its EXIF angle and written back over the same file,
                // which is then handed to ClipImageActivity; if saving fails, the unrotated file
                // is cropped instead.
                Bitmap cameraBitmap = ImageUtils.rotateBitmap(bitmap1, ImageUtils.getExifRotation(logoFile.getAbsolutePath()));
                try {
                    ImageUtils.saveToFile(cameraBitmap, Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                    logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String path = new File(logoFile.getPath()).getAbsolutePath();
                bundle.putString("target", "ProductDetail");
                bundle.putString("url", path);
                Intent clipToHead = new Intent(activity, ClipImageActivity.class);
                clipToHead.putExtras(bundle);
                // The crop screen uses request code 2 like the album; both are recognised by
                // result code 11 below.
                startActivityForResult(clipToHead, 2);
            } else {
                Toast.makeText(activity, "未找到存储卡,无法存储照片!", Toast.LENGTH_SHORT).show();
            }
        }
        if (resultCode == 11) {
            if (data.getExtras().getString("url") != null) {
                logoPath = data.getExtras().getString("url");
                photoView.setImageURI(Uri.fromFile(new File(logoPath)));
                // The preview shows the local file at once, while the upload runs and sets imageId
                // if it succeeds.
                uploadImage();
                showLoading();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds the specifications JSON (name, price, vip_price, score and stock, without
            // ids) and the combos JSON. It then checks the box count, box price and waiter profit
            // fields, and only when all three are non-empty shows loading and calls update or add.
            case R.id.tv_save:
                //整理data
                String specificationsBody = "";
                if (specifications != null) {
                    JSONArray specificationsList = new JSONArray();
                    for (int i = 0; i < specifications.size(); i++) {
                        try {
                            JSONObject specObject = new JSONObject();
                            specObject.put("name", specifications.get(i).getName());
                            specObject.put("price", specifications.get(i).getPrice());
                            specObject.put("vip_price", specifications.get(i).getVip_price());
                            specObject.put("score", specifications.get(i).getScore());
                            specObject.put("stock", specifications.get(i).getStock());
                            specificationsList.put(specObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    specificationsBody = specificationsList.toString();
                }

                String combosBody = "";
                if (selectedProducts != null) {
                    JSONArray combosList = new JSONArray();
                    for (int i = 0; i < selectedProducts.size(); i++) {
                        try {
                            JSONObject comboObject = new JSONObject();
                            // The specification_id of each combo row is chosen in one of three
                            // ways. Combo rows from an existing product use
                            // child_specification_id, type "2" rows use the id stored under the
                            // specification key of mMapAdapter, and other rows use the id of their
                            // first specification. For example, a type "1" row with count 2 yields
                            // its product id, its first specification id and "2".
                            comboObject.put("product_id", selectedProducts.get(i).getProduct_id());
                            //套餐中的商品
                            if (selectedProducts.get(i).getCombos_type() != null) {
                                if (selectedProducts.get(i).getCombos_type().equals("1")) {
                                    comboObject.put("specification_id", selectedProducts.get(i).getChild_specification_id());
                                }
                            }
                            //规格商品
                            else if (selectedProducts.get(i).getProduct_type().equals("2")) {
                                //获取到规格，选择规格字段
                                Map<String, TextbeanDetail> detail = selectedProducts.get(i).getmMapAdapter();
                                List<TextbeanDetail> specs = new ArrayList<TextbeanDetail>();
                                List<String> nature = new ArrayList<String>();
                                for (Map.Entry<String, TextbeanDetail> entry : detail.entrySet()) {
                                    if (entry.getKey().equals("规格")) {
                                        comboObject.put("specification_id", entry.getValue().getId());
                                    }
                                }
                            }
                            //普通商品及默认
                            else {
                                comboObject.put("specification_id", selectedProducts.get(i).getSpecifications().get(0).getId());
                            }
                            //商品数量
                            comboObject.put("product_number", selectedProducts.get(i).getOrdercount() + "");
                            combosList.put(comboObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    combosBody = combosList.toString();
                }

                // Validation runs only after both JSON strings are built; the product name is not
                // checked.
                if (boxNumView.getText().toString().trim().equals("")
                        || boxPriceView.getText().toString().trim().equals("")
                        || waiterProfitView.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "请输入完整信息", Toast.LENGTH_SHORT).show();
                } else {
                    showLoading();
                    if (editMode) {
                        requestSaveProduct(specificationsBody, combosBody);
                    } else {
                        requestAddProduct(specificationsBody, combosBody);
                    }
                }
                break;

            case R.id.rl_type:
                //选择分类
                bundle.putString("type", "select");
                // Opens the classification manager in "select" mode with request code 0; the
                // choice comes back as result code 1.
                Intent classifyIntent = new Intent(activity, ClassifyManagerActivity.class);
                classifyIntent.putExtras(bundle);
                startActivityForResult(classifyIntent, 0);
                break;

            case R.id.add_photo:
                showImageDialog();
                break;

            case R.id.tv_add_specification:
                showSpecDialog(null, -1);
                break;

            // The position argument is -1 because type 3 ignores it.
            case R.id.tv_delete:
                //删除商品，提示一下是否删除
                showDeleteDialog(-1, 3);
                break;
        }
    }
}
