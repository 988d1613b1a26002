/*
 * Lets the user add a network receipt printer or edit a saved one for the current shop. The
 * printer is kept in a list of PrintMachinBean entries stored locally under "printMachinBeanList".
 * onCreate runs initView, then initData, then bindTitleClick. initData starts a product type
 * request; the reply is parsed off the UI thread and passed to the handler, which fills the
 * adapter rows with saved or default values. Row taps come back from the adapter into
 * showPrinterDialog, which edits the fields and sets dirty. confirmSave checks the fields and
 * writes the whole list back; leaving with unsaved edits asks first.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PrintMachineAdapter2;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.ProductTypeListBean;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.PrinterManager;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Form fields live in plain members shared by the handler, the dialogs and confirmSave. Each
 * change is pushed to the rows again through adapter.setData.
 */
public class AddPrintDeviceActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout titleButtonLayout;
    private TextView titleView;
    ListView printSetListView;
    TextView rightButton;
    PrintMachineAdapter2 adapter;

    /**
     * Until the user types, printerName and printerIp hold the placeholder prompts, and
     * confirmSave tests for those exact strings. The width and length are kept as "48", "56" or
     * "64".
     */
    String printerName, printerIp, printerWidth;
    Boolean foodCut = false;
    Boolean foodCount = false;
    String categoryText;
    /**
     * Holds product type ids, not row positions. This is the array saved on the printer, and
     * confirmSave rejects null or empty.
     */
    Integer[] selectedAreaNames;
    /**
     * Row positions in the downloaded type list, used to pre-check the multi-choice dialog. Null
     * means nothing is pre-checked.
     */
    Integer[] selectedTypeIndexes = null;
    /**
     * The live selection reported by the multi-choice callback. It is copied into
     * selectedTypeIndexes only when the dialog is confirmed with something checked.
     */
    Integer[] pendingTypeIndexes = null;
    /**
     * Null until the type list request succeeds. The category dialog and confirmSave both refuse
     * to go on while it is null.
     */
    List<ProductFirstTypeBean> productTypes;
    private SharedPreferences preferences;
    private PreferenceHelper userDataStore;
    private LoadingDialog loadingDialog;
    private String shopId, token, requestTime;
    PrinterManager printerSender;
    /**
     * Index into shopPrintMachines, the current shop's printers, not into the full printMachines
     * list. It stays 0 when the intent has no POSITION extra.
     */
    int position;
    /**
     * printMachines is every saved printer across shops and may be null if nothing was stored.
     * shopPrintMachines holds the very same objects filtered by shop name, so they can be looked
     * up in printMachines by reference.
     */
    List<PrintMachinBean> printMachines;
    List<PrintMachinBean> shopPrintMachines;
    PrintMachinBean printMachine;
    private String errorInfo;
    String printerLength;
    boolean editMode;
    View widthOption1, widthOption2, widthOption3, lengthOption1, lengthOption2, lengthOption3;
    ImageView widthIcon1, widthIcon2, widthIcon3, lengthIcon1, lengthIcon2, lengthIcon3;
    /**
     * Only used in new-printer mode: on the first opening of the name or IP dialog the box starts
     * empty whatever the row shows.
     */
    boolean nameFirstTime = true, ipFirstTime = true;
    /**
     * 1, 2 or 3 for 48, 56 or 64. These are fields, so a new printer's choice carries over between
     * openings of the size dialogs.
     */
    int widthChoice = 1, lengthChoice = 1;
    /**
     * Set by any edit. Leaving through the back key or the title button asks to save only when
     * this is true.
     */
    boolean dirty = false;

    /**
     * Built on the UI thread when the activity is constructed, so messages sent from the HTTP
     * callback thread are handled there. This makes it safe to touch views and the adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message ends the loading state, whether it reports success or failure.
            // hideLoading also drops the dialog, so the next showLoading builds a new one.
            hideLoading();
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://数据请求出错
                    ToastUtils.showNetworkError(AddPrintDeviceActivity.this);
                    break;
                case 1: //数据请求成功
                    // In edit mode the saved printer's type ids are matched against the freshly
                    // downloaded type list, because types can change on the server between saves.
                    // Ids no longer on the server are dropped. Example: saved ids {5, 9, 12} and
                    // downloaded ids {3, 5, 12} give indexes {1, 2}, with ss = 2. position is an
                    // index into shopPrintMachines.
                    if (editMode && printMachines != null) {//如果是编辑模式且有本地列表
                        // aaa holds the type ids saved on the printer being edited. idArray holds
                        // the server's ids in list order, and sdsd is sized to that list because
                        // at most one index is stored per saved id.
                        Integer[] aaa = shopPrintMachines.get(position).getAreaName();
                        Integer[] idArray = new Integer[productTypes.size()];//所有的菜单的type_id
                        Integer[] sdsd = new Integer[productTypes.size()];//返回的id
                        String[] names = new String[productTypes.size()];
                        for (int i = 0; i < productTypes.size(); i++) {
                            names[i] = productTypes.get(i).getName();
                            idArray[i] = Integer.valueOf(productTypes.get(i).getType_id());
                        }
                        // ss counts how many saved ids were found. The inner break stops at the
                        // first match, so each saved id adds at most one index.
                        int ss = 0;
                        for (int j = 0; j < aaa.length; j++) {//本地的分类的列表，进行循环
                            for (int k = 0; k < idArray.length; k++) { //因为这里服务器的的小类，x下载的小类可能不一致
                                if ((aaa[j] - idArray[k]) == 0) {//当本地的和下载的值一致，就把对应的位置的下标保存下来，技术得到返回点个数
                                    sdsd[ss] = k;
                                    ss++;
                                    Log.e("handleMessage: ", "ssssssssss");
                                    break;//跳出内层循环，不要继续循环
                                }
                            }
                        }
                        // Trims sdsd to the ss indexes that were filled. The result becomes the
                        // dialog's pre-checked rows.
                        Integer[] asscc = new Integer[ss];
                        Log.e("handleMessage:222 ", ss + "   " + aaa.length + "    " + idArray.length + "  " + sdsd.length + (names.length > 0 ? names[0] : ""));
                        for (int j = 0; j < asscc.length; j++) {//本地的菜单数组
                            asscc[j] = sdsd[j];
                        }
                        selectedTypeIndexes = asscc;
                        printerName = shopPrintMachines.get(position).getName();
                        printerIp = shopPrintMachines.get(position).getIP();
                        foodCut = shopPrintMachines.get(position).isFoodCut();
                        foodCount = shopPrintMachines.get(position).isFoodCount();
                        // The label shows the first downloaded type name, not the first selected
                        // one. With no types from the server the placeholder is shown instead.
                        categoryText = names.length > 0 ? names[0] + "……" : "请选择打印类别";
                        printerWidth = shopPrintMachines.get(position).getWidth();
                        printerLength = shopPrintMachines.get(position).getLeng();
                        // The saved type ids are taken as they stand, including ids that no longer
                        // match a downloaded type. confirmSave can then save without reopening the
                        // category dialog.
                        selectedAreaNames = shopPrintMachines.get(position).getAreaName();//编辑模式，保存来的数据。
                        // The adapter only shows these values, which is why setData is called
                        // again after every dialog closes.
                        adapter.setData(printerName, printerIp, foodCut, foodCount, categoryText, printerWidth, printerLength);
                    } else {//从新建打印机的按钮开始
                        // New printer: the rows start with the placeholder prompts and 48 for both
                        // sizes. confirmSave keeps refusing until the prompts are replaced and a
                        // category is chosen.
                        printerName = "请输入打印机名称~";
                        printerIp = "请输入打印机IP~";
                        foodCut = false;
                        foodCount = false;
                        printerWidth = "48";
                        printerLength = "48";
                        categoryText = "请选择打印类别";
                        adapter.setData(printerName, printerIp, foodCut, foodCount, categoryText, printerWidth, printerLength);

                    }
                    break;
                case 2:
                    // errorInfo is written by handleTypeList just before message 2 is sent.
                    Toast.makeText(AddPrintDeviceActivity.this, errorInfo, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    /**
     * Must run before initData, which adds to shopPrintMachines, reads printMachines and sets the
     * adapter on printSetListView.
     */
    private void initView() {
        userDataStore = new PreferenceHelper(this, "initUserData");
        titleButtonLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("打印机详情");
        printSetListView = (ListView) findViewById(R.id.print_set_list_view);
        rightButton = (TextView) findViewById(R.id.tv_right);
        rightButton.setText("保存");
        rightButton.setVisibility(View.VISIBLE);
        // The title's right-hand save button asks for confirmation with toClose false, so
        // cancelling keeps the screen open.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSave(false);

            }
        });
        shopPrintMachines = new ArrayList<PrintMachinBean>();
        // May be null when nothing has been stored yet. initData and confirmSave both handle that
        // case.
        printMachines = PreferenceHelper.getList(getApplicationContext(), "printMachinBeanList");
    }

    /**
     * id names the row action the adapter reported. isNameIp is overloaded: for id 0 it picks name
     * (true) or IP (false), and for ids 3 and 4 it carries the switch's new on or off value. txt
     * is the row's value view, updated directly by some cases.
     */
    private void showPrinterDialog(final TextView txt, int id, final boolean isNameIp) {
        MaterialDialog mdialog = null;
        MaterialDialog.Builder mbuilder = new MaterialDialog.Builder(this);
        final LayoutInflater inflater = getLayoutInflater();
        switch (id) {

            case 0:
                // Name input is capped at 9 characters and IP input at 15, which fits a dotted
                // address such as 192.168.100.200.
                String hint = "";
                String title = "";
                String content = "";
                int inputMaxLength = 9;
                if (isNameIp) {
                    title = "打印机名称";
                    inputMaxLength = 9;
                    content = txt.getText().toString().trim();
                    // A row still showing the placeholder opens with an empty box and the prompt
                    // as hint, so the prompt is never saved as the value.
                    if (content.equals("请输入打印机名称~")) {
                        hint = "请输入打印机名称~";
                        content = "";
                    }
                    // In new-printer mode the first opening always starts blank, even when the row
                    // text is not the placeholder.
                    if (!editMode && nameFirstTime) {
                        nameFirstTime = false;
                        content = "";
                        hint = "请输入打印机名称~";
                        inputMaxLength = 9;
                    }
                } else {
                    title = "打印机IP";
                    inputMaxLength = 15;
                    content = txt.getText().toString().trim();
                    if (content.equals("请输入打印机IP~")) {
                        hint = "请输入打印机IP~";
                        content = "";
                    }
                    if (!editMode && ipFirstTime) {
                        hint = "请输入打印机IP~";
                        content = "";
                        ipFirstTime = false;
                    }
                }
                // The third input argument is false, so the dialog does not accept empty input.
                // The value is only read when the positive button is pressed; the InputCallback
                // does nothing.
                mdialog = mbuilder.title(title)
                        .titleGravity(GravityEnum.CENTER)
                        .input(hint,
                                content,
                                false, new MaterialDialog.InputCallback() {
                                    @Override
                                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                    }
                                }).inputRange(0, inputMaxLength, R.color.common_hint_color)
                        .negativeText("取消")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        }).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Writes the text both to the row view and to the matching field.
                                // The field is what confirmSave reads, and the adapter is
                                // refreshed from it on dismiss.
                                dirty = true;
                                txt.setText(dialog.getInputEditText().getText().toString());
                                if (!isNameIp) {
                                    printerIp = dialog.getInputEditText().getText().toString();
                                } else {
                                    printerName = dialog.getInputEditText().getText().toString();
                                }
                            }
                        })
                        .positiveText("确定")
                        .build();
                // Only digits and dots can be typed for the IP. The text is not checked any
                // further here.
                if (!isNameIp) {//输入IP地址的键盘唯一
                    mdialog.getInputEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                }
                break;
            // Width picker: each option applies at once through selectSizeOption, and there is no
            // confirm button, so dismissing keeps the last choice.
            case 1:
                View view = inflater.inflate(R.layout.item_print_set_window_child2, null);
                widthOption1 = view.findViewById(R.id.item_print_set_string1);
                widthOption2 = view.findViewById(R.id.item_print_set_string2);
                widthOption3 = view.findViewById(R.id.item_print_set_string3);
                widthIcon1 = (ImageView) view.findViewById(R.id.item_print_set_string11);
                widthIcon2 = (ImageView) view.findViewById(R.id.item_print_set_string22);
                widthIcon3 = (ImageView) view.findViewById(R.id.item_print_set_string33);
                // In edit mode the choice restarts from the current width each time the dialog
                // opens. A width other than 48, 56 or 64 leaves widthChoice as it was,
                // which is 1 at first.
                if (editMode) {
                    // Maps the saved width back to 1–3. For example "56" matches index 1, giving
                    // widthChoice 2.
                    String xxx[] = new String[]{"48", "56", "64"};
                    for (int idx = 0; idx < xxx.length; idx++) {
                        if (xxx[idx].equals(printerWidth)) {
                            widthChoice = idx + 1;
                        }
                    }
                    Log.e("onShowDialog: ", widthChoice + "ssss");
                }
                // Besides checking the icon, this call also sets printerWidth, so opening the
                // dialog alone resets the width to the chosen option.
                selectSizeOption(widthChoice, widthIcon1, widthIcon2, widthIcon3, true);

                widthOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dirty = true;
                        selectSizeOption(1, widthIcon1, widthIcon2, widthIcon3, true);
                    }
                });
                widthOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dirty = true;
                        selectSizeOption(2, widthIcon1, widthIcon2, widthIcon3, true);
                    }
                });
                widthOption3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dirty = true;
                        selectSizeOption(3, widthIcon1, widthIcon2, widthIcon3, true);
                    }
                });
                // Custom view only, with no buttons; the dialog is closed by tapping outside or
                // pressing back.
                mdialog = mbuilder.customView(view, false)
                        .build();
                //设置dialog的大小
                setDialogSize(mdialog);
                // Shows the width with an "mm" suffix on the row.
                mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        txt.setText(printerWidth + "mm");

                    }
                });
                break;
            // Length picker, built the same way as the width picker but writing printerLength and
            // lengthChoice through isWidth false.
            case 2:
                View view1 = inflater.inflate(R.layout.item_print_set_window_child3, null);
                lengthOption1 = view1.findViewById(R.id.item_print_set_string1);
                lengthOption2 = view1.findViewById(R.id.item_print_set_string2);
                lengthOption3 = view1.findViewById(R.id.item_print_set_string3);
                lengthIcon1 = (ImageView) view1.findViewById(R.id.item_print_set_string11);
                lengthIcon2 = (ImageView) view1.findViewById(R.id.item_print_set_string22);
                lengthIcon3 = (ImageView) view1.findViewById(R.id.item_print_set_string33);
                // A saved length other than 48, 56 or 64 leaves lengthChoice at its previous
                // value.
                if (editMode) {
                    String xxx[] = new String[]{"48", "56", "64"};
                    for (int idx = 0; idx < xxx.length; idx++) {
                        if (xxx[idx].equals(printerLength)) {
                            lengthChoice = idx + 1;
                        }
                    }
                }
                Log.e("onShowDialogww: ", lengthChoice + "ssss");
                // Like the width case, this also sets printerLength from lengthChoice as the
                // dialog opens.
                selectSizeOption(lengthChoice, lengthIcon1, lengthIcon2, lengthIcon3, false);
                lengthOption1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dirty = true;
                        selectSizeOption(1, lengthIcon1, lengthIcon2, lengthIcon3, false);
                    }
                });
                lengthOption2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSizeOption(2, lengthIcon1, lengthIcon2, lengthIcon3, false);
                        dirty = true;
                    }
                });
                lengthOption3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSizeOption(3, lengthIcon1, lengthIcon2, lengthIcon3, false);
                        dirty = true;
                    }
                });
                // The row shows the length without a unit suffix when this dialog is dismissed.
                mdialog = mbuilder.customView(view1, false)
                        .build();
                //设置dialog的大小
                setDialogSize(mdialog);
                mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        txt.setText(printerLength);
                    }
                });
                break;

            // No dialog is built here, so mdialog stays null and the adapter is not refreshed; the
            // switch row already shows the new state.
            case 3://小票出一切菜
                foodCut = isNameIp;
                dirty = true;
                Log.e("dev-onShowDialog: ", "一菜一切的标识" + isNameIp);
                break;
            // Same pattern as case 3 for the print-summary flag.
            case 4://一切菜小票出总菜单
                foodCount = isNameIp;
                dirty = true;
                Log.e("dev-onShowDialog: ", "打印总菜单的标识" + isNameIp);
                break;
            // Category multi-choice over the downloaded type list.
            case 5://小票分类
                // productTypes is still null while the request is pending or after it failed.
                if (productTypes == null) {
                    Toast.makeText(this, "请重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] items = new String[productTypes.size()];
                Integer[] idArray = new Integer[productTypes.size()];
                for (int i = 0; i < productTypes.size(); i++) {
                    items[i] = productTypes.get(i).getName();
                    idArray[i] = Integer.valueOf(productTypes.get(i).getType_id());
                }
                // items and idArray are parallel arrays, so a checked row index maps to the type
                // id at the same index.
                mdialog = mbuilder.title("选择打印类别")
                        .items(items)
                        .itemsCallbackMultiChoice(selectedTypeIndexes, new MaterialDialog.ListCallbackMultiChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog materialDialog, Integer[] integers, CharSequence[] charSequences) {
                                Log.e("devonSelection: ", "选择的position" + integers.length + "  " + charSequences.length);
                                // alwaysCallMultiChoiceCallback makes this run on every tap, so
                                // pendingTypeIndexes follows the live checks. Returning true
                                // accepts each change.
                                pendingTypeIndexes = integers;
                                return true;
                            }
                        }).alwaysCallMultiChoiceCallback().positiveText("确定").onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dirty = true;
                                // With nothing checked, both selections are cleared and the dialog
                                // stays open. confirmSave will then refuse to save.
                                if (dialog.getSelectedIndices().length == 0) {
                                    selectedAreaNames = null;
                                    selectedTypeIndexes = null;
                                    Toast.makeText(AddPrintDeviceActivity.this, "请选择打印类别", Toast.LENGTH_SHORT).show();
                                } else {
                                    // If the user confirms without tapping any row,
                                    // pendingTypeIndexes is still null and the earlier pre-checked
                                    // selection is kept.
                                    if (pendingTypeIndexes != null) {
                                        selectedTypeIndexes = pendingTypeIndexes;
                                    }
                                    // Each entry of getSelectedIndices() is used as an index into idArray, turning
                                    // row positions into type ids in the same order. Example: ids
                                    // [7, 9, 11] and rows [0, 2] give [7, 11].
                                    selectedAreaNames = new Integer[dialog.getSelectedIndices().length];
                                    for (int i = 0; i < dialog.getSelectedIndices().length; i++) {
                                        Log.e("devonSelection: ", "选择的position" + dialog.getSelectedIndices()[i]);
                                        selectedAreaNames[i] = idArray[dialog.getSelectedIndices()[i]];
                                    }
                                    Log.e("onClick: ", " " + idArray + "  " + selectedTypeIndexes);
                                    // The label shows the first selected type's name followed by
                                    // an ellipsis.
                                    categoryText = items[selectedTypeIndexes[0]] + "...";
                                    txt.setText(items[selectedTypeIndexes[0]] + "...");
                                    dialog.dismiss();
                                }
                            }
                        }).negativeText("全选").onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.selectAllIndices();
                            }
                        })
                        .neutralText("清除选择").onNeutral(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.clearSelectedIndices();
                            }
                        }).autoDismiss(false).build();
                break;
            // Test print goes to whatever printerIp holds now, even if it has not been saved.
            case 6://测试打印
                sendTestPrint();
                break;
            // Closes the screen without saving.
            case 7://小票类别的保存，需要下次打开
                finish();
                break;
            // Delete is only offered for a saved printer; position must point to an entry in
            // shopPrintMachines.
            case 8://删除按钮
                new MaterialDialog.Builder(this)
                        .title("删除提示")
                        .titleGravity(GravityEnum.CENTER)
                        .content("您确认要删除此打印机详情吗？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // position indexes this shop's printers; the whole list is written
                                // back before the screen closes.
                                printMachines.remove(shopPrintMachines.get(position));
                                // The whole list is written back, and the deleted printer is gone
                                // from every shop's view.
                                PreferenceHelper.putList(AddPrintDeviceActivity.this, printMachines, "printMachinBeanList");
                                Toast.makeText(AddPrintDeviceActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
        // Only the dialog-building cases reach this block. Cases 3, 4 and 6–8 leave mdialog null,
        // and case 5 returns early when there are no types.
        if (mdialog != null) {
            final Window window = mdialog.getWindow();
            window.setWindowAnimations(R.style.dialog_animations);  //添加动画
            // After any of these dialogs closes, the adapter is refreshed from the fields so the
            // rows match what was picked.
            mdialog.show();
            //设置dialog关闭的监听，目前发现页面中显示信息更新问题
            mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adapter.setData(printerName, printerIp, foodCut, foodCount, categoryText, printerWidth, printerLength);
                }
            });
        }
    }

    /**
     * Sizes the picker to part of the screen using integer maths, multiplying first. For example,
     * 1080×1920 gives a width of 4*1080/5 = 864 and a height of 3*1920/7 = 822.
     */
    private void setDialogSize(MaterialDialog mdialog) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        WindowManager.LayoutParams params = mdialog.getWindow().getAttributes();

        // The window attributes must be set after build(), once the dialog's window exists.
        params.height = 3 * screenHeight / 7;
        params.width = 4 * screenWidth / 5;
        mdialog.getWindow().setAttributes(params);
    }

    /**
     * Runs on the HTTP callback thread, so it only stores results and posts a message rather than
     * touching views.
     */
    private void handleTypeList(String strEntity) {
        ProductTypeListBean response = new Gson().fromJson(strEntity, ProductTypeListBean.class);
        // "1" means success. Any other code shows the server's info text through message 2. A
        // malformed body throws here and is turned into message 0 by onResponse's catch.
        if (response.code.equals("1")) {
            productTypes = response.data;
            handler.sendEmptyMessage(1);
        } else {
            errorInfo = response.getInfo();
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * toClose is true when reached from leaving the screen: cancelling then closes without saving.
     * From the save button, cancelling just closes the prompt.
     */
    private void confirmSave(final boolean toClose) {
        new MaterialDialog.Builder(this)
                .title("保存提示")
                .titleGravity(GravityEnum.CENTER)
                .content("您确认要保存此打印机详情吗？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The checks run in order and stop at the first failure with one toast.
                        // Name and IP are compared only to their placeholders, and the category
                        // needs both a non-placeholder label and at least one type id.
                        if (productTypes == null) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请重试！", Toast.LENGTH_SHORT).show();
                        } else if (printerIp.equals("请输入打印机IP~")) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请填写打印机IP地址", Toast.LENGTH_SHORT).show();
                        } else if (printerName.equals("请输入打印机名称~")) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请填写打印机名称", Toast.LENGTH_SHORT).show();
                        } else if (categoryText.equals("请选择打印类别")) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请选择打印类别", Toast.LENGTH_SHORT).show();
                        } else if (selectedAreaNames == null) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请选择打印类别", Toast.LENGTH_SHORT).show();
                        } else if (selectedAreaNames.length == 0) {
                            Toast.makeText(AddPrintDeviceActivity.this, "请选择打印类别", Toast.LENGTH_SHORT).show();
                        } else {
                            // Null when nothing was ever stored, so the first save starts a new
                            // list.
                            if (printMachines == null) {
                                printMachines = new ArrayList<PrintMachinBean>();
                            }
                            // A fresh bean is built on every save, so nothing of the old entry is
                            // kept except through these fields.
                            printMachine = new PrintMachinBean();//重新创建
                            printMachine.setAreaName(selectedAreaNames);
                            printMachine.setName(printerName);
                            printMachine.setFoodCount(foodCount);
                            printMachine.setFoodCut(foodCut);
                            printMachine.setIP(printerIp);
                            printMachine.setWidth(printerWidth);
                            printMachine.setLeng(printerLength);
                            // The shop name stored with each printer is what initData later
                            // filters on.
                            printMachine.setShop_name(SharedPrefsUtils.getString(preferences, "SHOPNAME"));//设置店铺的名称
                            // New printers are appended. Edits replace this shop's printer at
                            // position in the full list.
                            if (!editMode) {
                                printMachines.add(printMachine);//在列表中添加详情
                            } else {
                                // indexOf finds the edited entry because shopPrintMachines holds
                                // the same objects loaded into printMachines.
                                printMachines.set(printMachines.indexOf(shopPrintMachines.get(position)), printMachine);
                            }
                            // Persists the full list across all shops, not just this shop's
                            // subset.
                            PreferenceHelper.putList(AddPrintDeviceActivity.this, printMachines, "printMachinBeanList");
                            // The caller gets this result code before the screen finishes.
                            setResult(10008);
                            Toast.makeText(AddPrintDeviceActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        if (toClose) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * The type request is sent before the intent is read, but its reply is handled by the
     * UI-thread handler only after onCreate returns. By then adapter, editMode and
     * shopPrintMachines are all set.
     */
    private void initData() {
        preferences = SharedPrefsUtils.getPrefs(this.getApplicationContext());
        shopId = SharedPrefsUtils.getString(preferences, "SHOPID");
        token = SharedPrefsUtils.getString(preferences, "TOKEN");
        // Shown until the first handler message arrives, whether it reports success or failure.
        showLoading();
        loadProductTypes();
        Intent intent = getIntent();
        // POSITION arrives as a string and is parsed here. A non-numeric value would throw.
        if (intent.getStringExtra("POSITION") != null)//点击列表的索引值
            position = Integer.valueOf(intent.getStringExtra("POSITION"));
        // Keeps the current shop's printers in stored order, so position from the list screen
        // indexes this subset.
        if (printMachines != null) {
            for (int i = 0; i < printMachines.size(); i++) {
                if (printMachines.get(i).getShop_name().equals(SharedPrefsUtils.getString(preferences, "SHOPNAME"))) {
                    shopPrintMachines.add(printMachines.get(i));//返回相应店铺的打印机列表
                }
            }
        }
        // Read after the request is sent but before any reply is handled. The handler and the name
        // and IP dialogs both branch on it.
        editMode = intent.getBooleanExtra("itemFlag", false);//false新建，true编辑
        adapter = new PrintMachineAdapter2(this, editMode);
        printSetListView.setAdapter(adapter);
        // Every row action from the adapter is routed into showPrinterDialog.
        adapter.setListener(new PrintMachineAdapter2.OnItemActionListener() {
            @Override
            public void onItemAction(TextView txt, int id, boolean isNameIp) {
                Log.e("onClickListener: ", "dev" + " " + id + isNameIp);
                showPrinterDialog(txt, id, isNameIp);
            }
        });
    }

    /**
     * Both branches call init with the current IP, so a reused PrinterManager gets the latest
     * address.
     */
    private void sendTestPrint() {
        if (printerSender == null) {
            printerSender = new PrinterManager();
            printerSender.init(this, printerIp, 9100, true, null, 0, null, null, null, "", null, null);
        } else {
            printerSender.init(this, printerIp, 9100, true, null, 0, null, null, null, "", null, null);
        }
    }

    /**
     * The signature is computed from the job name and the same time string sent in the form, so
     * both must match.
     */
    private void loadProductTypes() {
        requestTime = System.currentTimeMillis() + "";
        HttpUtils.postAsync("https://api.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.product.type.list")
                .add("shop_id", shopId)
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", requestTime)
                .add("version", "1.0")
                .add("sign", Md5Utils.sign("ixvetor.product.type.list", requestTime))
                .build(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Network failure shows the generic network error through message 0.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response) {
                // Reading the body or parsing it can throw. Either way message 0 is sent, so the
                // loading dialog still closes.
                try {
                    String strEntity = response.body().string();
                    Log.e("********dev", strEntity);
                    handleTypeList(strEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Routes the title bar's back area to onClick.
     */
    private void bindTitleClick() {
        titleButtonLayout.setOnClickListener(this);
    }

    /**
     * Builds the dialog lazily because hideLoading drops it after each use.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.create(this);
            loadingDialog.setMessage("加载中……");
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Maps option 1, 2 or 3 to "48", "56" or "64": it shows only that option's check icon and
     * stores both the size string and the choice number. isWidth picks the width or the length
     * fields. Any other id changes nothing.
     */
    public void selectSizeOption(int id, ImageView imageView1, ImageView imageView2, ImageView imageView3, Boolean isWidth) {
        switch (id) {
            case 1:
                imageView1.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                if (isWidth) {
                    printerWidth = "48";
                    widthChoice = 1;
                } else {
                    printerLength = "48";
                    lengthChoice = 1;
                }
                break;
            case 2:
                imageView2.setVisibility(View.VISIBLE);
                imageView1.setVisibility(View.GONE);
                imageView3.setVisibility(View.GONE);
                if (isWidth) {
                    printerWidth = "56";
                    widthChoice = 2;
                } else {
                    printerLength = "56";
                    lengthChoice = 2;
                }
                break;
            case 3:
                imageView3.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
                imageView1.setVisibility(View.GONE);
                if (isWidth) {
                    printerWidth = "64";
                    widthChoice = 3;
                } else {
                    printerLength = "64";
                    lengthChoice = 3;
                }
                break;

        }
    }

    /**
     * Closes at once when nothing was edited. Otherwise it asks to save, and cancelling closes too
     * because toClose is true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                if (!dirty) {
                    finish();
                } else {
                    confirmSave(true);
                }
                break;
        }
    }

    /**
     * MyApplication keeps a list of activities, and this one registers itself before building the
     * UI.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_net_print_manager);
        initView();
        initData();
        bindTitleClick();

    }

    /**
     * Sets the same result code as a successful save.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(10008);
    }

    /**
     * Acts on the back key only on its first down event, then follows the same dirty check as the
     * title button. It returns false for every key and does not call super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (!dirty) {
                    finish();

                    Log.e("onKeyDown: ", "sdasdasdasdasds1111");
                } else {
                    confirmSave(true);
                    Log.e("onKeyDown: ", "sdasdasdasdasds2222");
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
                Log.e("onKeyDown: ", "sdasdasdasdasds3333");
            }
            return false;
        }
        return false;
    }
}
