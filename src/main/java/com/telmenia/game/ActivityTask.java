/*
 * Hosts FragmentTask in one container and stacks alert views in a second container. EventBus
 * events handled on the main thread push an alert: EVENT_GAIN_ITEMS shows GainItemsDialog with the
 * event data, and EVENT_SHOW_CWD_HIS shows AlertCwdHistory with no data. alertViews records the
 * alerts in push order, so an alert's own item click removes that view and the back or home key
 * removes the newest one. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.telmenia.game;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telmenia.core.EventResult;
import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ActivityTask extends FragmentActivity {
    private FrameLayout alertContainer = null;

    /**
     * The alerts added to alertContainer, in push order; the last element is the top one that back
     * removes.
     */
    private List<View> alertViews = new ArrayList<>();

    private void addAlertView(View view){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        alertContainer.addView(view, params);
        alertViews.add(view);
    }
    /**
     * A null view pops the newest alert, and any other view is found by identity and removed.
     * Returns false when nothing was removed, so the caller can fall back to the default key
     * handling.
     */
    private boolean removeAlertView(View view) {
        if (view == null) {
            // back
            int size = alertViews.size();
            if(size > 0){
                alertContainer.removeView(alertViews.get(size-1));
                alertViews.remove(size-1);
                return true;
            }
            return false;
        }
        for(int i = 0; i < alertViews.size(); i++) {
            if(alertViews.get(i) == view) {
                alertContainer.removeView(alertViews.get(i));
                alertViews.remove(i);
                return true;
            }
        }
        return false;
    }
    private void showCwdHistory(JSONObject extra){
        AlertCwdHistory alert = new AlertCwdHistory(this, extra, new RewardManager.ClickCallback() {
            @Override
            public void onViewClick(View itemView) {}

            @Override
            public void onItemClick(View view, int idx) {
                // Removes the view handed back by the alert's callback; if it is not one of the
                // stacked views, nothing is removed.
                removeAlertView(view);
            }
        });
        addAlertView(alert);
    }
    private void showGainItems(JSONObject extra){
        GainItemsDialog dialog = new GainItemsDialog(this, extra, new RewardManager.ClickCallback() {
            @Override
            public void onViewClick(View itemView) {}

            @Override
            public void onItemClick(View view, int idx) {
                removeAlertView(view);
            }
        });
        addAlertView(dialog);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//主线程
    public void eventBus(EventResult message) {
        if(message == null) return;
        switch (message.eventId) {
            case EVENT_GAIN_ITEMS:
                showGainItems(message.data);
                break;
            case EVENT_SHOW_CWD_HIS:
                showCwdHistory(null);
                break;
        }
        // release() is called after every non-null event, including event IDs that match neither
        // case.
        taskFragment.release();
    }
    /**
     * Set in onCreate and added to framelayout_task through the support fragment manager.
     */
    FragmentTask taskFragment = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        EventBus.getDefault().register(this);
        alertContainer = (FrameLayout)findViewById(R.id.framelayout_alert);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.framelayout_task);
        taskFragment = new FragmentTask();
        getSupportFragmentManager().beginTransaction().add(frameLayout.getId(), taskFragment).commit();
    }
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // While alerts are open, back closes them one per press, newest (top) first, before
            // the activity gets the key.
            if(removeAlertView(null)){
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
