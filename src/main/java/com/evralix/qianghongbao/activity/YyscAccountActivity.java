/*
 * Shows three fragment pages (pending, open and mine) in a ViewPager, under a row of three
 * clickable titles, each with its own cursor image. The starting page comes from the "tab_index"
 * intent extra. It is kept in currentIndex and applied in onResume, once the pager has been built.
 * Title clicks and page swipes both go through selectViewHeaders, which resets all three titles
 * and then highlights one, so the header row matches the visible page. The back button closes the
 * activity, and the option button opens a help page in GeneralWebviewActivity.
 */
package com.evralix.qianghongbao.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

import java.util.ArrayList;
import java.util.List;

public class YyscAccountActivity  extends FragmentActivity implements View.OnClickListener {
    private final String TAG = "[YYSC-Account]";

    /**
     * Filled in initFragments in the order of the TAB_ constants. The adapter holds this same
     * list, so index i here is pager page i.
     */
    List<Fragment> fragmentList = new ArrayList<Fragment>();

    private Matrix matrix = new Matrix();
    private TextView tvViewHeader0;
    private TextView tvViewHeader1;
    private TextView tvViewHeader2;
    private ImageView imgCursor0;
    private ImageView imgCursor1;
    private ImageView imgCursor2;
    private ViewPager mViewPager;

    /**
     * The page to show. It is set from the intent in onCreate and updated by onPageSelected, then
     * reapplied in onResume, so coming back to the activity keeps the last selected page.
     */
    private int currentIndex = 0;
    private Bitmap bmCursor;
    private Animation animation;
    private int offset;

    /**
     * These values match the positions in fragmentList and the 0..2 indices given to
     * HeaderOnClickListener.
     */
    public static final int TAB_PENDING_FRAGMENT = 0;
    public static final int TAB_OPEN_FRAGMENT = 1;
    public static final int TAB_MINE_FRAGMENT = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yysc_account);

        TextView tvPageTitle = (TextView) findViewById(R.id.tv_yysc_page_title);
        tvPageTitle.setText(R.string.yysc_title_mine);

        ImageButton btnGoBack = (ImageButton) findViewById(R.id.btn_yysc_page_back);
        btnGoBack.setOnClickListener(this);

        ImageButton btnPageOption = (ImageButton) findViewById(R.id.btn_yysc_page_option);
        btnPageOption.setOnClickListener(this);

        Intent intent = getIntent();
        // A missing extra falls back to page 0. The value is only stored here, because the pager
        // does not exist until initFragments runs.
        currentIndex = intent.getIntExtra("tab_index",TAB_PENDING_FRAGMENT);
        // Headers must be looked up before initFragments attaches the page listener, because that
        // listener calls selectViewHeaders on them. initViewHeaders highlights page 0 whatever
        // tab_index says.
        initViewHeaders();
        initFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the pager always returns to the stored
        // index.
        mViewPager.setCurrentItem(currentIndex);
    }

    private void initFragments() {
        mViewPager = (ViewPager) findViewById(R.id.vPager);
        fragmentList.add(YyscAccountPendingFragment.newInstance());
        fragmentList.add(YyscAccountOpenFragment.newInstance());
        fragmentList.add(YyscAccountMineFragment.newInstance());
        mViewPager.setAdapter(new MyPageAdapter(getSupportFragmentManager(),fragmentList));
        // Swipes reach the header row only through this listener.
        mViewPager.addOnPageChangeListener(new AccountPageChangeListener());
    }

    private void initViewHeaders() {
        tvViewHeader0 = (TextView) findViewById(R.id.yysc_account_header_1);
        tvViewHeader1 = (TextView) findViewById(R.id.yysc_account_header_2);
        tvViewHeader2 = (TextView) findViewById(R.id.yysc_account_header_3);
        tvViewHeader0.setOnClickListener(new HeaderOnClickListener(0));
        tvViewHeader1.setOnClickListener(new HeaderOnClickListener(1));
        tvViewHeader2.setOnClickListener(new HeaderOnClickListener(2));

        imgCursor0 = (ImageView) findViewById(R.id.image_cursor_1);
        imgCursor1 = (ImageView) findViewById(R.id.image_cursor_2);
        imgCursor2 = (ImageView) findViewById(R.id.image_cursor_3);
        selectViewHeaders(0);
    }

    /**
     * All titles are first set to the f6 color and all cursors hidden, then only the target is set
     * to red_normal and shown. An index outside 0..2 leaves every header unhighlighted.
     */
    private void selectViewHeaders(int targetIndex) {
        tvViewHeader0.setTextColor(getResources().getColor(R.color.f6));
        tvViewHeader1.setTextColor(getResources().getColor(R.color.f6));
        tvViewHeader2.setTextColor(getResources().getColor(R.color.f6));

        imgCursor0.setVisibility(View.INVISIBLE);
        imgCursor1.setVisibility(View.INVISIBLE);
        imgCursor2.setVisibility(View.INVISIBLE);

        switch (targetIndex) {
            case 0:
                tvViewHeader0.setTextColor(getResources().getColor(R.color.red_normal));
                imgCursor0.setVisibility(View.VISIBLE);
                break;
            case 1:
                tvViewHeader1.setTextColor(getResources().getColor(R.color.red_normal));
                imgCursor1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tvViewHeader2.setTextColor(getResources().getColor(R.color.red_normal));
                imgCursor2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Centers the cursor bitmap inside one third of the screen width. For example, with a 1080 px
     * screen and a 120 px bitmap, offset = (1080 - 360) / 6 = 120. Each third is 360 px wide, so
     * 120 px on each side centers the bitmap, and the matrix starts translated by that amount.
     */
    private void initViewCursor() {
        bmCursor = BitmapFactory.decodeResource(getResources(), R.drawable.img_cursor);
        int bmWidth = bmCursor.getWidth();

        //1 屏幕宽度
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;

        //2 偏移值
        offset = (screenW-3*bmWidth)/6;

        //3 初始偏移位置
        matrix.setTranslate(offset,0);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this activity as their listener, so the view id decides the action.
        if (v.getId() == R.id.btn_yysc_page_back) {
            finish();
        } else if (v.getId() == R.id.btn_yysc_page_option) {
            Intent wvIntent = new Intent(this, GeneralWebviewActivity.class);
            // The help page address is passed under the "url_to_load" key.
            wvIntent.putExtra("url_to_load","http://help.example/file/help-shop.html");
            startActivity(wvIntent);
        }
    }

    /**
     * ViewPager配置Fragment的适配器
     */
    private class MyPageAdapter extends FragmentPagerAdapter {

        private List<String> titleList;
        private List<Fragment> fragmentList;

        public MyPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for an empty or null list. Otherwise the position is expected to stay
            // within getCount, which bounds it to the list size.
            if (fragmentList == null || fragmentList.size() == 0){
                return null;
            }
            else{
                return fragmentList.get(position);
            }
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }


    /**
     * Tab标题点击的事件监听器
     */
    private class HeaderOnClickListener implements View.OnClickListener {
        /**
         * The pager position this title selects. It is fixed when the listener is created.
         */
        private int index=0;
        public HeaderOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The header is highlighted right away. setCurrentItem then leads to onPageSelected,
            // which highlights the same index again.
            selectViewHeaders(index);
            mViewPager.setCurrentItem(index);
        }
    }


    /**
     * ViewPage切换的事件监听器
     */
    private class AccountPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions 0..2 map straight to header indices. Any other position changes no header
            // but is still stored.
            switch (position) {
                case 0:
                    selectViewHeaders(0);
                    break;
                case 1:
                    selectViewHeaders(1);
                    break;
                case 2:
                    selectViewHeaders(2);
                    break;
                default:
                    break;
            }
            // Recording the position here is what lets onResume restore the page the user last
            // chose.
            currentIndex = position;

            if (animation != null) {
                animation.setDuration(150);
                animation.setFillAfter(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

}
