/*
 * Base for support fragments, following the activity base. onCreateView runs the boot, view, data
 * and event hooks in that order and then returns what the framework's default onCreateView gives.
 * onResume and onPause report page start and end to MobclickAgent under the host activity's name.
 */
package com.solnelin.internbird.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnelin.internbird.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment{
	
	/**初始化界面，绑定控件*/
	public abstract void initView();
	/**初始化数据，把数据加载的控件中*/
	public abstract void initData();
	/**初始化各个组件的事件监听*/
	public abstract void initEvent();
	
	public abstract void initBoot();
	
	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The hooks run on every onCreateView call, and that can happen more than once for one
		// fragment when its view is recreated.
		initBoot();
		initView();
		initData();
		initEvent();
		 
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(getActivity()));
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(getActivity()));
	}
	

}
