/*
 * Shows a shop's tables in a list that can be narrowed by area and by table status. onCreate finds
 * the views, reads the shop id and token from preferences and requests the area list. onResume
 * requests the tables and shows the loading dialog. Both requests run on OkHttp threads, parse the
 * JSON with Gson and report back only through numbered messages to the handler, which updates the
 * UI on the main thread. A right-hand drawer holds three status toggles and the area list. Its
 * selections are kept in areaId and statusFilter, which every later reload (complete button,
 * pull-to-refresh, resume) sends.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.TablePlatformAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.TableAreaBean;
import com.ixvetor.dianguanjiaphone.bean.TablePlatformBean;
import com.ixvetor.dianguanjiaphone.ui.ListViewForScrollView;
import com.ixvetor.dianguanjiaphone.ui.LoadingDialog;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.ScreenAdapter;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TablePlatformActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout titleBtnLayout;
	private TextView titleText,rightText;
	private ImageView selectIcon,selectOpenIcon;
	private ListViewForScrollView areaListView;
	private RelativeLayout drawerLayout,rightLayout;
	private TextView forbiddenText,freeText,useText;
	private TextView cleanButton,completeButton;
	/**
	 * True while the right-hand filter drawer is hidden; the open and close branches of onClick
	 * check it so a repeated tap does not replay the slide animation.
	 */
	private boolean drawerClosed = true;
	private boolean forbiddenSelected = false;
	private boolean useSelected = false;
	private boolean freeSelected = false;
	/**
	 * Works with lastClickedPosition so that tapping the same area twice first selects it and then
	 * clears areaId again; reset to true by the clean button.
	 */
	private boolean areaSelectToggle = true;
	private String statusFilter = "";
    private AreaAdapter areaAdapter;
    private TablePlatformAdapter tableAdapter;
    /**
     * Row index whose check icon is shown, or -1 for none; kept separately from areaId, which is
     * the value actually sent to the server.
     */
    private int selectedAreaPosition = -1;
    private View backgroundView;
    /**
     * Defaults to 0, so the first tap on row 0 is treated as a repeat tap and is decided by
     * areaSelectToggle.
     */
    private int lastClickedPosition;
    private List<TableAreaBean.DataBean> areas;
    private List<TablePlatformBean.DataBean> tables;
    private LinearLayout noDataLayout;
    private SwipeRefreshLayout refreshLayout;
    private ListView tableListView;
    /**
     * Read from the "type" intent extra (default 1) and handed to TablePlatformAdapter.
     */
    private int tableType = 1;
    
    //账号相关
    private SharedPreferences preferences;
	private String shopId;
	private String token;
	private String timestamp;
	private String message;
	private String areaId ="";
	
	//加载框
	LoadingDialog loadingDialog;
	
    Bundle bundle = new Bundle();

	/**
	 * Created as a field while the activity is built on the main thread, so messages sent from
	 * network callbacks are handled there. Codes: 0 network failure, 1 tables loaded, 2 table
	 * request rejected or unreadable, 3 server asked for re-login, 4 areas loaded, 5 area request
	 * rejected.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message ends a pull-to-refresh, including codes 4 and 5, which do nothing
			// else.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dismissLoading();
				ToastUtils.showNetworkError(TablePlatformActivity.this);
				break;		
			case 1:
					// A null or empty result still gives the adapter an empty list, so rows from
					// an earlier filter are cleared before the no-data view is shown.
					if (tables != null && tables.size() > 0) {
						tableAdapter.setAreas(tables);
						noDataLayout.setVisibility(ViewGroup.GONE);
					}else {
						tableAdapter.setAreas(tables != null ? tables : new ArrayList<TablePlatformBean.DataBean>());
						noDataLayout.setVisibility(ViewGroup.VISIBLE);
					}
				dismissLoading();
				break;
			case 2:	
				dismissLoading();
				break;
			case 3:
				dismissLoading();
				// Clears the stored token, auto-login flag, username, password and shop id and
				// name before jumping to the login screen; message holds the server's info text
				// set in parseTables or parseAreas.
				SharedPrefsUtils.putString(preferences, "TOKEN", "");
				SharedPrefsUtils.putBoolean(preferences, "ISAUTOLOGIN", false);
				SharedPrefsUtils.putString(preferences, "USERNAME", "");
				SharedPrefsUtils.putString(preferences, "PASSWORD", "");
				SharedPrefsUtils.putString(preferences, "SHOPID", "");
				SharedPrefsUtils.putString(preferences, "SHOPNAME", "");	
				Jump.toActivity(TablePlatformActivity.this, LoginActivity.class,true);
				Toast.makeText(TablePlatformActivity.this, message, Toast.LENGTH_LONG).show();
				break;
			case 4:	
				break;
			case 5:
				break;
			}
		};
	};

	private void initViews() {

     	titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		selectIcon = (ImageView) findViewById(R.id.tv_select);
		selectOpenIcon = (ImageView) findViewById(R.id.tv_select_open);
		drawerLayout = (RelativeLayout) findViewById(R.id.ll_draw);
		forbiddenText = (TextView) findViewById(R.id.tv_forbidden);
		freeText = (TextView) findViewById(R.id.tv_free);
		useText = (TextView) findViewById(R.id.tv_use);
		cleanButton = (TextView) findViewById(R.id.btn_clean_select);
		completeButton = (TextView) findViewById(R.id.btn_select_complete);
		areaListView = (ListViewForScrollView) findViewById(R.id.lv_select_area);
		rightLayout = (RelativeLayout) findViewById(R.id.rl_right);
		titleText = (TextView) findViewById(R.id.tv_title);
		noDataLayout = (LinearLayout) findViewById(R.id.no_data);
		noDataLayout.setVisibility(ViewGroup.GONE);

		ScreenAdapter.scaleView(forbiddenText, 70, 160, this, null);
		ScreenAdapter.scaleView(freeText, 70, 160, this, null);
		ScreenAdapter.scaleView(useText, 70, 160, this, null);
		
		// 刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sl_refresh);
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// Pull-to-refresh keeps the current area and status filters instead of
						// resetting them.
						loadTables(areaId,statusFilter);
					}
				});
		
		backgroundView = (View) findViewById(R.id.view_bg);
		rightText = (TextView) this.findViewById(R.id.tv_right);
		tableListView = (ListView) findViewById(R.id.lv_table);
		
		// Without extras tableType keeps its field default of 1.
		if (getIntent()!=null && getIntent().getExtras()!=null) {
			tableType = getIntent().getExtras().getInt("type",1 );
		}	
    	tableAdapter = new TablePlatformAdapter(this, tableType);
    	tableListView.setAdapter(tableAdapter);
    	areaAdapter = new AreaAdapter();
    	rightText.setVisibility(ViewGroup.VISIBLE);
    	rightText.setText("管理");
    	titleText.setText("桌台");

	}
	
	/**
	 * Runs on the OkHttp callback thread, so it only stores data in fields and posts a code to the
	 * handler. "1" is success, "-3001" means log in again, and any other code posts 2. A Gson
	 * failure here is caught in onResponse, which also posts 2.
	 */
	private void parseTables(String result) {
		TablePlatformBean bean =  new Gson().fromJson(result, TablePlatformBean.class);
		if (bean.getCode().equals("1")) {
			tables = bean.getData();
			handler.sendEmptyMessage(1);
		}else if (bean.getCode().equals("-3001")) {  //需重新登录
			message = bean.getInfo();
			handler.sendEmptyMessage(3);
		}else {
			handler.sendEmptyMessage(2);
		}
	}
	/**
	 * Both filters are sent as plain strings; when nothing is selected they are sent empty. The
	 * timestamp is stored in the shared timestamp field and also feeds the request signature
	 * together with the job name.
	 */
	private void loadTables(String area_id,String status) {
		
		timestamp = ""+System.currentTimeMillis();

		HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
				.add("appid", "YOUR_APP_ID").add("access_token", token)
				.add("time", timestamp).add("version", "1.0")
				.add("sign", Md5Utils.sign("ixvetor.shop.table.list.get", timestamp))
				.add("job", "ixvetor.shop.table.list.get")
				.add("shop_id", shopId)
				.add("area_id", area_id)
				.add("status", status)
				.build(),new Callback() {
					@Override
					public void onFailure(Request request, IOException exception) {
						handler.sendEmptyMessage(0);
					}
					@Override
					public void onResponse(Response response) {
						try {
							String result = response.body().string();
							Log.e("********change", result);
							parseTables(result);
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

    /**
     * Must run after initViews because it touches noDataLayout. Only the area list is requested
     * here; the table list is left to onResume.
     */
    private void initData() {

    	preferences = SharedPrefsUtils.getPrefs(getApplicationContext());
		shopId =  SharedPrefsUtils.getString(preferences, "SHOPID");
		token = SharedPrefsUtils.getString(preferences, "TOKEN");	
		noDataLayout.setVisibility(ViewGroup.GONE);
		loadAreas();
    	
    }

	private void parseAreas(String result) {
		TableAreaBean bean =  new Gson().fromJson(result, TableAreaBean.class);
		if (bean.getCode().equals("1")) {
			areas = bean.getData();
			handler.sendEmptyMessage(4);
		}else if (bean.getCode().equals("-3001")) {  //需重新登录
			message = bean.getInfo();
			handler.sendEmptyMessage(3);
		}else {
			handler.sendEmptyMessage(5);
		}
	}
	/**
	 * Same request shape as loadTables but with the area job and no filters. A body that cannot be
	 * read or parsed posts 0, which shows the network-error toast rather than the silent code 5.
	 */
	private void loadAreas() {
			
			timestamp = ""+System.currentTimeMillis();
	
			HttpUtils.postAsync("https://api.shop.example/index/index", new FormEncodingBuilder()
					.add("appid", "YOUR_APP_ID").add("access_token", token)
					.add("time", timestamp).add("version", "1.0")
					.add("sign", Md5Utils.sign("ixvetor.shop.table.area.list.get", timestamp))
					.add("job", "ixvetor.shop.table.area.list.get")
					.add("shop_id", shopId)
					.build(),new Callback() {
						@Override
						public void onFailure(Request request, IOException exception) {
							handler.sendEmptyMessage(0);
						}
						@Override
						public void onResponse(Response response) {
							try {
								String result = response.body().string();
								parseAreas(result);
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(0);
							}
						}
					});
		}
	
    private void bindListeners() {

    	rightText.setOnClickListener(this);
    	titleBtnLayout.setOnClickListener(this);
    	selectIcon.setOnClickListener(this);
    	backgroundView.setOnClickListener(this);
    	selectOpenIcon.setOnClickListener(this);
    	forbiddenText.setOnClickListener(this);
    	freeText.setOnClickListener(this);
    	useText.setOnClickListener(this);
    	cleanButton.setOnClickListener(this);
    	completeButton.setOnClickListener(this);
    }
	  
	/**
	 * The dialog is created lazily; because dismissLoading sets the field to null, each call after
	 * a dismissal builds a new dialog.
	 */
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = LoadingDialog.create(this);
			loadingDialog.setMessage("加载中……");			
		}
		loadingDialog.show();
	}
	
	private void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();			
			loadingDialog = null;
		}
	}
	/**
	 * The three status toggles only flip their flags and backgrounds. Nothing is sent until the
	 * complete button is pressed.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_complete:
			// Encodes the toggles as status codes: used 2, free 1, forbidden 0, joined with commas
			// in that order. For example, used plus forbidden gives "2,0". When no toggle is set
			// the filter is "", and the last else is reached only in that case, since the earlier
			// branches cover all seven non-empty combinations.
			if (useSelected && !freeSelected && !forbiddenSelected) statusFilter = "2";
			else if (!useSelected && freeSelected && !forbiddenSelected) statusFilter = "1";
			else if (!useSelected && !freeSelected && forbiddenSelected) statusFilter = "0";
			else if (useSelected && freeSelected && !forbiddenSelected) statusFilter = "2,1";
			else if (useSelected && !freeSelected && forbiddenSelected) statusFilter = "2,0";
			else if (!useSelected && freeSelected && forbiddenSelected) statusFilter = "1,0";
			else if (useSelected && freeSelected && forbiddenSelected) statusFilter = "2,1,0";
			else statusFilter = "";
			backgroundView.setVisibility(ViewGroup.GONE);
			Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
			rightLayout.setVisibility(ViewGroup.GONE);
			rightLayout.startAnimation(anim2);
			drawerClosed = true;
			// Closes the drawer and reloads with both the new status filter and whatever area was
			// picked in the list.
			loadTables(areaId,statusFilter);			
			break;
		case R.id.btn_clean_select:
			// Resets all filters and the check icon but does not reload; the table list changes
			// only after complete, refresh or resume. lastClickedPosition is left as it was.
			statusFilter = "";
			useSelected = false;
			freeSelected = false;
			forbiddenSelected = false;
			areaId = "";
			selectedAreaPosition = -1;
			areaSelectToggle = true;
			areaAdapter.notifyDataSetChanged();
	    	forbiddenText.setBackgroundResource(R.drawable.btn_product_seclect_grey);
	    	useText.setBackgroundResource(R.drawable.btn_product_seclect_grey);
	    	freeText.setBackgroundResource(R.drawable.btn_product_seclect_grey);			
			break;
		case R.id.tv_use:
			if (useSelected) {
				useSelected = false;
		    	useText.setBackgroundResource(R.drawable.btn_product_seclect_grey);
			}else {
				useSelected = true;
		    	useText.setBackgroundResource(R.drawable.btn_product_seclect);
			}
			break;
		case R.id.tv_free:
			if (freeSelected) {
				freeSelected = false;
		    	freeText.setBackgroundResource(R.drawable.btn_product_seclect_grey);
			}else {
				freeSelected = true;
		    	freeText.setBackgroundResource(R.drawable.btn_product_seclect);
			}
			break;
		case R.id.tv_forbidden:
			if (forbiddenSelected) {
				forbiddenSelected = false;
		    	forbiddenText.setBackgroundResource(R.drawable.btn_product_seclect_grey);
			}else {
				forbiddenSelected = true;
		    	forbiddenText.setBackgroundResource(R.drawable.btn_product_seclect);
			}			
			break;
		case R.id.tv_select_open:
			if (drawerClosed) {
				// The adapter is attached only when the drawer opens, so it reads whatever areas
				// are loaded at that moment.
				areaListView.setAdapter(areaAdapter);
				backgroundView.setVisibility(ViewGroup.VISIBLE);
				Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
				rightLayout.setVisibility(ViewGroup.VISIBLE);
				rightLayout.startAnimation(anim1);
				drawerClosed = false;
			}
			break;
		case R.id.view_bg:
			if (!drawerClosed) {
				backgroundView.setVisibility(ViewGroup.GONE);
				// anim2 is the local declared in the complete case. Switch cases share one block
				// scope, so this assignment compiles even when that case did not run.
				anim2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
				rightLayout.setVisibility(ViewGroup.GONE);
				rightLayout.startAnimation(anim2);
				drawerClosed = true;
			}
			break;
		case R.id.tv_select:
			if (!drawerClosed) {
				backgroundView.setVisibility(ViewGroup.GONE);
				anim2 = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);
				rightLayout.setVisibility(ViewGroup.GONE);
				rightLayout.startAnimation(anim2);
				drawerClosed = true;
			}
			break;
		case R.id.tv_right:
			Jump.toActivity(this, TableManagerActivity.class);			
			break;
		case R.id.title_btn_layout:
			finish();
			break;
		}		
	}
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
     	MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_table_platform);
		
		// initViews must come first, since initData and bindListeners use the views it looks up.
		initViews();
		initData();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, for example after TableManagerActivity, so the list
		// is refetched with the current filters.
		loadTables(areaId,statusFilter);
		showLoading();
	}
	
	/**
	 * Lists the loaded areas inside the drawer. Each row's click both sets areaId and moves the
	 * check icon, then redraws all rows.
	 */
	public class AreaAdapter extends BaseAdapter{
        
    	public class AreaViewHolder {
    		TextView nameText;
    		RelativeLayout background;
    		ImageView checkIcon;
    	}
    	
		public AreaAdapter() {
    	}
					
	    @Override
	    public int getCount() {
	        // areas stays null until the area request succeeds, so the list is empty rather than
	        // failing.
	        return areas != null ? areas.size() : 0;
	    }
	
	    @Override
	    public Object getItem(int position) {
	        return areas.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }		
	
	    @Override
	    public View getView(final int position, View convertView, ViewGroup parent) {
	
	        final AreaViewHolder holder;
	        
	        if (convertView == null) {
	        	holder = new AreaViewHolder();
				convertView = LayoutInflater.from(TablePlatformActivity.this).inflate(R.layout.item_table_select_area, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_select_name);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_select);
				convertView.setTag(holder);
			}else {
	            holder = (AreaViewHolder) convertView.getTag();
	        }
	        
			if (selectedAreaPosition == position) {
				 holder.checkIcon.setVisibility(ViewGroup.VISIBLE);
			}else {
				holder.checkIcon.setVisibility(ViewGroup.GONE);
			}
	
	        // The position is stored in the tag so the click listener can read it back from the
	        // holder. Because the listener is reset on every bind, a recycled view always reports
	        // its current row.
	        holder.nameText.setTag(Integer.valueOf(position));
	        holder.nameText.setText(areas.get(position).getArea_name());	        
			final AreaViewHolder clickedHolder = holder;
	        convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example with rows A and B: tap B gives areaId = B's id and toggle false. Tap
					// B again clears areaId and sets toggle true. Tap A then selects A directly,
					// since it differs from the last row tapped.
					if (lastClickedPosition == position) {
						if (areaSelectToggle) {
							areaId = areas.get(position).getId()+"";
							areaSelectToggle = false;
						}else {
							areaSelectToggle = true;
							areaId = "";
						}
					}else {
						areaId = areas.get(position).getId()+"";
						areaSelectToggle = false;
					}
					lastClickedPosition = position;
		            int clickedPosition = (Integer) clickedHolder.nameText.getTag();
					// Tapping the checked row unchecks it (-1), and tapping any other row moves
					// the check there, mirroring the areaId toggle above.
					if (clickedPosition == selectedAreaPosition) {
						selectedAreaPosition = -1;
					}else {
						selectedAreaPosition = clickedPosition;
					}
					notifyDataSetChanged();
				}
			});
	        return convertView;
	    }	 
	}

     
}
