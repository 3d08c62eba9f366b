/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

import java.util.List;
import java.util.Map;

public interface IDPWidgetFactory {
    IDPWidget createDramaDetail(DPWidgetDramaDetailParams params);

    void requestDramaCategoryList(DramaCategoryCallback callback);

    void requestAllDrama(int page, int pageSize, boolean firstCache, DramaCallback callback);

    void requestDramaByCategory(String category, int page, int pageSize, DramaCallback callback);

    void searchDrama(String query, boolean firstCache, int page, int pageSize, DramaCallback callback);

    void getDramaHistory(int page, int pageSize, DramaCallback callback);

    void clearDramaHistory(DramaCallback callback);

    interface DramaCallback {
        void onSuccess(List<? extends DPDrama> list, Map<String, Object> extraInfo);

        void onError(int code, String message);
    }

    interface DramaCategoryCallback {
        void onSuccess(List<String> list);

        void onError(int code, String message);
    }
}
