/*
 * Popup listing image folders, each row showing the folder name, its first image and its picture
 * count, and passing the tapped folder to a listener. initListener attaches to dirListView, which
 * initView sets, so initView must run first.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.bean.PhoneImageList;

import java.util.List;

/**
 * 图片文件夹选择弹窗
 */
public class DirectoryPopup extends BaseListPopup<PhoneImageList> {

    private ListView dirListView;
    private OnDirectorySelectedListener directorySelectedListener;

    public DirectoryPopup(int width, int height, List<PhoneImageList> items, View contentView) {
        super(contentView, width, height, true, items);
    }

    public interface OnDirectorySelectedListener {
        void onDirectorySelected(PhoneImageList phoneImageList);
    }

    public void setOnDirectorySelectedListener(OnDirectorySelectedListener listener) {
        this.directorySelectedListener = listener;
    }

    @Override
    protected void setParams(Object... params) {
    }

    @Override
    public void initView() {
        dirListView = (ListView) findViewById(R.id.id_list_dir);
        dirListView.setAdapter(new CommonAdapter<PhoneImageList>(context, items, R.layout.list_dir_item) {
            @Override
            public void convert(ViewHolder helper, PhoneImageList item) {
                helper.setText2(R.id.id_dir_item_name, item.getName());
                helper.setImageUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                // The count label is the number followed by the 张 suffix.
                helper.setText2(R.id.id_dir_item_count, item.getCount() + "张");
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, taps are ignored; position indexes items directly because
                // the adapter was built on the same list.
                if (directorySelectedListener != null) {
                    directorySelectedListener.onDirectorySelected(items.get(position));
                }
            }
        });
    }
}
