/*
 * Base for activities. onCreate registers the activity with MyActivityManager and then runs the
 * four init hooks in a fixed order: boot, view, data, event. Subclasses can therefore rely on
 * views being bound before data is loaded and listeners are attached. onResume and onPause report
 * page start and end to MobclickAgent analytics, under the name that PackageUtil gives for the
 * running activity.
 */
package com.solnelin.internbird.base;

import android.app.Activity;
import android.os.Bundle;

import com.solnelin.internbird.util.MyActivityManager;
import com.solnelin.internbird.util.PackageUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity{
	
	/**初始化界面，绑定控件*/
	public abstract void initView();
	/**初始化数据，把数据加载的控件中*/
	public abstract void initData();
	/**初始化各个组件的事件监听*/
	public abstract void initEvent();
	
	public abstract void initBoot();
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		MyActivityManager.getInstance().pushOneActivity(this);
		super.onCreate(savedInstanceState);
		initBoot();
		initView();
		initData();
		initEvent();
	}

	  @SuppressWarnings("unchecked")
	public <T> T findView(int id) {  
	   return (T) this.findViewById(id);
	  }

	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(PackageUtil.getRunningActivityName(this));
        MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(PackageUtil.getRunningActivityName(this));
        MobclickAgent.onPause(this);
	}
}
