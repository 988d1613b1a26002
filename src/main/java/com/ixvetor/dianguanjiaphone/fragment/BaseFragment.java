/*
 * Base for the app's fragments. onCreate caches the host activity, its fragment manager and the
 * app's shared preferences. onCreateView then builds the view through createView and calls
 * initData.
 */
package com.ixvetor.dianguanjiaphone.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

/**
 * @description 基础fragment
 */
public abstract class BaseFragment extends Fragment {

	public View rootView;
	public FragmentActivity activity;
	public SharedPreferences prefs;
	public FragmentManager fragmentManager;

	/**
	 * 创建组件
	 * 
	 * @return
	 */
	public abstract View createView();

	/**
	 * 组件逻辑处理
	 */

	public abstract void initData();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		fragmentManager = activity.getSupportFragmentManager();
		prefs = SharedPrefsUtils.getPrefs(activity.getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		rootView = createView();
		// initData runs after createView, so subclasses can bind the views they just found and
		// read prefs set in onCreate.
		initData();
		return rootView;
	}

}
