/*
 * Builds the settings page, which shows a user ID and a combined version string. Four items open
 * the terms URL, open ActivityFeedback, open the privacy URL and flip a personal recommendation
 * setting. Both URLs are read from app config each time the view is created. The toggle's state
 * lives in DramaManager; the fragment copies it into toggleOn before drawing the icon and writes
 * it back on every tap.
 */
package com.telmenia.tools;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.DramaManager;
import app.analytics.DeviceInfo;
import app.analytics.GameStore;
import app.analytics.SystemUtils;

import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

public class FragmentToolsSetting extends FragmentBase {
	
	private String privacyUrl = "";
	private String serviceUrl = "";
	private boolean toggleOn = false;
	
	private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The URL opens in whatever app handles ACTION_VIEW for it.
        startActivity(intent);
	}
	
	// 更新开关按钮显示
	private void updateToggleIcon(ImageView toggleImg) {
		if(this.toggleOn) {
			// app_set_05 marks the setting on and app_set_06 marks it off.
			toggleImg.setImageResource(R.drawable.app_set_05);
		} else {
			toggleImg.setImageResource(R.drawable.app_set_06);
		}
	}
	
	
	@Override
	protected View createContentView() {

		Log.e("问题分析", "FragmentToolsSetting initView");
		
		this.privacyUrl = GameStore.getConfigString(this.context, "privacyUrl");
		this.serviceUrl = GameStore.getConfigString(this.context, "serviceUrl");
		
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_tools_setting, null, false);
        
        DeviceInfo deviceInfo = SystemUtils.deviceInfo;
        String version = deviceInfo.versionName;
        int code = deviceInfo.versionCode;
        int channelId = GameStore.getChannel();
        
        TextView userId = (TextView)rootView.findViewById(R.id.tools_setting_userid);
        TextView versionTxt = (TextView)rootView.findViewById(R.id.tools_setting_version);
        // %06d pads to six digits, so 42 shows as 用户ID:000042.
        userId.setText(String.format("用户ID:%06d", RewardManager.groupType));
        
        // Joins the app version with the channel, then the system version name with the code:
        // "1.2", 7, "3.0" and 15 give 1.2.7(3.0.15).
        versionTxt.setText(String.format("%s.%d(%s.%d)", GameStore.appVersion, channelId, version, code));
        
        // 一头添加4个点击事件
        ImageView item01 = (ImageView)rootView.findViewById(R.id.tools_setting_item1);
        ImageView item02 = (ImageView)rootView.findViewById(R.id.tools_setting_item2);
        ImageView item03 = (ImageView)rootView.findViewById(R.id.tools_setting_item3);
        ImageView item04 = (ImageView)rootView.findViewById(R.id.tools_setting_item4);
        
        // 服务条款
        item01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(serviceUrl);
			}
		});
        
        // 意见反馈
        item02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActivityFeedback.class);
				startActivity(intent);
			}
		});
        
        // 隐私条款
        item03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUrl(privacyUrl);
			}
		});
        
        // 个人推荐设置
        item04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the local copy, redraws from it, then pushes the same value to
				// DramaManager, so the icon and the setting stay in step.
				toggleOn = !toggleOn;
				updateToggleIcon(item04);
				
				// 设置个人推荐
				DramaManager.setPersonalRec(toggleOn);
			}
		});
        
        // 获取当前状态
        this.toggleOn = DramaManager.getPersonalRec();
        // The stored state is read before the first draw, so the icon matches it when the page
        // opens.
        updateToggleIcon(item04);
		
		return this.rootView;
	}


	@Override
    public void bindListener(EventResult result) {

    }

    @Override
    protected  void initData() {
    	
    }

	// 释放内存
	@Override
	public void release() {
		
	}
}
