/*
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): a plain FragmentActivity
 * whose content is mFrameLayout, over a flat view in place of the game's GL view. Once the activity
 * has been created, the stand-in game (GameScript) starts.
 */
package org.cocos2dx.lib;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * The engine's class extends Activity; this one is a FragmentActivity.
 */
public class Cocos2dxActivity extends FragmentActivity {
    private static final Handler GL = new Handler(Looper.getMainLooper());

    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setBackgroundColor(Color.parseColor("#FF37474F"));
        setContentView(mFrameLayout);
        // Posted, so the game starts after the subclass's onCreate has set everything up.
        GL.post(GameScript::start);
    }

    /** The engine runs the task on its GL thread; here it is queued on the main looper. */
    public void runOnGLThread(Runnable task) {
        GL.post(task);
    }
}
