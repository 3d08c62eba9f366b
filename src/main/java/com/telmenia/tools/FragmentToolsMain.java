/*
 * Shows a grid of eight cuisine images. Tapping one that has dishes hides the grid and shows a
 * list of that cuisine's dish images, and tapping a row opens ActivityScience with the matching
 * detail image. The grid and the list are two layouts in one view, switched by visibility from the
 * grid click, the back button and interceptBackPressed. Image files are chosen from position
 * numbers: grid position p maps to cuisine type p + 1, which then names both the list images and
 * the detail image. Both adapters build plain ImageViews and load each image through ImageLoader
 * at a width scaled by screenScale.
 */
package com.telmenia.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.ImageLoader;

import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.qianshao.sfxk.R;

public class FragmentToolsMain extends FragmentBase {

	 private final String tag = FragmentToolsMain.class.getName();
	 /**
	  * One entry per grid cell, in the same order as cuisineNames; only the first four have
	  * dishes, and a count of 0 makes that cell ignore clicks.
	  */
	 private final int[] dishCounts = new int[]{10,10,10,10,0,0,0,0};
	 private final String[] cuisineNames = new String[]{"鲁菜","川菜","粤菜","湘菜","闽菜","浙菜","苏菜", "徽菜"};
	 private MenuAdapter menuAdapter = null;
	 private GridView menuGrid = null;
	 private FoodAdapter foodAdapter = null;
	 private ListView foodList = null;
	 private LinearLayout typeLayout = null;
	 private LinearLayout nameLayout = null;
	 private TextView typeNameText = null;
	 
	 // 返回键
	 @Override
	 public boolean interceptBackPressed() {
		 // When the dish list is showing, the back key returns to the grid and is consumed;
		 // otherwise ActivityTools keeps looking for a handler.
		 if(nameLayout.getVisibility() == View.VISIBLE) {
			 nameLayout.setVisibility(View.GONE);
			 typeLayout.setVisibility(View.VISIBLE);
			 return true;
		 }
		 
		 return false;
	 }
	 
	// 创造页面
	 @Override
	 protected View createContentView() {
		 Log.e(tag, "FragmentToolsMain initView");
		 
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_tools_main, null, false);
        
        this.typeLayout = (LinearLayout) this.rootView.findViewById(R.id.tools_type_layout);
        this.nameLayout = (LinearLayout) this.rootView.findViewById(R.id.tools_name_layout);
        // Starts on the grid; the dish list stays hidden until a cuisine is picked.
        this.nameLayout.setVisibility(View.GONE);
        this.typeLayout.setVisibility(View.VISIBLE);
        
        this.typeNameText = (TextView) this.rootView.findViewById(R.id.tools_type_name);
        
        // 初始化 GridView
        this.menuGrid = (GridView) this.rootView.findViewById(R.id.tools_grid_view);
        // The adapter holds the same dishCounts array, so the grid shows one cell per entry.
        menuAdapter = new MenuAdapter(dishCounts, (Activity)this.context);
        this.menuGrid.setAdapter(menuAdapter);
        
        // 初始化 ListView
        this.foodList = (ListView)this.rootView.findViewById(R.id.tools_list_view);
        // Starts with type 0 and count 0, so the list is empty until updateFood is called.
        this.foodAdapter =  new FoodAdapter(0, 0, (Activity)this.context);
        this.foodList.setAdapter(this.foodAdapter);
        
        // 食物种类选择
        menuGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据各项数据情况更新
				final int dishCount = dishCounts[position];
				if(dishCount <= 0) {
					return;
				}
				
				
				typeLayout.setVisibility(View.GONE);
				nameLayout.setVisibility(View.VISIBLE);
				typeNameText.setText(cuisineNames[position]);
				
				// Type is 1-based: tapping 川菜 at position 1 shows 10 rows, from
				// foods/sfc_name_2_1.png to foods/sfc_name_2_10.png.
				foodAdapter.updateFood(position + 1, dishCount, true);
				
			}
		});
        
        // 食物列表点击查看详情
        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the type last given to updateFood and the 1-based row, so the first row
				// under type 2 opens foods/sfc_detail_2_1.jpg.
				String imgName = String.format("foods/sfc_detail_%d_%d.jpg", foodAdapter.getType(),  position + 1);
				Intent intent = new Intent(context, ActivityScience.class);
				Bundle bundle = new Bundle();
				bundle.putString("imgName", imgName);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
        
        // 返回按钮
        View backButton = this.rootView.findViewById(R.id.tools_btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same switch as interceptBackPressed, triggered from the on-screen back button.
				typeLayout.setVisibility(View.VISIBLE);
				nameLayout.setVisibility(View.GONE);
			}
		});
        
        return this.rootView;
	 }
	 
	  // 初始化数据
    @Override
    protected  void initData() {
    	
    }
    
	// 释放内存
	@Override
	public void release() {
		
	}
	
	@Override
    public void bindListener(EventResult result) {
    	
    }


    // 食谱表格
    private class MenuAdapter extends BaseAdapter {
    	
        private int[] dishCounts;
        private Activity activity;
        
        public MenuAdapter(int[] dishCounts, Activity activity) {
            this.dishCounts = dishCounts;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // One cell per dishCounts entry, currently eight.
            return dishCounts.length;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public Object getItem(int position) {
            return dishCounts[position];
        }
            
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses the recycled view when the grid offers one; otherwise builds a fresh
            // ImageView.
            if (convertView == null) {
                imageView = new ImageView(this.activity);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setEnabled(false);
            } else {
                imageView = (ImageView) convertView;
            }
             
            int imageNumber = position + 1;
            
            // 358 is scaled to pixels by screenScale; with a scale of 1.5 the width is 537.
            int width = (int) (358f * ImageLoader.screenScale);
            
            // 使用导入的方式
             String  fileName = String.format("foods/sfc_menu_%d.png", imageNumber);
            // Cell p shows foods/sfc_menu_(p+1).png, so position 0 loads sfc_menu_1.png.
            ImageLoader.loadScaledImage(this.activity, imageView, fileName, width);
            
            return imageView;
        }
    }


    // 食物列表
    private class FoodAdapter  extends BaseAdapter {
    	
        private int foodType;
        private int foodCount;
        private Activity activity;

        public FoodAdapter(int foodType, int foodCount, Activity activity) {
            this.foodType = foodType;
            this.foodCount = foodCount;
            this.activity = activity;
        }

        /**
         * Replaces the type and count, then calls update so the ListView re-reads getCount and
         * redraws its rows.
         */
        public void updateFood(int foodType, int foodCount, boolean isMeau){
            this.foodType = foodType;
            this.foodCount = foodCount;
            this.update();
        }

        @Override
        public int getCount() {
            // The row count is the dish count of the picked cuisine, which is 10 for each of the
            // first four.
            return foodCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            // Rows carry no data object; getView builds each row from foodType and the position
            // alone.
            return 0;
        }

        public int getType(){
            return this.foodType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(this.activity);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setEnabled(false);
            } else {
                imageView = (ImageView) convertView;
            }
            
            int imageNumber = position + 1;

            // 这里必须换算成像素来处理
            int width = (int) (672f * ImageLoader.screenScale);
            
            // 从文件导入获得图片的处理
            String imgName = String.format("foods/sfc_name_%d_%d.png", this.foodType, imageNumber);
            ImageLoader.loadScaledImage(this.activity, imageView, imgName, width);
            
            return imageView;
        }

        public void update() {
            this.notifyDataSetChanged();
        }
    }
    
}
