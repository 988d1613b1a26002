/*
 * Lists the network printers cached on the device for the current shop and opens
 * AddPrintDeviceActivity for one of them. onCreate binds the title view, reads SHOPID and TOKEN
 * from shared preferences and makes the title button close the screen. onResume reloads the cached
 * printer list each time the screen is shown. It keeps only entries whose shop name equals the
 * stored SHOPNAME and sets a new adapter on the list, so any change to the cache is picked up when
 * another screen returns here.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.PrintSetAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class NetPrintManagerActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout titleBtnLayout;
    private TextView titleView;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private ListView printSetListView;
    PrintSetAdapter printAdapter;      //打印机设置
    PopupWindow popupWindow = null;
    /**
     * Backed by the preference file named initUserData; onResume reads the printer list from it
     * under the key printMachinBeanList.
     */
    PreferenceHelper userDataCache;

    List<PrintMachinBean> printMachines;
    /**
     * Subset of printMachines for the current shop; it is rebuilt from scratch on every resume and
     * handed to the adapter.
     */
    List<PrintMachinBean> shopPrintMachines;

    private void initViews() {
        userDataCache = new PreferenceHelper(this, "initUserData");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("打印设置");
        printSetListView = (ListView) findViewById(R.id.print_set_list_view);
    }

    private void initData() {
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void bindListeners() {
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(NetPrintManagerActivity.this);
        setContentView(R.layout.activity_net_print_manager);
        initViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        printMachines = userDataCache.getList(getApplicationContext(), "printMachinBeanList");
        shopPrintMachines = new ArrayList<>();
        // With nothing cached the list stays empty and the adapter shows no rows instead of
        // failing.
        if(printMachines != null) {
            for (int i = 0; i < printMachines.size(); i++) {
                // This is an exact, case-sensitive match against SHOPNAME, which is read again for
                // each entry; a printer stored under another shop name is left out.
                if (printMachines.get(i).getShop_name().equals(SharedPrefsUtils.getString(prefs, "SHOPNAME"))) {
                    shopPrintMachines.add(printMachines.get(i));
                }
            }
        }
        printAdapter = new PrintSetAdapter(getApplicationContext(),shopPrintMachines);
        printAdapter.setListener(new PrintSetAdapter.PrintSetListener() {
            @Override
            public void onItemAction(String pos,boolean itemFlag) {
                Intent intent = new Intent();
                intent.setClass(NetPrintManagerActivity.this,AddPrintDeviceActivity.class);
                intent.putExtra("POSITION",pos);
                intent.putExtra("itemFlag",itemFlag);
                startActivityForResult(intent,10007);
            }
        });
        printSetListView.setAdapter(printAdapter);
        if(printAdapter!= null){
            printAdapter.notifyDataSetChanged();
        }
    }
}
