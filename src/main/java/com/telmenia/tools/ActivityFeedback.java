/*
 * Shows a feedback form with three type tabs, a text box, a phone box and a submit button that
 * sends a request to a feedback URL read from app config. onCreate wires the views and loads the
 * tab colours, then selects tab 0, before any click can reach selectTab or submitFeedback.
 * Submitting disables the button until the request's callback turns it back on. A result code of
 * 200 shows a toast and clears both boxes.
 */
package com.telmenia.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.analytics.GameStore;
import app.analytics.RemoteLogger;

import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedback  extends FragmentActivity {
	
	private final String tag = ActivityFeedback.class.getName();
	/**
	 * Starts at -1 so the first selectTab(0) differs from it and paints the tabs.
	 */
	private int selectedIndex = -1;
	private Activity activity = null;
	
	/**
	 * Static, so every instance shares them; onCreate reloads both from resources before the tabs
	 * are painted, and until then they stay 0.
	 */
	private static int colorNormal = 0;
	private static int colorSelected = 0;

	List<TextView> tabViews = new ArrayList<TextView>();
	Button submitButton = null;
    EditText inputEdit = null;
    EditText phoneEdit = null;
    
    private void submitFeedback() {
    	// 拿到反馈内容
    	
    	String content = inputEdit.getText().toString();
    	String phone = phoneEdit.getText().toString();
    	// Trims, then also strips every space inside, so "  a b " becomes "ab"; text made only of
    	// spaces ends up empty and is rejected below.
    	content = content.trim().replace(" ", "");
    	if(content.isEmpty()) {
    		Log.e(tag, "内容输入为空");
    		// Returns with the button still enabled, so the user can type and try again.
    		return;
    	}
    	
    	Log.e(tag, "反馈内容是：" + content);
    	// Disabled before the request so repeated taps cannot start a second one; the callback
    	// re-enables it whatever the code.
    	submitButton.setEnabled(false);
    	String url = GameStore.getConfigString(this, "feedbackUrl");
    	RemoteLogger.get(url, new RemoteLogger.Callback() {
			@Override
			public void onResult(int code, String content) {
				Log.i(tag, "反馈结果" + code);
				enableSubmitButton();
				// Only a sent report counts; on a failure the text stays for another try.
				if (code != 200) return;
				RewardManager.showToast("提交成功");
				
				// The result arrives on the request's thread; views change on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						inputEdit.setText("");
						phoneEdit.setText("");
					}
				});
			}
    	});
    }
	
    private void selectTab(int index) {
    	// Tapping the tab that is already selected does nothing.
    	if(selectedIndex == index) {
    		return;
    	}
    	selectedIndex = index;
    	for(int i=0; i < tabViews.size(); i++) {
			TextView tab = tabViews.get(i);
			// Only the tab at index gets the selected colour; with index 1, tabs 0 and 2 go back
			// to normal.
			int color = i == index ? colorSelected: colorNormal;
			tab.setBackgroundColor(color);
		}
    }
    
    private void enableSubmitButton() {
    	// Posted to the UI thread because it is called from the request callback.
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				submitButton.setEnabled(true);
			}
    	});
    }
    
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity);
        activity = this;
        
        // Loaded before selectTab(0) below, which reads them.
        colorNormal = this.getResources().getColor(R.color.color_type_normal);
        colorSelected = this.getResources().getColor(R.color.color_type_selected);
        
        int[] typeIds = new int[] {R.id.setting_type_01, R.id.setting_type_02, R.id.setting_type_03};
        for(int i=0; i < 3; i++) {
        	TextView textView = (TextView)this.findViewById(typeIds[i]);
        	tabViews.add(textView);
        	final int typeIndex = i;
        	
        	textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(typeIndex);
				}
        	});
        }
        selectTab(0);
        
        submitButton = (Button) this.findViewById(R.id.feedback_btn_summit);
        submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(tag, "点击，提交反馈内容");
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_down);
				submitButton.startAnimation(anim);
				submitFeedback();
			}
		});
        
        // 返回按钮
        final FrameLayout backButton = (FrameLayout) this.findViewById(R.id.feedback_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(tag, "点击，返回主页");
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_up);
				backButton.startAnimation(anim);
				ActivityFeedback.this.finish();
			}
		});
        
        // 输入框
        inputEdit = (EditText)this.findViewById(R.id.feedback_txt_input);
        phoneEdit = (EditText)this.findViewById(R.id.feedback_txt_phone);
        
    }
}
