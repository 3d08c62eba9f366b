/*
 * Inflates the alert_completed layout into this LinearLayout and reports a show event for position
 * 1001 as soon as it is built. It forwards both of its buttons to the caller's
 * RewardManager.ClickCallback, always passing itself so the caller can tell which dialog answered.
 */
package com.telmenia.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telmenia.core.ButtonView;
import com.telmenia.core.RewardManager;
import com.telmenia.core.StatReporter;
import com.qianshao.sfxk.R;

import org.json.JSONObject;

public class AlertCompleted extends LinearLayout {

    /**
     * Holds the outer view so the anonymous listeners below can pass it to the callback; inside
     * them, this refers to the listener.
     */
    AlertCompleted self = null;
    private Context context;
    private RewardManager.ClickCallback listener;
    private View rootView;

    public AlertCompleted(Context context, JSONObject data, RewardManager.ClickCallback listener) {
        super(context);
        this.self = this;
        this.context = context;
        this.listener = listener;

        initViews();
        StatReporter.reportAdShow(1001, 1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_completed, this, true);

        rootView = findViewById(R.id.alert_id_completed);
        // Returning true consumes every touch that reaches the root, so taps on the dialog
        // background do not fall through to views behind it.
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ButtonView confirmButton = (ButtonView) findViewById(R.id.alert_completed_btn_ok);
        ImageView closeButton = (ImageView) findViewById(R.id.alert_completed_btn_close);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close reports index 1 and the confirm button reports index 0, so the callback
                // tells them apart by the index.
                listener.onItemClick(self, 1);
            }
        });
        confirmButton.setClickCallback(new ButtonView.ClickCallback() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(self, 0);
            }
        });
    }
}
