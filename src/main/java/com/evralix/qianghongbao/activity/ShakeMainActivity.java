/*
 * Runs a shake-to-win screen. An accelerometer listener detects a hard shake, plays feedback and
 * sends a shake request; the answer opens a prize dialog and refreshes the remaining-shakes count
 * and the featured winner panel. Every server call goes through Volley with the stored WeChat open
 * id. Each listener either updates the shared Config singleton and the views directly, or posts a
 * code to mHandler, which drives the VIP purchase steps (place order, WeChat Pay, verify) and the
 * progress dialog. The sensor listener is unregistered after each detected shake and in onPause,
 * so further shakes are ignored until the request is answered or the screen resumes.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.ShakeLuckyBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * This one instance is the click listener for the back button and the winner views, the
 * accelerometer listener, and the WeChat authentication subscriber. Clicks and authentication are
 * wired in onCreate and the sensor in onResume.
 */
public class ShakeMainActivity extends BaseActivity implements View.OnClickListener, SensorEventListener,
        IWXAuthentication {
    private static final String TAG = "[LM-Shake]";

    /**
     * Named codes dispatched by mHandler's switch. The other codes it handles appear there as
     * plain literals.
     */
    public static final int MSG_SHAKE_CONFIG_QUERY = 0;

    public static final int MSG_SHAKE_BY_USER = 1;

    public static final int MSG_SHAKE_EXCHANGE_REQUEST = 16;

    public static final int MSG_SHAKE_UPGRADE = 32;

    /**
     * Chooses the text showProgressBar puts in the dialog. Any other value leaves the layout's own
     * text.
     */
    public static final int PROGRESS_TYPE_LOGIN = 0;

    public static final int PROGRESS_TYPE_PAYMENT = 1;

    public static final int PROGRESS_TYPE_WAITING = 2;

    private NetworkImageView imgLuckyHead, imgLuckyPrize;

    private ViewGroup vgHandUp, vgHandDown, vgShakePrize;

    private ImageView imgSeparatorUp, imgSeparatorDown;

    private TextView tvPageTitle, tvShakeLeft, tvLuckyTitle, tvLuckyUser, tvLuckyInfo;

    private ShakeGiftDialog shakeGiftDialog;

    /**
     * Featured winner from the latest successful config query. It stays null until then, which
     * keeps the winner panel invisible in updateShakeLeft.
     */
    private ShakeLuckyBean luckyPrize;

    private SensorManager sensorManager;

    private Vibrator vibrator;

    private SoundPool soundPool;

    /**
     * Sample id returned by SoundPool.load, played on every detected shake.
     */
    private int shakeId;

    private int shakeWinId;

    private BindWeixinDialog bindWeixinDialog;

    /**
     * Replaced on each showProgressBar call. tvProgressInfo points into this dialog's content so
     * that later handler steps can rewrite its text.
     */
    private AlertDialog progressDialog;

    private TextView tvProgressInfo;

    /**
     * Set when the login progress is shown and cleared in onSuccess.
     */
    private boolean wxAuthenticating = false;

    /**
     * Always two decimals and at least one integer digit. The prize money is divided by 100 first,
     * so 150 prints as "1.50" and 5 as "0.05".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");

    /**
     * Set by placeVIPOrder on result 3. Both WechatPayUtils.pay and verifyPaymentStatus read it,
     * so both need an order placed first.
     */
    private OrderPaymentStatusBean paymentBean;

    /**
     * Applied to the winner timestamp, a long of milliseconds that SimpleDateFormat.format accepts
     * as a Number.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Created with the no-argument constructor while the activity is constructed, so it is bound
     * to the main looper. Every case below runs on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Reposts as 20482, so it ends the same way: progress hidden and the buy-again
                // toast.
                case 24580:
                    sendMessage(obtainMessage(20482));
                    break;
                case MSG_SHAKE_CONFIG_QUERY:
                    queryShakeConfig();
                    break;
                case MSG_SHAKE_BY_USER:
                    shakeByUser();
                    break;
                case MSG_SHAKE_EXCHANGE_REQUEST:
                    exchangeShakeChance();
                    break;
                // The handler is stored in a static field of WXPayEntryActivity before the order
                // request goes out, which makes this screen's handler reachable from that class
                // during the payment.
                case MSG_SHAKE_UPGRADE:
                    // place order request
                    showProgressBar(PROGRESS_TYPE_PAYMENT);
                    WXPayEntryActivity.orderingHandler = mHandler;
                    placeVIPOrder();
                    break;
                case 4098:
                    // if user want to authenticate
                    showProgressBar(PROGRESS_TYPE_LOGIN);
                    wxAuthenticating = true;
                    break;
                // 20481, 20482 and 20483 each end a purchase attempt. The progress dialog is
                // hidden and a toast reports VIP success, asks the user to buy again, or reports a
                // server error.
                case 20481:
                    hideProgressBar();
                    Toast.makeText(ShakeMainActivity.this, "恭喜您成为摇一摇VIP", Toast.LENGTH_SHORT).show();
                    break;
                case 20482:
                    hideProgressBar();
                    Toast.makeText(ShakeMainActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                case 20483:
                    hideProgressBar();
                    Toast.makeText(ShakeMainActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                // Relies on tvProgressInfo still pointing at the payment progress dialog and on
                // paymentBean from the placed order.
                case 24578:
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    verifyPaymentStatus();
                    break;
                case 4097:
                    finish();
                    break;
                // WechatPayUtils.pay is given the paymentBean field, not msg.obj. placeVIPOrder
                // sets the field before posting this code, so both hold the same bean.
                case 24577:
                    tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
                    WechatPayUtils.pay(paymentBean);
                    break;
            }
        }
    };

    /**
     * Binds views and click targets, prepares the sensor manager, vibrator and sound samples, and
     * subscribes for WeChat authentication results. Registering the accelerometer is left to
     * onResume so that it pairs with the unregister in onPause.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_shake);
        findViewById(R.id.btn_page_back).setOnClickListener(this);

        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("摇一摇");

        vgHandUp = (ViewGroup) findViewById(R.id.rl_shake_hand_up);
        vgHandDown = (ViewGroup) findViewById(R.id.rl_shake_hand_down);
        imgSeparatorUp = (ImageView) findViewById(R.id.img_shake_seperator_up);
        imgSeparatorDown = (ImageView) findViewById(R.id.img_shake_seperator_down);
        tvShakeLeft = (TextView) findViewById(R.id.tv_shake_left);
        tvLuckyTitle = (TextView) findViewById(R.id.tv_shake_lucky_title);
        tvLuckyUser = (TextView) findViewById(R.id.tv_shake_lucky_name);
        tvLuckyInfo = (TextView) findViewById(R.id.tv_shake_lucky_info);
        imgLuckyHead = (NetworkImageView) findViewById(R.id.img_shake_lucky_head);
        imgLuckyPrize = (NetworkImageView) findViewById(R.id.img_shake_lucky_prize);
        imgLuckyPrize.setOnClickListener(this);
        vgShakePrize = (ViewGroup) findViewById(R.id.rl_shake_lucky);
        vgShakePrize.setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Up to 10 simultaneous streams on the system audio stream. The last argument is the
        // sample-rate converter quality.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shakeId = soundPool.load(this, R.raw.shake_sound_male, 0);
        shakeWinId = soundPool.load(this, R.raw.shake_match, 0);

        NotificationCenter.subscribeWXAuthentication(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume because onPause always unregisters it.
        listenForShakes();
        // Loading the config needs both the in-memory Config open id and this preference to be
        // non-empty. If either is empty, a new bind dialog is created and shown on each resume.
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");

        // not bound to weixin yet: show bind dialog
        if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
            bindWeixinDialog = new BindWeixinDialog(this, mHandler);
            bindWeixinDialog.show();
        } else {
            queryShakeConfig();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops accelerometer updates while the screen is not in the foreground, so no shake
        // request can start from the background.
        sensorManager.unregisterListener(this);
    }

    /**
     * Posts the open id to the shake endpoint. On result 0 it stores the returned config in the
     * Config singleton, rebuilds luckyPrize from the prize object and redraws the counters. Result
     * 1 only shows a bind-WeChat toast, and other results change nothing.
     */
    private void queryShakeConfig() {
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getShakeConfigParams(strOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://yiy.shake.example/yiy.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                L.i(TAG, "onResponse" + jsonObj.toString());
                int result = JSONUtil.getInt(jsonObj, "result");

                if (result == 0) {
                    // parse config into config object
                    JSONObject objConfig = JSONUtil.getJSON(jsonObj, "config");
                    Config.getInstance().update(objConfig.toString(), true);

                    // parse lucky guy
                    JSONObject prizeObj = JSONUtil.getJSON(jsonObj, "prize");
                    String strLuckyName = JSONUtil.getString(prizeObj, "wx_nickname");
                    String strLuckyPrize = JSONUtil.getString(prizeObj, "prize_name");
                    String strHeadUrl = JSONUtil.getString(prizeObj, "url_head");
                    String strPrizeUrl = JSONUtil.getString(prizeObj, "prize_url");
                    String strPrizeLink = JSONUtil.getString(prizeObj, "prize_link");
                    int prizeMoney = JSONUtil.getInt(prizeObj, "prize_money");
                    long time = JSONUtil.getLong(prizeObj, "time");
                    int shakeNumber = JSONUtil.getInt(prizeObj, "yiy_number");
                    // Every field is read from the same prize object, so the winner panel always
                    // shows one consistent record.
                    luckyPrize = new ShakeLuckyBean(strLuckyName, strLuckyPrize, strHeadUrl, strPrizeUrl, strPrizeLink,
                            shakeNumber, prizeMoney, time);

                    // update user interface
                    updateShakeLeft();
                } else if (result == 1) {
                    // weixin not bound
                    Toast.makeText(ShakeMainActivity.this, "请先绑定微信", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                // Timeouts and all other Volley errors get different toasts. Screen state,
                // including the sensor registration, is left as it was.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Redraws the remaining-shakes line and the winner panel from Config and luckyPrize. Each span
     * colors only the number or name: it starts after a fixed prefix and ends at the first marker
     * character.
     */
    private void updateShakeLeft() {
        String strLeftToday = "今日还能摇" + Config.getInstance().user_shake_left + "次";
        SpannableString spanLeft = new SpannableString(strLeftToday);
        // The prefix 今日还能摇 is five characters. With 3 left the text is 今日还能摇3次 and the span [5, 6)
        // covers "3"; with 12 left it is [5, 7).
        spanLeft.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_normal)), 5,
                strLeftToday.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvShakeLeft.setText(spanLeft);

        if (luckyPrize != null) {
            // The prefix 恭喜获得 is four characters, so the span from 4 to the first 红包 colors the
            // prize name. The amount after it is prize money divided by 100 and formatted by df.
            String strLuckyTitle = "恭喜获得" + luckyPrize.getmPrizeName() + "红包"
                    + df.format(luckyPrize.getmPrizeMoney() / 100.f) + "元";
            SpannableString spanTitle = new SpannableString(strLuckyTitle);
            spanTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 4,
                    strLuckyTitle.indexOf("红包"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLuckyTitle.setText(spanTitle);

            tvLuckyUser.setText(luckyPrize.getmLuckyName());
            // 第 is one character, so the span from 1 to the first 次 covers the shake number: [1,
            // 3) for 12.
            String strLuckyInfo = "第" + luckyPrize.getmShakeNum() + "次摇一摇 "
                    + sdf.format(luckyPrize.getmTimestamp());
            SpannableString spanInfo = new SpannableString(strLuckyInfo);
            spanInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), 1,
                    strLuckyInfo.indexOf("次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvLuckyInfo.setText(spanInfo);
            // Both images load through the app's shared Volley ImageLoader, which also handles
            // caching and cancelling for the NetworkImageView.
            imgLuckyHead.setImageUrl(luckyPrize.getmLuckyHead(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            imgLuckyPrize.setImageUrl(luckyPrize.getmImagePrize(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            findViewById(R.id.rl_shake_lucky).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space, so the layout does not move when
            // a winner later appears.
            findViewById(R.id.rl_shake_lucky).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends one shake to the server. Every outcome except result 6 hides the progress dialog and
     * re-registers the sensor. Result 6 keeps the dialog open and resends after the server's wait
     * time.
     */
    private void shakeByUser() {
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getShakeParams(strOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://yiy.shake.example/yiy.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                L.i(TAG, "onResponse" + jsonObj.toString());
                int result = JSONUtil.getInt(jsonObj, "result");
                if (result == 0) {
                    // shake lucky
                    hideProgressBar();

                    // money goes unchanged to the gift dialog. user_number becomes the new
                    // remaining count before updateShakeLeft runs below.
                    int money = JSONUtil.getInt(jsonObj, "money");
                    int leftAmount = JSONUtil.getInt(jsonObj, "user_number");
                    Config.getInstance().user_shake_left = leftAmount;
                    JSONObject prizeObj = JSONUtil.getJSON(jsonObj, "prize");
                    String strName = JSONUtil.getString(prizeObj, "prize_name");
                    String strLogo = JSONUtil.getString(prizeObj, "prize_url");
                    String strLink = JSONUtil.getString(prizeObj, "prize_link");

                    shakeGiftDialog = new ShakeGiftDialog(ShakeMainActivity.this, ShakeGiftDialog.GIFT_TYPE_CASH,
                            money, strName, strLogo, strLink, mHandler);
                    shakeGiftDialog.show();
                    // Posted rather than called, so the config query starts after this callback
                    // returns. Until it answers, the redraw below uses the user_number just
                    // stored.
                    mHandler.sendEmptyMessage(MSG_SHAKE_CONFIG_QUERY);
                    // register sensor again after shake finished
                    listenForShakes();
                    updateShakeLeft();
                } else if (result == 6) {
                    // retry after the wait time given by the server
                    int wait = JSONUtil.getInt(jsonObj, "wait");
                    // The wait value is taken as milliseconds. The sensor stays unregistered and
                    // the progress dialog stays open across the retry, so the user cannot start a
                    // second shake meanwhile.
                    mHandler.sendEmptyMessageDelayed(MSG_SHAKE_BY_USER, wait);
                } else {
                    // no shake this time: unblock the screen and listen for the next one
                    hideProgressBar();
                    listenForShakes();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();

                }
                hideProgressBar();
                listenForShakes();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Asks the server to exchange for more shake chances. Only result 0 changes anything: config,
     * sensor and counters. Neither callback touches the progress dialog.
     */
    private void exchangeShakeChance() {
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getExchangeShakeChanceParams(strOpenId);
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://yiy.shake.example/yiy.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObj) {
                L.i(TAG, "onResponse" + jsonObj.toString());
                int result = JSONUtil.getInt(jsonObj, "result");

                if (result == 0) {
                    // parse config into config object
                    JSONObject objConfig = JSONUtil.getJSON(jsonObj, "config");
                    Config.getInstance().update(objConfig.toString(), true);
                    // register sensor again: the last shake without chances unregistered it
                    listenForShakes();

                    // update user interface
                    updateShakeLeft();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(ShakeMainActivity.this, getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }

    /**
     * Places the VIP order with the stored user id and open id. Result 0 reports success, 1 or 2
     * ask the user to buy again, and 3 carries a prepay order that is stored and handed to WeChat
     * Pay through code 24577. An error reports a server error, and any other result posts nothing.
     */
    private void placeVIPOrder() {
        String strUserId = gPref.getString("lucky_money_user_id", "");
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, 9);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay.shake.example/pay.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG, "onResponse" + jsonObject.toString());
                int result = JSONUtil.getInt(jsonObject, "result");
                if (result == 0) {
                    L.w(TAG, "should not come here");
                    Message msg = mHandler.obtainMessage(20481);
                    msg.sendToTarget();

                } else if (result == 1 || result == 2) {
                    L.w(TAG, "payment failed.");
                    Message msg = mHandler.obtainMessage(20482);
                    msg.sendToTarget();

                } else if (result == 3) {
                    // prepay order created: hand it over to weixin pay
                    L.i(TAG, "Call wx pay ....");
                    String strProductOrderId = JSONUtil
                            .getString(jsonObject, "product_order_id");
                    String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                    String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                    String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                    String strAppId = JSONUtil.getString(jsonObject, "app_id");
                    String strMchId = JSONUtil.getString(jsonObject, "mch_id");
                    // The bean keeps the order ids and merchant fields for the pay call. Its out
                    // trade number is what verifyPaymentStatus later sends.
                    paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo,
                            strPrepareOrderId, strAppId, strMchId);

                    Message msg = mHandler.obtainMessage(24577);
                    msg.obj = paymentBean;
                    msg.sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "");
    }

    /**
     * Checks the order by package name, out trade number and app version, so paymentBean must
     * already be set. On result 0 the returned config replaces Config's before the success toast.
     * Any other result or an error ends the purchase with a toast.
     */
    private void verifyPaymentStatus() {
        Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                paymentBean.getmOutTradeNo(), "" + AndroidUtil.getVersion(this));
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay.shake.example/pay_order_verify.jsp", reqParams, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                L.i(TAG, "onResponse" + jsonObject.toString());
                int result = JSONUtil.getInt(jsonObject, "result");
                if (result == 0) {
                    L.i(TAG, "should not come here");
                    // parse config into config object
                    JSONObject configObj = JSONUtil.getJSON(jsonObject, "config");
                    Config.getInstance().update(configObj.toString(), true);
                    Message msg = mHandler.obtainMessage(20481);
                    msg.sendToTarget();
                } else {
                    L.w(TAG, "payment failed.");
                    Message msg = mHandler.obtainMessage(20482);
                    msg.sendToTarget();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "");
    }

    /**
     * Asks for accelerometer events at SENSOR_DELAY_NORMAL, the slowest of the standard rates.
     * That is frequent enough to catch a shake, and each shake is handled only once.
     */
    private void listenForShakes() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Moves the two hand halves apart with their own animations. Each separator is shown only
     * while its half moves, and the end callbacks hide it again.
     */
    private void startShakeAnimation() {
        // up hand fly up
        imgSeparatorUp.setVisibility(View.VISIBLE);
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.anim_view_move_up);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeparatorUp.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vgHandUp.startAnimation(animUp);

        // down hand fly down
        imgSeparatorDown.setVisibility(View.VISIBLE);
        Animation animDown = AnimationUtils.loadAnimation(this, R.anim.anim_view_move_down);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeparatorDown.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vgHandDown.startAnimation(animDown);
    }

    /**
     * The winner panel opens a VIP gift dialog that is given mHandler. The prize image opens
     * prize_link with whatever app handles that URI.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.rl_shake_lucky:
                shakeGiftDialog = new ShakeGiftDialog(this, ShakeGiftDialog.GIFT_TYPE_VIP, 0, mHandler);
                shakeGiftDialog.show();
                break;
            case R.id.img_shake_lucky_prize:
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(luckyPrize.getmPrizeLink()));
                startActivity(it);
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        int sensorType = sensorEvent.sensor.getType();
        float[] values = sensorEvent.values;

        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // The threshold is 15 m/s² on any single axis. Gravity alone is about 9.8, so a phone
            // lying still never triggers, while a reading of 16 on x does.
            if ((Math.abs(values[0]) > 15 || Math.abs(values[1]) > 15 || Math.abs(values[2]) > 15)) {

                // Vibration, animation and sound run for every detected shake, even when no
                // chances are left.
                vibrator.vibrate(500);
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.anim_img_shake);
                shakeAnim.setInterpolator(new LinearInterpolator());

                startShakeAnimation();

                soundPool.play(shakeId, 1, 1, 0, 0, 1);

                // Only the request depends on the remaining count kept in Config. With zero left,
                // the user gets a toast and no dialog.
                if (Config.getInstance().user_shake_left > 0) {
                    showProgressBar(PROGRESS_TYPE_WAITING);
                    shakeByUser();
                } else {
                    Toast.makeText(this, "今日机会已用完", Toast.LENGTH_SHORT).show();
                }

                // Unregistered on both branches, so no second shake is detected until a shake
                // callback, exchangeShakeChance or onResume registers again. With no chances left,
                // only the last two do.
                sensorManager.unregisterListener(this);
            }
        }
    }

    /**
     * Accuracy changes are ignored; detection uses only the fixed threshold.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Builds a fresh dialog with a fresh content view on each call and points tvProgressInfo at
     * its text, which the payment steps rewrite.
     */
    private void showProgressBar(int type) {
        L.i(TAG, "showProgressBar called in onCreate");
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        if (type == PROGRESS_TYPE_LOGIN) {
            tvProgressInfo.setText("登录中,请稍候");
        } else if (type == PROGRESS_TYPE_PAYMENT) {
            tvProgressInfo.setText(getString(R.string.payment_place_order));
        } else if (type == PROGRESS_TYPE_WAITING) {
            tvProgressInfo.setText("请稍侯");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // The content view is set after show(), because AlertDialog installs its own layout when
        // it is first shown and would replace a view set earlier.
        progressDialog.getWindow().setContentView(progressView);

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // Converts 260 dp to pixels: at density 3.0 the dialog is 780 px wide, centred on screen.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Does nothing before the first showProgressBar. Dismissing an already dismissed dialog has no
     * effect, so several callbacks may call this in turn.
     */
    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reloads the config after every successful authentication. The bind dialog and the progress
     * dialog are closed only when this screen created a bind dialog.
     */
    @Override
    public void onSuccess() {
        queryShakeConfig();
        if (bindWeixinDialog != null) {
            wxAuthenticating = false;
            bindWeixinDialog.dismiss();
            hideProgressBar();
        }
    }

    /**
     * A cancelled login closes the screen after hiding the progress dialog.
     */
    @Override
    public void onCancel() {
        hideProgressBar();
        finish();
    }

    @Override
    public void onFailure() {
        // Same handling as onCancel: the progress dialog is hidden and the screen closes.
        hideProgressBar();
        finish();
    }
}
