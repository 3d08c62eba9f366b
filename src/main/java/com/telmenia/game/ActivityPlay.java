/*
 * Plays a drama series in an embedded player and adds a paid-episode picker and a timed
 * free-reward meter around it. onCreate takes the drama from RewardManager.selectedDrama, builds
 * the episode-range tabs and grid, and starts playback through playBlock. playBlock's listener
 * handles player events: locked episodes, episode completion and the end of the series. A
 * 30-second CountDownTimer adds free rewards up to a cap of 8, with coin animations. Dialogs are
 * stacked on a ViewStack, and EventBus results from ads close them or resume play.
 */
package com.telmenia.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.DramaInfo;
import app.ads.DramaManager;
import app.analytics.ImageLoader;

import com.telmenia.core.AdManager;
import com.telmenia.core.EventResult;
import com.telmenia.core.RewardManager;
import com.telmenia.core.RewardManager.ClickCallback;
import com.telmenia.core.SafeJsonObject;
import com.telmenia.core.StatReporter;
import com.telmenia.core.ViewStack;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ActivityPlay extends FragmentActivity {
	/**
	 * Y position of addAmountView as first recorded by showRewardAnimation; -1 means it has not
	 * been recorded yet.
	 */
	private float baseY = -1;
    /**
     * Range tab currently chosen, counted from 1; 0 means none yet, which selectIndex treats as
     * the first range.
     */
    private int selectedIndex = 0;
    private DramaInfo drama;
    private RewardManager.DramaUnlock purchaseState;
    /**
     * Episode most recently reported as blocked by the player, kept for the ad request made from
     * the unlock dialog.
     */
    private int blockIndex = 0;
	/**
	 * Set in onCreate and cleared in onDestroy only if it still points to this screen; used as the
	 * Context for the task-screen Intent.
	 */
	private static ActivityPlay instance;
	private LinearLayout indexGroup;
	private List<IndexRange> ranges = new ArrayList<IndexRange>();
	private List<TextView> indexViews = new ArrayList<TextView>();
	private DpIndexAdapter gridAdapter = null;
	private TextView titleView;
	private TextView userAmountView;
	private TextView totalView;
	private TextView infoView;
	private TextView quanCountView;
	private TextView freeAdCountView;
	private TextView addAmountView;
	private ProgressBar progressBar;
	private ImageView fullImageView;
	private View timerView = null;
	private View amountView = null;
	private FrameLayout dpContainer = null;
	private FrameLayout animLayer = null;
	private ViewStack alertHelper = null;
	private CountDownTimer timer;
	/**
	 * True between onPause and onResume; eventBus drops every result while it is set.
	 */
	private boolean paused = false;

	/**
	 * One tab of the range bar: its 1-based tab number and the first and last episode it covers,
	 * both inclusive.
	 */
	private class IndexRange {
		public int index;
		public int start;
		public int end;

		public IndexRange(int idx, int start_, int end_) {
			index = idx;
			start = start_;
			end = end_;
		}
	}

	private class IndexItem {
		public int number;

		public IndexItem(int idx, int status_) {
			number = idx;
		}
	}

	/**
	 * Grid adapter for the episodes of the selected range, read from the enclosing activity's
	 * purchaseState and drama.
	 */
	private class DpIndexAdapter extends BaseAdapter {
		private List<IndexItem> items;
		private Activity activity;
		private Map<Integer, View> viewCache;

		public DpIndexAdapter(List<IndexItem> items, Activity act) {
			this.items = items;
			activity = act;
			viewCache = new HashMap<Integer, View>();
		}

		/**
		 * Replaces the whole list and redraws the grid; loadRangeItems calls it each time the
		 * range tab changes.
		 */
		public void setItems(List<IndexItem> its) {
			items = its;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IndexItem item = (IndexItem) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_index, parent, false);
				viewCache.put(item.number, convertView);
			}

			TextView text = (TextView) convertView
					.findViewById(R.id.item_dpidx_lab);
			text.setText("第" + item.number + "集");

			// Rows are recycled through convertView, so both branches must set the color and the
			// marker visibility on every call: dark text for unlocked episodes, grey for the rest.
			if (purchaseState.unlockedIndexes.indexOf(item.number) >= 0)
				text.setTextColor(Color.parseColor("#303030"));
			else
				text.setTextColor(Color.parseColor("#848484"));

			ImageView image = (ImageView) convertView
					.findViewById(R.id.item_dpidx_img);
			// The marker shows on the episode the player is on now, which playBlock and the
			// dp_play event keep in drama.index.
			if (item.number == drama.index) {
				image.setVisibility(View.VISIBLE);
			} else {
				image.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}
	}

	private TextView createIndexButton(final int index, int start, int end) {
		TextView button = new TextView(this);
		button.setText(start + "-" + end);
		button.setPadding(10, 0, 40, 0);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(19);
		button.setTextColor(Color.parseColor("#ff3f3f3f"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing, so the grid is not
				// rebuilt for no change.
				if (selectedIndex != index) {
					selectedIndex = index;
					selectIndex(index);
				}
			}
		});
		return button;
	}

	/**
	 * Loads the episodes of the range whose tab number matches and colors that tab red and the
	 * others black. Button i in indexViews is tab i+1, because buildIndexButtons adds buttons and
	 * ranges in the same order, numbered from 1.
	 */
	private void selectIndex(int index) {
		if (index <= 0)
			index = 1;
		IndexRange range;
		for (int i = 0; i < ranges.size(); ++i) {
			range = ranges.get(i);
			if (range.index == index) {
				loadRangeItems(range.start, range.end);
				break;
			}
		}
		TextView button;
		for (int i = 0; i < indexViews.size(); ++i) {
			button = indexViews.get(i);
			if (i + 1 == index) {
				button.setTextColor(Color.RED);
			} else {
				button.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Sets drama.index and opens that episode in the player, passing the unlocked list. The
	 * listener ignores any event whose ret is not 200. It may call playBlock again, for a replay
	 * or an unlocked episode.
	 */
	private void playBlock(final int idx) {
		if(drama == null)
			return ;
		drama.index = idx;
		DramaManager.openDramaDetail(drama.id, idx, purchaseState.unlockedIndexes,
				new DramaManager.EventListener(){

			@Override
			public void onEvent(String event, int ret, int value) {
				if(ret != 200)
					return ;
				// dp_removed closes the screen; dp_end pauses and shows the completion dialog,
				// where choice 1 replays drama.index and any other choice closes.
				if(event.equals("dp_removed")) {
					closeAndFinish();
				}else if(event.equals("dp_end")){
					// 已全部播放
					DramaManager.pauseWidget();
					alertHelper.showCompleted(new ClickCallback() {
						@Override
						public void onViewClick(View view) {

						}
						@Override
						public void onItemClick(View view, int idx) {
							// Page 5 is the id this code removes for the completion dialog opened
							// by showCompleted.
							alertHelper.removePage(5);
							if (idx == 1) {
								playBlock(drama.index);
							} else {
								closeAndFinish();
							}
						}
					});
				}else if(event.equals("dp_block")) {
					// 未购买
					blockIndex = value;
					// value is the locked episode. When unlockDrama returns true, the balance text
					// is refreshed and that episode plays at once; otherwise play pauses behind
					// the unlock dialog.
					if(RewardManager.unlockDrama(purchaseState, blockIndex)) {
						updateBalanceText();
						playBlock(blockIndex);
					} else {
						DramaManager.pauseWidget();
						alertHelper.showUnlock(new SafeJsonObject("idx", blockIndex),
								new ClickCallback() {
									@Override
									public void onViewClick(View view) {
										// Asks for an ad at position 1008 with the blocked episode
										// as the parameter; eventBus later plays that episode when
										// the gain-items dialog for 1008 is dismissed.
										AdManager.requestAd(1008, blockIndex);
									}

									@Override
									public void onItemClick(View view, int idx) {
										alertHelper.removePage(1);
										playBlock(drama.index);
									}
								});
					}
				}else if(event.equals("dp_completed")) {
					StatReporter.reportSeriesWatch(drama.id, value);
					// An exception from the reward call is only printed, so the listener keeps
					// handling later player events.
					try {
						RewardManager.completeDramaReward(drama.id, value);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(event.equals("dp_play")) {
					// The player reports the episode it starts, which keeps the grid marker and
					// later replays in step with it.
					drama.index = value;
					StatReporter.reportSeriesStart(drama.id, value);
				}
			}
		});
	}

	private void updateFreeAdView() {
		// At the cap of 8, shows the full label, fills the bar to its 30000 maximum and shows the
		// full image; below the cap, shows a count such as "3/8".
		if(RewardManager.freeRewardCount >= 8) {
			freeAdCountView.setText("已满");
			progressBar.setProgress(30000);
			fullImageView.setVisibility(View.VISIBLE);
		} else {
			freeAdCountView.setText(RewardManager.freeRewardCount + "/" + 8);
			fullImageView.setVisibility(View.INVISIBLE);
		}
	}

	private void updateBalanceText() {
		quanCountView.setText("我的观影券：X" + RewardManager.ticketCount);
		userAmountView.setText(RewardManager.formatCurrentAmount() + "元");
	}

	/**
	 * Splits episodes 1..drama.total into tabs of 21 episodes, because end is index+20 and both
	 * ends are inclusive. For total 50: 1-21, 22-42, then 43-63 clipped to 43-50, as tabs 1, 2 and
	 * 3. Any total below 1 gives no tabs.
	 */
	private void buildIndexButtons() {
		ranges.clear();
		indexGroup.removeAllViews();
		indexViews.clear();
		int index = 1;
		int idx = 0;
		while (index <= drama.total) {
			int end = index + 20;
			if (end > drama.total)
				end = drama.total;
			++idx;
			IndexRange range = new IndexRange(idx, index, end);
			ranges.add(range);
			TextView button = createIndexButton(idx, index, end);
			indexGroup.addView(button);
			indexViews.add(button);
			index = end + 1;
		}
	}

	private void loadRangeItems(int start, int end) {
		List<IndexItem> items = new ArrayList<IndexItem>();
		for (int i = start; i <= end; ++i) {
			items.add(new IndexItem(i, 0));
		}
		gridAdapter.setItems(items);
	}

	/**
	 * The player views are removed before finishing so the player no longer draws into this
	 * screen.
	 */
	private void closeAndFinish() {
		dpContainer.removeAllViews();
		finish();
	}

	/**
	 * Delivered on the main thread, so the dialogs and the timer can be used directly. Ad position
	 * 1001 belongs to the free-reward dialog and 1008 to the unlock dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void eventBus(final EventResult eventResult) {
		if (eventResult != null && !paused) {
			switch (eventResult.eventId) {
				case EVENT_GAIN_ITEMS:
					alertHelper.showGainItems(eventResult.data, new ClickCallback() {
						@Override
						public void onViewClick(View view) {

						}

						@Override
						public void onItemClick(View view, int idx) {
							// Page 4 is the gain-items dialog. After a 1001 reward the meter
							// restarts and play resumes; after a 1008 reward the episode passed as
							// the ad's param plays.
							alertHelper.removePage(4);
							int positionId = eventResult.data.optInt("positionId");
							if (positionId == 1001) {
								restartTimer();
								DramaManager.resumeWidget();
							} else if (positionId == 1008) {
								int blockId = eventResult.data.optInt("param");
								playBlock(blockId);
							}
						}
					});
					break;
				case EVENT_AD_FINISH: {
					int positionId = eventResult.data.optInt("positionId");
					// A successful ad closes the dialog that requested it: page 2 for the
					// free-reward dialog, page 1 for the unlock dialog.
					if (positionId == 1001) {
						if (eventResult.code == 200) {
							// 看广告结束
							alertHelper.removePage(2);
						}
					} else if (positionId == 1008) {
						if (eventResult.code == 200) {
							// 看广告结束
							alertHelper.removePage(1);
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Moves the target from its current translation to the given one while shrinking it to half
	 * size, with all four animators running together for duration ms.
	 */
	private AnimatorSet createFlyAnimator(View target, long duration, float tranX, float tranY) {
		ObjectAnimator moveX = ObjectAnimator.ofFloat(target, "translationX",
				new float[] {
						target.getTranslationX(),
						tranX
				});
		ObjectAnimator moveY = ObjectAnimator.ofFloat(target, "translationY",
				new float[] {
						target.getTranslationY(),
						tranY
				});
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX",
				new float[] {
						1f,
						0.5f
				});
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY",
				new float[] {
						1f,
						0.5f
				});

		AnimatorSet set = new AnimatorSet();
		set.play(moveX).with(moveY).with(scaleX).with(scaleY);
		set.setDuration(duration);
		return set;
	}

	/**
	 * Flies a coin image from the horizontal center of origin, 14dp below its top, toward target.
	 * getLeft and getTop are used in place of screen coordinates.
	 */
	private void spawnCoinFlight(View origin, View target) {
		int startX = origin.getLeft();
		int startY = origin.getTop();
		int viewWidth = origin.getWidth();
		final ImageView coinView = new ImageView(this);
		ImageLoader.loadImage(this, coinView, "my_icon_assets_hongbao.png");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		int width = ImageLoader.dpToPx(this, 29);
		int height = ImageLoader.dpToPx(this, 33);
		params.leftMargin = startX + viewWidth / 2 - width / 2;
		params.topMargin = startY + ImageLoader.dpToPx(this, 14);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		// The end point is 15dp into target and at its vertical center. A quarter of the coin's
		// size is taken off because a half scale about the view's center pivot moves its visible
		// top-left corner in by that much.
		float tranX = target.getLeft() - params.leftMargin + ImageLoader.dpToPx(this, 15) - width / 4;
		float tranY = target.getTop() - params.topMargin
				+ target.getHeight() / 2 - height / 4;
		animLayer.addView(coinView, params);
		animLayer.requestLayout();
		final AnimatorSet set = createFlyAnimator(coinView, 300, tranX, tranY);
		set.start();
		// Removes the coin 310ms after start, just after the 300ms flight ends, so coins do not
		// pile up in animLayer.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				set.cancel();
				animLayer.removeView(coinView);
			}
		}, 310);
	}

	/**
	 * Shows the amount panel, launches three coins at 0, 120 and 240ms, and fades the panel out.
	 * The fade is posted at 100ms with a 760ms start delay and lasts 200ms, so the panel is gone
	 * by about 1060ms.
	 */
	private void showRewardAnimation(long amount) {
		int[] loc = new int[2];
		amountView.setAlpha(1f);
		amountView.getLocationOnScreen(loc);
		for (int i = 0; i < 3; ++i) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					spawnCoinFlight(timerView, amountView);
				}
			}, i * 120);
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ObjectAnimator anim;
				anim = ObjectAnimator.ofFloat(amountView, "alpha",
						new float[] { 1f, 0f });
				anim.setDuration(200);
				anim.setStartDelay(760);
				anim.start();
			}
		}, 100);

		// The first call records the label's resting Y; later calls move it back there, since the
		// previous run left it raised by 100px.
		if (baseY == -1)
			baseY = addAmountView.getY();
		else
			addAmountView.setY(baseY);
		addAmountView.setText("+" + RewardManager.formatAmount(amount) + "元");
		addAmountView.setAlpha(1.0f);

		ObjectAnimator anim0 = ObjectAnimator.ofFloat(addAmountView,
				"translationY", new float[] {
						addAmountView.getTranslationY(), -100});
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(addAmountView,
				"alpha", new float[] { 1f, 0f });
		AnimatorSet set = new AnimatorSet();
		// Each animator lasts 800ms and the fade starts after the rise, so the "+amount" label
		// rises for 800ms and then fades for 800ms.
		set.play(anim1).after(anim0);
		set.setDuration(800);
		set.start();
	}

	/**
	 * Redraws the free-reward state and starts the 30-second countdown from an empty bar; timer
	 * must already exist, so onCreate creates it before the first call.
	 */
	private void restartTimer() {
		updateFreeAdView();
		progressBar.setProgress(0);
		timer.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		// register EventBus
		EventBus.getDefault().register(this);
		RewardManager.historyChanged = true;

		// RewardManager.selectedDrama must already be set before this screen opens; it is
		// dereferenced at once.
		drama = RewardManager.selectedDrama;
		// A saved position on a locked episode falls back to episode 1.
		if(!RewardManager.isEpisodeUnlocked(drama.id, drama.index)) {
			drama.index = 1;
		}
		purchaseState = RewardManager.getOrCreateDramaUnlock(drama.id);
		instance = this;

		FrameLayout layout = (FrameLayout)findViewById(R.id.play_alert_framelayout);
		alertHelper = new ViewStack(this, layout);
		
		dpContainer = (FrameLayout) findViewById(R.id.play_dp_container);
		animLayer = (FrameLayout) findViewById(R.id.play_anim_layout);
		// assign DP the container view.
		DramaManager.bindContainer(this, dpContainer);

		amountView = findViewById(R.id.play_view_amount);
		amountView.setAlpha(0f);
		addAmountView = (TextView) findViewById(R.id.play_add_amount);
		addAmountView.setText("");
		titleView = (TextView) findViewById(R.id.play_dp_title);
		userAmountView = (TextView) findViewById(R.id.play_user_amount);
		totalView = (TextView) findViewById(R.id.play_dp_total);
		infoView = (TextView) findViewById(R.id.play_dp_info);
		quanCountView = (TextView) findViewById(R.id.play_quan_count);

		ImageView hongbao1View = (ImageView)findViewById(R.id.img_my_icon_assets_hongbao1);
		ImageView hongbaoView = (ImageView)findViewById(R.id.img_my_icon_assets_hongbao);

		ImageLoader.loadImage(this, hongbao1View, "my_icon_assets_hongbao.png");
		ImageLoader.loadImage(this, hongbaoView, "my_icon_assets_hongbao.png");

		// DP index block area:
		final View dpidxInfo = findViewById(R.id.play_dpidx_info);
		dpidxInfo.setVisibility(View.VISIBLE);
		final View selectBlockView = findViewById(R.id.play_dpidx_select_block);
		selectBlockView.setVisibility(View.INVISIBLE);
		// A touch on the selector's backdrop while it is visible hides it and resumes play; the
		// touch is consumed only in that case.
		selectBlockView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(selectBlockView.getVisibility() == View.VISIBLE){
					selectBlockView.setVisibility(View.INVISIBLE);
					DramaManager.resumeWidget();
					return true;
				}
				return false;
			}
		});
		// Opens the episode selector on the range in selectedIndex and pauses play.
		dpidxInfo.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 0 表示 第一集
				selectIndex(selectedIndex);
				selectBlockView.setVisibility(View.VISIBLE);
				DramaManager.pauseWidget();
				return true;
			}
		});
		indexGroup = (LinearLayout) findViewById(R.id.play_dpidx_group);
		indexGroup.removeAllViews();
		
		// 处理事件穿透问题
		findViewById(R.id.play_dpidx_select).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// DP index GridView:
		List<IndexItem> items = new ArrayList<IndexItem>();
		GridView grid = (GridView) findViewById(R.id.play_dpidx_gridview);
		gridAdapter = new DpIndexAdapter(items, this);
		grid.setAdapter(gridAdapter);
		selectedIndex = 0;
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectBlockView.setVisibility(View.INVISIBLE);
				IndexItem item = (IndexItem) parent.getItemAtPosition(pos);
				// 区分是否购买:
				if (RewardManager.containsEpisode(purchaseState, item.number)) {
					playBlock(item.number);
				} else if(RewardManager.unlockDrama(purchaseState, item.number)){
					updateBalanceText();
					playBlock(item.number);
				} else {
					// 弹出确认框：
					DramaManager.pauseWidget();
					alertHelper.showUnlock(new SafeJsonObject("idx", item.number),
							new ClickCallback() {
						@Override
						public void onViewClick(View view) {
							AdManager.requestAd(1008, item.number);
						}

						@Override
						public void onItemClick(View view, int idx) {
							alertHelper.removePage(1);
							DramaManager.resumeWidget();
						}
					});
				}
			}
		});
		
		progressBar = (ProgressBar) findViewById(R.id.play_progress_bar);
		freeAdCountView = (TextView) findViewById(R.id.play_free_ad_count);
		fullImageView = (ImageView) findViewById(R.id.play_rd_full);
		// Bar units are milliseconds of the 30000ms countdown.
		progressBar.setMax(30000);
		progressBar.setProgress(0);
		
		timerView = findViewById(R.id.play_rd_timer);
		timerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reward dialog opens only when the count is exactly 8, the cap that stops the
				// automatic timer.
				if (RewardManager.freeRewardCount == 8) {
					final JSONObject incomeJson = RewardManager.getIncomeJson();
					DramaManager.pauseWidget();
					alertHelper.showFreeReward(incomeJson, new ClickCallback() {
						@Override
						public void onViewClick(View view) {
							// 发送广告请求
							AdManager.requestAd(1001,
									incomeJson.optInt("ad_amount"));
						}
						@Override
						public void onItemClick(View view, int idx) {
							alertHelper.removePage(2);
							// Choice 1 credits fr_amount, resets the count and restarts the meter;
							// every choice then resumes play.
							if(idx == 1){
								long amount = incomeJson.optInt("fr_amount");
								RewardManager.addAmountItem(amount);
								updateBalanceText();
								RewardManager.resetFreeRewardCount();
								// 提示:
								showRewardAnimation(amount);
								// 重置计时器
								restartTimer();
							}
							DramaManager.resumeWidget();
						}
					});
				}
			}
		});

		// create CountDown timer
		timer = new CountDownTimer(30000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				progressBar.setProgress(30000 - (int) millisUntilFinished);
			}
			@Override
			public void onFinish() {
				// When a reward is added and the count stays below 8, a random amount is credited
				// and the countdown restarts. Otherwise the countdown stays stopped until the
				// free-reward dialog resets the count.
				if (RewardManager.tryAddFreeReward(1)) {
					if (RewardManager.freeRewardCount < 8) {
						// 自动领取奖励:
						long amount = RewardManager.randomReward(false);
						RewardManager.addAmountItem(amount);
						updateBalanceText();
						// 提示:
						showRewardAnimation(amount);
						// 重置计时器
						restartTimer();
					}
				}
				updateFreeAdView();
			}
		};

		titleView.setText(drama.title);
		if(drama.status == 0) {
			// 已完结
			totalView.setText("已完结(" + drama.total + ")集");
			infoView.setText(String.format("%s.%d集全", drama.title, drama.total));
		} else {
			totalView.setText("已更新至" + drama.total + "集");
			infoView.setText(String.format("%s.%d集(未完)", drama.title, drama.total));
		}
		// The tabs must exist before any selectIndex call, and the balance views before playBlock
		// can call updateBalanceText from a dp_block event.
		buildIndexButtons();
		updateBalanceText();
		if(drama != null)
			playBlock(drama.index);

		updateFreeAdView();
		// At the cap, the meter is left stopped and full, and the timer view opens the reward
		// dialog.
		if (RewardManager.freeRewardCount < 8) {
			restartTimer();
		}

		findViewById(R.id.play_btn_morequan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DramaManager.pauseWidget();
				selectBlockView.setVisibility(View.INVISIBLE);

				Intent intent = new Intent(ActivityPlay.instance,
						ActivityTask.class);
				ActivityPlay.this.startActivity(intent);
			}
		});

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps onTick and onFinish from updating this screen's views after
		// it is destroyed.
		if(timer != null){
			timer.cancel();
			timer = null;
		}
		dpContainer.removeAllViews();
		DramaManager.destroyWidget();
		if (instance == this) instance = null;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Back or Home first closes the top alert page; the default handling runs only when no
			// page was popped.
			if(alertHelper != null && alertHelper.popPage()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
}
