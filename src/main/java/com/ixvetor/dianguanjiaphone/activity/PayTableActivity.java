/*
 * Screen titled for changing the withdrawal account; as shown, it sets its title, reads the shop
 * id and token from shared preferences, and closes when the title button is tapped.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * 更换提现账户页面
 */
public class PayTableActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleText;
	private LinearLayout titleBtnLayout;

	private SharedPreferences prefs;
	private String shopId,token;

	private void initViews() {
		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText("更换提现账户");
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
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_change_withdraw_layout);
		// initViews has to run before bindListeners, which attaches the click handler to the
		// titleBtnLayout found there.
		initViews();
		initData();
		bindListeners();
	}

	@Override
	public void onClick(View v) {

		// Only the title button is handled, so a click from any other view id does nothing.
		switch (v.getId()) {

		case R.id.title_btn_layout:
			finish();
			break;
		default:
			break;
		}

	}

}
