/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DPSdk {
    public interface StartListener {
        void onStartComplete(boolean success, String msg);
    }

    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final List<DPDrama> CATALOG = new ArrayList<>();
    /** Played dramas, newest first; each copy carries the last episode played in index. */
    static final List<DPDrama> HISTORY = new ArrayList<>();
    private static final IDPWidgetFactory FACTORY = new Factory();

    /**
     * The real SDK sets itself up here from the settings file and config; this stub ignores all
     * three arguments and does its only setup in start, which loads the catalog.
     */
    public static void init(Context context, String settingsFile, DPSdkConfig config) {
    }

    /** Loads the catalog and reports on the main looper. */
    public static void start(final StartListener listener) {
        boolean ok;
        try {
            loadCatalog();
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        final boolean success = ok;
        MAIN.post(() -> listener.onStartComplete(success, success ? "success" : "catalog not readable"));
    }

    public static IDPWidgetFactory factory() {
        return FACTORY;
    }

    private static synchronized void loadCatalog() throws Exception {
        if (!CATALOG.isEmpty()) return;
        InputStream in = DPSdk.class.getResourceAsStream("catalog.json");
        JSONArray array = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        in.close();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            DPDrama d = new DPDrama();
            d.id = o.getLong("id");
            d.title = o.getString("title");
            d.desc = o.optString("desc");
            d.type = o.getString("type");
            d.total = o.getInt("total");
            d.status = o.getInt("status");
            d.coverImage = o.optString("coverImage");
            d.index = 1;
            CATALOG.add(d);
        }
    }

    static DPDrama find(long id) {
        for (DPDrama d : CATALOG) if (d.id == id) return d;
        return null;
    }

    /** Moves the drama to the front of the history with the episode now played. */
    static synchronized void recordPlay(DPDrama drama, int episode) {
        for (int i = 0; i < HISTORY.size(); i++) {
            if (HISTORY.get(i).id == drama.id) {
                HISTORY.remove(i);
                break;
            }
        }
        DPDrama played = copy(drama);
        played.index = episode;
        HISTORY.add(0, played);
    }

    private static DPDrama copy(DPDrama d) {
        DPDrama c = new DPDrama();
        c.id = d.id;
        c.index = d.index;
        c.total = d.total;
        c.title = d.title;
        c.desc = d.desc;
        c.status = d.status;
        c.type = d.type;
        c.coverImage = d.coverImage;
        return c;
    }

    /** One 1-based page of the list; page 0 or size 0 means the whole list. */
    private static List<DPDrama> page(List<DPDrama> all, int page, int pageSize) {
        if (page <= 0 || pageSize <= 0) return new ArrayList<>(all);
        int from = (page - 1) * pageSize;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)));
    }

    private static void deliver(final IDPWidgetFactory.DramaCallback callback, final List<DPDrama> list) {
        if (CATALOG.isEmpty()) {
            MAIN.post(() -> callback.onError(-1, "sdk not started"));
        } else {
            MAIN.post(() -> callback.onSuccess(list, Collections.emptyMap()));
        }
    }

    private static class Factory implements IDPWidgetFactory {
        @Override
        public IDPWidget createDramaDetail(DPWidgetDramaDetailParams params) {
            return new DramaDetailWidget(params, find(params.id));
        }

        @Override
        public void requestDramaCategoryList(final DramaCategoryCallback callback) {
            final List<String> types = new ArrayList<>();
            for (DPDrama d : CATALOG) if (!types.contains(d.type)) types.add(d.type);
            if (CATALOG.isEmpty()) MAIN.post(() -> callback.onError(-1, "sdk not started"));
            else MAIN.post(() -> callback.onSuccess(types));
        }

        @Override
        public void requestAllDrama(int page, int pageSize, boolean firstCache, DramaCallback callback) {
            deliver(callback, page(CATALOG, page, pageSize));
        }

        @Override
        public void requestDramaByCategory(String category, int page, int pageSize, DramaCallback callback) {
            List<DPDrama> matched = new ArrayList<>();
            for (DPDrama d : CATALOG) if (d.type.equals(category)) matched.add(d);
            deliver(callback, page(matched, page, pageSize));
        }

        @Override
        public void searchDrama(String query, boolean firstCache, int page, int pageSize, DramaCallback callback) {
            List<DPDrama> matched = new ArrayList<>();
            for (DPDrama d : CATALOG) if (d.title.contains(query)) matched.add(d);
            deliver(callback, page(matched, page, pageSize));
        }

        @Override
        public void getDramaHistory(int page, int pageSize, DramaCallback callback) {
            synchronized (DPSdk.class) {
                deliver(callback, page(HISTORY, page, pageSize));
            }
        }

        @Override
        public void clearDramaHistory(DramaCallback callback) {
            synchronized (DPSdk.class) {
                HISTORY.clear();
            }
            deliver(callback, new ArrayList<>());
        }
    }
}
