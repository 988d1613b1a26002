/*
 * Shows contact details and turns taps into actions: the phone row places a call, two chat rows
 * open a chat by number, and both the back image and the title layout close the screen. The
 * numbers are taken from the text the layout already shows, so changing that text changes what
 * gets dialed or opened.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 联系我们
 * */
public class ContactActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout titleBackLayout;
    private TextView titleView;
    private ImageView backImage;
    private TextView phoneText;
    private String phoneNumber;
    private TextView qqText;
    private TextView qq2Text;
    private String qqNumber;
    private String qq2Number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        MyApplication.getInstance().addActivity(this);
        initViews();
    }
    /**
     * 界面初始化
     * */
    private void initViews(){
        /**返回键*/
        backImage=(ImageView) findViewById(R.id.im_back);
        /** 标题 **/
        titleView = (TextView) this.findViewById(R.id.tv_title);
        titleView.setText("联系我们");
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        /**给电话设置监听*/
        phoneText=(TextView) this.findViewById(R.id.phonenum);
        qqText=(TextView) this.findViewById(R.id.tv_qq);
        qq2Text=(TextView) this.findViewById(R.id.tv_qq2);
        phoneText.setOnClickListener(this);
        qqText.setOnClickListener(this);
        qq2Text.setOnClickListener(this);
        // Read once here; later changes to the view text do not affect what a tap uses.
        phoneNumber=phoneText.getText().toString();
        qqNumber=qqText.getText().toString();
        qq2Number=qq2Text.getText().toString();
        Drawable leftDrawable = getResources()
                .getDrawable(R.mipmap.qq);
        // 这一步必须要做,否则不会显示.
        leftDrawable.setBounds(0, 0, 50, 25);
        // setCompoundDrawables draws with the bounds set above, so the icon is 50 by 25 pixels;
        // one drawable instance is shared by both chat rows and placed in the right-hand slot.
        qqText.setCompoundDrawables(null, null, leftDrawable, null);
        qqText.setCompoundDrawablePadding(5);
        qq2Text.setCompoundDrawables(null, null, leftDrawable, null);
        qq2Text.setCompoundDrawablePadding(5);
        titleBackLayout = (LinearLayout) this.findViewById(R.id.title_btn_layout);
        titleBackLayout.setOnClickListener(this);
    }

    /**
     * 跳入QQ聊天窗口
     * */
    private void openQqChat(String number) {
        try {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + number;// uin是发送过去的qq号码
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "请确认已安装QQ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拨打电话
     * */
    private void callPhone(String number){
        // ACTION_CALL places the call directly without a dialer confirmation and needs the
        // CALL_PHONE permission; unlike openQqChat, exceptions from startActivity are not caught
        // here.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CALL");
        intent.setData(Uri.parse("tel:" + number));
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phonenum:
                callPhone(phoneNumber);
                break;
            case R.id.tv_qq:
                openQqChat(qqNumber);
                break;
            case R.id.tv_qq2:
                openQqChat(qq2Number);
                break;
            // Same effect as the back image's own listener: both finish the screen.
            case R.id.title_btn_layout:
                this.finish();
                break;
        }
    }

}
