/*
 * Shows a withdrawal record list: a pull-to-refresh list backed by a WithdrawRecordAdapter, with a
 * title and session values read from preferences. Tapping any row opens WithDrawDetailActivity,
 * and the title-bar layout closes the screen. onCreate sets the list layout, then runs view
 * lookup, data setup and listener setup in that order.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.WithdrawRecordAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class WithDrawRecordActivity extends BaseActivity implements View.OnClickListener
{

    private TextView tvTitle;
    private LinearLayout titleBtnLayout;
    private SharedPreferences sharedPreferences;
    private String shopId;
    private String token;
    private TextView tvRight;

    private PullToRefreshListView listView;
    private WithdrawRecordAdapter adapter;

    private void initView()
    {
        tvRight = (TextView) findViewById(R.id.tv_right);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        adapter = new WithdrawRecordAdapter(this);
        // The adapter is set on the pull-to-refresh view, which passes it on to the list it wraps.
        listView.setAdapter(adapter);
        tvTitle.setText("提现记录");
    }

    private void initData()
    {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");

        // Every row tap opens the same detail screen, and no row data is put in the intent.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                Jump.toActivity(WithDrawRecordActivity.this, WithDrawDetailActivity.class);
            }
        });


    }

    private void setListeners()
    {
        titleBtnLayout.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // initView depends on this layout containing tv_right, title_btn_layout, tv_title and
        // prlv_nomal.
        setContentView(R.layout.activity_nomal_lv);
        MyApplication.getInstance().addActivity(this);
        initView();
        // initData attaches the item listener, so initView must already have found listView.
        initData();
        setListeners();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_btn_layout:
                finish();
                break;
        }
    }
}
