/*
 * Builds a swipeable pager of six images, image/app_watch_1.png through image/app_watch_6.png,
 * each loaded at screen width. The views are created once in createContentView and stored in
 * pages. The adapter then only attaches and detaches those same views as the pager asks.
 */
package com.telmenia.tools;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.analytics.ImageLoader;

import com.telmenia.core.EventResult;
import com.telmenia.core.FragmentBase;
import com.qianshao.sfxk.R;

import java.util.ArrayList;
import java.util.List;

public class FragmentToolsPhoto  extends FragmentBase {

    private ViewPager viewPager;

    /**
     * Owned by the fragment and read by the adapter; pager position i is pages.get(i).
     */
    private List<View> pages = new ArrayList<View>();

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in pages, and instantiateItem adds it back when the
            // user returns to it.
            container.removeView(pages.get(position));
        }

        @Override
        public int getCount() {
        	 return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pages.get(position);
            container.addView(view);
            // The page view itself is the key object, which is why isViewFromObject compares by
            // identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
	   // 创造页面
    @Override
    protected View createContentView() {
        this.rootView = LayoutInflater.from(this.context).inflate(R.layout.fragment_tools_photo, null, false);

        this.viewPager = (ViewPager) this.rootView.findViewById(R.id.vp_main_viewpager);

        // 创建图片
        for(int i = 1; i<= 6; i++){
            ImageView imageView = new ImageView(this.context);
            String imgName = "image/app_watch_" + i + ".png";

            int imageSize = ImageLoader.screenWidth;
            ImageLoader.loadScaledImage(this.context, imageView, imgName, imageSize);
            this.pages.add(imageView);
        }

        // 设置翻页的适配器
        this.viewPager.setAdapter(new PhotoPagerAdapter());

        return this.rootView;

    }

     // 初始化数据
     @Override
     protected  void initData() {

     }


     // 事件总线
     @Override
     public void bindListener(EventResult result) {

     }
    
     // 释放内存
     @Override
     public void release() {
 		

	 }
}
