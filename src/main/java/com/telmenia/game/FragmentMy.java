/*
 * Builds the profile screen: labels for groupType, balance, ticket count, completed episodes and a
 * version string, above a four-row settings list. Tapping a row opens the service or privacy URL
 * read from GameStore config, starts ActivityFeedback, or deletes the image directory and the
 * DramaManager history. Once the views exist, createContentView calls release, which fills the
 * version label and then calls initData. Afterwards, EVENT_ADD_QUAN and EVENT_REFRESH_VIEW rerun
 * initData.
 */
package com.telmenia.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.DramaManager;
import app.analytics.DeviceInfo;
import app.analytics.GameStore;
import app.analytics.ImageLoader;
import app.analytics.SystemUtils;

import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.RewardManager;
import com.telmenia.tools.ActivityFeedback;
import com.qianshao.sfxk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FragmentMy   extends FragmentBase {
    /**
     * Set in createContentView from SystemUtils.getSavePath. clearCache needs it set first,
     * because new File(null) throws NullPointerException.
     */
    private String imageDir=null;
    private String privacyUrl="";
    private String serviceUrl="";
    private void clearCache(){
        deleteDirectory(imageDir);
    }
    private void deleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        deleteRecursively(dir);
    }
    /**
     * Works depth-first: children are deleted before their parent, because File.delete removes
     * only an empty directory. listFiles returns null for a plain file or an unreadable directory,
     * and then only the file itself is deleted. The starting directory is deleted too, so imageDir
     * itself is gone after clearCache.
     */
    private void deleteRecursively(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                } else {
                    child.delete();
                }
            }
        }
        file.delete();
    }
    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it.
     */
    private void openUrl(String url){
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }
    @Override
    public void bindListener(EventResult event) {
        // A ticket change and a view refresh both redraw the same labels.
        switch (event.eventId) {
            case EVENT_ADD_QUAN:
            case EVENT_REFRESH_VIEW:
            {
                initData();
            }
            break;
        }
    }
    private TextView userIdLabel=null;
    private TextView quanLabel=null;
    private TextView amountLabel=null;
    private TextView lookLabel=null;
    private TextView versionLabel=null;
    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_my, null, false);
        privacyUrl= GameStore.getConfigString(context,"privacyUrl");
        serviceUrl= GameStore.getConfigString(context,"serviceUrl");
        imageDir=SystemUtils.getSavePath(context)+"/Images" ;
        File file =new File(imageDir);
        // mkdir creates only the last path element and does nothing if the directory already
        // exists. This is the only place this screen creates it, so after clearCache it stays
        // absent until the view is built again.
        file.mkdir();
        userIdLabel=(TextView)rootView.findViewById(R.id.my_lab_user_id);
        amountLabel=(TextView)rootView.findViewById(R.id.my_lab_amount);
        lookLabel=(TextView)rootView.findViewById(R.id.my_lab_look);
        quanLabel=(TextView)rootView.findViewById(R.id.my_lab_quan);
        versionLabel=(TextView)rootView.findViewById(R.id.setting_verinfo);
        ImageView imageView=(ImageView)rootView.findViewById(R.id.img_my_icon_assets_hongbao);
        ImageLoader.loadImage(context,imageView,"my_icon_assets_hongbao.png");
        // 创建数据源
        List<SettingItem> items = new ArrayList<>();
        items.add(new SettingItem(R.drawable.my_icon_xieyi, "用户协议"));
        items.add(new SettingItem(R.drawable.my_icon_yijian, "意见反馈"));
        items.add(new SettingItem(R.drawable.my_icon_yinsi, "隐私政策"));
        items.add(new SettingItem(R.drawable.my_icon_qinchu, "清除数据"));
        ListView listView=(ListView) rootView.findViewById(R.id.setting_list_view);
        SettingAdapter adapter = new SettingAdapter(items, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position){
                    case 0:{
                        // The user agreement row opens serviceUrl, read from the serviceUrl config
                        // key.
                        openUrl(serviceUrl);
                    }
                    break;
                    case 1:{

                        Intent intent = new Intent(context, ActivityFeedback.class);
                        startActivity(intent);
                    }
                    break;
                    case 2:{
                        openUrl(privacyUrl);
                    }
                    break;
                    case 3:{
                        // Deletes the image directory, clears the drama history, then confirms
                        // with a toast; the labels are not refreshed here.
                        clearCache();
                        DramaManager.clearHistory();
                        RewardManager.showToast("缓存数据已经清除");
                    }
                    break;
                }

            }
        });
        // Calls release instead of initData because it also fills the version label; rootView is
        // already set, so both parts run.
        release();
        return rootView;
    }
    @Override
    protected void initData(){
        if(rootView!=null) {
            // The empty-string prefix hands text to setText. If groupType is numeric, a bare int
            // would pick setText(int), which looks the value up as a string resource id.
            userIdLabel.setText("" + RewardManager.groupType);
            amountLabel.setText(RewardManager.formatCurrentAmount() + "元");
            quanLabel.setText(RewardManager.ticketCount + "张");
            lookLabel.setText(RewardManager.getCompletedCount()+"集");
        }

    }
    @Override
    public void release() {
        if(rootView!=null) {
            DeviceInfo info = SystemUtils.deviceInfo;
            String versionName = info.versionName;
            int versionCode = info.versionCode;
            int channel = GameStore.getChannel();
            // Example: appVersion "1.2", channel 5, groupName "A", versionName "3.0" and
            // versionCode 30 format as 1.2.5A(3.0.30).
            versionLabel.setText(String.format("%s.%d%s(%s.%d)", GameStore.appVersion, channel, RewardManager.groupName, versionName, versionCode));
        }
        // Runs whether or not rootView exists, since initData does its own check.
        initData();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    // 定义一个自定义适配器
    private class SettingAdapter extends BaseAdapter {
        private List<SettingItem> items;
        private Context context;
        public SettingAdapter(List<SettingItem> items, Context context) {
            this.items = items;
            this.context = context;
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
            // Recycled rows are rebound below, so the icon and title are always reset.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_setting, parent, false);
            }
            SettingItem item = (SettingItem) getItem(position);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.setting_item_img);
            TextView textView = (TextView) convertView.findViewById(R.id.setting_item_text);
            imageView.setImageResource(item.iconRes);
            textView.setText(item.title);
            return convertView;
        }
    }
    /**
     * A plain holder that SettingAdapter reads; iconRes is a drawable resource id.
     */
    private class SettingItem {
        private int iconRes;
        private String title;
        public SettingItem(int iconRes, String title) {
            this.iconRes = iconRes;
            this.title = title;
        }
    }

}
