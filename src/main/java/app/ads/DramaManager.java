/*
 * Wraps the DP drama SDK: it starts the SDK, fetches drama lists (categories, by category, all,
 * history, search) and shows a drama-detail player fragment inside a bound container. Static state
 * ties the calls together. bindContainer supplies the activity and container that showDramaDetail
 * needs, and openDramaDetail stores the listener, start index and allowed episode indexes that the
 * shared dramaListener reads during playback. Each fetched drama is wrapped in a DramaInfo cached
 * by id, so one drama maps to one object across lists. Results reach callers through small
 * callback interfaces: 200 on success, 101, 102 or 104 on failure.
 */
package app.ads;

import android.app.Application;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.dp.DPDrama;
import com.bytedance.sdk.dp.DPDramaDetailConfig;
import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPUpdate;
import com.bytedance.sdk.dp.DPWidgetDramaDetailParams;
import com.bytedance.sdk.dp.IDPDramaListener;
import com.bytedance.sdk.dp.IDPWidget;
import com.bytedance.sdk.dp.IDPWidgetFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import app.analytics.GameStore;

public class DramaManager {
    /**
     * Cache of wrappers keyed by drama id, filled by wrapDramas and never cleared. Because entries
     * are reused, an index or status refresh from one request shows up in every list already
     * holding that object.
     */
    private static Map<Long, DramaInfo> dramaById = new HashMap<>();
    /**
     * Set by bindContainer; showDramaDetail uses its support fragment manager, so bindContainer
     * must run before openDramaDetail.
     */
    private static FragmentActivity activity;
    /**
     * Target view for the player fragment; its id is the fragment's container id, and its views
     * are cleared on each open and on a top-left tip click.
     */
    private static FrameLayout container;
    /**
     * Held only until the first successful start, then set to null so onStart fires at most once
     * per init.
     */
    private static InitCallback initCallback;
    /**
     * Replaced on every openDramaDetail and set to null after the top-left tip is clicked, so
     * later playback events are dropped.
     */
    private static EventListener eventListener;
    /**
     * Starts as the index passed to openDramaDetail and is overwritten by each onDPVideoPlay whose
     * map carries "index".
     */
    private static int currentIndex;
    /**
     * Episode indexes that may play; isNeedBlock looks each requested index up here with indexOf.
     */
    private static List<Integer> allowedIndexes;
    /**
     * The one live player widget, or null when none has been created or after destroyWidget.
     */
    private static IDPWidget dramaWidget = null;
    /**
     * Last successful result of requestAllDrama2; null until the first success.
     */
    private static List<DramaInfo> allDramas;
    /**
     * Last successful result of getDramaHistory2; clearHistory does not reset it.
     */
    private static List<DramaInfo> historyDramas;
    /**
     * One listener shared by every detail config. Most overrides only forward to the base;
     * isNeedBlock, onDPVideoCompletion and onDPVideoPlay add the checks and events.
     */
    private static IDPDramaListener dramaListener = new IDPDramaListener() {

        @Override
        public View createCustomView(ViewGroup container, @Nullable Map<String, Object> extraInfo) {
            return super.createCustomView(container, extraInfo);
        }

        // With a non-null extraInfo, it blocks when "index" is missing (dp_error, value 0) or when
        // the index is not in allowedIndexes (dp_block with that index). Example: allowed [1, 2,
        // 3], index 4 gives indexOf -1, so dp_block 4 is sent and true is returned. A null
        // extraInfo leaves the decision to the base.
        @Override
        public boolean isNeedBlock(DPDrama drama, int episode, @Nullable Map<String, Object> extraInfo) {
            if (extraInfo != null) {
                if (extraInfo.containsKey("index")) {
                    int idx = (Integer) extraInfo.get("index");
                    int col = allowedIndexes.indexOf(idx);
                    if (col < 0) {
                        if (eventListener != null)
                            eventListener.onEvent("dp_block", 200, idx);
                        return true;
                    }
                } else {
                    if (eventListener != null)
                        eventListener.onEvent("dp_error", 200, 0);
                    return true;
                }
            }
            return super.isNeedBlock(drama, episode, extraInfo);
        }

        @Override
        public void showAdIfNeeded(DPDrama drama, Callback callback, @Nullable Map<String, Object> extraInfo) {
            super.showAdIfNeeded(drama, callback, extraInfo);
        }

        @Override
        public void onDPClose() {
            super.onDPClose();
        }

        @Override
        public void onDPPageChange(int position, Map<String, Object> map) {
            super.onDPPageChange(position, map);
        }

        @Override
        public void onDPRequestFail(int nCode, String message, @Nullable Map<String, Object> map) {
            super.onDPRequestFail(nCode, message, map);
        }

        @Override
        public void onDPRequestStart(@Nullable Map<String, Object> map) {
            super.onDPRequestStart(map);
        }

        @Override
        public void onDPRequestSuccess(List<Map<String, Object>> dramaList) {
            super.onDPRequestSuccess(dramaList);
        }

        @Override
        public void onDPSeekTo(int duration, long position) {
            super.onDPSeekTo(duration, position);
        }

        @Override
        public void onDPVideoCompletion(Map<String, Object> map) {
            super.onDPVideoCompletion(map);
            // dp_end is sent only when both keys are present and index equals total, e.g. index 10
            // of total 10; the completion event below follows in every case.
            if (map != null && map.containsKey("index") && map.containsKey("total")) {
                int index = (Integer) map.get("index");
                int total = (Integer) map.get("total");
                if (index == total) {
                    if (eventListener != null)
                        eventListener.onEvent("dp_end", 200, total);
                }
            }
            // Sent after every completion, with the episode that onDPVideoPlay last reported.
            if (eventListener != null) eventListener.onEvent("dp_completed", 200, currentIndex);
        }

        @Override
        public void onDPVideoContinue(Map<String, Object> map) {
            super.onDPVideoContinue(map);
        }

        @Override
        public void onDPVideoOver(Map<String, Object> map) {
            super.onDPVideoOver(map);
        }

        @Override
        public void onDPVideoPause(Map<String, Object> map) {
            super.onDPVideoPause(map);
        }

        @Override
        public void onDPVideoPlay(Map<String, Object> map) {
            super.onDPVideoPlay(map);
            // Reports the episode now playing, which dp_completed then reports too.
            if (map != null && map.containsKey("index")) currentIndex = (Integer) map.get("index");
            // Sent even when the map lacks "index", in which case it repeats the previously stored
            // episode.
            if (eventListener != null) eventListener.onEvent("dp_play", 200, currentIndex);
        }

        @Override
        public void onDramaGalleryClick(@Nullable Map<String, Object> extraInfo) {
            super.onDramaGalleryClick(extraInfo);
        }

        @Override
        public void onDramaGalleryShow(@Nullable Map<String, Object> extraInfo) {
            super.onDramaGalleryShow(extraInfo);
        }

        @Override
        public void onDramaSwitch(@Nullable Map<String, Object> extraInfo) {
            super.onDramaSwitch(extraInfo);
        }

        @Override
        public void onDurationChange(long duration) {
            super.onDurationChange(duration);
        }

        @Override
        public void onRewardDialogShow(@Nullable Map<String, Object> extraInfo) {
            super.onRewardDialogShow(extraInfo);
        }

        @Override
        public void onUnlockDialogAction(String action, @Nullable Map<String, Object> extraInfo) {
            super.onUnlockDialogAction(action, extraInfo);
        }
    };

    /**
     * The result keeps input order. A cached wrapper is created once per id, then its index and
     * status are refreshed from the latest drama on every call. An element whose handling throws
     * is logged and left out, so the result can be shorter than the input; empty input gives an
     * empty list.
     */
    private static List<DramaInfo> wrapDramas(String tag, List<? extends DPDrama> drama) {
        List<DramaInfo> list = new ArrayList<>();
        for (int i = 0; i < drama.size(); i++) {
            DPDrama d = drama.get(i);
            try {
                DramaInfo info = dramaById.get(d.id);
                if (info == null) {
                    info = new DramaInfo(d);
                    dramaById.put(d.id, info);
                }
                info.index = d.index;
                info.status = d.status;
                list.add(info);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Reads and writes the personalised-recommendation flag directly through DPUpdate; nothing is
     * cached here.
     */
    public static boolean getPersonalRec() {
        return DPUpdate.getPersonRec();
    }

    public static void setPersonalRec(boolean on) {
        DPUpdate.setPersonalRec(on);
    }

    /**
     * Only stores references; the new container takes effect at the next showDramaDetail.
     */
    public static void bindContainer(FragmentActivity activity, FrameLayout container) {
        DramaManager.container = container;
        DramaManager.activity = activity;
    }

    /**
     * The SDK is configured and initialised with the named settings file before start is called.
     * The callback is stored first, so onStartComplete can report 200 and then drop it. When
     * GameStore.debugEnabled is set, watch history is wiped after each successful start.
     */
    public static void init(Application app, InitCallback callback) {
        DPSdkConfig.Builder builder = new DPSdkConfig.Builder();
        builder.debug(false);
        DPSdk.init(app, "SDK_Setting_YOUR_APP_ID.json", builder.build());
        initCallback = callback;
        DPSdk.start(new DPSdk.StartListener() {
            @Override
            public void onStartComplete(boolean success, String msg) {
                // On failure the callback is neither called nor cleared, and msg is not passed on.
                if (success) {
                    if (initCallback != null) {
                        initCallback.onStart(200);
                        initCallback = null;
                    }
                    if (GameStore.debugEnabled) {
                        clearHistory();
                    }
                }
            }
        });
    }

    /**
     * Setting the field to null makes repeated calls do nothing and lets showDramaDetail detect
     * that no player exists.
     */
    public static void destroyWidget() {
        if (dramaWidget != null) {
            dramaWidget.destroy();
            dramaWidget = null;
        }
    }

    /**
     * Resumes playback and marks the fragment visible; pauseWidget below does the reverse. Both do
     * nothing when no player exists.
     */
    public static void resumeWidget() {
        if (dramaWidget != null) {
            dramaWidget.resumeForWatchTogether();
            dramaWidget.getFragment().setUserVisibleHint(true);
        }
    }

    public static void pauseWidget() {
        if (dramaWidget != null) {
            dramaWidget.pauseForWatchTogether();
            dramaWidget.getFragment().setUserVisibleHint(false);
        }
    }

    /**
     * The old fragment is removed through its own fragment manager before the widget is destroyed.
     * The new fragment is then added under the container's id after the container's views are
     * cleared.
     */
    private static void showDramaDetail(DPWidgetDramaDetailParams params) {
        // The previous player is removed and destroyed before the next one takes its place.
        if (dramaWidget != null) {
            Fragment old = dramaWidget.getFragment();
            old.getFragmentManager().beginTransaction().remove(old).commit();
            destroyWidget();
        }
        dramaWidget = DPSdk.factory().createDramaDetail(params);
        Fragment dpFragment = dramaWidget.getFragment();
        container.removeAllViews();
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), dpFragment).commit();
    }

    /**
     * The listener, allowed list and start index go into shared fields before the player is built,
     * because dramaListener reads them once playback starts. Playback starts at index with
     * duration 0. Infinite scroll is off and the top-left tips stay shown.
     */
    public static void openDramaDetail(long id, int index, List<Integer> allow, EventListener listener) {
        eventListener = listener;
        allowedIndexes = allow;
        currentIndex = index;
        DPWidgetDramaDetailParams params = DPWidgetDramaDetailParams.obtain();
        params.id = id;
        params.index = index;
        params.currentDuration(0);
        DPDramaDetailConfig config = DPDramaDetailConfig.obtain("specific");
        config = config.bottomOffset(20)
                .infiniteScrollEnabled(false)
                .hideLeftTopTips(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the views, reports dp_removed with 0 and then drops the listener.
                        // The widget stays alive until destroyWidget or the next open replaces it.
                        container.removeAllViews();
                        if (eventListener != null) {
                            eventListener.onEvent("dp_removed", 200, 0);
                        }
                        eventListener = null;
                    }
                })
                .showCellularToast(true)
                .freeSet(1)
                .lockSet(1)
                .listener(dramaListener);
        params.detailConfig(config);
        showDramaDetail(params);
    }

    /**
     * On success, each category name becomes a record numbered from 1 in SDK order: ["A", "B"]
     * gives {id:1, value:"A"} and {id:2, value:"B"}. A record that fails to build is skipped, and
     * an error reports 101 with null.
     */
    public static void requestCategories(CategoryCallback callback) {
        DPSdk.factory().requestDramaCategoryList(new IDPWidgetFactory.DramaCategoryCallback() {
            @Override
            public void onError(int code, String message) {
                callback.onCategories(101, null);
            }

            @Override
            public void onSuccess(List<String> list) {
                List<JSONObject> records = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    try {
                        JSONObject rec = new JSONObject();
                        rec.put("id", i + 1);
                        rec.put("value", list.get(i));
                        records.add(rec);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onCategories(200, records);
            }
        });
    }

    /**
     * Not cached: every call goes to the SDK, and an error reports 102 with null.
     */
    public static void requestDramaByCategory2(String className, int page, int pageSize, DramaListCallback callback) {
        DPSdk.factory().requestDramaByCategory(className, page, pageSize, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onDramas(102, null);
                }
            }

            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
                if (callback != null) {
                    callback.onDramas(200, wrapDramas("分类", list));
                }
            }
        });
    }

    // 获取历史记录
    public static void getDramaHistory2(boolean force, DramaListCallback callback) {
        // Returns the cached list unless force is true. A fetch passes 0 and 0 as its paging
        // arguments. A successful fetch replaces the cache; an error keeps the old cache and
        // reports 101 with null.
        if (historyDramas != null && !force) {
            if (callback != null) {
                callback.onDramas(200, historyDramas);
            }
            return;
        }
        DPSdk.factory().getDramaHistory(0, 0, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
                historyDramas = wrapDramas("历史", list);
                if (callback != null) {
                    callback.onDramas(200, historyDramas);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onDramas(101, null);
                }
            }
        });
    }

    // 清除历史记录
    public static void clearHistory() {
        // Both outcomes are ignored, and historyDramas is left as it was, so a later unforced
        // getDramaHistory2 still returns the earlier list.
        DPSdk.factory().clearDramaHistory(new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Without force, the cached list is returned whatever page is asked for: once page 1 is
     * cached, a call for page 2 returns the page 1 list. page, pageSize and firstCache only matter
     * when a fetch happens.
     */
    public static void requestAllDrama2(boolean force, int page, int pageSize, boolean firstCache, DramaListCallback callback) {
        if (allDramas != null && !force) {
            if (callback != null) {
                callback.onDramas(200, allDramas);
            }
            return;
        }
        DPSdk.factory().requestAllDrama(page, pageSize, firstCache, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
                allDramas = wrapDramas("批量", list);
                if (callback != null) {
                    callback.onDramas(200, allDramas);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onDramas(101, null);
                }
            }
        });
    }

    /**
     * Results are not cached, and an error reports 104 with null.
     */
    public static void searchDrama2(String key, boolean firstCache, int offset, int pageSize, DramaListCallback callback) {
        DPSdk.factory().searchDrama(key, firstCache, offset, pageSize, new IDPWidgetFactory.DramaCallback() {
            @Override
            public void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo) {
                if (callback != null) {
                    callback.onDramas(200, wrapDramas("搜索", list));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onDramas(104, null);
                }
            }
        });
    }

    public interface CategoryCallback {
        void onCategories(int result, List<JSONObject> data);
    }

    public interface DramaListCallback {
        void onDramas(int result, List<DramaInfo> data);
    }

    /**
     * Events sent here are dp_block, dp_error, dp_end, dp_completed, dp_play and dp_removed, all
     * with code 200; value is an episode index, a total or 0.
     */
    public interface EventListener {
        void onEvent(String event, int code, int value);
    }

    /**
     * Called only with 200, and at most once per init.
     */
    public interface InitCallback {
        void onStart(int code);
    }

}
