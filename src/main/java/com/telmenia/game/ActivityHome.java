/*
 * Hosts a Cocos2d-x game activity and stacks two native layers on its frame: a content layer that
 * later holds a four-tab home screen, and a popup layer driven by a ViewStack. The tab UI is built
 * the first time an EventBus event signals game entry. Later events show or hide the home
 * background around alerts, reach every tab fragment, and, while the activity is resumed, may
 * switch tabs or open reward and history popups. Messages from the analytics bridge are escaped
 * and run as JavaScript on the GL thread. The back and home keys first close popups, then need a
 * second press within 1500 ms to leave.
 */
package com.telmenia.game;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.ads.DramaManager;
import app.ads.PangleAdManager;
import app.analytics.EventCodes;
import app.analytics.GameBridge;

import com.telmenia.bridge.GameToJava;
import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.RewardManager;
import com.telmenia.core.StatReporter;
import com.telmenia.core.ViewStack;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivityHome extends Cocos2dxActivity {
    private final String logTag = ActivityHome.class.getName();
    /**
     * Titles, icons and the fragments list are parallel by index. The adapter counts pages from
     * tabTitles but fetches them from fragments, so fragments must hold at least as many entries
     * as there are titles.
     */
    private final String[] tabTitles =
            new String[]{"短剧", "任务", "提现", "我的"};
    private final int[] tabIcons = new int[]{
            R.drawable.tabitem_01,
            R.drawable.tabitem_02,
            R.drawable.tabitem_03,
            R.drawable.tabitem_04
    };
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private FrameLayout contentLayout = null;
    private FrameLayout mainParent = null; // home界面背景
    /**
     * Filled once, in showHomeViews, in tab order 0 to 3.
     */
    private List<FragmentBase> fragments = new ArrayList<>();
    private ViewStack popupManager = null;

    /**
     * Time of the last press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * While true, eventBus still forwards events to fragments but skips tab switches and popups.
     */
    private boolean paused = false;

    // 转义后放入 JS 单引号字符串，避免内容破坏脚本
    private static String escapeForJs(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example it's becomes it\'s.
        return text.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    private void dispatchEventToJs(String json) {
        // The text is escaped on the calling thread, and the final string is captured for the
        // runnable, which evaluates the script on the GL thread.
        final String escaped = escapeForJs(json);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                final String js = "G.MiddleMgr.handleEventJson('" + escaped +"')";
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }

    private void initSdk() {
        PangleAdManager.setActivity(this);
        DramaManager.bindContainer(this, null);
        // Every bridge message is forwarded unchanged to dispatchEventToJs.
        GameBridge.setListener(new GameBridge.MessageListener() {
            @Override
            public void onMessage(String message) {
                dispatchEventToJs(message);
            }
        });
    }

    private void showHomeViews() {
        // Later calls only show the background again, so the layout is not inflated twice and the
        // four fragments are not added twice.
        if (null != mainParent) {
            mainParent.setVisibility(View.VISIBLE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View rootView = inflater.inflate(R.layout.activity_home, null);

        FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(rootView, lParam);
        // findViewById searches the activity's window, so these lookups work only after rootView
        // has been added to contentLayout.
        mainParent = findViewById(R.id.main_parent);

        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);

        fragments.add(new FragmentMain());
        fragments.add(new FragmentTask());
        fragments.add(new FragmentCwd());
        fragments.add(new FragmentMy());

        // Tabs are created from the adapter's page titles once setAdapter runs. That is why the
        // icon loop comes after setAdapter, because getTabAt needs those tabs to exist.
        tabLayout.setupWithViewPager(viewPager);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        };
        viewPager.setAdapter(adapter);

        for (int i = 0; i < tabIcons.length; i++) {
            tabLayout.getTabAt(i).setIcon(tabIcons[i]);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab calls release() on the fragment at the same index.
                int pos = tab.getPosition();
                fragments.get(pos).release();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Sent once, when the home views are first built.
        StatReporter.reportPageEnter("b");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBus(EventResult e) {
        if (null == e) {
            return;
        }
        // These three events return early and are never passed to the fragments.
        if (e.eventId.equals(EventCodes.GameEvent.EVENT_ENTER_GAME)) {
            showHomeViews();
            return;
        } else if (e.eventId.equals(EventCodes.GameEvent.EVENT_CLOSE_ALERT)) { // 关闭所有弹框
            if (null != mainParent) {
                mainParent.setVisibility(View.VISIBLE);
            }
            return;
        } else if (e.eventId.equals(EventCodes.GameEvent.EVENT_SHOW_ALERT)) { // 显示任意一个弹框
            if (null != mainParent) {
                mainParent.setVisibility(View.INVISIBLE);
            }
            return;
        }
        // Every other event reaches each fragment's bindListener, even while paused.
        for (int i = 0; i < fragments.size(); i++) {
            fragments.get(i).bindListener(e);
        }
        if (paused) return;
        switch (e.eventId) {
            case EVENT_GOTO_SEEDP:
                // Switches to the first tab.
                tabLayout.getTabAt(0).select();
                break;
            // 领取到奖励，显示奖励列表
            case EVENT_GAIN_ITEMS:
                popupManager.showGainItems(e.data, new RewardManager.ClickCallback() {
                    @Override
                    public void onViewClick(View view) { }

                    @Override
                    public void onItemClick(View view, int position) {
                        // A view click does nothing. An item click removes page 4 from the popup
                        // stack.
                        popupManager.removePage(4);
                    }
                });
                break;
            case EVENT_SHOW_CWD_HIS:
                popupManager.showCwdHistory(null, new RewardManager.ClickCallback() {
                    @Override
                    public void onViewClick(View view) { }

                    @Override
                    public void onItemClick(View view, int position) {
                        // An item click in the history popup removes page 3 from the popup stack.
                        popupManager.removePage(3);
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(logTag, "HomeActivity onCreate");

        contentLayout = new FrameLayout(this);
        ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        contentLayout.setLayoutParams(lParam);
        // contentLayout is added to the inherited frame before popLayout. Later children draw on
        // top, so popups appear over the home views.
        mFrameLayout.addView(contentLayout);

        FrameLayout popLayout = new FrameLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        popLayout.setLayoutParams(params);
        mFrameLayout.addView(popLayout);
        popupManager = new ViewStack(this, popLayout);

        // Registered after popupManager exists, so popup events delivered from now on can use it.
        // onDestroy unregisters before calling super.
        EventBus.getDefault().register(this);
        GameToJava.onActCreate(this);
        RewardManager.setActivity(this);
        initSdk();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
        || keyCode == KeyEvent.KEYCODE_HOME) {
            // popPage returning true means a popup was closed, so the key press is consumed.
            if (null != popupManager && popupManager.popPage()) {
                return true;
            }
            long now = System.currentTimeMillis();
            // Example: with last at 0, a press at 10000 shows the toast and stores 10000. A press
            // at 11000 (gap 1000) falls through to super. A press at 12000 instead (gap 2000)
            // shows the toast again.
            if (now - lastBackPressTime > 1500) {
                lastBackPressTime = now;
                RewardManager.showToast("再按一次退出应用");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClickGoCwd2(View view) {
        // Selects the tab at index 2, the third tab.
        tabLayout.getTabAt(2).select();
    }
}
