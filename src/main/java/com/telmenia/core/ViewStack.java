/*
 * Layers dialog views in one FrameLayout, tracking them in a map keyed by page type. Each show
 * method builds its dialog from the activity, the JSON data and a RewardManager callback, then
 * hands it to addPage, which clears that type before adding the new view at full size. popPage and
 * removePage with id 0 act on the first key the HashMap iterator yields, which does not follow the
 * order pages were shown.
 */
package com.telmenia.core;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telmenia.game.AlertCompleted;
import com.telmenia.game.AlertCwdHistory;
import com.telmenia.game.AlertFreeReward;
import com.telmenia.game.GainItemsDialog;
import com.telmenia.game.UnlockDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overlays dialog pages on one container. The map holds at most one view per page type (1 to 5),
 * so showing a type again replaces its page.
 */
public class ViewStack {
    private FrameLayout container;
    private Map<Integer, View> views = new HashMap<Integer, View>();
    private Activity activity;

    public ViewStack(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    private void addPage(int type, View view) {
        // Removing first keeps container and map in step; otherwise the old view would stay on
        // screen while the map lost its reference.
        removePage(type);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(view, params);
        views.put(type, view);
    }

    /**
     * Returns true whenever any page is tracked, even when the picked key is 6 and nothing is
     * removed; false only for an empty map.
     */
    public boolean popPage() {
        Iterator<Integer> iter = views.keySet().iterator();
        if (iter.hasNext()) {
            Integer key = iter.next();
            // page type 6 cannot be popped
            if (key == 6)
                return true;
            container.removeView(views.get(key));
            views.remove(key);
            return true;
        }

        return false;
    }

    /**
     * Id 0 removes whichever page the iterator yields first; any other id removes only that type.
     * Returns whether a view was removed.
     */
    public boolean removePage(int pageId) {
        if (pageId == 0) {
            Iterator<Integer> iter = views.keySet().iterator();
            if (iter.hasNext()) {
                Integer key = iter.next();
                container.removeView(views.get(key));
                views.remove(key);
                return true;
            }

            return false;
        }
        else {
            View view = views.get(pageId);
            if (view != null) {
                container.removeView(view);
                views.remove(pageId);
                return true;
            }

            return false;
        }
    }

    public void showUnlock(JSONObject obj, RewardManager.ClickCallback callback) {
        addPage(1, new UnlockDialog(activity, obj, callback));
    }

    public void showFreeReward(JSONObject obj, RewardManager.ClickCallback callback) {
        addPage(2, new AlertFreeReward(activity, obj, callback));
    }

    public void showCwdHistory(JSONObject obj, RewardManager.ClickCallback callback) {
        addPage(3, new AlertCwdHistory(activity, obj, callback));
    }

    public void showGainItems(JSONObject obj, RewardManager.ClickCallback callback) {
        addPage(4, new GainItemsDialog(activity, obj, callback));
    }

    public void showCompleted(RewardManager.ClickCallback callback) {
        addPage(5, new AlertCompleted(activity, null, callback));
    }
}
