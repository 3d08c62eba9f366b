/*
 * Builds the home screen: a category strip, a horizontal watch-history strip, a paged grid of
 * dramas fetched through DramaManager, and the balance label. createContentView builds the views
 * and then calls loadAll, which starts all three requests. After that, the grid loads its next
 * page whenever its last item scrolls into view. The paging state (page, hasMore, loading,
 * category, requestCategory) is shared by loadItems, loadCallback, the category click handler and
 * the scroll listener. Tapping a drama in either the grid or the history strip stores it in
 * RewardManager.selectedDrama and opens ActivityPlay.
 */
package com.telmenia.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.DramaInfo;
import app.ads.DramaManager;
import app.analytics.EventCodes;
import app.analytics.ImageLoader;

import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.telmenia.core.RewardManager;
import com.telmenia.core.SafeJsonObject;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FragmentMain extends FragmentBase {
    /**
     * Prevents overlapping page requests: loadItems sets it, and loadCallback clears it first
     * thing.
     */
    private boolean loading = false;
    /**
     * The next page number to request, starting at 1. It goes up only when a full page comes back.
     */
    private int page = 1;
    /**
     * The selected category name. Null means the default all-dramas list, and so does the hot
     * label.
     */
    private String category = null;
    // The category of the page request in flight; a reply for another one is dropped.
    private String requestCategory = null;
    private boolean hasMore = true;
    /**
     * Handed to DramaAdapter at creation; rows are changed only through the adapter's add and
     * clearItems.
     */
    private List<DramaInfo> items = new ArrayList<DramaInfo>();
    private boolean atBottom;
    private DramaAdapter itemAdapter = null;
    private GridView gridView = null;
    private int scrollDirection = 0;
    private boolean overscrolled = false; // 是否触碰到顶部或底部
    private Map<String, Bitmap> imageCache = new HashMap<>(); // 图像缓存
    private float density = 0.0f;

    private TextView amountLabel = null;
    /**
     * One callback serves every loadItems request, so a reply is matched to its request only by
     * comparing requestCategory with category.
     */
    private DramaManager.DramaListCallback loadCallback = new DramaManager.DramaListCallback() {
        @Override
        public void onDramas(int errcode,List<DramaInfo> items) {
            // Cleared before the category check, so the reload just below is not blocked by the
            // loading guard in loadItems.
            loading = false;
            // Example: a hot-list request is in flight when the user picks another category. When
            // its reply arrives here it is discarded, and page 1 of the new category is requested
            // instead.
            if (!TextUtils.equals(requestCategory, category)) {
                loadItems(true, category);
                return;
            }
            // On the first page the grid is emptied before anything is appended, so a new category
            // replaces the old rows instead of extending them. This happens even when the reply is
            // an error.
            if (page == 1) {
                itemAdapter.clearItems();
            }
            // Errors and empty replies add nothing, and update redraws only after rows were added.
            if (errcode == 200&&items!=null&&items.size()>0) {
                for(int i=0;i<items.size();i++){
                    final DramaInfo item=items.get(i);
                    itemAdapter.add(item);
                }
                itemAdapter.update();
            }
            // A page exactly as long as the requested size means more may follow. A short, empty
            // or null page stops paging. For example, if maxFreeRewardCount is 20, receiving 20 items
            // moves to page 2 and receiving 7 ends loading.
            if(items!=null&&items.size()==RewardManager.maxFreeRewardCount) {
                page++;
                hasMore=true;
            }else{
                hasMore=false;
            }
        }
    };
    private View addHistoryItem(DramaInfo item,LinearLayout parent) {
        int total=item.total;
        String name=item.title;
        String img=item.coverImage;
        int index=item.index;
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_his, null);
        // The view is added to the parent before its layout params are read. It was inflated with
        // no root, so it has no params until addView gives it LinearLayout params; reading them
        // earlier would return null.
        parent.addView(itemView);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        // The width is 202dp converted to pixels, but the right margin of 30 is in raw pixels.
        layoutParams.width = dpToPx(202);
        layoutParams.rightMargin = 30;
        itemView.setLayoutParams(layoutParams);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.item_his_img);
        TextView textTitle = (TextView) itemView.findViewById(R.id.item_his_title);
        TextView textIndex = (TextView) itemView.findViewById(R.id.item_his_index);
        TextView textTotal = (TextView) itemView.findViewById(R.id.item_his_total);
        textTitle.setText(name);
        String indexText="看到第" + index + "集";
        textIndex.setText(indexText);
        String totalText="共" + total + "集";
        textTotal.setText(totalText);
        ImageLoader.displayImage((Activity)context,imageView,img);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openItem(item);
            }
        });
        return itemView;
    }

    /**
     * Each label captures its own name. Clicking the active category does nothing. Any other click
     * recolours the strip so that only the clicked label is red, resets paging and loads page 1
     * for that name.
     */
    private TextView createCategoryView(final String name, int maxLen){
        TextView textView = new TextView(context);
        textView.setText(name);
        textView.setPadding(10, 0, 40, 0);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(19);
        textView.setTextColor(Color.BLACK);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // category starts as null, so the first tap on the hot label still goes through
                // and requests the hot list.
                if (category != null && name.equals(category)) {
                    return;
                }
                // Reads the categoryViews field at click time, so it sees the list built by the
                // most recent loadCategories reply.
                for(int i=0;i<categoryViews.size();i++) {
                    TextView textView=categoryViews.get(i);
                    if (textView == v) {
                        textView.setTextColor(Color.RED);
                    } else {
                        textView.setTextColor(Color.BLACK);
                    }
                }
                // Paging is reset before loadItems, which returns early while hasMore is false. A
                // request still in flight for the old category is followed by one for the new.
                page = 1;
                hasMore = true;
                category = name;
                loadItems(true, name);
            }
        });
        return textView;
    }
    /**
     * Rounds to the nearest pixel. With density 3.0, 202 * 3.0 + 0.5 = 606.5, which truncates to
     * 606. density is 0 until createContentView sets it, so any earlier call returns 0.
     */
    private int dpToPx(int dp) {
        return (int) (dp * density + 0.5f);
    }
    private List<TextView> categoryViews = new ArrayList<>();
    private void loadCategories() {
        // Each reply rebuilds the strip from scratch. The hot label always comes first and is
        // coloured red, followed by one label per entry's value field. On an error or a null list,
        // only the hot label remains.
        DramaManager.requestCategories(
                new DramaManager.CategoryCallback() {
                    @Override
                    public void onCategories(int errcode,List<JSONObject> jsonObjects) {
                        // Runs inside the reply, so rootView must already exist; createContentView
                        // calls loadAll only after inflating it.
                        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.main_linearyout_category);
                        linearLayout.removeAllViews();
                        categoryViews = new ArrayList<>();
                        TextView hotView = createCategoryView("热门短剧", 20);
                        categoryViews.add(hotView);
                        linearLayout.addView(hotView);
                        hotView.setTextColor(Color.RED);
                        if (errcode == 200 && jsonObjects != null) {
                            for (int i = 0; i < jsonObjects.size(); i++) {
                                TextView textView = createCategoryView(jsonObjects.get(i).optString("value"), 20);
                                categoryViews.add(textView);
                                linearLayout.addView(textView);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Does nothing while a request is in flight or after the last page, so a caller that wants a
     * fresh list must reset page and hasMore first. Records the category so that loadCallback can
     * spot a stale reply.
     */
    private void loadItems(boolean force,String category){
        if(loading)return;
        if(hasMore==false)return;
        loading = true;
        requestCategory = category;
        // Null, an empty string and the hot label all map to the all-dramas request, which is the
        // only call that receives force. Both branches pass maxFreeRewardCount as the page size,
        // the same number loadCallback uses to decide whether more pages follow.
        if (category == null || category.isEmpty() || category.equals("热门短剧")) {
            DramaManager.requestAllDrama2(force,page, RewardManager.maxFreeRewardCount, true, loadCallback);
        } else {
            DramaManager.requestDramaByCategory2(category, page, RewardManager.maxFreeRewardCount, loadCallback);
        }
    }
    private void loadHistory(boolean force) {
        // Each reply clears and rebuilds the history strip, even on an error. Only a successful
        // reply posts EVENT_REFRESH_VIEW, an event id that FragmentMy.bindListener also handles.
        DramaManager.getDramaHistory2(force,
                new DramaManager.DramaListCallback() {
                    @Override
                    public void onDramas(int errcode,List<DramaInfo> jsonObjects) {
                        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.main_linearyout_history);
                        linearLayout.removeAllViews();
                        if (errcode == 200 && jsonObjects != null) {
                            for (final DramaInfo item : jsonObjects) {
                                addHistoryItem(item, linearLayout);
                            }
                            RewardManager.postEvent(EventCodes.GameEvent.EVENT_REFRESH_VIEW,200,new SafeJsonObject("his",1));
                        }
                    }
                }
        );
    }
    /**
     * createContentView calls this. The first grid request asks for page 1 of the all-dramas list
     * with force false.
     */
    protected void loadAll(){
        loadCategories();
        loadHistory(false);
        loadItems(false,null);
    }
    /**
     * Passes the drama to the next screen through the static RewardManager.selectedDrama, which is
     * set before the activity starts.
     */
    private void openItem(final DramaInfo dpObject){
        RewardManager.selectedDrama=dpObject;
        startActivity(new Intent(context, ActivityPlay.class));
    }
    @Override
    public void bindListener(EventResult event) {
        // Only EVENT_ADD_AMOUNT matters here; all other events are ignored.
        switch (event.eventId) {
            case EVENT_ADD_AMOUNT:
            {
                initData();
            }
            break;
        }
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected View createContentView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_main, null, false);
        amountLabel=(TextView)rootView.findViewById(R.id.main_lab_amount);
        density = context.getResources().getDisplayMetrics().density;
        ImageView imageView=(ImageView)rootView.findViewById(R.id.img_main_icon_hongbao);
        ImageLoader.loadImage(context,imageView,"main_icon_hongbao.png");

        gridView = (GridView) rootView.findViewById(R.id.dpgrid_list_view); // 实例化GridView
        itemAdapter = new DramaAdapter(items, (Activity) context);
        gridView.setAdapter(itemAdapter); // 设置适配器
        // 计算GridView的实际显示区域高度
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        // The status bar height comes from the platform dimen resource. If that id is not found,
        // the height stays 0.
        int statusBarHeightResourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (statusBarHeightResourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightResourceId);
        }
        int linearLayoutHeight = (int) (180 * context.getResources().getDisplayMetrics().density + 0.5f); // 180dp 转换为像素
        LinearLayout linearLayout=(LinearLayout)rootView.findViewById(R.id.main_grid_linearyout);
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)linearLayout.getLayoutParams();
        // The grid area is the real screen height minus 180dp minus the status bar. For example,
        // 2400 px at density 3.0 with a 72 px status bar gives 2400 - 540 - 72 = 1788 px.
        params.height=screenHeight-linearLayoutHeight-statusBarHeight; //params.height 调整LinearLayout的高度。
        linearLayout.setLayoutParams(params);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在此处处理 GridView 中每个 DramaInfo 的点击事件
                DramaInfo dpObject=(DramaInfo) parent.getItemAtPosition(position);
                openItem(dpObject);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 重置overscrolled标志
                overscrolled = false;

                // 判断是否触碰到底部
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    View lastChild = gridView.getChildAt(visibleItemCount - 1);
                    if (lastChild != null && lastChild.getBottom() == gridView.getHeight()) {
                        // 触碰到底部
                        if (scrollDirection == -1) {
                            overscrolled = true;
                        }
                    }
                    // Asks for the next page whenever the last item is in view, whether or not it
                    // sits flush with the bottom edge. With an empty grid all three counts are 0,
                    // so the test above also passes, and a page is requested while hasMore is
                    // true.
                    if(hasMore&&!loading){
                        loadItems(true,category);
                    }
                } else if (firstVisibleItem == 0) {
                    // 判断是否触碰到顶部
                    View firstChild = gridView.getChildAt(0);
                    if (firstChild != null && firstChild.getTop() == 0) {
                        // 触碰到顶部
                        if (scrollDirection == 1) {
                            overscrolled = true;
                        }
                    }
                }
            }
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Updated only when scrolling stops: atBottom is true when the last adapter
                    // position is visible.
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 到达底部
                        atBottom = true;
                    } else {
                        // 离开底部
                        atBottom = false;
                    }
                }
            }
        });
        LinearLayout searchButton=(LinearLayout)rootView.findViewById(R.id.main_btn_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActivitySearch.class);
                startActivity(intent);
            }
        });
        // Starts the category, history and grid loads only after the grid, adapter and density
        // exist, because the callbacks use them.
        loadAll();
        return rootView;
    }
    @Override
    protected void initData(){
        // amountLabel is assigned right after rootView in createContentView, so this check covers
        // it too.
        if(rootView!=null)
        amountLabel.setText( RewardManager.formatCurrentAmount()+"元");
    }

    @Override
    public void release() {

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the balance on every resume, not only when EVENT_ADD_AMOUNT arrives.
        initData();
        // RewardManager.historyChanged acts as a one-shot flag. Consuming it here forces a single
        // history reload each time it is set.
        if(RewardManager.historyChanged) {
            RewardManager.historyChanged = false;
            loadHistory(true);
        }
    }
}
