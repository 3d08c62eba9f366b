/*
 * Shows an unlock popup with a rotating glow image, a video button and a close button, and reports
 * one ad show through StatReporter when it is built. Both buttons pass their result to the
 * RewardManager.ClickCallback given to the constructor: video calls onViewClick and close calls
 * onItemClick with 0.
 */
package com.telmenia.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.analytics.ImageLoader;

import com.telmenia.core.RewardManager;
import com.telmenia.core.StatReporter;
import com.qianshao.sfxk.R;

import org.json.JSONObject;

public class UnlockDialog extends LinearLayout {
	UnlockDialog self;
	private Context context;
	private RewardManager.ClickCallback callback;
	private View alertView, videoButton, closeButton;
	
    public UnlockDialog(Context context, JSONObject data, RewardManager.ClickCallback cb) {
    	super(context);
    	
    	self = this;
    	this.context = context;
    	this.callback = cb;
    	
        initViews();
        
        // Runs in the constructor, so every instance created reports one show.
        StatReporter.reportAdShow(1008, 1);
    }
    
    private void initViews() {
    	LayoutInflater.from(context).inflate(R.layout.alert_unlock, this, true);
    	alertView = this.findViewById(R.id.alert_id_unlock);
    	
    	// Returning true consumes every touch on the alert panel, so touches do not reach views
    	// behind it.
    	alertView.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent ev) {
    			return true;
    		}
    	});
    	
        ImageView guangImg = (ImageView) this.findViewById(R.id.unlock_img_guang1);
        
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        guangImg.startAnimation(operatingAnim);

    	videoButton = this.findViewById(R.id.btn_video);
    	videoButton.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			// Both buttons are disabled before the callback runs, so a second tap cannot start
    			// another video or close the dialog in the meantime. Nothing in this class enables
    			// them again.
    			closeButton.setEnabled(false);
    			videoButton.setEnabled(false);
    			callback.onViewClick(self);
    		}
    	});
    	
    	closeButton = this.findViewById(R.id.btn_close);
    	closeButton.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			callback.onItemClick(self, 0);
    		}
    	});
    	
        ImageView baseImage = (ImageView) this.findViewById(R.id.img_unlock_ui_hongbao_dikuang);
        ImageView titleImage = (ImageView) this.findViewById(R.id.img_unlock_title_jiesuohongbao);
        
    	ImageLoader.loadImage(context, baseImage, "unlock_ui_hongbao_dikuang.png");
    	ImageLoader.loadImage(context, titleImage, "unlock_title_jiesuohongbao.png");
    }
}
