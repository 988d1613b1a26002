/*
 * Displays a shop screen with a "turn now" and a cancel button. onCreate inflates the layout,
 * finds the views, reads the shop id and token from preferences and registers this activity as the
 * click listener. Only the title-bar back area reacts to clicks, and it closes the screen.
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

public class TurnCashierActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout titleBtnLayout;
	private TextView titleText;
	private TextView turnNowButton,cancelButton;
	
	//账号相关
	private SharedPreferences preferences;
	private String shopId;
	private String token;

	private void initViews() {

     	titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
     	titleText = (TextView) findViewById(R.id.tv_title);
     	turnNowButton = (TextView) findViewById(R.id.btn_turn_now);
     	cancelButton = (TextView) findViewById(R.id.btn_cancle);
 		titleText.setText("示例店铺");

	}
	
	private void initData() {
		
		preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId =  SharedPrefsUtils.getString(preferences, "SHOPID");
		token = SharedPrefsUtils.getString(preferences, "TOKEN");	

	}
	
    private void bindListeners() {

    	titleBtnLayout.setOnClickListener(this);
    	turnNowButton.setOnClickListener(this);
    	cancelButton.setOnClickListener(this);
    }

	/**
	 * The two buttons are registered as listeners but have no case here, so tapping them does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_layout:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_turn_cashier);
		
		initViews();
		initData();
		bindListeners();
	}	

}
