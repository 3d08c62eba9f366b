/*
 * Renders the task page: a header with the ticket count and total sign-in days, a grid of sign-in
 * days from RewardManager.signConfigs, and a list of tasks from RewardManager.taskConfigs.
 * createContentView must run first, because it sets density, the views and both adapters. Ads are
 * launched through AdManager for position 1006 (daily sign-in) and position 1007 (task 2), and
 * their EVENT_AD_FINISH results come back through bindListener, which refreshes the matching
 * adapter. release re-reads RewardManager state, reports show events once, and redraws everything.
 */
package com.telmenia.game;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.EventCodes;
import app.analytics.ImageLoader;

import com.telmenia.core.AchievementInfo;
import com.telmenia.core.AdManager;
import com.telmenia.core.ButtonView;
import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.RewardManager;
import com.telmenia.core.SafeJsonObject;
import com.telmenia.core.StatReporter;
import com.telmenia.core.TaskStatus;
import com.qianshao.sfxk.R;

import java.util.List;

public class FragmentTask extends FragmentBase {

    private SignAdapter signAdapter = null;
    private TaskAdapter taskAdapter = null;
    private GridView signGrid = null;
    private ListView taskList = null;
    private TextView quanCount = null;
    private TextView signTotal = null;
    private TextView signedLabel = null;
    private ButtonView videoButton = null;
    private ImageView signBackground = null;
    private View videoView = null;
    /**
     * Set when release reports the 1006 show event and cleared when the sign-in ad is launched, so
     * that event is reported at most once between launches.
     */
    private boolean videoRequested = false;
    /**
     * Screen density; it stays zero until createContentView reads it, so toPixels returns 0 before
     * then.
     */
    private float density = 0;

    /**
     * Converts dp to pixels, rounding to the nearest value: at density 2.75, 106 dp gives 291.5 +
     * 0.5, which truncates to 292.
     */
    private int toPixels(int dp) {
        return (int)(dp * density + 0.5f);
    }

    @Override
    public void bindListener(EventResult event) {

        // Ad results carry the ad position in data.positionId. Position 1007 refreshes the task
        // list only when the code is 200, while position 1006 reloads the header and sign grid
        // whatever the code. Task progress events refresh the task list.
        EventCodes.GameEvent eventId = event.eventId;
        if (eventId == EventCodes.GameEvent.EVENT_AD_FINISH) {
            int positionId = event.data.optInt("positionId");
            if (event.code == 200 && positionId == 1007) {
                taskAdapter.update();
            } else if (positionId == 1006) {
                initData();
                signAdapter.update();
            }
        } else if (eventId == EventCodes.GameEvent.EVENT_TASK_PROGRESS) {
            taskAdapter.update();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected View createContentView() {

        // Inflated with no parent, so the caller attaches rootView; initData and release check
        // rootView to tell whether this method has run yet.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_task, null, false);

        density = context.getResources().getDisplayMetrics().density;
        signTotal = (TextView) rootView.findViewById(R.id.sign_lab_total);
        taskList = (ListView) rootView.findViewById(R.id.task_list_view);
        signedLabel = (TextView) rootView.findViewById(R.id.sign_lab_signed);
        videoView = rootView.findViewById(R.id.sign_img_video);
        videoButton = (ButtonView) rootView.findViewById(R.id.sign_btn_video);
        signBackground = (ImageView) rootView.findViewById(R.id.task_img_sign_bg);

        // The adapters are handed RewardManager's lists themselves, so update() shows any change
        // made to those lists.
        taskAdapter = new TaskAdapter(RewardManager.taskConfigs, (Activity)context);
        taskList.setAdapter(taskAdapter);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.task_list_layout);
        // The cast requires task_list_layout to sit inside a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
        // Height in dp is 18 plus 88 per task row: for example, 4 tasks give 370 dp, which is 1110
        // px at density 3.
        int height = 18 + 88 * RewardManager.taskConfigs.size();
        params.height = toPixels(height);

        layout.setLayoutParams(params);

        signGrid = (GridView) rootView.findViewById(R.id.sign_grid_view);
        signAdapter = new SignAdapter(RewardManager.signConfigs, (Activity) context);
        signGrid.setAdapter(signAdapter);

        quanCount = (TextView)rootView.findViewById(R.id.task_quan_count);


        videoButton.setClickCallback(new ButtonView.ClickCallback() {
            @Override
            public void onClick(View view) {
                // Once today is signed, the button only shows a toast. Otherwise it clears
                // videoRequested and shows ad 1006, whose finish event is handled in bindListener.
                if (RewardManager.isTodaySigned()) {
                    RewardManager.showToast("今日已签到，请明天再来");
                } else {
                    videoRequested = false;
                    AdManager.showAd(1006);
                }
            }
        });
        return rootView;
    }

    @Override
    protected void initData() {

        // Does nothing until createContentView has built the views. When today is signed, it shows
        // the signed label and the grey background and hides the video icon; when unsigned, it
        // shows the task_btn_hongse background and the video icon instead.
        if (rootView != null) {
            quanCount.setText("我的观影券：" + RewardManager.ticketCount+"张");
            signTotal.setText("已累计签到：" + RewardManager.signTotal+"天");
            if (RewardManager.isTodaySigned()) {
                signedLabel.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.INVISIBLE);
                signBackground.setImageResource(R.drawable.task_btn_gray);
            } else {
                signBackground.setImageResource(R.drawable.task_btn_hongse);
                signedLabel.setVisibility(View.INVISIBLE);
                videoView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void release() {
        // Reports the 1006 show event while the day is unsigned, then sets videoRequested so
        // repeated release calls do not report it again until the button clears the flag.
        if (!RewardManager.isTodaySigned() && !videoRequested) {
            StatReporter.reportAdShow(1006, 1);
            videoRequested = true;
        }

        // Task 2 must exist here. extra 1 marks it as claimable, and completed serves as a flag so
        // the 1007 show event is reported the first time the task is seen claimable. The flag is
        // reset whenever the task is not claimable, so the next claimable period reports again.
        AchievementInfo dailyTask = RewardManager.findTask(2);
        if (dailyTask.extra == 1) {
            if (!dailyTask.completed) {
                dailyTask.completed = true;
                StatReporter.reportAdShow(1007, 1);
            }
        } else {
            dailyTask.completed = false;
        }
        // initData guards itself, but the adapters exist only after createContentView, hence the
        // rootView check.
        initData();
        if (rootView != null) {
            signAdapter.update();
            taskAdapter.update();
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
     * Binds each AchievementInfo to an item_task row, where extra 2 means claimed, 1 means
     * claimable, and any other value means not yet done.
     */
    private class TaskAdapter extends BaseAdapter {

        private Activity activity;
        private List<AchievementInfo> items;

        public TaskAdapter(List<AchievementInfo> items, Activity activity) {
            this.items = items;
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

            View view = convertView;
            // Rows are recycled and only new rows are inflated. Every field below is reset on each
            // bind, so a reused row shows nothing left over from an earlier task.
            if (view == null) {
                view = LayoutInflater.from(activity).inflate(R.layout.item_task, parent, false);
                view.setEnabled(false);
            }
            final AchievementInfo task = (AchievementInfo) getItem(position);

            TextView titleLabel = (TextView) view.findViewById(R.id.item_task_title);
            ButtonView button = (ButtonView) view.findViewById(R.id.item_task_btn_receive);
            ImageView buttonImage = (ImageView)view.findViewById(R.id.item_task_btn_img);
            TextView buttonLabel = (TextView) view.findViewById(R.id.item_task_lab_action);
            // A fresh callback is set on each bind, so a recycled row's button acts on the task
            // that is now at this position.
            button.setClickCallback(new ButtonView.ClickCallback() {
                @Override
                public void onClick(View view) {
                    // Claimable task 2 is paid through ad 1007, and the list is refreshed again
                    // from bindListener when that ad finishes with code 200. Other claimable tasks
                    // are claimed directly, and the redraw right after covers both cases.
                    if (task.extra == 1) {
                        if (task.id == 2) {
                            AdManager.showAd(1007);
                        } else {
                            RewardManager.claimTask(task.id);
                        }
                        taskAdapter.update();
                        initData();
                    } else if (task.extra == 2) {
                        RewardManager.showToast("该奖励已经领取");
                    } else {
                        // go to the page where the task is done
                        if (task.id == 4) {
                            SafeJsonObject param = new SafeJsonObject("taskId", task.id);
                            RewardManager.postEvent(EventCodes.GameEvent.EVENT_GOTO_SEEDP, 200, param);
                        }
                    }
                }
            });

            titleLabel.setText(task.desc);
            // Text is white in every state except in-progress, which uses #C71D5C; the colour is
            // applied after the branch.
            int color = Color.parseColor("#ffffff");
            // Branch order matters: the claimed and claimable checks come before the task-4 check,
            // so task 4 shows its go button only while unfinished.
            if (task.extra == 2) {
                buttonLabel.setText("已领取");
                buttonImage.setImageResource(R.drawable.task_btn_receipt_2);
            } else if (task.extra == 1) {
                buttonLabel.setText("领取");
                buttonImage.setImageResource(R.drawable.task_btn_receipt_1);
            } else if (task.id == 4) {
                buttonLabel.setText("去完成");
                buttonImage.setImageResource(R.drawable.task_btn_receipt_1);
            } else {
                buttonLabel.setText("进行中");
                color = Color.parseColor("#C71D5C");
                buttonImage.setImageResource(R.drawable.task_btn_receipt_0);
            }
            ImageView randomImage = (ImageView)view.findViewById(R.id.item_task_img_rd);
            TextView randomLabel = (TextView) view.findViewById(R.id.item_task_lab_rd);
            ImageLoader.loadImage(activity, randomImage, "task_rd_little.png");

            // A negative item404Count hides the extra reward icon and label, while zero or more
            // shows them.
            ImageLoader.setVisible(randomImage, task.item404Count >= 0);
            ImageLoader.setVisible(randomLabel, task.item404Count >= 0);

            TextView quanLabel = (TextView) view.findViewById(R.id.item_task_lab_quan);
            quanLabel.setText("+" + task.item402Count + "张观影券");

            TextView progressLabel = (TextView) view.findViewById(R.id.item_task_progress);
            // Progress is hidden for single-step tasks and for task 2, which shows a remaining
            // count instead; a task with condition 5 and progress 3 reads (3/5).
            if (task.condition <= 1 || task.id == 2) {
                progressLabel.setVisibility(View.GONE);
            } else {
                progressLabel.setVisibility(View.VISIBLE);
                progressLabel.setText("(" + task.progress + "/" + task.condition + ")");
            }
            View remainLabels = view.findViewById(R.id.item_task_remain);
            // The remaining count is condition minus progress: condition 5 with progress 2 reads 3
            // times left today. It is hidden once the task is claimed.
            if (task.id == 2 && task.extra != 2) {
                remainLabels.setVisibility(View.VISIBLE);
                TextView remainLabel = (TextView) view.findViewById(R.id.item_task_remain_count);
                remainLabel.setText("今日还能领取" + (task.condition - task.progress)+"次");
            } else {
                remainLabels.setVisibility(View.GONE);
            }
            buttonLabel.setTextColor(color);
            return view;
        }
        /**
         * Call this after RewardManager changes task state; rows are then rebuilt from the shared
         * list.
         */
        public void update() {
            notifyDataSetChanged();
        }
    }

    /**
     * Sign-in days. Day 7 gets its own layout and view type.
     */
    private class SignAdapter extends BaseAdapter {

        private Activity activity = null;
        private List<TaskStatus> items = null;

        public SignAdapter(List<TaskStatus> items, Activity activity) {
            this.activity = activity;
            this.items = items;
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

        // Day 7 and the other days use different layouts, so a recycled cell must be of the same kind.
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int pos) {
            // Type 1 is day 7's item_sign_7 layout and type 0 is used for every other day, so the
            // grid only hands getView a recycled cell of the matching type.
            return items.get(pos).id == 7 ? 1 : 0;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {

            TaskStatus item = (TaskStatus) getItem(pos);
            View holder = view;
            if (holder == null) {
                // Inflates only for a new cell; the view types ensure that a recycled cell already
                // has the right layout.
                if (item.id == 7) {
                    holder = LayoutInflater.from(activity).inflate(R.layout.item_sign_7, parent, false);
                } else {
                    holder = LayoutInflater.from(activity).inflate(R.layout.item_sign, parent, false);
                }
                holder.setEnabled(false);
            }
            TextView dayLabel = (TextView) holder.findViewById(R.id.item_sign_day);
            TextView countLabel = (TextView) holder.findViewById(R.id.item_sign_quan_count);
            View memoLabel = holder.findViewById(R.id.sign_view_reward);
            View imageTick = holder.findViewById(R.id.item_sign_img_got);

            countLabel.setText(item.item402Count+"张观影券");
            dayLabel.setText(item.id +" 天");
            // A day counts as signed once signTotal reaches its id. With signTotal 3, days 1 to 3
            // show the tick and load the icon image, while later days show sign_view_reward.
            if (RewardManager.signTotal >= item.id) {
                ImageView image = (ImageView) holder.findViewById(R.id.img_task_icon_hongbao02);
                ImageLoader.loadImage(activity, image, "task_icon_hongbao02.png");

                memoLabel.setVisibility(View.INVISIBLE);
                imageTick.setVisibility(View.VISIBLE);
            } else {
                memoLabel.setVisibility(View.VISIBLE);
                imageTick.setVisibility(View.INVISIBLE);
            }
            return holder;
        }
        /**
         * Redraws every day after signTotal changes.
         */
        public void update() {
            notifyDataSetChanged();
        }
    }
}
