/*
 * Lists a shop's member groups from a remote API and lets the user delete one after confirming in
 * a dialog. Each request is a signed form post through HttpUtils. Its OkHttp callback runs off the
 * main thread, so the parse methods only store results in groupList and message and then post an
 * integer code to the handler. The handler then updates the adapter, shows toasts, reloads after a
 * delete, or wipes the stored login and opens LoginActivity. The token and shop id loaded in
 * initData must be in place before onResume issues the first fetch.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.VipGroupAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;
import com.ixvetor.dianguanjiaphone.bean.BaseBean;
import com.ixvetor.dianguanjiaphone.bean.VipGrouPManagerBean;
import com.ixvetor.dianguanjiaphone.utils.Jump;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.ixvetor.dianguanjiaphone.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

public class VipGroupManagerActivity extends BaseActivity implements View.OnClickListener
{

    private LinearLayout titleBtnLayout;
    private TextView tvTitle;
    private TextView tvRight;
    PullToRefreshListView listView;
    private VipGroupAdapter adapter;
    private LinearLayout noDataLayout;
    private TextView tvRebuild;
    /**
     * Starts true while the right title button reads 删除. onClick flips it on every tap and passes
     * 1 or 0 to the adapter.
     */
    private boolean editMode = true;
    /**
     * Shared by both requests. It is rewritten just before each post, so the sent time and the one
     * fed to the sign always match.
     */
    private String time;
    private String token;
    private String shopId;
    /**
     * Written by parseGroupList on the network thread and read on the main thread by handler case
     * 2. deleteGroup also reads it, indexing it by the adapter position of the tapped row.
     */
    private List<VipGrouPManagerBean.DataBean> groupList;
    private SharedPreferences sharedPreferences;

    View dialogView;
    Dialog dialog;
    TextView tvDeleteTitle;
    TextView tvCancel;
    TextView tvConfirm;
    /**
     * Carries the server's info text from a parse method to handler cases 3 and 5, which toast it.
     */
    private String message;

    /**
     * Created while the activity is constructed on the main thread, so messages posted from OkHttp
     * callbacks are handled here, where views may be touched. Codes: 0 network-error toast, 1
     * nothing, 2 list loaded, 3 login reset, 4 delete succeeded, 5 delete refused.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    ToastUtils.showNetworkError(VipGroupManagerActivity.this);
                    break;
                case 1:
                    break;
                case 2:
                    // Both branches hand the list to the adapter. Only the empty-state layout
                    // differs: it is shown when the list is null or has no entries.
                    if(groupList != null && groupList.size()>0)
                    {
                        adapter.setGroups(groupList);
                        noDataLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        adapter.setGroups(groupList);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    //清除登录信息并跳转登录页
                    SharedPrefsUtils.putString(sharedPreferences, "TOKEN", "");
                    SharedPrefsUtils.putBoolean(sharedPreferences, "ISAUTOLOGIN", false);
                    SharedPrefsUtils.putString(sharedPreferences, "USERNAME", "");
                    SharedPrefsUtils.putString(sharedPreferences, "PASSWORD", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPID", "");
                    SharedPrefsUtils.putString(sharedPreferences, "SHOPNAME", "");
                    Jump.toActivity(VipGroupManagerActivity.this, LoginActivity.class, true);
                    Toast toast=Toast.makeText(VipGroupManagerActivity.this,message,Toast.LENGTH_LONG);
                    toast.show();
                    break;
                case 4:
                    // Re-fetches the whole list from the server instead of removing the row
                    // locally, so the adapter shows what the server now holds.
                    fetchGroupList();
                    Toast.makeText(VipGroupManagerActivity.this, "删除分组成功", Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(VipGroupManagerActivity.this, message, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_vip_group_manager);
        // initData fills token and shopId here. onCreate completes before onResume, so the first
        // fetchGroupList already sends them.
        initView();
        initData();
        setListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the foreground, which also refreshes the list after
        // BuildVipGroupActivity closes.
        fetchGroupList();
    }

    private void initView()
    {
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText("会员分组");
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvRebuild = (TextView) findViewById(R.id.tv_rebuild);
        tvRebuild.setVisibility(View.VISIBLE);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("删除");
        listView = (PullToRefreshListView) findViewById(R.id.prlv_nomal);
        noDataLayout = (LinearLayout) findViewById(R.id.no_data);
        // Pull gestures are off. The list reloads only from onResume and after a successful
        // delete.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        adapter = new VipGroupAdapter(this);
        listView.setAdapter(adapter);
        // The adapter reports the tapped row's position, which deleteGroup later uses as an index
        // into groupList.
        adapter.setOnEditListener(new VipGroupAdapter.OnEditListener()
        {
            @Override
            public void onEdit(final int position)
            {
                showDeleteDialog(position);
            }
        });
    }

    private void showDeleteDialog(final int position)
    {
        // The view and dialog are built once and reused. The listeners below are re-attached on
        // every call so that Confirm captures the position of the latest tap.
        if (dialogView == null)
        {
            dialogView = getLayoutInflater().inflate(
                    R.layout.dialog_delete, null);
            dialog = new Dialog(
                    this, R.style.defined_dialog);
            dialog.setContentView(dialogView);
        }
        tvDeleteTitle = (TextView) dialogView.findViewById(R.id.tv_delete_title);
        tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancle);
        tvConfirm = (TextView) dialogView.findViewById(R.id.tv_confirm);
        tvCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // The dialog closes before the request starts. The outcome arrives later through
                // handler code 4, 5, 3 or 0.
                deleteGroup(position);
            }
        });
        // 对话框显示在顶部并占满宽度
        Window window = dialog.getWindow();
        // Pins the dialog to the top of the screen at full width.
        window.setGravity(Gravity.TOP);
        window.setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private void parseGroupList(String response)
    {
        VipGrouPManagerBean bean =new Gson().fromJson(response, VipGrouPManagerBean.class);
        // Malformed JSON, a null body or a null code throws here. The caller's catch turns that
        // into code 0, the network-error toast.
        if(bean.getCode().equals("1"))
        {
            groupList = bean.getData();
            handler.sendEmptyMessage(2);
        }
        else if(bean.getCode().equals("-3001"))
        {
            message=bean.getInfo();
            handler.sendEmptyMessage(3);
        }
        else
        {
            handler.sendEmptyMessage(1);
        }
    }

    private void initData()
    {
        sharedPreferences = SharedPrefsUtils.getPrefs(this.getApplicationContext());
        shopId = SharedPrefsUtils.getString(sharedPreferences, "SHOPID");
        token = SharedPrefsUtils.getString(sharedPreferences, "TOKEN");
    }

    private void deleteGroup(int position)
    {
        time = System.currentTimeMillis() + "";
        // Posts the delete job with the token, time, shop id and the id of groupList at position,
        // signed from the job name and the same time string. position must still index groupList
        // when Confirm is pressed.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.vip.team.delete")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("team_id", groupList.get(position).getId())
                .add("sign", Md5Utils.sign("ixvetor.member.vip.team.delete", time))
                .build(), new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response)
            {
                //请求到结果
                try
                {
                    // Reads the whole body as text. Any exception from reading or parsing is
                    // reported as code 0.
                    String result = response.body().string();
                    parseDeleteResult(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    private void parseDeleteResult(String response)
    {
        BaseBean bean =new Gson().fromJson(response, BaseBean.class);
        // Code 1 leads to a reload through case 4. -3001 goes to the login reset. Any other code
        // toasts the server's info text through case 5.
        if(bean.getCode().equals("1"))
        {
            handler.sendEmptyMessage(4);
        }
        else if(bean.getCode().equals("-3001"))
        {
            message = bean.getInfo();
            handler.sendEmptyMessage(3);
        }
        else
        {
            message = bean.getInfo();
            handler.sendEmptyMessage(5);
        }
    }

    private void setListeners()
    {
        titleBtnLayout.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvRebuild.setOnClickListener(this);
    }

    private void fetchGroupList()
    {
        time = System.currentTimeMillis() + "";
        // Same signed request shape as deleteGroup, without team_id. Results reach the UI only
        // through the handler, because this callback runs off the main thread.
        HttpUtils.postAsync("https://api.shop-service.example/index/index", new FormEncodingBuilder()
                .add("job", "ixvetor.member.vip.team.list.get")
                .add("appid", "YOUR_APP_ID")
                .add("access_token", token)
                .add("time", time)
                .add("version", "1.0")
                .add("shop_id", shopId)
                .add("sign", Md5Utils.sign("ixvetor.member.vip.team.list.get", time))
                .build(), new Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Response response)
            {
                //请求到结果
                try
                {
                    String result = response.body().string();
                    parseGroupList(result);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_right:
                // Toggles on each tap. The first tap shows 取消 and passes 1 to the adapter, the
                // next restores 删除 and passes 0.
                if (editMode)
                {
                    tvRight.setText("取消");
                    editMode = false;
                    adapter.setEditMode(1);
                }
                else
                {
                    tvRight.setText("删除");
                    editMode = true;
                    adapter.setEditMode(0);
                }
                break;
            case R.id.tv_rebuild:
                // Opens the group-creation screen. When this activity resumes, onResume reloads
                // the list.
                Jump.toActivity(this, BuildVipGroupActivity.class);
                break;
        }
    }
}
