/*
 * Builds a withdrawal form screen with an amount field, a bank-selection row and a submit button,
 * with the title bar's right text used as a link to the records. onClick routes taps by view id:
 * the right text opens WithDrawRecordActivity, the bank row opens ChangeWithdrawActivity, and the
 * back layout finishes. initData reads the shop id and token from shared preferences.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

public class WithdrawActivity extends BaseActivity implements View.OnClickListener
{

    private TextView tvTitle;
    private LinearLayout titleBtnLayout;
    private SharedPreferences sharedPreferences;
    private String shopId;
    private String token;
    private TextView tvRight;
    private RelativeLayout rlSelectBank;
    private Button btnSubmit;
    private EditText etCash;

    private void initView()
    {
        tvRight = (TextView) findViewById(R.id.tv_right);
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        etCash = (EditText) findViewById(R.id.et_cash);
        rlSelectBank = (RelativeLayout) findViewById(R.id.rl_select_bank);
        tvTitle.setText("收入提现");
        tvRight.setText("现金记录");
        // The right text view is hidden until this call. Its click leads to
        // WithDrawRecordActivity.
        tvRight.setVisibility(View.VISIBLE);
    }

    private void initData()
    {
        sharedPreferences = SharedPrefsUtils.getPrefs(getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
    }

    /**
     * All four views share one listener, this activity, and onClick tells them apart by id.
     */
    private void setListeners()
    {
        tvRight.setOnClickListener(this);
        titleBtnLayout.setOnClickListener(this);
        rlSelectBank.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        MyApplication.getInstance().addActivity(this);
        // initView must run before setListeners, which attaches to the views initView found.
        initView();
        initData();
        setListeners();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_right:
                Jump.toActivity(this, WithDrawRecordActivity.class);
                break;
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.rl_select_bank:
                // Opens ChangeWithdrawActivity with no extras.
                Jump.toActivity(this, ChangeWithdrawActivity.class);
                break;
        }
    }
}
