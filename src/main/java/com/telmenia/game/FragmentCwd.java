/*
 * Shows a withdrawal screen: a grid of withdrawal amounts from RewardManager.withdrawConfigs, the
 * current balance, and four rewarded-ad buttons. Tapping a grid cell stores it in selectedItem and
 * redraws the grid, and CwdAdapter highlights the cell with the matching id. The withdraw button
 * compares that item's amount with RewardManager.amount and shows a toast in both cases.
 * createContentView must run first, because initData and release use the views it looks up.
 * release reports each available ad slot once, and tapping that slot's button clears its flag
 * before the ad is shown.
 */
package com.telmenia.game;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.EventCodes;
import app.analytics.ImageLoader;

import com.telmenia.core.AdManager;
import com.telmenia.core.ButtonView;
import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.ItemAmount;
import com.telmenia.core.RewardManager;
import com.telmenia.core.SafeJsonObject;
import com.telmenia.core.StatReporter;
import com.qianshao.sfxk.R;

import java.util.List;

public class FragmentCwd  extends FragmentBase {
    private CwdAdapter adapter = null;
    private GridView gridView = null;
    private TextView amountLabel = null;
    /**
     * Per-slot flags, one for each ad button. release sets a flag once it has reported a show for
     * that slot, and tapping the slot's button clears it, so each slot is reported at most once
     * between taps.
     */
    private boolean video1Pending = false;
    private boolean video2Pending = false;
    private boolean video3Pending = false;
    private boolean video4Pending = false;
    /**
     * The current grid choice. CwdAdapter.getView reads it to highlight the cell whose id matches,
     * and the withdraw button reads it for the amount check.
     */
    private ItemAmount selectedItem=null;
    /**
     * Any event refreshes the balance and the ad buttons, but only once createContentView has
     * built rootView; events that arrive earlier are ignored.
     */
    @Override
    public void bindListener(EventResult event){
        if(rootView!=null) {
            initData();
        }
    }
    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_cwd, null, false);
        amountLabel = (TextView)rootView.findViewById(R.id.cwd_lab_amount);
        // Defaults the selection to the first configured amount. withdrawConfigs must hold at
        // least one entry, because get(0) on an empty list throws IndexOutOfBoundsException.
        selectedItem=RewardManager.withdrawConfigs.get(0);
        gridView = (GridView) rootView.findViewById(R.id.cwd_grid_view);
        // The adapter stores this same list object, not a copy, so the grid shows whatever the
        // list holds when it next redraws.
        adapter = new CwdAdapter(RewardManager.withdrawConfigs, (Activity) context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获取选中的项目
                selectedItem=(ItemAmount) adapter.getItem(position);
                // Only the highlight changes, so a redraw is enough; the data list is not touched.
                adapter.update();
            }
        });
        ButtonView withdrawButton=(ButtonView)rootView.findViewById(R.id.cwd_btn_withdraw);
        withdrawButton.setClickCallback( new ButtonView.ClickCallback() {
            @Override
            public void onClick(View v) {
                if(selectedItem!=null) {
                    // An amount equal to the balance passes: 10 against a balance of 10 goes to
                    // the contact-support toast. Neither branch changes the balance.
                    if (selectedItem.amount > RewardManager.amount) {
                        RewardManager.showToast("金额不足");
                    } else {
                        RewardManager.showToast("恭喜您，请联系客服提现");
                    }
                }
            }
        });
        View hisButton=rootView.findViewById(R.id.cwd_btn_his);
        hisButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the history screen indirectly, by posting an event instead of starting it
                // here.
                RewardManager.postEvent(EventCodes.GameEvent.EVENT_SHOW_CWD_HIS,200,new SafeJsonObject("id","0"));
            }
        });
        video1Button=(ButtonView)rootView.findViewById(R.id.cwd_btn_video1);
        video2Button=(ButtonView)rootView.findViewById(R.id.cwd_btn_video2);
        video3Button=(ButtonView)rootView.findViewById(R.id.cwd_btn_video3);
        video4Button=(ButtonView)rootView.findViewById(R.id.cwd_btn_video4);
        // Buttons 1 to 4 pair with ad slots 1002 to 1005. Each button clears its pending flag
        // before showing its slot, so the next release call can report that slot again.
        video1Button.setClickCallback( new ButtonView.ClickCallback() {
            @Override
            public void onClick(View v) {
                video1Pending=false;
                AdManager.showAd(1002);
            }
        });
        video2Button.setClickCallback( new ButtonView.ClickCallback() {
            @Override
            public void onClick(View v) {
                video2Pending=false;
                AdManager.showAd(1003);
            }
        });
        video3Button.setClickCallback( new ButtonView.ClickCallback() {
            @Override
            public void onClick(View v) {
                video3Pending=false;
                AdManager.showAd(1004);
            }
        });
        video4Button.setClickCallback( new ButtonView.ClickCallback() {
            @Override
            public void onClick(View v) {
                video4Pending=false;
                AdManager.showAd(1005);
            }
        });
        // The same bubble image is loaded into all four image views.
        ImageView imageView1=(ImageView)rootView.findViewById(R.id.img_cwd_jinbiqipao1);
        ImageView imageView2=(ImageView)rootView.findViewById(R.id.img_cwd_jinbiqipao2);
        ImageView imageView3=(ImageView)rootView.findViewById(R.id.img_cwd_jinbiqipao3);
        ImageView imageView4=(ImageView)rootView.findViewById(R.id.img_cwd_jinbiqipao4);
        ImageLoader.loadImage(context,imageView1,"cwd_jinbiqipao.png");
        ImageLoader.loadImage(context,imageView2,"cwd_jinbiqipao.png");
        ImageLoader.loadImage(context,imageView3,"cwd_jinbiqipao.png");
        ImageLoader.loadImage(context,imageView4,"cwd_jinbiqipao.png");
        return rootView;
    }
    /**
     * Assigned in createContentView; initData and release rely on them being set.
     */
    private ButtonView video1Button;
    private ButtonView video2Button;
    private ButtonView video3Button;
    private ButtonView video4Button;
    @Override
    protected void initData(){
        if(rootView!=null) {
            amountLabel.setText(RewardManager.formatCurrentAmount() + "元");
            // Each ad button is visible only while its slot can show an ad, and this is checked
            // again on every call.
            ImageLoader.setVisible(video1Button,AdManager.canShowAd(1002));
            ImageLoader.setVisible(video2Button,AdManager.canShowAd(1003));
            ImageLoader.setVisible(video3Button,AdManager.canShowAd(1004));
            ImageLoader.setVisible(video4Button,AdManager.canShowAd(1005));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * For each slot that is not already pending and can show an ad, sets its flag and reports one
     * show, then refreshes the view. Example: if slot 1003 can show and video2Pending is false,
     * the first call reports it and sets the flag. Later calls skip that slot until video2Button
     * is tapped.
     */
    @Override
    public void release() {
        if(!video1Pending) {
            if (AdManager.canShowAd(1002)) {
                video1Pending = true;
                StatReporter.reportAdShow(1002,1);
            }
        }
        if(!video2Pending) {
            if (AdManager.canShowAd(1003)) {
                video2Pending = true;
                StatReporter.reportAdShow(1003,1);
            }
        }
        if(!video3Pending) {
            if (AdManager.canShowAd(1004)) {
                video3Pending = true;
                StatReporter.reportAdShow(1004,1);
            }
        }
        if(!video4Pending) {
            if (AdManager.canShowAd(1005)) {
                video4Pending = true;
                StatReporter.reportAdShow(1005,1);
            }
        }
        // Runs even when no slot changed, so the balance label also refreshes here.
        initData();
    }

    /**
     * Content adapter for the grid view with text.
     */
    private class CwdAdapter extends BaseAdapter {

        /**
         * The same list object passed in; getCount and getItem read it live.
         */
        private List<ItemAmount> items;
        private Activity activity;
        public CwdAdapter(List<ItemAmount> items, Activity activity) {
            this.items=items;
            this.activity = activity;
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
            ItemAmount item=(ItemAmount)getItem(position);
            // Recycled views are rebound below. Only a freshly inflated view is disabled, and a
            // recycled view keeps that state from when it was first inflated.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                convertView = inflater.inflate(R.layout.item_cwd, parent, false);
                convertView.setEnabled(false);
            }
            TextView amountView=(TextView)convertView.findViewById(R.id.item_cwd_amount);
            TextView yuanView=(TextView) convertView.findViewById(R.id.item_cwd_yuan);
            ImageView imageView=(ImageView)convertView.findViewById(R.id.cwd_item_bg);
            amountView.setText(RewardManager.formatAmountWithDigits(item.amount,0));
            // Compares by id rather than by object, so a different ItemAmount instance with an
            // equal id still highlights. Both branches set every colour and the background image,
            // so a recycled cell never keeps the previous highlight.
            if(selectedItem!=null&&selectedItem.id==item.id) {
                amountView.setTextColor(Color.parseColor("#E17821"));
                yuanView.setTextColor(Color.parseColor("#E17821"));
                imageView.setImageResource(R.drawable.cwd_ui_selected);
            }else {
                amountView.setTextColor(Color.parseColor("#171719"));
                yuanView.setTextColor(Color.parseColor("#171719"));
                imageView.setImageResource(R.drawable.cwd_ui_normal);
            }
            return convertView;
        }

        /**
         * Update the adapter content and notify changes.
         */
        public void update() {
            // Called after selectedItem changes, so every visible cell reruns getView and picks up
            // the new highlight.
            notifyDataSetChanged();
        }

    }
}
