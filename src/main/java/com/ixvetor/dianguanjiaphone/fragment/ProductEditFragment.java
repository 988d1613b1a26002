/*
 * Fragment screen for creating or editing one shop product. createView builds the form and, when a
 * serialized ProductBean arrives in the arguments, fills it for editing; dialogs add or change
 * specification rows and attribute groups, which live in two lists that nested adapters render.
 * Saving turns those lists into JSON and posts a signed form to the add or update job. Image
 * selection goes from camera or album to cropping and then a multipart upload, whose returned file
 * id is sent with the next save. Network callbacks run off the UI thread and only post integer
 * codes to a Handler, which hides the loading dialog, shows toasts and, after an update, refetches
 * the product and hands it back to the host activity.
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
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.CombosBean;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductDetailAddBean;
import com.ixvetor.dianguanjiaphone.bean.ProductListBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.bean.UpdateImgCommonBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.ui.MyGridView;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on activity, prefs, createView and initData inherited from BaseFragment. It is its own
 * click listener for the save, classify, photo, add-specification, add-attribute and delete views.
 */
public class ProductEditFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout natureLayout;
    private TextView addSpecText;
    private SpecificationAdapter specAdapter;
    private LinearLayout specTitleLayout;
    private ListViewForScrollView specListView;
    /**
     * Specification rows that specAdapter shows and that save serializes. In edit mode this is the
     * very list held by the passed ProductBean, so dialog edits change that list. It can be null,
     * and save then sends an empty string instead of a JSON array.
     */
    private List<SpecificationsBean> specifications;
    private TextView deleteText;

    private ListViewForScrollView natureListView;
    private NatureAdapter natureAdapter;

    private RelativeLayout typeLayout;//所属分类布局
    private TextView classifyText;
    private TextView unitText;
    private SwitchButton presentSwitch;
    private SwitchButton modifyPriceSwitch;
    private SwitchButton discountSwitch;
    private SwitchButton scoreSwitch;
    private SwitchButton stockSwitch;
    private SwitchButton hotSortSwitch;
    private SwitchButton hotSwitch;
    private SwitchButton statusSwitch;

    private TextView boxNumText;
    private TextView boxPriceText;
    private TextView waiterProfitText;

    private SimpleDraweeView photoView;
    private TextView saveText;
    private EditText nameEditText;
    private TextView descriptionEditText;

    /**
     * One Bundle is reused for every activity launched from here, so its keys build up. After a
     * classify is chosen it still carries "type"=select when the image picker opens, and "target"
     * and "url" from earlier launches stay set.
     */
    private Bundle extras = new Bundle();//关联页面的传参
    private String shopId;
    private String token;
    private String emptyValue = "";
    private String typeId = "";
    /**
     * Each flag is "1" when its switch is on and "0" otherwise, as set by the switch listeners. In
     * edit mode the flags are overwritten with the raw strings from the ProductBean, and add and
     * update post them unchanged.
     */
    private String presentFlag = "0";
    private String modifyPriceFlag = "0";
    private String discountFlag = "0";
    private String scoreFlag = "0";
    private String stockFlag = "0";
    private String hotOrderFlag = "0";
    private String hotFlag = "0";
    private String statusFlag = "0";

    /**
     * Millisecond time as text, recomputed before each request. The same value goes into the time
     * field and into Md5Utils.sign, so both must be taken from one reading.
     */
    private String timestamp;
    private File logoFile;
    private String imagePath;
    /**
     * File id returned by a successful upload; it stays empty until then. In that state
     * updateProduct leaves out the image field entirely, while addProduct sends it empty.
     */
    private String imageFileId = "";
    /**
     * Static OkHttp 3 client used only for the multipart image upload; the form posts go through
     * HttpUtils with the com.squareup.okhttp callback types. Every createView replaces it with a
     * new client.
     */
    private static OkHttpClient httpClient;
    private static final MediaType imageMediaType = MediaType.parse("image/png");//图片上传

    private Dialog specDialog;
    private View specDialogView;
    /**
     * The watcher currently attached to the reused price field, kept so the next
     * showSpecificationDialog can detach it before attaching a new one.
     */
    private TextWatcher priceWatcher;
    private Dialog natureDialog;
    private View natureDialogView;
    private Dialog deleteDialog;
    private View deleteDialogView;
    /**
     * Attribute groups. Each code holds a group name and each info holds its values joined by the
     * full-width comma "，", which is the separator NatureAdapter splits on and save converts.
     */
    private List<BaseBean> natureList;//商品自选属性

    /**
     * Server info text from the last failed response. It is written on the network thread and then
     * shown by the handler for codes 2, 4, 6 and 12.
     */
    private String errorInfo = "";
    private String productId = "";
    private boolean isEditMode = false;//编辑状态
    /**
     * List position passed in as "pos" (-1 when absent). It is returned with the refreshed bean so
     * the caller can replace that row.
     */
    private int editPosition;
    private ProductBean editingProduct;
    /**
     * Specification rows that parseProductInfo rebuilds as TextbeanDetail items, with value equal
     * to name. They are stored in the natures map under the "规格" key.
     */
    private List<TextbeanDetail> specDetails;
    /**
     * Product rebuilt from the info response after an update; handler codes 9 and 10 return it to
     * the host activity as "bean".
     */
    private ProductBean parsedProduct;

    @Override
    public View createView() {
        // Both lists exist before any adapter or dialog uses them. natureList is never reassigned
        // afterwards, but specifications may be replaced by a null from the edited bean below.
        specifications = new ArrayList<>();
        natureList = new ArrayList<>();
        httpClient = new OkHttpClient();
        View view = View.inflate(activity, R.layout.fragment_add_normal_product, null);

        deleteText = (TextView) view.findViewById(R.id.tv_delete);
        specListView = (ListViewForScrollView) view.findViewById(R.id.lv_specification);
        natureListView = (ListViewForScrollView) view.findViewById(R.id.lv_nature);
        addSpecText = (TextView) view.findViewById(R.id.tv_add_specification);
        specTitleLayout = (LinearLayout) view.findViewById(R.id.ll_s_title);
        // The specification header row stays hidden until at least one row exists; the confirm and
        // delete dialogs show or hide it again.
        specTitleLayout.setVisibility(View.GONE);
        specAdapter = new SpecificationAdapter(activity);
        specListView.setAdapter(specAdapter);
        natureLayout = (RelativeLayout) view.findViewById(R.id.rl_nature);
        natureAdapter = new NatureAdapter(activity);
        natureListView.setAdapter(natureAdapter);
        natureLayout.setOnClickListener(this);
        addSpecText.setOnClickListener(this);
        nameEditText = (EditText) view.findViewById(R.id.et_product_name);
        descriptionEditText = (EditText) view.findViewById(R.id.et_product_detail);

        typeLayout = (RelativeLayout) view.findViewById(R.id.rl_type);
        photoView = (SimpleDraweeView) view.findViewById(R.id.add_photo);
        saveText = (TextView) view.findViewById(R.id.tv_save);
        classifyText = (TextView) view.findViewById(R.id.tv_product_classify);
        unitText = (TextView) view.findViewById(R.id.tv_product_unit);
        statusSwitch = (SwitchButton) view.findViewById(R.id.sb_product_status);
        hotSwitch = (SwitchButton) view.findViewById(R.id.sb_hot_product);
        hotSortSwitch = (SwitchButton) view.findViewById(R.id.sb_hot_sort);
        stockSwitch = (SwitchButton) view.findViewById(R.id.sb_is_stock);
        scoreSwitch = (SwitchButton) view.findViewById(R.id.sb_is_score);
        discountSwitch = (SwitchButton) view.findViewById(R.id.sb_is_discount);
        modifyPriceSwitch = (SwitchButton) view.findViewById(R.id.sb_modify_price);
        presentSwitch = (SwitchButton) view.findViewById(R.id.sb_is_present);

        // Each of the eight switch listeners below copies its switch state into a "1"/"0" string
        // flag, and that flag is what add and update post.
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

        boxNumText = (TextView) view.findViewById(R.id.tv_box_num);
        boxPriceText = (TextView) view.findViewById(R.id.tv_box_price);
        waiterProfitText = (TextView) view.findViewById(R.id.tv_waiter_profit);

        typeLayout.setOnClickListener(this);
        photoView.setOnClickListener(this);
        saveText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        //传入的商品分类名称，以及编辑时的商品信息
        Bundle bundle = getArguments();
        // Arguments carry the classify name, an optional list position and, for editing, a
        // serialized ProductBean. Without the bean the form stays empty, the delete text stays
        // hidden and save adds a new product.
        if (null != bundle) {
            String typeName = bundle.getString("name", "");
            editPosition = bundle.getInt("pos", -1);
            classifyText.setText(typeName);
            // A present "productBean" turns on edit mode: the form is filled from the bean and the
            // delete text is shown.
            if (bundle.getSerializable("productBean") != null) {
                editingProduct = (ProductBean) bundle.getSerializable("productBean");
                isEditMode = true;
                deleteText.setVisibility(View.VISIBLE);
                nameEditText.setText(editingProduct.getName());
                productId = editingProduct.getProduct_id();
                String imgUrl = editingProduct.getImg_url();
                // A null image url is replaced before parsing so that the drawee gets a Uri in
                // every case.
                photoView.setImageURI(Uri.parse(imgUrl != null ? imgUrl : emptyValue));
                unitText.setText(editingProduct.getUnit());
                typeId = editingProduct.getType_id();
                // The bean's list becomes the working list. When it is null the header stays
                // hidden and the adapter shows no rows.
                specifications = editingProduct.getSpecifications();
                specAdapter.setData(specifications);
                if (specifications != null) {
                    specTitleLayout.setVisibility(View.VISIBLE);
                }
                // Only product_type "2" carries attribute groups. Each natures map entry except
                // "规格", which holds the specification rows, becomes one BaseBean whose values are
                // joined with "，". For example, values 微辣 and 中辣 give the info "微辣，中辣".
                if (editingProduct.getProduct_type().equals("2")) {
                    if (editingProduct.getNatures() != null && editingProduct.getNatures().mMap != null) {
                        for (Map.Entry<String, List<TextbeanDetail>> entry : editingProduct.getNatures().mMap.entrySet()) {
                            if (!entry.getKey().equals("规格")) {
                                BaseBean bean = new BaseBean();
                                bean.setCode(entry.getKey());
                                List<TextbeanDetail> list = entry.getValue();
                                StringBuffer stringBuffer = new StringBuffer();
                                for (int i = 0; i < list.size(); i++) {
                                    if (i == list.size() - 1) {
                                        stringBuffer.append(list.get(i).getValue());
                                    } else {
                                        stringBuffer.append(list.get(i).getValue() + "，");
                                    }
                                }
                                bean.setInfo(stringBuffer.toString());
                                natureList.add(bean);
                            }
                        }
                    }
                }
                natureAdapter.setData(natureList);
                descriptionEditText.setText(editingProduct.getDescription());
                // setChecked may fire the switch listeners. The flags are then assigned directly
                // from the bean, so they hold the server's strings whatever the listeners wrote.
                statusSwitch.setChecked(editingProduct.getStatus().equals("1"));
                hotSwitch.setChecked(editingProduct.getIs_hot().equals("1"));
                hotSortSwitch.setChecked(editingProduct.getHot_order().equals("1"));
                stockSwitch.setChecked(editingProduct.getIs_stock().equals("1"));
                scoreSwitch.setChecked(editingProduct.getIs_score().equals("1"));
                discountSwitch.setChecked(editingProduct.getIs_discount().equals("1"));
                modifyPriceSwitch.setChecked(editingProduct.getIs_modify_price().equals("1"));
                presentSwitch.setChecked(editingProduct.getIs_present().equals("1"));
                statusFlag = editingProduct.getStatus();
                hotFlag = editingProduct.getIs_hot();
                hotOrderFlag = editingProduct.getHot_order();
                scoreFlag = editingProduct.getIs_score();
                stockFlag = editingProduct.getIs_stock();
                discountFlag = editingProduct.getIs_discount();
                modifyPriceFlag = editingProduct.getIs_modify_price();
                presentFlag = editingProduct.getIs_present();
                boxNumText.setText(editingProduct.getBox_nums());
                boxPriceText.setText(editingProduct.getBox_price());
                waiterProfitText.setText(editingProduct.getWaiter_profit());
                productId = editingProduct.getProduct_id();
            }
        }
        return view;
    }

    @Override
    public void initData() {
        // Shop id and token come from shared preferences and go into every request. Tapping a
        // specification row opens the edit dialog for that position, and a row's delete icon opens
        // the delete dialog with type 1.
        prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
        specListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The dialog gets the row object and its index, so confirm can replace the row in
                // place.
                showSpecificationDialog(specifications.get(position), position);
            }
        });
        specAdapter.setOnDeleteListener(new SpecificationAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                showDeleteDialog(position, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode 1 is the classify chooser's answer to request 0. Only the result code is
        // checked, and the returned type_id replaces the one taken from the bean.
        if (resultCode == 1) {//所属分类
            String typeName = data.getStringExtra("classify");
            typeId = data.getExtras().getString("type_id");
            classifyText.setText(typeName);
        }
        // Request 8 is the camera capture started by openCamera, which wrote the photo to
        // dzg_logo.jpg on external storage.
        if (resultCode == Activity.RESULT_OK && requestCode == 8) {//拍照
            //检查内存卡是否可用
            if (StorageUtils.isSdCardMounted()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 8 decodes at one eighth of each side, so a 4000x3000 photo becomes
                // 500x375 before rotation.
                options.inSampleSize = 8;
                logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                Bitmap originalBM = BitmapFactory.decodeFile(logoFile.getAbsolutePath(), options);// 原图
                // The bitmap is turned by its EXIF rotation and written back over the same file,
                // so the cropper gets an upright image. If saving fails, the file as it was is
                // still passed on.
                Bitmap rotatedBitmap = ImageUtils.rotateBitmap(originalBM, ImageUtils.getExifRotation(logoFile.getAbsolutePath()));
                try {
                    ImageUtils.saveToFile(rotatedBitmap, Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                    logoFile = new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String path = new File(logoFile.getPath()).getAbsolutePath();
                extras.putString("target", "ProductDetail");
                extras.putString("url", path);
                Intent intent = new Intent(activity, ClipImageActivity.class);
                intent.putExtras(extras);
                // The cropper starts with request 2, the same code the album picker uses. Both are
                // told the target "ProductDetail".
                startActivityForResult(intent, 2);
            } else {
                Toast.makeText(activity, "未找到存储卡,无法存储照片!", Toast.LENGTH_SHORT).show();
            }
        }
        // resultCode 11 with a "url" extra is a finished crop. The preview switches to the local
        // file and the upload starts, and the loading dialog stays up until the handler gets code
        // 1, 2 or 0.
        if (resultCode == 11&&data.getExtras().getString("url")!=null) {//裁切好了图片
            imagePath = data.getExtras().getString("url");
            photoView.setImageURI(Uri.fromFile(new File(imagePath)));
            uploadImage();
            showLoading();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_save://保存商品
                // spec stays an empty string when the list is null. Otherwise each row becomes an
                // object without its id; for example, one row gives
                // [{"name":"大","price":"12","vip_price":"12","score":"12","stock":"5"}].
                String spec = "";
                if (specifications != null) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < this.specifications.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", this.specifications.get(i).getName());
                            jsonObject.put("price", this.specifications.get(i).getPrice());
                            jsonObject.put("vip_price", this.specifications.get(i).getVip_price());
                            jsonObject.put("score", this.specifications.get(i).getScore());
                            jsonObject.put("stock", this.specifications.get(i).getStock());

                            array.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    spec = array.toString();
                }
                // natureList is created in createView and never reassigned, so nature is at least
                // "[]". Each info is split on "，" and rejoined with an ASCII comma, so "微辣，中辣" is
                // posted as {"name":"辣度","value":"微辣,中辣"}.
                String nature = "";
                if (natureList != null) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < natureList.size(); i++) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("name", natureList.get(i).getCode());
                            List<String> list = Arrays.asList(natureList.get(i).getInfo().split("，"));
                            StringBuffer stringBuffer = new StringBuffer();
                            if (list != null) {
                                for (int k = 0; k < list.size(); k++) {
                                    if (k == list.size() - 1) {
                                        stringBuffer.append(list.get(k));
                                    } else {
                                        stringBuffer.append(list.get(k) + ",");
                                    }
                                }
                            }
                            jsonObject.put("value", stringBuffer.toString());

                            array.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    nature = array.toString();
                }
                // Only box count, box price and waiter profit are required. Name, unit and
                // classify are sent even when empty.
                if (boxNumText.getText().toString().trim().equals("") || boxPriceText.getText().toString().trim().equals("") || waiterProfitText.getText().toString().trim().equals("")) {
                    Toast.makeText(activity, "请输入完整信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                // Edit mode picks the update request over the add request. The loading dialog
                // stays open until the handler receives a result code.
                if (isEditMode) {
                    updateProduct(spec, nature);
                } else {
                    addProduct(spec, nature);
                }
                break;
            case R.id.rl_type://选择所属分类
                // The classify manager opens in "select" mode, and its answer comes back through
                // onActivityResult with result code 1.
                extras.putString("type", "select");
                Intent intent = new Intent(activity, ClassifyManagerActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, 0);
                break;
            case R.id.add_photo://选择商品图片
                showImageDialog();
                break;
            case R.id.tv_add_specification://添加规格
                showSpecificationDialog(null, -1);
                break;
            case R.id.rl_nature://添加属性
                showNatureDialog();
                break;
            case R.id.tv_delete://删除商品
                // Type 3 makes the delete dialog remove the whole product on the server; the
                // delete text is visible only in edit mode.
                showDeleteDialog(-1, 3);
                break;
        }
    }

    /**
     * 添加商品
     */
    private void addProduct(String specifications, String natures) {
        // Posts the full form as job ixvetor.product.add, together with appid, token, time,
        // version and sign. The body is parsed on the network thread, and the outcome reaches the
        // UI only through handler codes.
        timestamp = System.currentTimeMillis() + emptyValue;
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.add", timestamp))
                .add("job", "ixvetor.product.add")
                .add("shop_id", shopId)
                .add("type_id", typeId)
                .add("name", nameEditText.getText().toString())
                .add("unit", unitText.getText().toString().trim())
                .add("status", statusFlag)
                .add("is_stock", stockFlag)
                .add("is_score", scoreFlag)
                .add("is_hot", hotFlag)
                .add("hot_order", hotOrderFlag)
                .add("is_discount", discountFlag)
                .add("is_modify_price", modifyPriceFlag)
                .add("is_present", presentFlag)
                .add("waiter_profit", waiterProfitText.getText().toString().trim())
                .add("box_price", boxPriceText.getText().toString().trim())
                .add("box_nums", boxNumText.getText().toString().trim())
                .add("description", descriptionEditText.getText().toString().trim())
                .add("image", imageFileId).add("specifications", specifications)
                .add("natures", natures)
                .build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request t, IOException e) {
                // A connection failure, and any exception while reading or parsing the body, both
                // map to code 0, the generic network error toast. The same pattern repeats in
                // every request below.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String json = response.body().string();
                    onAddResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 新增商品响应
     */
    private void onAddResponse(String resultData) {
        Gson gson = new Gson();
        // A body whose code is "1" means the product was added and sends code 3, which leaves the
        // screen. Any other code stores the server info for the code 4 toast. A non-JSON body or a
        // missing code throws here, and the caller then sends code 0.
        ProductDetailAddBean resultVO = gson.fromJson(resultData, ProductDetailAddBean.class);
        String code = resultVO.getCode();
        if (code.equals("1")) {
            handler.sendEmptyMessage(3);
        } else {
            errorInfo = resultVO.getInfo();
            handler.sendEmptyMessage(4);
        }
    }

    /**
     * 删除商品
     */
    private void deleteProduct() {
        timestamp = System.currentTimeMillis() + emptyValue;
        // Unlike the other jobs, the shop and product ids go under body[...] keys. productId comes
        // from the edited bean.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.delete", timestamp))
                .add("job", "ixvetor.product.delete")
                .add("body[shop_id]", shopId)
                .add("body[product_id]", productId)
                .build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request t, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String json = response.body().string();
                    onDeleteResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 删除商品响应
     */
    private void onDeleteResponse(String resultData) {
        Gson gson = new Gson();
        // Code "1" leads to message 11, which leaves the screen; any other code leads to message
        // 12 with the server info.
        BaseBean resultVO = gson.fromJson(resultData, BaseBean.class);
        String code = resultVO.getCode();
        if (code.equals("1")) {
            handler.sendEmptyMessage(11);
        } else {
            errorInfo = resultVO.getInfo();
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * 修改商品
     */
    private void updateProduct(String specifications, String natures) {
        timestamp = System.currentTimeMillis() + emptyValue;
        // The two requests differ only in the image field. It is added only after an upload
        // succeeded on this screen, so a photo the user did not change is not sent.
        if (imageFileId.equals("")) {
            HttpUtils.postAsync("https://api.shop-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                    .add("appid", "YOUR_APP_ID")
                    .add("access_token", token)
                    .add("time", timestamp)
                    .add("version", "1.0")
                    .add("sign", Md5Utils.sign("ixvetor.product.update", timestamp))
                    .add("job", "ixvetor.product.update")
                    .add("shop_id", shopId)
                    .add("product_id", productId)
                    .add("type_id", typeId)
                    .add("name", nameEditText.getText().toString())
                    .add("unit", unitText.getText().toString().trim())
                    .add("status", statusFlag)
                    .add("is_stock", stockFlag)
                    .add("is_score", scoreFlag)
                    .add("is_hot", hotFlag)
                    .add("hot_order", hotOrderFlag)
                    .add("is_discount", discountFlag)
                    .add("is_modify_price", modifyPriceFlag)
                    .add("is_present", presentFlag)
                    .add("waiter_profit", waiterProfitText.getText().toString().trim())
                    .add("box_price", boxPriceText.getText().toString().trim())
                    .add("box_nums", boxNumText.getText().toString().trim())
                    .add("description", descriptionEditText.getText().toString().trim())
                    .add("specifications", specifications)
                    .add("natures", natures)
                    .build(), new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request t, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    try {
                        String json = response.body().string();
                        onUpdateResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        } else {
            HttpUtils.postAsync("https://api.shop-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder().add("appid", "YOUR_APP_ID")
                    .add("access_token", token)
                    .add("time", timestamp)
                    .add("version", "1.0")
                    .add("sign", Md5Utils.sign("ixvetor.product.update", timestamp))
                    .add("job", "ixvetor.product.update")
                    .add("shop_id", shopId)
                    .add("product_id", productId)
                    .add("type_id", typeId)
                    .add("name", nameEditText.getText().toString())
                    .add("unit", unitText.getText().toString().trim())
                    .add("status", statusFlag)
                    .add("is_stock", stockFlag)
                    .add("is_score", scoreFlag)
                    .add("is_hot", hotFlag)
                    .add("hot_order", hotOrderFlag)
                    .add("is_discount", discountFlag)
                    .add("is_modify_price", modifyPriceFlag)
                    .add("is_present", presentFlag)
                    .add("waiter_profit", waiterProfitText.getText().toString().trim())
                    .add("box_price", boxPriceText.getText().toString().trim())
                    .add("box_nums", boxNumText.getText().toString().trim())
                    .add("description", descriptionEditText.getText().toString().trim())
                    .add("specifications", specifications)
                    .add("natures", natures)
                    .add("image", imageFileId)
                    .build(), new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(com.squareup.okhttp.Request t, IOException e) {
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onResponse(com.squareup.okhttp.Response response) {
                    try {
                        String json = response.body().string();
                        onUpdateResponse(json);
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * 更新商品响应
     */
    private void onUpdateResponse(String resultData) {
        Gson gson = new Gson();
        ProductDetailAddBean resultVO = gson.fromJson(resultData, ProductDetailAddBean.class);
        String code = resultVO.getCode();
        // Success does not close the screen yet. Message 5 starts fetchProductInfo so the caller
        // receives the product as the server now stores it.
        if (code.equals("1")) {
            handler.sendEmptyMessage(5);
        } else {
            errorInfo = resultVO.getInfo();
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * 获取商品详情
     */
    private void fetchProductInfo() {
        timestamp = System.currentTimeMillis() + emptyValue;
        // Reads the saved product back by productId with job ixvetor.product.info.get. The body
        // goes to onInfoResponse on the network thread.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new com.squareup.okhttp.FormEncodingBuilder()
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", timestamp)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.info.get", timestamp))
                .add("job", "ixvetor.product.info.get")
                .add("shop_id", shopId)
                .add("product_id", productId)
                .build(), new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(com.squareup.okhttp.Request t, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) {
                try {
                    String json = response.body().string();
                    onInfoResponse(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 获取商品详情响应
     */
    private void onInfoResponse(String resultData) {

        // Parse errors are only logged, and result, created first in parseProductInfo, still
        // decides the outcome. Code "1" leads to message 9 and "-3001" to message 10, which the
        // handler treats the same. Anything else, including a missing code, leads to the network
        // error message 0.
        try {
            parseProductInfo(resultData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (result.code != null && result.code.equals("1")) {//更新成功并且存在商品
            handler.sendEmptyMessage(9);
        } else if (result.code != null && result.code.equals("-3001")) {
            handler.sendEmptyMessage(10);
        } else {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 上传商品图片
     */
    private void uploadImage() {
        // Sends the cropped file as a multipart form with the same signature fields as the form
        // posts, plus type "product" and the file under "img" labelled image/png.
        final File file = new File(imagePath);
        timestamp = System.currentTimeMillis() + emptyValue;
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("job", "ixvetor.service.img.upload")
                .addFormDataPart("shop_id", shopId)
                .addFormDataPart("appid", "YOUR_APP_ID")
                .addFormDataPart("access_token", token)
                .addFormDataPart("time", timestamp)
                .addFormDataPart("type", "product")
                .addFormDataPart("version", "1.0")
                .addFormDataPart("sign", Md5Utils.sign("ixvetor.service.img.upload", timestamp))
                .addFormDataPart("img", file.getName(), RequestBody.create(imageMediaType, file));
        requestBody = builder.build();
        Request request = new Request.Builder().url("https://api.shop-service.example/index/index").post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String resultData = response.body().string();
                    onUploadResponse(resultData);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 上传图片响应
     */
    private void onUploadResponse(String resultData) {
        Gson gson = new Gson();
        // On code "1" the returned file id is kept for the image field of the next add or update.
        // Otherwise the server info goes to the code 2 toast.
        UpdateImgCommonBean resultVO = gson.fromJson(resultData, UpdateImgCommonBean.class);
        String code = resultVO.getCode();
        if (code.equals("1")) {
            handler.sendEmptyMessage(1);
            imageFileId = resultVO.getFileid();
        } else {
            errorInfo = resultVO.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 显示选择商品图片的对话框
     */
    private void showImageDialog() {
        // The dialog and its view are built on first use and then reused, and the three listeners
        // are set again on every show. Album opens PhoneImageActivity with request 2, camera goes
        // through openCamera, and both dismiss the sheet first.
        if (updateImgView == null) {
            updateImgView = View.inflate(activity, R.layout.dialog_update_img, null);
            updateImgDialog = new Dialog(activity, R.style.defined_dialog);
            updateImgDialog.setContentView(updateImgView);
        }
        albumLayout = (RelativeLayout) updateImgView.findViewById(R.id.rl_album);
        cameraLayout = (RelativeLayout) updateImgView.findViewById(R.id.rl_camera);
        cancelLayout = (RelativeLayout) updateImgView.findViewById(R.id.rl_cancel);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateImgDialog.dismiss();
            }
        });
        albumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateImgDialog.dismiss();
                extras.putString("target", "ProductDetail");
                Intent intent = new Intent(activity, PhoneImageActivity.class);
                intent.putExtras(extras);
                startActivityForResult(intent, 2);
            }
        });
        cameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateImgDialog.dismiss();
                openCamera();
            }
        });
        Window dialogWindow = updateImgDialog.getWindow();
        // Bottom gravity with full width and wrap-content height turns the dialog into a sheet
        // along the bottom edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        updateImgDialog.show();
    }

    /**
     * 解析商品详情
     */
    private void parseProductInfo(String response) throws JSONException {
        // result carries only the top-level code; everything else goes into a fresh parsedProduct.
        // A missing field makes getString throw JSONException, which stops parsing at that point
        // but leaves the code already set.
        result = new ProductListBean();
        JSONObject basicObj = new JSONObject(response);
        String code = basicObj.getString("code");
        result.setCode(code);

        JSONObject json = new JSONObject(response).getJSONObject("data");
        parsedProduct = new ProductBean();
        parsedProduct.setCode(json.getString("code"));
        JSONArray imgArray = json.getJSONArray("imgs");
        // Only the first entry of imgs becomes the image url, and an empty array gives an empty
        // url.
        if (imgArray.length() > 0) {
            parsedProduct.setImg_url((String) imgArray.get(0));
        } else {
            parsedProduct.setImg_url(emptyValue);
        }
        parsedProduct.setProduct_type(json.getString("product_type"));
        parsedProduct.setSecond_type_id(json.getString("second_type_id"));
        parsedProduct.setStatus(json.getString("status"));
        parsedProduct.setType_id(json.getString("type_id"));
        parsedProduct.setName(json.getString("name"));
        parsedProduct.setBox_nums(json.getString("box_nums"));
        parsedProduct.setBox_price(json.getString("box_price"));
        parsedProduct.setProduct_id(json.getString("product_id"));
        parsedProduct.setIs_hot(json.getString("is_hot"));
        parsedProduct.setUnit(json.getString("unit"));
        parsedProduct.setHot_order(json.getString("hot_order"));
        parsedProduct.setIs_discount(json.getString("is_discount"));
        parsedProduct.setIs_modify_price(json.getString("is_modify_price"));
        parsedProduct.setIs_stock(json.getString("is_stock"));
        parsedProduct.setIs_score(json.getString("is_score"));
        parsedProduct.setDescription(json.getString("description"));
        parsedProduct.setIs_present(json.getString("is_present"));
        parsedProduct.setWaiter_profit(json.getString("waiter_profit"));
        parsedProduct.setIs_vip_price(json.getString("is_vip_price"));
        JSONArray specArray = json.getJSONArray("specifications");
        List<SpecificationsBean> specList = new ArrayList<>();
        specDetails = new ArrayList<>();
        // Each specification object yields a SpecificationsBean for the product and a
        // TextbeanDetail whose value repeats the name. That lets the specification rows sit in the
        // natures map beside attribute values.
        for (int j = 0; j < specArray.length(); j++) {
            SpecificationsBean detailBean = new SpecificationsBean();
            TextbeanDetail spec = new TextbeanDetail();
            JSONObject st = specArray.getJSONObject(j);
            detailBean.setId(st.getString("id"));
            detailBean.setPid(st.getString("pid"));
            detailBean.setName(st.getString("name"));
            detailBean.setPrice(st.getString("price"));
            detailBean.setVip_price(st.getString("vip_price"));
            detailBean.setScore(st.getString("score"));
            detailBean.setStock(st.getString("stock"));
            specList.add(detailBean);
            spec.setId(st.getString("id"));
            spec.setName(st.getString("name"));
            spec.setValue(st.getString("name"));
            spec.setPrice(st.getString("price"));
            spec.setVipprice(st.getString("vip_price"));
            specDetails.add(spec);
        }
        parsedProduct.setSpecifications(specList);
        JSONArray comArray = json.getJSONArray("combos");
        List<CombosBean> combList = new ArrayList<>();
        // Combo entries are copied field by field; all values are kept as strings.
        for (int k = 0; k < comArray.length(); k++) {
            CombosBean combosBean = new CombosBean();
            JSONObject combs = comArray.getJSONObject(k);
            combosBean.setProduct_id(combs.getString("product_id"));
            combosBean.setChild_product_id(combs.getString("child_product_id"));
            combosBean.setChild_specification_id(combs.getString("child_specification_id"));
            combosBean.setProduct_number(combs.getString("product_number"));
            combosBean.setProduct_name(combs.getString("product_name"));
            combosBean.setProduct_image(combs.getString("product_image"));
            combList.add(combosBean);
        }
        parsedProduct.setCombos(combList);
        String nature = json.getString("product_type");
        // Natures are built only for product_type "2". A natures value that is empty once its
        // brackets are stripped, such as "[]", counts as no attributes. Otherwise it must be an
        // object that maps each group name to an array of {id, vipprice, price, value, name}.
        if (nature.equals("2")) {
            Natures nature1 = new Natures();
            if (!json.getString("natures").replace("[", "")
                    .replace("]", "").equals("")) {
                JSONObject natureObj = json.getJSONObject("natures");
                Iterator<String> iterator = natureObj.keys();
                Map<String, List<TextbeanDetail>> mMap = new HashMap<>();
                // The specification rows go under "规格" first, and createView skips that key when
                // it rebuilds the attribute list.
                if (specDetails.size() > 0) {
                    mMap.put("规格", specDetails);
                    nature1.detailList = specDetails;
                }
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    List<TextbeanDetail> data = new ArrayList<>();
                    JSONArray valueArray = natureObj.getJSONArray(key);
                    if (valueArray != null) {
                        for (int j = 0; j < valueArray.length(); j++) {
                            TextbeanDetail textbeanDetail = new TextbeanDetail();
                            JSONObject object = (JSONObject) valueArray.opt(j);
                            textbeanDetail.setId(object.getString("id"));
                            textbeanDetail.setVipprice(object.getString("vipprice"));
                            textbeanDetail.setPrice(object.getString("price"));
                            textbeanDetail.setValue(object.getString("value"));
                            textbeanDetail.setName(object.getString("name"));
                            data.add(textbeanDetail);
                        }
                        mMap.put(key, data);
                    }
                    // detailList ends as the list of the last key the iterator returns, or as the
                    // specification rows when there are no keys.
                    nature1.detailList = data;
                }
                nature1.mMap = mMap;
                parsedProduct.setNatures(nature1);
            } else {
                // With no attributes, natures is set only when specification rows exist; otherwise
                // the product has no natures object.
                Map<String, List<TextbeanDetail>> mMap = new HashMap<>();
                if (specDetails.size() > 0) {
                    mMap.put("规格", specDetails);
                    nature1.detailList = specDetails;
                    nature1.mMap = mMap;
                    parsedProduct.setNatures(nature1);
                }
            }
        }
    }

    /**
     * 调起系统拍照组件
     */
    private void openCamera() {
        //判断是否有相机的访问权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the camera permission the user only sees a toast, and no permission request
            // is made here.
            Toast.makeText(activity, "相机权限被禁止了，请开启相关权限", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            //检查内存卡是否可用
            if (StorageUtils.isSdCardMounted()) {
                //拍照结果保存到外部存储的dzg_logo.jpg中
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "dzg_logo.jpg")));
                startActivityForResult(intent, 8);
            }
        }
    }

    /**
     * 添加或编辑规格
     */
    private void showSpecificationDialog(final SpecificationsBean specBean, final int position) {
        // The view is inflated once and reused. Its listeners are rebound on each call so confirm
        // acts on this call's specBean and position, where null and -1 mean a new row.
        if (specDialogView == null) {
            specDialogView = View.inflate(activity, R.layout.dialog_specifications_set, null);
            specDialog = new Dialog(activity, R.style.defined_dialog);
            specDialog.setContentView(specDialogView);
        }
        ImageView closeIcon = (ImageView) specDialogView.findViewById(R.id.iv_close);
        TextView cancelText = (TextView) specDialogView.findViewById(R.id.tv_cancel);
        TextView confirmText = (TextView) specDialogView.findViewById(R.id.tv_confirm);
        final EditText nameEdit = (EditText) specDialogView.findViewById(R.id.name);
        final EditText priceEdit = (EditText) specDialogView.findViewById(R.id.price);
        final EditText vipPriceEdit = (EditText) specDialogView.findViewById(R.id.vip_price);
        final EditText stockEdit = (EditText) specDialogView.findViewById(R.id.stock);
        final EditText scoreEdit = (EditText) specDialogView.findViewById(R.id.score);
        // Fields are filled from the row being edited, or cleared for a new row, because the same
        // views are reused between shows.
        if (specBean != null) {
            nameEdit.setText(specBean.getName());
            priceEdit.setText(specBean.getPrice());
            vipPriceEdit.setText(specBean.getVip_price());
            stockEdit.setText(specBean.getStock());
            scoreEdit.setText(specBean.getScore());
        } else {
            nameEdit.setText("");
            priceEdit.setText("");
            vipPriceEdit.setText("");
            stockEdit.setText("");
            scoreEdit.setText("");
        }
        // Detaching the previous watcher keeps a single price watcher on the reused field;
        // otherwise each earlier show would leave another identical watcher behind.
        if (priceWatcher != null) {
            priceEdit.removeTextChangedListener(priceWatcher);
        }
        // All three callbacks and the key listener do the same work: copy the price into the VIP
        // price and put the rounded price into score. Math.round rounds halves up, so "12.5" gives
        // 13 and "12.4" gives 12. Text that is not a number, such as ".", leaves score unchanged,
        // and later callbacks overwrite what beforeTextChanged wrote from the old text.
        priceWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                vipPriceEdit.setText(priceEdit.getText());
                if (!priceEdit.getText().toString().trim().equals("")) {
                    try {
                        scoreEdit.setText(Math.round(Double.valueOf(priceEdit.getText().toString().trim())) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                vipPriceEdit.setText(priceEdit.getText());
                if (!priceEdit.getText().toString().trim().equals("")) {
                    try {
                        scoreEdit.setText(Math.round(Double.valueOf(priceEdit.getText().toString().trim())) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                vipPriceEdit.setText(priceEdit.getText());
                if (!priceEdit.getText().toString().trim().equals("")) {
                    try {
                        scoreEdit.setText(Math.round(Double.valueOf(priceEdit.getText().toString().trim())) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        priceEdit.addTextChangedListener(priceWatcher);
        // setOnKeyListener replaces any earlier listener, so no removal is needed. Returning false
        // lets the key event reach the field.
        priceEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                vipPriceEdit.setText(priceEdit.getText());
                if (!priceEdit.getText().toString().trim().equals("")) {
                    try {
                        scoreEdit.setText(Math.round(Double.valueOf(priceEdit.getText().toString().trim())) + "");
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEdit.getText().toString().trim();
                String price = priceEdit.getText().toString().trim();
                String vipPrice = vipPriceEdit.getText().toString().trim();
                String stock = stockEdit.getText().toString().trim();
                String score = scoreEdit.getText().toString().trim();
                // The name may be empty; price, VIP price, stock and score are required.
                if (price.equals("") || vipPrice.equals("") || stock.equals("") || score.equals("")) {//必须输入完整信息才可以继续执行
                    Toast.makeText(activity, "请输入完整的信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                SpecificationsBean newBean = new SpecificationsBean();
                // A non-empty id of the edited row is carried over. Save sends no ids, so the id
                // stays only in the local list.
                if (specBean != null && specBean.getId() != null && !specBean.getId().equals("")) {
                    newBean.setId(specBean.getId());
                }
                newBean.setName(name);
                newBean.setPrice(price);
                newBean.setVip_price(vipPrice);
                newBean.setStock(stock);
                newBean.setScore(score);
                // Editing replaces the row at position. Adding appends a row and creates the list
                // when the product had none.
                if (specBean != null) {//编辑
                    specifications.set(position, newBean);
                } else {
                    if (specifications == null) {
                        specifications = new ArrayList<>();
                    }
                    specifications.add(newBean);
                }
                // Resetting the data also refreshes the list view, because the adapter holds this
                // same list.
                specAdapter.setData(specifications);
                if (specifications.size() > 0) {
                    specTitleLayout.setVisibility(View.VISIBLE);
                } else {
                    specTitleLayout.setVisibility(View.GONE);
                }
                specDialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specDialog.dismiss();
            }
        });
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                specDialog.dismiss();
            }
        });
        Window dialogWindow = specDialog.getWindow();
        // Top gravity with full width places the dialog across the top edge, above the soft
        // keyboard.
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        specDialog.show();
    }

    /**
     * 添加属性
     */
    private void showNatureDialog() {
        // Built once and reused. Unlike in the specification dialog, the two fields are not
        // cleared, so they still show the previous entry's text.
        if (natureDialogView == null) {
            natureDialogView = View.inflate(activity, R.layout.dialog_nature_set, null);
            natureDialog = new Dialog(activity, R.style.defined_dialog);
            natureDialog.setContentView(natureDialogView);
        }
        final EditText typeNameEdit = (EditText) natureDialogView.findViewById(R.id.et_type_name);
        final EditText nameEdit = (EditText) natureDialogView.findViewById(R.id.et_name);
        TextView cancelText = (TextView) natureDialogView.findViewById(R.id.tv_cancel);
        TextView confirmText = (TextView) natureDialogView.findViewById(R.id.tv_confirm);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                natureDialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = typeNameEdit.getText().toString().trim();
                String name = nameEdit.getText().toString().trim();
                // Both the group name and its values are required, and the values are stored as
                // typed. Only "，" separates values, so "微辣,中辣" with an ASCII comma shows as one
                // value.
                if (type.equals("") || name.equals("")) {//必须输入完整信息才可以继续执行
                    Toast.makeText(activity, "请输入完整的信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                BaseBean baseBean = new BaseBean();
                baseBean.setCode(type);
                baseBean.setInfo(name);
                natureList.add(baseBean);
                natureAdapter.setData(natureList);
                natureDialog.dismiss();
            }
        });
        Window dialogWindow = natureDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        natureDialog.show();
    }

    /**
     * 显示删除对话框
     */
    private void showDeleteDialog(final int position, final int type) {
        // The confirm listener is rebound on every show so it acts on this call's position and
        // type. Type 1 removes a specification row, type 3 deletes the product on the server, and
        // any other value (2 from NatureAdapter) removes an attribute group.
        if (deleteDialogView == null) {
            deleteDialogView = View.inflate(activity, R.layout.dialog_delete, null);
            deleteDialog = new Dialog(activity, R.style.defined_dialog);
            deleteDialog.setContentView(deleteDialogView);
        }
        TextView cancelText = (TextView) deleteDialogView.findViewById(R.id.tv_cancle);
        TextView confirmText = (TextView) deleteDialogView.findViewById(R.id.tv_confirm);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {//删除规格
                    specifications.remove(specifications.get(position));
                    specAdapter.setData(specifications);
                    // The header row hides again once the last specification is removed.
                    if (specifications.size() == 0) {
                        specTitleLayout.setVisibility(View.GONE);
                    }
                } else if (type == 3) {//删除商品
                    showLoading();
                    // The screen stays open until message 11 or 12 reports the result.
                    deleteProduct();
                } else {//删除属性
                    natureList.remove(natureList.remove(position));
                    natureAdapter.setData(natureList);
                }
                deleteDialog.dismiss();
            }
        });
        Window dialogWindow = deleteDialog.getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
    }

    /**
     * Static, so it reaches the fragment only through the delete listener set in initData. setData
     * keeps the given list itself rather than a copy, so the fragment's later edits appear after
     * the next setData.
     */
    public static class SpecificationAdapter extends BaseAdapter {
        private List<SpecificationsBean> data;
        private Context context;
        private LayoutInflater inflater;
        private OnDeleteListener deleteListener;

        public SpecificationAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public interface OnDeleteListener {
            void onDelete(int position);
        }

        public void setOnDeleteListener(OnDeleteListener deleteListener) {
            this.deleteListener = deleteListener;
        }

        public void setData(List<SpecificationsBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows no rows, which covers a product loaded without specifications.
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SpecHolder holder;
            if (convertView == null) {
                holder = new SpecHolder();
                convertView = inflater.inflate(R.layout.item_add_specification, null);
                holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);
                holder.vipPrice = (TextView) convertView.findViewById(R.id.tv_vip_price);
                holder.score = (TextView) convertView.findViewById(R.id.tv_score);
                holder.stock = (TextView) convertView.findViewById(R.id.tv_stock);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_close);
                // The delete icon is shown on every row. Its listener is rebound on each bind so
                // it reports the position currently displayed.
                holder.deleteIcon.setVisibility(View.VISIBLE);
                convertView.setTag(holder);
            } else {
                holder = (SpecHolder) convertView.getTag();
            }
            holder.name.setText(data.get(position).getName());
            holder.price.setText(data.get(position).getPrice());
            holder.vipPrice.setText(data.get(position).getVip_price());
            holder.score.setText(data.get(position).getScore());
            holder.stock.setText(data.get(position).getStock());
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // deleteListener must be set before a row is tapped; initData sets it.
                    deleteListener.onDelete(position);
                }
            });
            return convertView;
        }

        class SpecHolder {
            TextView name, price, vipPrice, stock, score;
            ImageView deleteIcon;
        }
    }

    /**
     * Non-static so the close icon can open the fragment's delete dialog with type 2. Each row
     * shows the group name with a trailing colon and a grid of its values.
     */
    public class NatureAdapter extends BaseAdapter {
        private Context context;
        private List<BaseBean> data;
        private LayoutInflater inflater;

        public NatureAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setData(List<BaseBean> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NatureHolder holder;
            if (convertView == null) {
                holder = new NatureHolder();
                convertView = inflater.inflate(R.layout.item_add_nature, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.grid = (MyGridView) convertView.findViewById(R.id.gv_type);
                holder.closeIcon = (ImageView) convertView.findViewById(R.id.iv_close);
                convertView.setTag(holder);
            } else {
                holder = (NatureHolder) convertView.getTag();
            }
            holder.title.setText(data.get(position).getCode() + ":");
            // The info is split on "，", so "微辣，中辣" gives two grid cells and text without that
            // comma gives one. A new ValueAdapter is made on every bind.
            String[] arr = data.get(position).getInfo().split("，");
            List<String> list = Arrays.asList(arr);
            ValueAdapter valueAdapter = new ValueAdapter(context, list);
            holder.closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position, 2);
                }
            });
            holder.grid.setAdapter(valueAdapter);
            return convertView;
        }

        class NatureHolder {
            TextView title;
            MyGridView grid;
            ImageView closeIcon;
        }
    }

    /**
     * Renders a fixed list of value strings, one TextView per grid cell.
     */
    public class ValueAdapter extends BaseAdapter {
        private Context context;
        private List<String> values;
        private LayoutInflater inflater;

        public ValueAdapter(Context context, List<String> values) {
            this.context = context;
            this.values = values;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return values != null ? values.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ValueHolder holder;
            if (convertView == null) {
                holder = new ValueHolder();
                convertView = inflater.inflate(R.layout.item_nature_item_name, null);
                holder.text = (TextView) convertView.findViewById(R.id.tv_detail);
                convertView.setTag(holder);
            } else {
                holder = (ValueHolder) convertView.getTag();
            }
            holder.text.setText(values.get(position));
            return convertView;
        }

        class ValueHolder {
            TextView text;
        }
    }

    /**
     * 显示加载进度框
     */
    private void showLoading() {
        // Only one dialog exists at a time. It is created lazily and, because hideLoading drops
        // it, created again on the next show.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(activity);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    /**
     * 隐藏加载进度框
     */
    private void hideLoading() {
        // Clearing the field lets showLoading build a fresh dialog. Calling this with no dialog
        // does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private Dialog updateImgDialog;
    private View updateImgView;
    private RelativeLayout albumLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout cancelLayout;
    /**
     * Top-level code of the latest info response, written on the network thread by
     * parseProductInfo and read right after it in onInfoResponse.
     */
    ProductListBean result;
    /**
     * All UI reactions to network results happen here, since background callbacks only send
     * message codes. Codes 0 to 4, 6, 11 and 12 hide the loading dialog and toast. Codes 3 and 11
     * also leave the screen. Code 5 chains into fetchProductInfo without hiding the dialog, and
     * codes 9 and 10 return the product.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    hideLoading();
                    ToastUtils.showNetworkError(activity);
                    break;
                case 1://上传图片成功
                    hideLoading();
                    Toast.makeText(activity, "图片上传成功", Toast.LENGTH_SHORT).show();
                    break;
                case 2://上传图片失败
                    hideLoading();
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
                case 3://添加商品成功
                    hideLoading();
                    // MyApplication.backgroundCount becomes 1 after an add or a delete and 0 after
                    // an update.
                    MyApplication.backgroundCount = 1;
                    Toast.makeText(activity, "添加商品成功", Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    break;
                case 4://添加商品失败
                    hideLoading();
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
                case 5://更新商品成功
                    // The loading dialog stays up through the refetch, which ends in message 9, 10
                    // or 0.
                    fetchProductInfo();//重新获取商品详情
                    break;
                case 6://更新商品失败
                    hideLoading();
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
                case 9://更新商品成功
                    MyApplication.backgroundCount = 0;
                    hideLoading();
                    Toast.makeText(activity, "修改商品成功", Toast.LENGTH_SHORT).show();
                    Intent intent1 = new Intent();
                    intent1.putExtra("bean", parsedProduct);
                    intent1.putExtra("pos", editPosition);
                    // Result code 11 carries the refreshed bean and the original position so the
                    // caller can replace that row before the screen closes.
                    activity.setResult(11, intent1);
                    activity.onBackPressed();
                    break;
                // Code "-3001" from the info request is handled exactly like code "1".
                case 10:
                    MyApplication.backgroundCount = 0;
                    hideLoading();
                    Toast.makeText(activity, "修改商品成功", Toast.LENGTH_SHORT).show();
                    Intent intent2 = new Intent();
                    intent2.putExtra("bean", parsedProduct);
                    intent2.putExtra("pos", editPosition);
                    activity.setResult(11, intent2);
                    activity.onBackPressed();
                    break;
                case 11://删除商品成功
                    hideLoading();
                    MyApplication.backgroundCount = 1;
                    Toast.makeText(activity, "商品已删除", Toast.LENGTH_SHORT).show();
                    activity.onBackPressed();
                    break;
                case 12://删除商品失败
                    hideLoading();
                    Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    private LoadingDialog loadingDialog;
}
