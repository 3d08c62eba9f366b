/*
 * Wraps a FrameLayout so that each click first plays a scale-down animation on the view and then
 * hands the view to a caller-supplied callback. setClickCallback installs this as the click
 * listener, replacing any listener set earlier.
 */
package com.telmenia.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.qianshao.sfxk.R;

public class ButtonView extends FrameLayout {
    public interface ClickCallback {
        void onClick(View v);
    }

    private Context context = null;

    public ButtonView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void playPressAnimation() {
        // The animation resource is loaded again on every press, using the context kept from the
        // constructor.
        Animation scaleAni = AnimationUtils.loadAnimation(context, R.anim.btn_scale_down);
        startAnimation(scaleAni);
    }

    public void setClickCallback(final ClickCallback callback) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playPressAnimation();
                callback.onClick(v);
            }
        });
    }
}
