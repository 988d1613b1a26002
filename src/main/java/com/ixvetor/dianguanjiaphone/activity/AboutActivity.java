/*
 * Shows the "about" screen with the app version, rows that open the purchase, help, feedback and
 * contact screens, and a logout button. onCreate inflates the layout and registers the activity
 * with the application. It then calls initView to look up the views and setListeners to make this
 * activity the single click handler. onClick then branches on the clicked view's id. Logout asks
 * for confirmation, clears the saved login fields and the locally stored order list, and returns
 * to the login screen.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.PreferenceListStore;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import java.util.List;

/**
 * 类型：关于 界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Reused by the help, feedback and contact branches of onClick, and each branch replaces it
	 * before starting the next screen.
	 */
	private Intent intent;
	/**
	 * Filled in initView and read later by the logout confirmation to clear the login data.
	 */
	private SharedPreferences prefs;
	private ImageView backButton;
	private TextView titleView;
	private TextView versionView;
	private RelativeLayout functionDescLayout;
	private RelativeLayout helpCenterLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout contactLayout;
	private RelativeLayout buyVersionLayout;
	private Button logoutButton;
	private LinearLayout titleBackLayout;
	/**
	 * Description：初始化view
	 */
	private void initView() {
		prefs = SharedPrefsUtils.getPrefs(getApplicationContext());
		backButton=(ImageView) findViewById(R.id.im_back);
		titleView=(TextView) findViewById(R.id.tv_title);
		titleView.setText("关于我们");
		versionView=(TextView) findViewById(R.id.currversion);
		// getVersionName can return null when the package lookup fails.
		versionView.setText(getVersionName());
		functionDescLayout=(RelativeLayout) findViewById(R.id.functiondesc);
		helpCenterLayout=(RelativeLayout)findViewById(R.id.helpcenter);
		feedbackLayout=(RelativeLayout)findViewById(R.id.quescallback);
		contactLayout=(RelativeLayout)findViewById(R.id.connectus);
		buyVersionLayout=(RelativeLayout)findViewById(R.id.rl_buy_version);
		logoutButton=(Button)findViewById(R.id.btnlogout);
		titleBackLayout=(LinearLayout)findViewById(R.id.title_btn_layout);
		// The title bar's back area is wired here rather than in setListeners; both it and im_back
		// end the activity.
		titleBackLayout.setOnClickListener(this);
	}
	/**
	 * Description：获取版本号
	 * @return 当前应用版本号
	 */
	private String getVersionName() {
		// Stays null if the lookup below throws, so callers may receive null.
		String versionName = null;
		//获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
//getPackageName()是当前应用的包名
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// Prefixes the manifest version name, so "1.2" becomes "V1.2".
			versionName = "V"+packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
	/**
	 * Description：设置listener
	 */
	private void setListeners()
	{
		// initView must have run first, or these fields are still null and each call throws.
		backButton.setOnClickListener(this);
		functionDescLayout.setOnClickListener(this);
		helpCenterLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		buyVersionLayout.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Each case id belongs to a view given this listener in initView or setListeners.
		switch(v.getId())
		{
			case R.id.rl_buy_version:
				//购买版本
				Jump.toActivity(AboutActivity.this, BuyVersionActivity.class);
				break;
			case R.id.im_back:
				finish();
				break;
			case R.id.functiondesc:		//功能描述
				// The function-description row only shows a long toast and opens nothing.
				Toast.makeText(AboutActivity.this,"功能描述后续添加",Toast.LENGTH_LONG).show();
				break;
			case R.id.helpcenter:		//帮助中心
				intent=new Intent(AboutActivity.this,HelpCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.quescallback:		//问题反馈
				intent=new Intent(AboutActivity.this,SuggestActivity.class);
				startActivity(intent);
				break;
			case R.id.connectus:	    //联系我们
				intent=new Intent(AboutActivity.this,ContactActivity.class);
				startActivity(intent);
				break;
			case R.id.btnlogout:		//退出
				new AlertDialog.Builder(this).setTitle("确定退出")
						.setPositiveButton ("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Blanks the stored token and credentials and turns
										// auto-login off, so the login screen has nothing saved to
										// reuse.
										SharedPrefsUtils.putString(prefs,"TOKEN","");
										SharedPrefsUtils.putBoolean(prefs,"ISAUTOLOGIN",false);
										SharedPrefsUtils.putString(prefs,"USERNAME","");
										SharedPrefsUtils.putString(prefs,"PASSWORD","");
										startActivity(new Intent(AboutActivity.this,LoginActivity.class));
										//清除本地存储的订单列表
										PreferenceListStore preferenceListStore=new PreferenceListStore(AboutActivity.this,"dgj");
										// clear() is called only when a list is found under
										// "orderList" in the "dgj" store; with no stored list the
										// store is left as it is.
										List localOrderList=(List)preferenceListStore.getList("orderList");
										if (localOrderList!=null){
											preferenceListStore.clear();
										}
										// Finishing after starting the login screen means pressing
										// back from login does not return here.
										finish();
									}
								}).setNegativeButton("取消", null).show();
				break;
			case R.id.title_btn_layout:
				finish();
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		//增加activity到管理栈
		MyApplication.getInstance().addActivity(this);
		// initView has to run before setListeners, which uses the views it looks up.
		initView();
		//添加点击事件
		setListeners();
	}

}
