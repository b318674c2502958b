/*
 * Shows flash-sale rounds as swipeable pages, with a strip of time slots above them and a
 * countdown to the selected round's start. A POST fetch fills the shared dataGoods list, padded by
 * two entries at each end. The handler then rebuilds the strip and one fragment per real round,
 * selects the first round whose status is below 2, and restarts the timers. Pager swipes and strip
 * drags both set currentIndex and keep the other view aligned; fragment i matches dataGoods entry
 * i + 2. A 10 ms Timer drives the countdown display, and a CountDownTimer refreshes the current
 * fragment when the start time arrives.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MiaoShaGoodBean;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.widget.SmoothScrollLinearLayout;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MiaoshaMainActivity extends FragmentActivity implements View.OnClickListener, IWXAuthentication {

    private static final String TAG = "[MS-Main]";

    private ViewPager vpGoods;
    private HorizontalScrollView hsvGoods;
    private DisplayMetrics dm;
    private SmoothScrollLinearLayout llHeader;
    private ViewGroup vgChronoscope;
    private MyPageAdapter adapterFragment;
    /**
     * These three are static, so every instance of this activity shares them and they outlive it;
     * the pager adapter holds this same list object.
     */
    private static List<MiaoshaMainFragment> fragmentGoods = new ArrayList<MiaoshaMainFragment>();
    /**
     * Index into fragmentGoods and the pager; the matching bean sits at currentIndex +
     * DELTA_LIST_FRONT in dataGoods.
     */
    private static int currentIndex = 0;
    /**
     * After a fetch: null, a status -2 placeholder, the real rounds in server order, a status -1
     * placeholder, null.
     */
    private static LinkedList<MiaoShaGoodBean> dataGoods = new LinkedList<>();
    private TextView tvCountDownHours;
    private TextView tvCountDownMins;
    private TextView tvCountDownMss;
    private TextView tvCountDownSecs;
    private Button btnGotoMine;
    private Button btnGotoPosts;

    private boolean wxAuthenticating = false;
    private BindWeixinDialog bindWeixinDialog;
    private static final int PROGRESS_WX_LOGIN = 0;
    private static final int PROGRESS_LOADING_DATA = 1;

    public static final int MILLIS_PER_HOUR = 3600000;
    public static final int MILLIS_PER_MIN = 60000;
    public static final int MILLIS_PER_SEC = 1000;
    public static final int MSG_SELECT_GOODS = 2;
    public static final int MSG_TIME_UP = 3;
    public static final int MSG_GOODS_UPDATE = 1;
    /**
     * Milliseconds left on the countdown; updateChronoscope takes 10 off per call and shows zeros
     * once it is zero or below.
     */
    private long timeToElapse = 0;
    /**
     * Pads to at least two digits, so 5 shows as 05 while 123 stays 123.
     */
    private DecimalFormat df = new DecimalFormat("#00");
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    private CountDownTimer cdt;
    private AlertDialog progressDialog;
    private String[] GOOD_STATUS = {"即将开始","进行中","进行中","已结束"};
    /**
     * Indexed by a round's vip level, so that level must be 0 to 3 or the strip rebuild throws.
     */
    private String[] GOODS_VIP_LABEL = {"普通场","VIP1专场","VIP2专场","VIP3专场"};
    /**
     * Padding counts before and after the real rounds in dataGoods; they offset every lookup from
     * a page index into the list.
     */
    private static final int DELTA_LIST_FRONT = 2;
    private static final int DELTA_LIST_TAIL = 2;

    /**
     * Created on the main thread, so Timer ticks, Volley callbacks and delayed posts all reach the
     * views through this handler on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4098: {//微信授权中
                    showProgressBar(PROGRESS_WX_LOGIN);
                    wxAuthenticating = true;
                    break;
                }
                case 4097://关闭页面
                    finish();
                    break;
                case 32770:
                    Intent newsIntent = new Intent(MiaoshaMainActivity.this,NbBonusWallActivity.class);
                    startActivity(newsIntent);
                    break;
                // The strip and fragments must exist before moveToNextRound selects a page and
                // scrolls the strip to it.
                case MSG_GOODS_UPDATE://刷新SaleList
                    updateGoodList();
                    moveToNextRound();
                    hideProgressBar();
                    break;
                // Posted 100 ms after the finger leaves the strip.
                case 100://滚动事件延时回调
                    scrollToItem();
                    break;
                case 200://倒计时刷新回调
                    updateChronoscope();
                    break;
                case MSG_SELECT_GOODS://手动滑动ViewPaper刷频
                    L.i(TAG,"ResetTimers calling .....");
                    timeToElapse = (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmEndTime() - System.currentTimeMillis());
                    resetTimers();
                    break;
                case MSG_TIME_UP://刷新页面
                    updateCurrentFragment();
                    break;
            }
        }
    };

    /**
     * Called when the countdown to the selected round's start reaches zero.
     */
    private void updateCurrentFragment() {
        MiaoshaMainFragment curFrag = fragmentGoods.get(currentIndex);
        curFrag.updateAction();
    }

    /**
     * 用新的商品数据替换指定场次的商品
     * @param roundId
     * @param newBean
     */
    public static void updateGoodsList(int roundId,MiaoShaGoodBean newBean){
        // Only the real-round range is scanned, so the padding entries at both ends are never
        // replaced; every entry with that round id is overwritten, and neither the strip nor the
        // fragments are redrawn here.
        for(int i = DELTA_LIST_FRONT; i < dataGoods.size() - DELTA_LIST_TAIL; i++){
            if(dataGoods.get(i).getmRoundId() == roundId){
                dataGoods.set(i,newBean);
            }
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 200 and leaves the view update to
     * the handler; it is scheduled every 10 ms, matching the 10 ms that updateChronoscope takes
     * off each call.
     */
    TimerTask countDownTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = mHandler.obtainMessage(200);
            msg.sendToTarget();
        }
    };
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ms_main);
        ((ImageView)findViewById(R.id.img_ms_page_title)).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.tv_ms_page_title)).setVisibility(View.GONE);
        ImageButton btnPageBack = (ImageButton)findViewById(R.id.btn_ms_page_back);
        btnPageBack.setOnClickListener(this);
        ImageButton btnPageOption = (ImageButton)findViewById(R.id.btn_ms_page_option);
        btnPageOption.setOnClickListener(this);

        vpGoods = (ViewPager)findViewById(R.id.vp_ms_main);
        hsvGoods = (HorizontalScrollView)findViewById(R.id.hsv_ms_main);
        dm = getResources().getDisplayMetrics();
        llHeader = (SmoothScrollLinearLayout) findViewById(R.id.ll_ms_main_head);
        vgChronoscope = (ViewGroup)findViewById(R.id.ll_chronoscope);
        tvCountDownHours =(TextView) findViewById(R.id.tv_ms_main_hours);
        tvCountDownMins = (TextView)findViewById(R.id.tv_ms_main_mins);
        tvCountDownSecs = (TextView)findViewById(R.id.tv_ms_main_secs);
        tvCountDownMss = (TextView)findViewById(R.id.tv_ms_main_mss);
        btnGotoMine = (Button)findViewById(R.id.btn_ms_mine);
        btnGotoPosts = (Button)findViewById(R.id.btn_ms_posts);

        btnGotoMine.setOnClickListener(this);
        btnGotoPosts.setOnClickListener(this);

        // Returning true keeps the header receiving the whole gesture; on release or cancel a snap
        // to the nearest item is requested 100 ms later.
        llHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = mHandler.obtainMessage(100);
                                msg.sendToTarget();
                            }
                        },100L);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        break;
                }
                return true;
            }
        });

        // The adapter wraps the static list, so clearing and refilling it in updateGoodList plus
        // notifyDataSetChanged is enough to refresh the pager.
        adapterFragment = new MyPageAdapter(getSupportFragmentManager(),fragmentGoods);
        vpGoods.setAdapter(adapterFragment);
        vpGoods.addOnPageChangeListener(new MyPageChangeListener());

        // Starts ticking at once, before any data arrives; updateChronoscope shows zeros until
        // timeToElapse turns positive, and the tick runs until onDestroy cancels the Timer.
        timer.schedule(countDownTask,0L,10L);
        // The fetch hides this dialog again on success, on a non-zero result and on any network
        // error.
        showProgressBar(PROGRESS_LOADING_DATA);

        queryMiaoShaGoods();

        NotificationCenter.subscribeWXAuthentication(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 判断是否需要登录 */
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().
                getString("lm_login_wx_open_id", "");

        // The bind dialog opens when either stored open id is empty, and on every later resume
        // until both are set; it is handed mHandler.
        if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
            /* 弹窗 */
            bindWeixinDialog = new BindWeixinDialog(MiaoshaMainActivity.this, mHandler);
            bindWeixinDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the 10 ms tick so no more 200 messages are posted after the activity is gone; the
        // progress dialog is dismissed so its window is not left attached.
        timer.cancel();
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        NotificationCenter.unSubscribeWXAuthentication(this);
    }

    @Override
    public void onSuccess() {
        L.i(TAG, "WX login success");
        // Only acts once onResume has created the bind dialog; the progress bar shown while
        // authenticating is closed with it.
        if(bindWeixinDialog != null){
            wxAuthenticating = false;
            bindWeixinDialog.dismiss();
            hideProgressBar();
        }
    }

    @Override
    public void onFailure() {
        L.w(TAG,"WX login failure");
        Toast.makeText(this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
        finish();
    }
    @Override
    public void onCancel() {
        L.w(TAG,"WX login failure");
        Toast.makeText(this, "微信登录取消", Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * 重绘商品列表
     */
    private void updateGoodList(){
        // Every dataGoods entry, padding included, gets a strip item one fifth of the screen wide,
        // but only real rounds get a fragment, so strip item k lines up with fragment k - 2.
        llHeader.removeAllViewsInLayout();
        fragmentGoods.clear();
        for(MiaoShaGoodBean obj : dataGoods){
            L.i(TAG,"dataGoods3 size:" + dataGoods.size());
            View msGoodItem = LayoutInflater.from(this).inflate(R.layout.layout_item_ms_head, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

            params.width = dm.widthPixels/5;
            msGoodItem.setLayoutParams(params);
            // A null padding entry still adds a blank item, which keeps the first and last real
            // rounds able to sit two slots in from the strip's edges.
            if(obj != null) {
                TextView tvGoodsTime = ((TextView) msGoodItem.findViewById(R.id.tv_ms_head_time));
                TextView tvGoodsStatus = ((TextView) msGoodItem.findViewById(R.id.tv_ms_head_status));
                // Status -2 and -1 mark the two placeholders added by the fetch; they get labels
                // but no fragment.
                if(obj.getmStatus() == -2){
                    tvGoodsTime.setText("");
                    tvGoodsStatus.setText("惊喜连连");
                }else if(obj.getmStatus() == -1){
                    tvGoodsTime.setText("");
                    tvGoodsStatus.setText("即将揭晓");
                }else{
                    tvGoodsTime.setText(sdf.format(new Date(obj.getmStartTime())));
                    tvGoodsStatus.setText(GOODS_VIP_LABEL[obj.getmVipLevel()]);
                    MiaoshaMainFragment fragment = MiaoshaMainFragment.newInstance(obj);
                    // Static setter on the fragment class, repeated once per round with the same
                    // handler.
                    MiaoshaMainFragment.setHandler(this.mHandler);
                    fragmentGoods.add(fragment);
                }
            }
            llHeader.addView(msGoodItem);

        }
        // Makes the pager re-read the refilled fragment list.
        adapterFragment.notifyDataSetChanged();
    }

    /**
     * 拉取秒杀商品数据
     */
    private void queryMiaoShaGoods() {
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().
                getString("lm_login_wx_open_id", "");
        // Request carries the stored open id and this app's version code.
        Map<String, String> reqParams = NiuniuRequestUtils
                .getMSGoodsParams(strOpenId, Integer.toString(AndroidUtil.getVersion(this)));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://seckill.example/seckill.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG,"onResponse" + jsonObject.toString());
                int result = JSONUtil.getInt(jsonObject, "result");

                /* 请求响应成功 */
                if (result == 0) {
                    JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
                    // Rebuilt in place: with 3 rounds from the server it ends as null, the -2
                    // placeholder, the 3 beans, the -1 placeholder and null, 7 entries in all.
                    dataGoods.clear();
                    L.i(TAG,"dataGoods1 size:" + dataGoods.size());
                    dataGoods.addLast(null);
                    // Placeholders take the fetch time as both start and end.
                    dataGoods.addLast(new MiaoShaGoodBean(0,0,0,System.currentTimeMillis(),System.currentTimeMillis(),0,-2,"",
                            "","","","")
                    );
                    L.i(TAG,"dataGoods11 size:" + dataGoods.size());
                    for (JSONObject data : dataArray) {
                        int id = JSONUtil.getInt(data,"seckill_id");
                        int roundId = JSONUtil.getInt(data, "seckill_round_id");
                        String name = JSONUtil.getString(data, "seckill_name");
                        String img = JSONUtil.getString(data, "seckill_img");
                        String detail = JSONUtil.getString(data, "seckill_detail");
                        long startTime = JSONUtil.getLong(data, "start_time");
                        long endTime = JSONUtil.getLong(data, "start_time");
                        String priceOld = JSONUtil.getString(data, "old_price");
                        String priceNew = JSONUtil.getString(data,"new_price");
                        int nb =  JSONUtil.getInt(data,"price");
                        int vipLevel = JSONUtil.getInt(data,"authority");
                        int status = JSONUtil.getInt(data,"status");
                        String winnerName = JSONUtil.getString(data,"lucky_wx_nickname");
                        String winnerHead = JSONUtil.getString(data,"lucky_wx_headimg");
                        String winnerArea = JSONUtil.getString(data,"lucky_area");
                        String winnerIp = JSONUtil.getString(data,"lucky_ip");
                        String strOpenId = JSONUtil.getString(data,"wx_open_id");
                        int gender = JSONUtil.getInt(data,"gender");
                        String strProvince = JSONUtil.getString(data,"province");
                        String strCity = JSONUtil.getString(data,"city");
                        MiaoShaGoodBean goodBean = new MiaoShaGoodBean(id,roundId,nb,startTime,endTime,vipLevel,status,name,img,detail,priceOld,priceNew);
                        // Winner area and ip are joined into one string for the bean.
                        goodBean.setWinnerInfo(strOpenId,winnerName,gender,winnerHead,strProvince,strCity,winnerArea + winnerIp);
                        dataGoods.addLast(goodBean);
                    }
                    L.i(TAG,"dataGoods12 size:" + dataGoods.size());
                    dataGoods.addLast(new MiaoShaGoodBean(0,0,0,System.currentTimeMillis(),System.currentTimeMillis(),0,-1,"",
                            "","","","")
                    );
                    dataGoods.addLast(null);
                    L.i(TAG,"dataGoods2 size:" + dataGoods.size());
                    // The rebuild is queued as a message rather than called here, so it runs after
                    // this callback returns.
                    Message msg = mHandler.obtainMessage(MSG_GOODS_UPDATE);
                    msg.sendToTarget();
                } else {
                    // A non-zero result leaves dataGoods and the views as they were and shows a
                    // server error.
                    hideProgressBar();
                    Toast.makeText(MiaoshaMainActivity.this,
                            MiaoshaMainActivity.this.getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.w(TAG, "onErrorResponse" + volleyError.toString());
                // Every network error closes the loading dialog; timeouts get their own message.
                hideProgressBar();
                /* 判断错误类型 */
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(MiaoshaMainActivity.this,
                            MiaoshaMainActivity.this.getString(R.string.error_network_timeout),
                            Toast.LENGTH_SHORT).show();
                } else {
                    /* 其他网络错误 */
                    Toast.makeText(MiaoshaMainActivity.this,
                            MiaoshaMainActivity.this.getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tagged so the request can be found by this name in the app's queue.
        QianghongbaoApp.getInstance().addToRequestQueue(
                objRequest, "http_tag_26_ms_goods");
    }

    /**
     * Snaps the strip to the nearest item boundary and selects the matching page. With a 1080 px
     * screen the step is 216: scrollX 500 gives index 2 and remainder 68, under half a step, so it
     * scrolls to 432 and page 2; scrollX 560 leaves 128 and moves on to 648 and page 3.
     */
    private void scrollToItem(){
        int step = dm.widthPixels/5;
        final int scrollTo = hsvGoods.getScrollX();
        int tmpIndex = scrollTo / step;
        final int left = scrollTo % step;
        hsvGoods.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Uses the scroll position read before the 100 ms delay; setCurrentItem fires
                // onPageSelected when the page changes, which also resets the timers.
                if(left > step/2){
                    hsvGoods.smoothScrollTo((tmpIndex + 1) * step,0);
                    vpGoods.setCurrentItem(tmpIndex + 1);
                    currentIndex = tmpIndex + 1;
                }else {
                    hsvGoods.smoothScrollTo(tmpIndex * step, 0);
                    vpGoods.setCurrentItem(tmpIndex);
                    currentIndex = tmpIndex;
                }
            }
        }, 100L);
    }

    /**
     * Only one progress dialog exists at a time: any earlier one is dismissed before a new one is
     * built.
     */
    private void showProgressBar(int action) {
        L.i(TAG,"showProgressBar called in onCreate");
        hideProgressBar();
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        TextView tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        if(action == PROGRESS_LOADING_DATA)
            tvProgressInfo.setText("正在加载数据");
        else
            tvProgressInfo.setText("登录中,请稍候");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // Set after show(), so this layout replaces the content that show() puts in the window.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // Fixed 260 dp width: on a density-3 screen that is 780 px.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar(){
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Selects the first real round whose status is below 2; if none qualifies, the loop ends with
     * currentIndex equal to the number of real rounds, so the timers read the trailing -1
     * placeholder. Skipped while dataGoods holds only padding.
     */
    private void moveToNextRound(){
        if(dataGoods.size() > DELTA_LIST_FRONT + DELTA_LIST_TAIL) {
            currentIndex = 0;
            for (currentIndex = 0;currentIndex < dataGoods.size() - DELTA_LIST_FRONT - DELTA_LIST_TAIL; currentIndex++) {
                if (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStatus() < 2) {
                    L.i(TAG,sdf.format(new Date(dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStartTime())));
                    L.i(TAG,"goodstatus:" + dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStatus() + " index:" + currentIndex);
                    break;
                }
            }

            vpGoods.setCurrentItem(currentIndex);
            hsvGoods.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolling to currentIndex steps leaves the selected round, at list position
                    // currentIndex + 2, two slots in from the strip's left edge.
                    hsvGoods.smoothScrollTo(dm.widthPixels / 5 * currentIndex, 0);
                }
            }, 100L);
            resetTimers();
        }
    }

    @SuppressWarnings("ResourceType")
    private void resetTimers(){
        if(dataGoods.size() > DELTA_LIST_FRONT + DELTA_LIST_TAIL) {
            timeToElapse = (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStartTime() - System.currentTimeMillis());
            if (cdt != null) {
                cdt.cancel();
            }
            updateChronoscope();
            if (timeToElapse > 0) {
                cdt = new CountDownTimer(timeToElapse, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        Message msg = mHandler.obtainMessage(MSG_TIME_UP);
                        msg.sendToTarget();
                        this.cancel();
                    }
                };
                cdt.start();
            }
            // Rounds with status 2 or above hide the countdown panel.
            if (dataGoods.get(currentIndex + DELTA_LIST_FRONT).getmStatus() >= 2) {
                vgChronoscope.setVisibility(View.GONE);
            } else {
                vgChronoscope.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Splits timeToElapse into hours, minutes, seconds and hundredths: 3,723,450 ms shows 01, 02,
     * 03 and 45. Each call takes 10 ms off, matching the Timer tick, so the display counts down
     * between resets.
     */
    private void updateChronoscope(){
        long hours,mins,secs,mss;
        hours = mins = secs = mss = 0;
        if(timeToElapse > 0) {
            hours = timeToElapse/MILLIS_PER_HOUR;
            mins = timeToElapse%MILLIS_PER_HOUR/MILLIS_PER_MIN;
            secs = timeToElapse%MILLIS_PER_MIN/MILLIS_PER_SEC;
            mss = timeToElapse%MILLIS_PER_SEC/10;
            timeToElapse -= 10;
        }
        tvCountDownHours.setText(df.format(hours));
        tvCountDownMins.setText(df.format(mins));
        tvCountDownSecs.setText(df.format(secs));
        tvCountDownMss.setText(df.format(mss));
    }

    /**
     * Back closes the page; the other buttons open the help page, the user's own records, or the
     * posts list with type 1.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_ms_page_back){
            finish();
        }
        else if(v.getId() == R.id.btn_ms_page_option){
            Intent wvIntent = new Intent(this, GeneralWebviewActivity.class);
            wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_MS_HELP);
            wvIntent.putExtra("url_to_load", "http://help.example/help-ms.html");
            startActivity(wvIntent);
        }else if(v.getId() == R.id.btn_ms_mine){
            Intent mineIntent = new Intent(this,MiaoshaMineActivity.class);
            startActivity(mineIntent);
        }else if(v.getId() == R.id.btn_ms_posts){
            Intent postIntent = new Intent(this,YyscUserPostActivity.class);
            postIntent.putExtra("type", 1);
            startActivity(postIntent);
        }
    }

    private class MyPageAdapter extends FragmentPagerAdapter{

        private List<MiaoshaMainFragment> fragmentList;

        public MyPageAdapter(FragmentManager fm,List<MiaoshaMainFragment> list){
            super(fm);
            fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null while there are no rounds; otherwise the position must be inside the
            // list.
            return fragmentList == null || fragmentList.size() == 0  ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null ? 0 : fragmentList.size();
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // A swipe updates the shared index, scrolls the strip to match and posts
            // MSG_SELECT_GOODS so the countdown follows the new round.
            currentIndex = position;
            hsvGoods.smoothScrollTo(dm.widthPixels / 5 * currentIndex,0);
            Message msg = mHandler.obtainMessage(MSG_SELECT_GOODS);
            msg.sendToTarget();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
