/*
 * Shows a reward dialog built from the alert_free_rd layout and the ad_amount and fr_amount fields
 * of data, and reports a show event for position 1001 once the views are ready. The caller's
 * RewardManager.ClickCallback receives every outcome: close gives onItemClick with 0, the direct
 * claim gives onItemClick with 1, and the video button gives onViewClick. Choosing either claim
 * path disables the control for the other path, so only one of the two can be started from this
 * dialog.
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
import android.widget.TextView;

import app.analytics.ImageLoader;

import com.telmenia.core.RewardManager;
import com.telmenia.core.StatReporter;
import com.qianshao.sfxk.R;

import org.json.JSONObject;

public class AlertFreeReward extends LinearLayout {

    AlertFreeReward self = null;
    private Context context;
    private JSONObject data;
    private RewardManager.ClickCallback listener;
    private View rootView;

    public AlertFreeReward(Context context, JSONObject data, RewardManager.ClickCallback listener) {
        super(context);
        this.data = data;
        this.self = this;
        this.context = context;
        this.listener = listener;

        initViews();
        StatReporter.reportAdShow(1001, 1);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.alert_free_rd, this, true);

        rootView = findViewById(R.id.alert_id_freerd);
        rootView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ImageView imageGuang = (ImageView)findViewById(R.id.freerd_img_guang);
        // Starts the img_rotate animation on freerd_img_guang when the dialog is built.
        Animation anime = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        imageGuang.startAnimation(anime);

        // optInt yields 0 when a key is missing or is not numeric, so an absent amount is
        // displayed as a formatted zero.
        int adAmount = data.optInt("ad_amount");
        int frAmount = data.optInt("fr_amount");

        TextView adLabel = (TextView) findViewById(R.id.freerd_lab_adamount);
        TextView frLabel = (TextView) findViewById(R.id.freerd_lab_framount);
        TextView directLabel = (TextView) findViewById(R.id.freerd_btn_receipt);

        // The video path shows ad_amount, while fr_amount appears twice: once as a plus figure and
        // once on the direct-claim text.
        String format = "多倍领取" + RewardManager.formatAmount(adAmount) + "元";
        adLabel.setText(format);
        format = "+" + RewardManager.formatAmount(frAmount)+"元";
        frLabel.setText(format);
        format = "直接领取" + RewardManager.formatAmount(frAmount)+"元";
        directLabel.setText(format);

        // Declared final so the direct-claim listener can disable it.
        final View videoButton  =  findViewById(R.id.freerd_btn_video);

        ImageView titleImage = (ImageView)findViewById(R.id.img_got_title_huode);
        ImageView iconImage = (ImageView)findViewById(R.id.img_got_icon_huodehongbao);

        ImageLoader.loadImage(context, titleImage, "got_title_huode.png");
        ImageLoader.loadImage(context, iconImage, "got_icon_huodehongbao.png");

        ImageView closeButton = (ImageView) findViewById(R.id.freerd_btn_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(self, 0);
            }
        });
        videoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling the direct-claim label stops a second, different claim once the video
                // path has begun; the callback decides what the video click actually does.
                directLabel.setEnabled(false);
                listener.onViewClick(self);
            }
        });
        directLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the video handler: it blocks the video button, then reports index 1.
                videoButton.setEnabled(false);
                listener.onItemClick(self, 1);
            }
        });
    }
}
