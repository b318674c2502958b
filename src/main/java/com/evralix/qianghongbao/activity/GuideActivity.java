/*
 * Shows a four-page swipeable introduction of full-screen images with a row of dot indicators, and
 * offers a way on to StartActivity. onCreate builds one ImageView per drawable in imgResId and
 * collects four dot views from the layout. MyAdapter hands those prebuilt views to the ViewPager,
 * and MyPageChangeListener moves the highlighted dot and shows the button row on the last page.
 * The adapter and listener read the activity's fields, so imgResId, imgViews and imgDotViews must
 * be filled before setAdapter is called.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {
    
    private ViewPager viewPager;
    private LinearLayout ll_guide_btns;
    private int currentItem = 0;
    private int[] imgResId;
    private ArrayList<ImageView> imgViews;
    private ArrayList<ImageView> imgDotViews;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        ll_guide_btns = (LinearLayout) findViewById(R.id.ll_guide_btns);
        // The page count comes from this array's length, but the dot list built below has exactly
        // four entries, so a fifth drawable would make onPageSelected index past the end of
        // imgDotViews.
        imgResId = new int[]{R.drawable.guide_index_1, R.drawable.guide_index_2, 
        		R.drawable.guide_index_3, R.drawable.guide_index_4};
        
        // 1.构造这个ViewPager的数据源：就是一个集合，内容是View对象
        imgViews = new ArrayList<ImageView>();
        for (int i=0;i<imgResId.length;i++) {
        	ImageView imgView = new ImageView(this);
        	imgView.setImageResource(imgResId[i]);
        	imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	imgViews.add(imgView);
        }
                
        imgDotViews = new ArrayList<ImageView>();
        imgDotViews.add((ImageView) findViewById(R.id.v_dot0));
        imgDotViews.add((ImageView) findViewById(R.id.v_dot1));
        imgDotViews.add((ImageView) findViewById(R.id.v_dot2));
        imgDotViews.add((ImageView) findViewById(R.id.v_dot3));

        // The adapter reads imgViews and imgResId, so it is attached only after both are filled.
        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

	/**
	 * Takes a View so it can act as a click handler. It logs an analytics event and opens
	 * StartActivity without calling finish, so this activity stays on the back stack.
	 */
	public void goHomeActivity(View v) {
		MobclickAgent.onEvent(this, "d17_3");
		Intent intentHome = new Intent(this, StartActivity.class);
		startActivity(intentHome);
	}
    
    private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgResId.length;
		}

		/**
		 * 返回一个对象，这个对象标识着当前页，或者 even表示当前显示的View，也可用key或tag表示，只要能标识着就
		 * 可以（此处的要求有点抽象），在后面的isViewFromObject()里使用该返回值
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imgViews.get(position));
			// Returning the view itself as the page key lets isViewFromObject compare by identity
			// and lets destroyItem cast the key back to a View for removal.
			return imgViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * 当滑动状态改变时调用
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		/**
		 * 当前页面被滑动时调用
		 * 
		 * 参数arg0表示当前页面的位置
		 * 
		 * 参数arg1表示滑动的偏移的百分比
		 * 
		 * 参数arg2表示滑动的偏移的像素
		 */
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Starts at 0 to match the page the ViewPager shows first, so the first selection turns
		 * off dot 0.
		 */
		private int oldPosition = 0;

		/**
		 * 当新的页面被选中时调用
		 */
		@Override
		public void onPageSelected(int position) {
			
			currentItem = position;
			
			// The old dot is reset before the new one is lit; for example, a swipe from page 1 to
			// page 2 sets dot 1 to normal and dot 2 to focused.
			imgDotViews.get(oldPosition).setImageResource(R.drawable.guide_dot_normal);
			imgDotViews.get(position).setImageResource(R.drawable.guide_dot_focused);

			oldPosition = position;
			// With four images the buttons are visible only on index 3, and swiping back from it
			// hides them again; their state before the first swipe comes from the layout.
			if (position==(imgResId.length-1)) {
				ll_guide_btns.setVisibility(View.VISIBLE);
			} else {
				ll_guide_btns.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
