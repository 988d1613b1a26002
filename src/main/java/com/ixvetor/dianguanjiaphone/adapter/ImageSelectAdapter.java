/*
 * Shows the image files of one directory as thumbnails and lets the user select one by tapping it.
 * Selected images are held as full paths in the static selectedPaths list, which every instance
 * shares. selectedImages and selectedIcons keep the views drawn as selected, so a later tap can
 * undim them. convert rebuilds each recycled row from selectedPaths, then wires its tap handler.
 */
package com.ixvetor.dianguanjiaphone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.utils.CommonAdapter;
import com.ixvetor.dianguanjiaphone.utils.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageSelectAdapter extends CommonAdapter<String> {

	/**
	 * 用户选择的图片，存储为图片的完整路径
	 */
	public static List<String> selectedPaths = new LinkedList<>();
	private String basePath;
	public List<ImageView> selectedImages = new ArrayList<>();
	public List<ImageView> selectedIcons = new ArrayList<>();

	/**
	 * 构造器
	 */
	public ImageSelectAdapter(Context context, List<String> mDatas, int itemLayoutId, String dirPath)
	{
		super(context, mDatas, itemLayoutId);
		this.basePath = dirPath;
		// Reverses the caller's list in place, so the caller's own list ends up in the new order
		// as well.
		Collections.reverse(mDatas);
	}

	public List<String> getSelectedPaths(){
		return selectedPaths;
	}

	@Override
	public void convert(final ViewHolder helper, final String item)
	{
		//设置no_pic
		helper.setImageResource2(R.id.id_item_image, R.mipmap.fail2);
		//设置no_selected
		helper.setImageResource2(R.id.id_item_select,
				R.mipmap.picture_unselected);
		//设置图片
		helper.setImageUrl(R.id.id_item_image, basePath + "/" + item);
		
		final ImageView  image = (ImageView) helper.getView(R.id.id_item_image);
		final ImageView icon = (ImageView) helper.getView(R.id.id_item_select);
		
		// Clears any dimming a recycled view still carries before checking whether this item is
		// selected.
		image.setColorFilter(null);
		// Paths are compared as basePath + "/" + item; for example, basePath "/sdcard/pics" and
		// item "a.jpg" give "/sdcard/pics/a.jpg".
		if (selectedPaths.contains(basePath + "/" + item)) {
			icon.setImageResource(R.mipmap.pictures_selected);
			image.setColorFilter(Color.parseColor("#77000000"));
			if (!selectedImages.contains(image)) {
				selectedImages.add(image);
			}
			if (!selectedIcons.contains(icon)) {
				selectedIcons.add(icon);
			}
		}
		//设置ImageView的点击事件
		image.setOnClickListener(new View.OnClickListener()
		{
			//选择，则将图片变暗，反之则反之
			@Override
			public void onClick(View v)
			{
				if (selectedPaths.contains( basePath + "/" + item)) {
					selectedPaths.remove( basePath + "/" + item);
					selectedImages.remove(image);
					selectedIcons.remove(icon);
					icon.setImageResource(R.mipmap.picture_unselected);
					image.setColorFilter(null);
				}else{
					// Only one image stays selected: the list is emptied and every tracked view is
					// undimmed before this image is added and dimmed.
					selectedPaths.clear();
					selectedPaths.add( basePath + "/" + item);
					for (ImageView imageV : selectedImages) {
						imageV.setColorFilter(null);
					}
					for (ImageView iconV : selectedIcons) {
						iconV.setImageResource(R.mipmap.picture_unselected);
					}
					selectedIcons.add(icon);
					selectedImages.add(image);
					icon.setImageResource(R.mipmap.pictures_selected);
					image.setColorFilter(Color.parseColor("#77000000"));
				}
				
			}
		});

	}



}
