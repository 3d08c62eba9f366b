/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * The detail widget: a plain player that shows the drama's title and episode. Each episode lasts
 * EPISODE_MS on the main looper while the widget is shown and not paused; before each one it asks
 * isNeedBlock, and stops on a blocked one.
 */
class DramaDetailWidget implements IDPWidget {
    static final long EPISODE_MS = 10000;

    private final DPDrama drama;
    private final DPDramaDetailConfig config;
    private final PlayerFragment fragment = new PlayerFragment();
    private int episode;
    private boolean playing;
    private boolean paused;
    private long remainingMs = EPISODE_MS;
    private long startedAt;
    private TextView label;
    private final Runnable completion = this::complete;

    DramaDetailWidget(DPWidgetDramaDetailParams params, DPDrama drama) {
        this.drama = drama;
        this.config = params.config;
        this.episode = params.index;
        fragment.widget = this;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public void resumeForWatchTogether() {
        if (!paused) return;
        paused = false;
        schedule();
    }

    @Override
    public void pauseForWatchTogether() {
        if (paused) return;
        paused = true;
        if (playing) {
            DPSdk.MAIN.removeCallbacks(completion);
            remainingMs -= SystemClock.uptimeMillis() - startedAt;
        }
        show(playing ? "暂停" : "");
    }

    private void play(int index) {
        episode = index;
        Map<String, Object> extra = new HashMap<>();
        extra.put("index", index);
        if (config.listener.isNeedBlock(drama, index, extra)) {
            playing = false;
            show("未解锁");
            return;
        }
        DPSdk.recordPlay(drama, index);
        playing = true;
        remainingMs = EPISODE_MS;
        config.listener.onDPVideoPlay(extra);
        schedule();
    }

    private void schedule() {
        if (!playing || paused) return;
        startedAt = SystemClock.uptimeMillis();
        DPSdk.MAIN.postDelayed(completion, remainingMs);
        show("播放中");
    }

    private void complete() {
        playing = false;
        Map<String, Object> extra = new HashMap<>();
        extra.put("index", episode);
        extra.put("total", drama.total);
        config.listener.onDPVideoCompletion(extra);
        if (episode < drama.total && fragment.getView() != null && fragment.getView().isAttachedToWindow()) {
            play(episode + 1);
        } else {
            show("已播完");
        }
    }

    private void stop() {
        playing = false;
        DPSdk.MAIN.removeCallbacks(completion);
    }

    private void show(String state) {
        if (label != null) label.setText(drama.title + " 第" + episode + "集 " + state);
    }

    public static class PlayerFragment extends Fragment {
        DramaDetailWidget widget;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout root = new FrameLayout(getContext());
            root.setBackgroundColor(Color.parseColor("#FF263238"));
            TextView label = new TextView(getContext());
            label.setTextColor(Color.WHITE);
            label.setTextSize(20);
            root.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
            TextView close = new TextView(getContext());
            close.setText("退出");
            close.setTextColor(Color.WHITE);
            close.setPadding(30, 30, 30, 30);
            close.setOnClickListener(widget.config.closeListener);
            root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.LEFT));
            widget.label = label;
            // The player runs while its view is on screen and stops when it is taken away.
            root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    widget.play(widget.episode);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    widget.stop();
                }
            });
            return root;
        }
    }
}
