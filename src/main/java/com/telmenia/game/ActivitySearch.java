/*
 * Shows a drama search screen. The query typed into the input field goes to
 * DramaManager.searchDrama2, and searchListener fills a ListView through the inner adapter, which
 * shares the activity's results list. Each search asks for page 1 with 20 items. The callback
 * clears the list on page 1, appends what came back, advances the page counter after a full page,
 * and shows the empty icon when nothing is listed. Tapping a row passes the drama to ActivityPlay
 * through RewardManager.selectedDrama, and the loading flag blocks a second search until the
 * callback arrives.
 */
package com.telmenia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.ads.DramaInfo;
import app.ads.DramaManager;
import app.analytics.ImageLoader;

import com.telmenia.core.MyRoundImageView;
import com.telmenia.core.RewardManager;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearch extends FragmentActivity {
    private final String tag = ActivitySearch.class.getName();

    /**
     * Static handle to the live screen, used as the Context for image loading and for the play
     * Intent. onCreate sets it, and onDestroy clears it only if it still points at this instance,
     * so a newer screen's reference is kept.
     */
    private static  ActivitySearch instance = null;
    private List<DramaInfo> results = null;
    private SearchAdapter adapter = null;
    private ListView resultList = null;
    private EditText queryInput = null;
    private ImageView emptyIcon = null;

    /**
     * Set when a search is sent and cleared at the top of searchListener, whatever the result.
     * While it is true, further search taps are ignored.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    /**
     * Page of the last request: each new search sets it to 1, and searchListener advances it when
     * a full page of 20 arrives.
     */
    private int  page = 0;

    public void onClickReturnBack(View v ){
        finish();
    }
    public void onClickSearch(View v ){
        String query = queryInput.getText().toString().trim();
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
        queryInput.clearFocus();
        // The keyboard is hidden before this check, so an empty query still dismisses it and then
        // only shows the prompt toast.
        if(query.isEmpty()) {
            RewardManager.showToast("请输入搜索的内容");
            return;
        }
        if(loading) return;
        loading = true;
        page = 1;
        // Requests page 1 with 20 items. The 20 must match the full-page test in searchListener,
        // which uses it to decide whether more pages remain.
        DramaManager.searchDrama2(query,true,1,20,searchListener);
    }
    private class SearchAdapter extends BaseAdapter {
        private List<DramaInfo> items;
        private Activity activity;

        public SearchAdapter(List<DramaInfo> items, Activity activity) {
            this.items = items;
            this.activity = activity;
        }
        public void addItem(DramaInfo item) {
            addItemNotifying(item, false);
        }
        /**
         * addItem passes false, so bulk adds through it don't redraw the list; the caller must
         * call update() once afterwards, as searchListener does.
         */
        public void addItemNotifying(DramaInfo item, boolean notifying) {
            items.add(item);
            if (notifying == true) notifyDataSetChanged();
        }
        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }
        public int getCount() {
            return items.size();
        }
        public Object getItem(int position) {
            return items.get(position);
        }
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through convertView; every field set here is overwritten on each bind.
         * The image is loaded when a cover URL is present and cleared otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_search, parent, false);
            convertView.setEnabled(false);
            final DramaInfo item = (DramaInfo) getItem(position);
            MyRoundImageView itemImg = (MyRoundImageView)convertView.findViewById(R.id.item_search_img);
            String iconUrl = item.coverImage;
            // A recycled row may still show the previous item's cover, so a missing URL clears the
            // drawable instead of leaving the old image.
            if (iconUrl != null && !iconUrl.isEmpty()) {
                //自定义图片加载
                ImageLoader.displayImage(instance, itemImg, iconUrl);
            } else {
                itemImg.setImageDrawable(null);
            }
            TextView titleView = (TextView) convertView.findViewById(R.id.item_search_title);
            // 设置描述
            TextView descView = (TextView) convertView.findViewById(R.id.item_search_desc);
            TextView infoText = (TextView) convertView.findViewById(R.id.item_search_info);
            // 设置更新集数
            int status = item.status;
            int total = item.total;
            // Status 0 gets the finished wording with the total episode count, and any other
            // status gets the updated-to wording. For example, a total of 36 shows 36 in either
            // text.
            if(status == 0){
                infoText.setText("已完结共" + total + "集");
            }else{
                infoText.setText("已更新至" + total + "集");
            }

            titleView.setText(item.title);
            descView.setText(item.desc);
            return convertView;
        }
        public void update() {
            notifyDataSetChanged();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(tag,"ActivitySearch onCreate");
        setContentView(R.layout.activity_search);
        instance = this;
        results = new ArrayList<DramaInfo>();
        queryInput = (EditText) findViewById(R.id.search_txt_query);
        // 设置搜索结果界面
        resultList = (ListView) findViewById(R.id.search_list_view);
        adapter = new ActivitySearch.SearchAdapter(results, this);
        resultList.setAdapter(adapter);
        emptyIcon = (ImageView)findViewById(R.id.search_icon_empty);
        //键盘收回
        View layout = findViewById(R.id.search_root);
        // Returning false leaves the touch for other handlers; the listener only hides the
        // keyboard and takes focus away from the query field.
        layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
                queryInput.clearFocus();
                return false;
            }
        });
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DramaInfo item = (DramaInfo) parent.getItemAtPosition(position);
                // The chosen drama reaches ActivityPlay through the static
                // RewardManager.selectedDrama, not through the Intent, so it must be set before
                // startActivity.
                RewardManager.selectedDrama = item;
                Intent intent = new Intent(instance, ActivityPlay.class);
                startActivity(intent);
            }
        });
    }

    private DramaManager.DramaListCallback searchListener = new DramaManager.DramaListCallback() {
        @Override
        public void onDramas(int code, List<DramaInfo> list) {
            Log.i(tag, "获取到的数据"+(list == null ? 0 : list.size()));
            loading = false;
            // Each new search resets page to 1 before the request, so the old results are cleared
            // here even when the reply is an error or empty.
            if( page == 1) {
                adapter.clearItems();
            }
            if (code == 200 && list != null && list.size() > 0) {
                DramaInfo drama;
                for(int i = 0; i < list.size(); i++) {
                    drama = list.get(i);
                    adapter.addItem(drama);
                }
                adapter.update();
            }
            // A full page of 20 means more may follow. If page 1 returns 20 items, page becomes 2;
            // 19 items or a null list leaves page unchanged and clears hasMore.
            if (list != null && list.size() == 20) {
                page++;
                hasMore = true;
            } else {
                hasMore = false;
            }
            // The adapter is counted after the update, so the icon appears for an error, a null
            // list or zero results alike.
            emptyIcon.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
        }
    };

    @Override
    protected void onDestroy() {
        if (instance == this) instance = null;
        super.onDestroy();
    }
}
