/*
 * A screen for typing an address keyword that fetches AMap input tips in the background on every
 * text change and lists them. The tips field is shared by the reply handler, which fills it, and
 * the row click handler, which indexes into it, so the list and the adapter are always replaced
 * together. Tapping the title bar finishes without calling setResult, so the caller receives
 * RESULT_CANCELED.
 */
package com.ixvetor.dianguanjiaphone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.adapter.TipAdapter;
import com.ixvetor.dianguanjiaphone.application.MyApplication;
import com.ixvetor.dianguanjiaphone.base.BaseActivity;

import java.util.List;

/**
 * 地址输入提示: 选中提示返回101(ExtraTip),直接搜索关键字返回102(KeyWord)
 */
public class InputTipsActivity extends BaseActivity implements View.OnClickListener, TextWatcher, Inputtips.InputtipsListener {

    private EditText keywordEdit;
    private TextView searchText;
    private ListView tipsList;
    private LinearLayout titleBtnLayout;
    /**
     * Holds the list currently bound to tipsList; row positions index into it.
     */
    private List<Tip> tips;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_tips);
        MyApplication.getInstance().addActivity(this);
        ((TextView) findViewById(R.id.tv_title)).setText("搜索地址");
        titleBtnLayout = (LinearLayout) findViewById(R.id.title_btn_layout);
        keywordEdit = (EditText) findViewById(R.id.et_keyword);
        searchText = (TextView) findViewById(R.id.tv_search);
        tipsList = (ListView) findViewById(R.id.lv_tips);
        titleBtnLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
        keywordEdit.addTextChangedListener(this);
        tipsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The chosen Tip object itself is put into the result intent.
                intent.putExtra("ExtraTip", tips.get(position));
                setResult(101, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_layout:
                finish();
                break;
            case R.id.tv_search:
                Intent intent = new Intent();
                // After trim this may be an empty string if the box is blank; it is returned
                // as-is.
                intent.putExtra("KeyWord", keywordEdit.getText().toString().trim());
                setResult(102, intent);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Each change starts its own request and earlier requests are not cancelled, so replies
        // can arrive out of order.
        final String keyword = s.toString().trim();
        if (keyword.length() > 0) {
            Inputtips inputtips = new Inputtips(this, new InputtipsQuery(keyword, ""));
            inputtips.setInputtipsListener(new Inputtips.InputtipsListener() {
                @Override
                public void onGetInputtips(List<Tip> list, int rCode) {
                    // 只处理与当前输入框内容一致的结果
                    if (keyword.equals(keywordEdit.getText().toString().trim())) {
                        // If the reply for "ab" arrives after the box already reads "abc", it
                        // fails the check above and is dropped, so a stale list never replaces a
                        // newer one.
                        InputTipsActivity.this.onGetInputtips(list, rCode);
                    }
                }
            });
            inputtips.requestInputtipsAsyn();
        } else {
            // Clearing the box empties the list right away without a request; the adapter is
            // rebuilt with null.
            tips = null;
            tipsList.setAdapter(new TipAdapter(this, tips));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Requests go through the anonymous listener above, which forwards here only when the keyword
     * still matches.
     */
    @Override
    public void onGetInputtips(List<Tip> list, int rCode) {
        // 搜索服务成功返回1000
        if (rCode == 1000) {
            // Any other code leaves the previous list on screen.
            tips = list;
            tipsList.setAdapter(new TipAdapter(this, tips));
        }
    }
}
