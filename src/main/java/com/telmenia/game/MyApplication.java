/*
 * Sets up process-wide services when the app starts, before any activity: GameStore with the
 * sdk_config_msdk XML, then RewardManager, then ImageLoader's cache directory.
 */
package com.telmenia.game;

import android.app.Application;

import app.analytics.GameStore;
import app.analytics.ImageLoader;

import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        GameStore.init(this, R.xml.sdk_config_msdk);
        RewardManager.init(this);
        ImageLoader.initCacheDir(this);
    }
}
