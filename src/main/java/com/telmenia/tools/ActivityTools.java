/*
 * Hosts the Cocos2d-x game view and lays a native tools page over it. onCreate adds an empty
 * full-screen layer to mFrameLayout and registers for EventBus. It also hooks GameBridge so that
 * each bridge message is passed to JavaScript on the GL thread. An enter-game event builds the
 * tools page once, with two bottom tabs that swap FragmentToolsMain and FragmentToolsSetting into
 * one container. Alert events hide and reshow that page over the game view. Back and home keys go
 * to the view stack, then each fragment, and otherwise need a second press within 1.5 seconds.
 */
package com.telmenia.tools;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

public class ActivityTools extends Cocos2dxActivity {
	private final String tag = ActivityTools.class.getName();

	/**
	 * Indexed by tab: entry i is tab i's icon when selected or not; tabBackgroundRes[0] is the
	 * selected background and [1] the unselected one for every tab.
	 */
	private final int[] activeIcons = { R.drawable.sfc_icon_01a, R.drawable.sfc_icon_02a };
	private final int[] inactiveIcons = { R.drawable.sfc_icon_01b, R.drawable.sfc_icon_02b };
	private final int[] tabBackgroundRes = { R.drawable.sfc_icon_btn1, R.drawable.sfc_icon_btn2 };
	
	// Activity 主内容
	private FrameLayout contentLayout = null;
	// 底部fragment布局
	private FrameLayout fragmentContainer = null;
	// fragment的父视图
	private LinearLayout toolsParent = null;
	// 当前底部tab
	private int currentTab = -1;
	// 底部fragment 与 Tab
	private List<FragmentBase> fragments = new ArrayList<FragmentBase>();
	private List<ImageView> tabIcons = new ArrayList<>();
	private List<FrameLayout> tabBackgrounds = new ArrayList<>();
	// 返回处理
	private ViewStack backHandler = null;
	private long lastBackPressTime = 0;

	// 发送事件到JS
	private void sendEventToJs(final String json) {
		// runOnGLThread queues the evaluation onto the Cocos2d-x GL thread instead of the caller's
		// thread.
		this.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// 转义后放进JS单引号字符串
				String escaped = json == null ? null : json.replace("\\", "\\\\").replace("'", "\\'")
						.replace("\n", "\\n").replace("\r", "\\r");
				// Backslashes are doubled first so the ones added for quotes and line breaks are
				// not doubled again; a payload it's becomes it\'s, and the call reads
				// handleEventJson('it\'s').
				String jsText = "G.MiddleMgr.handleEventJson('" + escaped + "')";
				Cocos2dxJavascriptJavaBridge.evalString(jsText);
			}
		});
	}

	// 初始化SDK
	private void initSdk() {
		// 设置广告信息
		PangleAdManager.setActivity(this);

		DramaManager.bindContainer(this, null);

		GameBridge.setListener(new GameBridge.MessageListener() {
			@Override
			public void onMessage(String text) {
				// 把事件转发到JS
				sendEventToJs(text);
			}
		});

	}

	// 主页面
	private void showToolsPage() {
		// 如果页面已经加载过了，则直接显示
		if (this.toolsParent != null) {
			// Later calls only reshow the existing page, so views, fragments and tab listeners are
			// created once.
			this.toolsParent.setVisibility(View.VISIBLE);
			return;
		}

		// 添加页面
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.activity_tools, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.contentLayout.addView(view, params);

		this.toolsParent = (LinearLayout) findViewById(R.id.tools_parent);
		this.fragmentContainer = (FrameLayout) findViewById(R.id.tools_framelayout);

		// List order fixes the tab mapping: index 0 is the main page and index 1 the settings
		// page.
		this.fragments.add(new FragmentToolsMain());
		this.fragments.add(new FragmentToolsSetting());

		// 底部tab
		ImageView tabIcon1 = (ImageView) findViewById(R.id.tools_tab_1);
		ImageView tabIcon2 = (ImageView) findViewById(R.id.tools_tab_2);
		this.tabIcons.add(tabIcon1);
		this.tabIcons.add(tabIcon2);
		
		FrameLayout tabBg1 = (FrameLayout) findViewById(R.id.tools_tab_bg1);
		FrameLayout tabBg2 = (FrameLayout) findViewById(R.id.tools_tab_bg2);
		this.tabBackgrounds.add(tabBg1);
		this.tabBackgrounds.add(tabBg2);

		// 底部tab点击监听
		tabBg1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(0);
			}
		});
		tabBg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});

		// 默认选择第一个Tab
		selectTab(0);

		StatReporter.reportPageEnter("a");

	}

	// 选择tab
	private void selectTab(int tabIndex) {
		// Reselecting the current tab neither commits a new transaction nor repaints the icons.
		if (this.currentTab != tabIndex) {
			this.currentTab = tabIndex;

			// 切换facgment
			FragmentManager manager = this.getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			Fragment fragment = this.fragments.get(tabIndex);
			transaction.replace(this.fragmentContainer.getId(), fragment).commit();

			// 选中的Tab要加高亮处理
			for (int i = 0; i < this.tabIcons.size(); i++) {
				if (i == tabIndex) {
					this.tabIcons.get(i).setImageResource(this.activeIcons[i]);
					this.tabBackgrounds.get(i).setBackgroundResource(this.tabBackgroundRes[0]);
				} else {
					this.tabIcons.get(i).setImageResource(this.inactiveIcons[i]);
					this.tabBackgrounds.get(i).setBackgroundResource(this.tabBackgroundRes[1]);
				}
			}
		}
	}

	// 事件总线
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(EventResult result) {
		// Delivered on the main thread, so views can be changed here directly.
		if (result.eventId.equals(EventCodes.GameEvent.EVENT_ENTER_GAME)) {
			showToolsPage();
			return;
		}

		// Alert events can come before any enter-game event, so the null checks skip them until
		// the page exists.
		if (result.eventId.equals(EventCodes.GameEvent.EVENT_CLOSE_ALERT)) {
			// 重新显示工具页面
			if (this.toolsParent != null) {
				this.toolsParent.setVisibility(View.VISIBLE);
			}

			return;
		}

		if (result.eventId.equals(EventCodes.GameEvent.EVENT_SHOW_ALERT)) {
			// 下面切换到cocos2dx视图
			if (this.toolsParent != null) {
				this.toolsParent.setVisibility(View.INVISIBLE);
			}

			return;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(tag, "ActivityTools onCreate");

		// 总布局容器
		this.contentLayout = new FrameLayout(this);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.contentLayout.setLayoutParams(params);
		// mFrameLayout comes from Cocos2dxActivity; the new layer sits in it and later receives
		// the tools page.
		mFrameLayout.addView(this.contentLayout);

		// 注册事件总线
		EventBus.getDefault().register(this);
		
		// 声明Activity
		GameToJava.onActCreate(this);
		RewardManager.setActivity(this);

		initSdk();
		
		// 常亮
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		// 注销事件总线
		EventBus.getDefault().unregister(this);

		// Unregistering before super.onDestroy pairs with the register call in onCreate, so the
		// bus stops delivering to this destroyed activity.
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			if (this.backHandler != null) {
				// A true result from any handler consumes the key, so later handlers and the exit
				// hint are skipped.
				boolean handled = this.backHandler.popPage();
				if (handled) {
					return true;
				}
			}

			// 遍历每一个Fragment
			for (int i = 0; i < this.fragments.size(); i++) {
				FragmentBase fragment = this.fragments.get(i);
				boolean handled = fragment.interceptBackPressed();
				if (handled) {
					return true;
				}
			}

			long time = System.currentTimeMillis();
			// Exit needs two presses within 1500 ms: a press at 10000 ms after one at 0 shows the
			// hint and consumes the key, and a second at 11000 ms finds a gap of 1000 and falls
			// through to super.
			if (time - this.lastBackPressTime > 1500) {
				this.lastBackPressTime = time;
				RewardManager.showToast("再按一次退出应用");
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

}
