/*
 * Shows one full-width image whose asset name arrives as the "imgName" extra of the starting
 * intent, with a back button that animates and closes the screen.
 */
package com.telmenia.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.analytics.ImageLoader;

import com.qianshao.sfxk.R;

public class ActivityScience extends FragmentActivity {
	
	private Activity activity = null;
 
    @Override
    @SuppressLint("ResourceAsColor")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_science);
        activity = this;

        // 返回按钮 
        final FrameLayout backButton = (FrameLayout) this.findViewById(R.id.science_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation anim = AnimationUtils.loadAnimation(activity, R.anim.btn_scale_up);
				backButton.startAnimation(anim);
				// The scale animation starts just before finish, which closes this screen and
				// returns to the caller.
				ActivityScience.this.finish();
			}
		});
        
        // 根据实际情况设置图片的显示
        ImageView view = (ImageView) this.findViewById(R.id.science_img);
        final Bundle bundle = this.getIntent().getExtras();
        // FragmentToolsMain puts a path of the form foods/sfc_detail_<type>_<row>.jpg here; the
        // image is scaled to ImageLoader.screenWidth.
        String imgName = bundle.getString("imgName");
        ImageLoader.loadScaledImage(this, view, imgName, ImageLoader.screenWidth);

    }
	
}
