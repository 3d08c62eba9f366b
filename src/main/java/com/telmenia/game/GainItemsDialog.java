/*
 * Shows a reward popup built from a JSON object whose "items" array holds ItemCount entries, and
 * keeps the counts for ids 402 and 404 in quanCount and amountValue. initViews fills the labels
 * and hides the rows whose count is zero. It shows either the compact or the big amount row,
 * depending on whether a quan count is also present. Pressing OK hides the main panel, flies three
 * icons per nonzero reward from its row to the matching summary view, and fades the "+" labels
 * upward. After a fixed delay it calls onItemClick(self, 0) so the owner can close the dialog.
 */
package com.telmenia.game;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.ImageLoader;

import com.telmenia.core.ItemCount;
import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class GainItemsDialog extends LinearLayout {
	private Context context;
	private JSONObject data;
	/**
	 * Lets the anonymous listeners and Runnables pass this dialog to the callback.
	 */
	GainItemsDialog self;
	private RewardManager.ClickCallback callback;
	private View alertView, quanItemView, amountItemView, bigAmountItemView, amountView = null, quanView = null;
	private FrameLayout animLayout = null;
	private long quanCount= 0, amountValue = 0;
	private View mainUi = null;
	private TextView addAmountLabel = null;
	private TextView addQuanLabel = null;
	/**
	 * durationMs is the flight time of each icon and delayMs is the gap between launches. Together
	 * they also set the fadeOutUp and dismiss timings.
	 */
	private long durationMs = 400;
	private long delayMs = 120;
	
    public GainItemsDialog(Context context, JSONObject data, RewardManager.ClickCallback cb) {
    	super(context);
    	this.data = data;
    	self = this;
    	this.context = context;
    	this.callback = cb;
    	
        initViews();
    }
    
    /**
     * AnimatorSet.setDuration applies to every child animator. With 400 and 120 ms, moveUp and
     * fadeOut each run 720 ms, one after the other, for about 1440 ms in all. Alpha is set back to
     * 1 first because initViews starts the labels at 0.
     */
    private AnimatorSet fadeOutUp(final View target) {
    	target.setAlpha(1.0f);
        // 创建向上移动的动画
        ObjectAnimator moveUp = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), -100f);
        
        // 创建渐变消失的动画
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, "alpha", 1f, 0f);
        
        // 创建动画集合并设置执行顺序
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(fadeOut).after(moveUp); // 先执行moveUp，再执行fadeOut
        animatorSet.setDuration(durationMs + delayMs + 200);

        return animatorSet;
    }
    
    /**
     * Moving and scaling to half size run together. With the default centre pivot the view shrinks
     * toward its centre, and the spawn methods allow for this with their iw/4 and ih/4 offsets.
     * The durationMs parameter hides the field of the same name.
     */
    private AnimatorSet flyToTarget(final View target, long durationMs, float tx, float ty) {
    	ObjectAnimator moveX = ObjectAnimator.ofFloat(target, "translationX", target.getTranslationX(), tx);
    	ObjectAnimator moveY = ObjectAnimator.ofFloat(target, "translationY", target.getTranslationY(), ty);
    	
        // 缩放效果
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 0.5f); // 从1.0缩放到0.5
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 0.5f); // 同上
    	
        AnimatorSet animatorSet = new AnimatorSet();
        // 移动和缩放同时执行
        animatorSet.play(moveX).with(moveY).with(scaleX).with(scaleY);
    	animatorSet.setDuration(durationMs); // 设置动画时长
    	
    	return animatorSet;
    }
    
    private void startQuanAnimation(final View fromView, final View toView) {
    	// Posts three launches at 0, 120 and 240 ms, while the label fade starts at once.
    	for(int i = 0; i < 3; i++) {
	    	new Handler().postDelayed(new Runnable() {
	        	public void run() {
	        		spawnQuanIcon(fromView, toView);
	        	}
	    	}, i * delayMs);
    	}
    	
    	fadeOutUp(addQuanLabel).start();
    }
    
    private void spawnQuanIcon(final View fromView, final View toView) {
        int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        int width = fromView.getWidth();
        int x = location[0], y = location[1];
        
        // 1. 创建一个图片并设置初始大小和位置
        final ImageView image = new ImageView(context);
        image.setImageResource(R.drawable.gain_icon_quan);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT
        	);
        
        int iw = ImageLoader.dpToPx(context, 72);
        int ih = ImageLoader.dpToPx(context, 53);
        
        // Centres the icon horizontally over fromView's screen position, with its top level with
        // fromView's top. For example, x = 100, width = 200 and iw = 144 px give leftMargin = 100
        // + 100 - 72 = 128.
        params.leftMargin = x + width / 2 - iw / 2;
        params.topMargin = y + ImageLoader.dpToPx(context, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        
        // After halving around the centre, the icon's visible left edge is at leftMargin + tx +
        // iw/4, which this sets equal to toView's left plus 24 dp. Likewise, the visible top lands
        // at toView's vertical middle. The sums assume the drawable measures iw by ih, since the
        // params use WRAP_CONTENT.
        float tx = toView.getLeft() - params.leftMargin + ImageLoader.dpToPx(context, 24) - iw / 4;
        float ty = toView.getTop() - params.topMargin + toView.getHeight() / 2 - ih / 4;
        
        animLayout.addView(image, params);
        animLayout.requestLayout();
        // 动画执行完后删除图片
        final AnimatorSet animatorSet = flyToTarget(image, durationMs, tx, ty);
        
        animatorSet.start();
        
        // Removes the icon 20 ms after its flight ends. cancel stops the set before the view is
        // detached.
        new Handler().postDelayed(new Runnable() {
        	public void run() {
        		animatorSet.cancel();
        		animLayout.removeView(image);
        	}
    	}, durationMs + 20);
    }
    
    /**
     * Same timing as startQuanAnimation, but spawns the hongbao icon and fades addAmountLabel.
     */
    private void startAmountAnimation(final View fromView, final View toView) {
    	for(int i = 0; i < 3; i++) {
	    	new Handler().postDelayed(new Runnable() {
	        	public void run() {
	        		spawnHongbaoIcon(fromView, toView);
	        	}
	    	}, i * delayMs);
    	}
    	
    	fadeOutUp(addAmountLabel).start();
    }
   
    /**
     * Same geometry as spawnQuanIcon, except that the image is loaded by file name through
     * ImageLoader and the offsets use a 41 by 46 dp size.
     */
    private void spawnHongbaoIcon(final View fromView, final View toView) {
        int[] location = new int[2];
        fromView.getLocationOnScreen(location);
        int width = fromView.getWidth();
        int x = location[0], y = location[1];
        
        // 1. 创建一个图片并设置初始大小和位置
        final ImageView image = new ImageView(context);
        
        ImageLoader.loadImage(context, image, "main_icon_hongbao.png");
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT
        	);
        
        int iw = ImageLoader.dpToPx(context, 41);
        int ih = ImageLoader.dpToPx(context, 46);
        
        params.leftMargin = x + width / 2 - iw / 2;
        params.topMargin = y + ImageLoader.dpToPx(context, 0);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        
        float tx = toView.getLeft() - params.leftMargin + ImageLoader.dpToPx(context, 24) - iw / 4;
        float ty = toView.getTop() - params.topMargin + toView.getHeight() / 2 - ih / 4;
        
        animLayout.addView(image, params);
        animLayout.requestLayout();
        // 动画执行完后删除图片
        final AnimatorSet animatorSet = flyToTarget(image, durationMs, tx, ty);
        
        animatorSet.start();
        
        new Handler().postDelayed(new Runnable() {
        	public void run() {
        		animatorSet.cancel();
        		animLayout.removeView(image);
        	}
    	}, durationMs + 20);
    }
    
	// 等动画播放后再回调关闭弹窗
    private void notifyDismiss() {
        // Fires 400 + 120 + 500 = 1020 ms after the click. The last icon, launched at 240 ms, is
        // removed at 660 ms.
        new Handler().postDelayed(new Runnable() {
        	public void run() {
                callback.onItemClick(self, 0);
        	}
    	}, durationMs + delayMs + 500);
    }
    
    private void initViews() {
    	LayoutInflater.from(context).inflate(R.layout.alert_gain_items, this, true);
    	mainUi = this.findViewById(R.id.items_main_ui);
    	alertView = this.findViewById(R.id.alert_id_gain_items);
    	
    	// Returning true consumes every touch on the alert panel, so touches do not reach views
    	// behind the dialog.
    	alertView.setOnTouchListener(new OnTouchListener() {
    		public boolean onTouch(View v, MotionEvent ev) {
    			return true;
    		}
    	});
    	
        ImageView guangImg = (ImageView) this.findViewById(R.id.gain_img_guang1);
        
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.img_rotate);
        guangImg.startAnimation(operatingAnim);
        
    	// The item views and animLayout are looked up further down. This listener reads them only
    	// at click time, after initViews has finished.
    	this.findViewById(R.id.gain_btn_ok).setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			mainUi.setVisibility(View.INVISIBLE);
    			
    			// The source row must be the one initViews made visible: the compact amount row
    			// when both rewards exist, and the big row when there is only an amount.
    			if(amountValue > 0) {
    				if(quanCount > 0) {
	    				startAmountAnimation(amountItemView, amountView);
    				} else {
	    				startAmountAnimation(bigAmountItemView, amountView);
    				}
    			}
    			
    			if(quanCount > 0) {
    				startQuanAnimation(quanItemView, quanView);
    			}
    			
    			notifyDismiss();
    		}
    	});
    	
    	quanItemView = this.findViewById(R.id.gain_item_quan);
    	amountItemView = this.findViewById(R.id.gain_item_amount);
    	bigAmountItemView = this.findViewById(R.id.gain_item_amount_big);
    	    	
    	TextView actionLab = (TextView) this.findViewById(R.id.gain_lab_action);
    	TextView quanCountLab;
    	TextView amountLab;
    	TextView cwdRemainLab;
    	
    	ImageView hongbaoImage = (ImageView) this.findViewById(R.id.img_my_icon_assets_hongbao);
    	ImageView gainIconImage = (ImageView) this.findViewById(R.id.img_gain_icon_huodehongbao);
    	ImageView baseImage = (ImageView) this.findViewById(R.id.img_gain_ui_hongbao02_dikuang);
    	
    	ImageLoader.loadImage(context, hongbaoImage, "my_icon_assets_hongbao.png");
    	ImageLoader.loadImage(context, gainIconImage, "gain_icon_huodehongbao.png");
    	ImageLoader.loadImage(context, baseImage, "gain_ui_hongbao02_dikuang.png");
    	
    	// optBoolean returns false when "watching" is absent, so the second label is the default.
    	if(data.optBoolean("watching")) {
    		actionLab.setText("继续观剧");
    	} else {
    		actionLab.setText("继续赚钱");
    	}
    	
		// If "items" is missing, optJSONArray returns null and the loop throws. The catch prints
		// the error and setup continues with both counts at 0, so the reward rows keep their
		// layout defaults.
		try {
			JSONArray items = data.optJSONArray("items");
			for(int i = 0; i < items.length(); i++) {
				ItemCount item = (ItemCount) items.get(i);
				// A later entry with the same id overwrites an earlier one, and other ids are
				// ignored.
				if(item.id == 402) {
					quanCount = item.count;
				} else if(item.id == 404) {
					amountValue = item.count;
				}
			}
			
	    	// 适配只有优惠券或者只有现金的情况
	    	quanCountLab = (TextView) this.findViewById(R.id.gain_lab_quancount);
	    	if(quanCount > 0) {
	    		quanItemView.setVisibility(View.VISIBLE);
	    		quanCountLab.setText("x" + quanCount);
	    	} else {
	    		quanItemView.setVisibility(View.GONE);	
	    	}
	    	
	    	if(amountValue > 0) {
	    		if(quanCount > 0) {
	    			bigAmountItemView.setVisibility(View.GONE);
	    			amountItemView.setVisibility(View.VISIBLE);
	    			amountLab = (TextView) this.findViewById(R.id.gain_lab_amount);
	    			cwdRemainLab = (TextView) this.findViewById(R.id.gain_lab_cwd_remain);
	    		} else {
	    			amountItemView.setVisibility(View.GONE);
	    			bigAmountItemView.setVisibility(View.VISIBLE);
	    			amountLab = (TextView) this.findViewById(R.id.gain_lab_amount_big);
	    			cwdRemainLab = (TextView) this.findViewById(R.id.gain_lab_cwd_remain_big);
	    			
	    			// 只有现金时，余额和获得的金额一起展示
	    			TextView totalAmountLab = (TextView) this.findViewById(R.id.gain_lab_total_amount);
	    			totalAmountLab.setText("余额：" + RewardManager.formatCurrentAmount() + "元");
	    		}
	    		
	        	amountLab.setText("+" + RewardManager.formatAmount(amountValue));
	        	// The amount still needed before withdrawal is the first-withdrawal amount minus
	        	// RewardManager.amount, formatted with formatAmount.
	        	cwdRemainLab.setText(String.format("再赚%s元即可提现",
	        			RewardManager.formatAmount((RewardManager.getFirstWithdrawAmount() - RewardManager.amount))));
	    	} else {
	    		bigAmountItemView.setVisibility(View.GONE);
	    		amountItemView.setVisibility(View.GONE);
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		animLayout = (FrameLayout) this.findViewById(R.id.items_anim_layout);
		amountView = this.findViewById(R.id.items_view_amount);
		quanView = this.findViewById(R.id.items_view_quan);
		
		addAmountLabel = (TextView) this.findViewById(R.id.items_add_amount);
		addQuanLabel = (TextView) this.findViewById(R.id.items_add_quan);
		
		TextView userAmount = (TextView) this.findViewById(R.id.items_user_amount);
		TextView userQuan = (TextView) this.findViewById(R.id.items_user_quan);
		
		// The summary views show the current totals. The "+" labels stay invisible at alpha 0
		// until fadeOutUp runs on OK.
		userAmount.setText(RewardManager.formatCurrentAmount() + "元");
		userQuan.setText(RewardManager.ticketCount + "张");
    	addAmountLabel.setText("+" + RewardManager.formatAmount(amountValue) + "元");
    	addQuanLabel.setText("+" + quanCount + "张");
    	
    	addQuanLabel.setAlpha(0.0f);
    	addAmountLabel.setAlpha(0.0f);
    	
    	// Summary views with a zero count are hidden, and the OK handler skips their animations as
    	// well.
    	if(quanCount == 0) {
    		quanView.setVisibility(View.GONE);
    	}
    	if(amountValue == 0) {
    		amountView.setVisibility(View.GONE);
    	}
    }
}
