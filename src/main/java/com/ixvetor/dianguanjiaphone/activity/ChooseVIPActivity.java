/*
 * Shows a list of VIP entries for the signed-in shop, with pull-to-refresh turned off and the
 * title text replaced by a search box. onCreate sets the layout, then runs view setup, data setup
 * and listener setup in that order, because the later steps use views found in the first. The shop
 * id and token come from shared preferences, and the title button closes the screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.VipListAdapter;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class ChooseVIPActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView vipListView;
    private VipListAdapter vipAdapter;
    private LinearLayout titleBtnLayout;
    private SharedPreferences prefs;
    private String token;
    private String shopId;
    private TextView titleView;
    private LinearLayout searchLayout;
    private EditText searchEdit;

    private void initViews(){
        vipListView = (PullToRefreshListView) findViewById(R.id.prlv_vip);
        // Mode DISABLED turns off both pull directions, so dragging the list never starts a
        // refresh.
        vipListView.setMode(PullToRefreshBase.Mode.DISABLED);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search_shop);
        searchEdit = (EditText) findViewById(R.id.et_search_shop);
        titleView = (TextView) findViewById(R.id.tv_title);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        vipAdapter = new VipListAdapter(this);
        vipListView.setAdapter(vipAdapter);
        titleView.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    private void initData(){
        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        // Reads the shop id and token under the keys SHOPID and TOKEN, the same keys the order
        // detail screen reads.
        prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(prefs, "SHOPID");
        token = SharedPrefsUtils.getString(prefs, "TOKEN");
    }

    private void initListeners(){
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the title button is registered with this listener; any other id falls to default
        // and does nothing.
        switch (v.getId()){
            case R.id.title_btn_layout:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_vip);
        initViews();
        initData();
        initListeners();
    }
}
