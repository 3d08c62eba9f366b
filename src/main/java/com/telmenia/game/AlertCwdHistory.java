/*
 * Inflates the alert_cwd_his layout as a dialog view whose only interactive control is a close
 * image. Closing calls the caller's RewardManager.ClickCallback with this view and index 0, and
 * removing the view is left to the caller.
 */
package com.telmenia.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

import org.json.JSONObject;

public class AlertCwdHistory extends LinearLayout {

    /**
     * Outer instance kept for the anonymous close listener, where this would mean the listener
     * itself.
     */
    AlertCwdHistory self = null;
    private Context context;
    private RewardManager.ClickCallback listener;
    private View rootView;

    public AlertCwdHistory(Context context, JSONObject data, RewardManager.ClickCallback listener) {
        super(context);
        this.self = this;
        this.context = context;
        this.listener = listener;

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_cwd_his, this, true);

        rootView = findViewById(R.id.alert_id_cwd_his);
        // Consumes touches on the root so they are not passed to views underneath the dialog.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.alert_cwd_btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(self, 0);
            }
        });
    }
}
