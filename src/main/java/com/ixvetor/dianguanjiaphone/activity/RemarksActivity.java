/*
 * Lets the user edit a free-text remark for a whole order and hands it back to the calling screen.
 * The caller may pass the current remark in the "remarkinfo" extra, which pre-fills the text box.
 * Confirming returns the trimmed text under the "remark" key with RESULT_OK. The back arrow or the
 * title area closes the screen without setting a result.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

/**
 * 整单备注
 */

public class RemarksActivity extends BaseActivity implements View.OnClickListener {

	private Button btnRemarkConfirm;
	private EditText etRemarkContent;
	private ImageView imBack;
	private TextView tvTitle;
	private LinearLayout titleBtnLayout;

	/**
	 * Runs after setContentView, because every findViewById here needs the inflated layout. A
	 * missing "remarkinfo" extra gives an empty box instead of null text.
	 */
	private void initViews()
	{
		imBack = (ImageView) findViewById(R.id.im_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText("整单备注");
		btnRemarkConfirm = (Button) findViewById(R.id.btn_remark_confirm);
		etRemarkContent = (EditText) findViewById(R.id.et_remark_content);
		String  remarkinfo = getIntent().getStringExtra("remarkinfo");
		if (remarkinfo!=null){
			etRemarkContent.setText(remarkinfo);
		}else {
			etRemarkContent.setText("");
		}

		titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
		// Tapping the title area closes the screen just like the back arrow.
		titleBtnLayout.setOnClickListener(this);

	}

	private void setListeners()
	{
		imBack.setOnClickListener(this);
		btnRemarkConfirm.setOnClickListener(this);
	}

	/**
	 * Only the confirm button calls setResult. Closing any other way finishes without a result, so
	 * the caller receives RESULT_CANCELED and no "remark" extra. For example, "  no onion " comes
	 * back as "no onion".
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_remark_confirm:
				Intent intent = new Intent();
				intent.putExtra("remark", etRemarkContent.getText().toString().trim());
				setResult(RESULT_OK, intent);
				finish();
				break;

			case R.id.title_btn_layout:
				finish();
				break;

			case R.id.im_back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remarks);
		MyApplication.getInstance().addActivity(this);
		// initViews must run before setListeners, because the buttons are still null until
		// initViews finds them.
		initViews();
		setListeners();
	}
}
