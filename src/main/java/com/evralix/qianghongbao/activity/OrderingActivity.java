/*
 * Runs a shop exchange screen. The launching intent picks the order type (7 or 9), which sets the
 * three radio labels. Each radio choice fixes shoppingItemIndex, which later picks the amount to
 * order and the text of the result panel. For type 7 the place-order button posts a purchase
 * request, and each network outcome becomes a message for payHandler, so the views are only
 * changed on the main thread. An accepted order carries its payment fields in paymentBean to
 * WechatPayUtils.pay; later messages trigger verification, and a success swaps the prepare panel
 * for the result panel.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public class OrderingActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "[LM-OrderActivity]";

    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat sdfTradeNo = new SimpleDateFormat("yyyymmddhhmmss");
    /**
     * Formats amounts after they are divided by 100, always with two decimals: 1200 / 100.0f gives
     * "12.00". The ##0 part keeps at least one integer digit, so 50 / 100.0f gives "0.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("##0.00");    // 格式化设置

    /**
     * vgOrderPrepare holds the item selection and vgOrderProcess holds the order result;
     * transmitToOrderResult hides the first and shows the second.
     */
    private ViewGroup vgOrderPrepare;
    private ViewGroup vgOrderProcess;
    private ImageView imgCurrentOrder;
    private TextView tvCurrentOrder;
    private RadioGroup rgOrderItems;
    private RadioButton rbOrderItem1;
    private RadioButton rbOrderItem2;
    private RadioButton rbOrderItem3;
    private Button btnPlaceOrder;
    private TextView tvBalanceNotEnough;

    /*
    *下单成功后的订单信息
    * */
    private TextView textResultGood;
    private TextView textResultTarget;
    private TextView textResultOrderTime;
    private TextView tvWorkdayTips;
    private TextView tvPageTitle;

    /*
    * 显示订单付款中的进度
    * */
    private AlertDialog progressDialog;
    private TextView tvProgressInfo;

    /**
     * Taken from the SHOP_ITEM_INDEX extra; only 7 and 9 configure the screen.
     */
    private int orderType = 0;
    /**
     * Set by placeOrder before the request goes out, and shown later by transmitToOrderResult.
     */
    private String strOrderTarget;  // 下单的对象
    /**
     * 14 to 16 for the three type-7 items and 17 to 19 for the three type-9 items; placeOrder and
     * transmitToOrderResult both switch on it.
     */
    private int shoppingItemIndex = 0;

    /**
     * Filled when the purchase response has result 3; read by the 24577 handler branch and by
     * verifyPaymentStatus.
     */
    private OrderPaymentStatusBean paymentBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ordering);

        tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getResources().getString((R.string.title_shop_center)));

        vgOrderPrepare = (LinearLayout)findViewById(R.id.ll_order_prepare);
        vgOrderProcess = (LinearLayout)findViewById(R.id.ll_order_process);
        imgCurrentOrder = (ImageView)findViewById(R.id.img_current_order);

        tvCurrentOrder = (TextView)findViewById(R.id.tv_current_order);
        rgOrderItems = (RadioGroup)findViewById(R.id.rg_order_items);
        rbOrderItem1 = (RadioButton)findViewById(R.id.rb_order_item_1);
        rbOrderItem2 = (RadioButton)findViewById(R.id.rb_order_item_2);
        rbOrderItem3 = (RadioButton)findViewById(R.id.rb_order_item_3);
        btnPlaceOrder = (Button)findViewById(R.id.btn_place_order);
        btnPlaceOrder.setOnClickListener(this);
        
        tvBalanceNotEnough = (TextView)findViewById(R.id.tv_order_balance_not_enough);

        textResultGood = (TextView)findViewById(R.id.tv_trade_name);
        textResultTarget = (TextView)findViewById(R.id.tv_trade_target);
        textResultOrderTime = (TextView)findViewById(R.id.tv_trade_time);
        tvWorkdayTips = (TextView)findViewById(R.id.tv_workday_tips);

        // A missing extra gives 0, which takes the finish() branch below.
        orderType = getIntent().getIntExtra("SHOP_ITEM_INDEX", 0);

        if(orderType ==0){
            finish();
        } else if(orderType == 7){  // 牛币
            rbOrderItem1.setText("15,00");
            rbOrderItem2.setText("30,00");
            rbOrderItem3.setText("60,00");
            tvCurrentOrder.setText("牛币兑换");
        }else if( orderType == 9){
            rbOrderItem1.setText("100.00");
            rbOrderItem2.setText("200.00");
            rbOrderItem3.setText("500.00");
            tvCurrentOrder.setText("微信零钱");
            // Type 9 restyles the button as a gray confirm button and hides the balance line from
            // the start.
            btnPlaceOrder.setText("确认兑换");
            btnPlaceOrder.setTextColor(getResources().getColor(R.color.white));
            btnPlaceOrder.setBackgroundResource(R.drawable.shape_round_rect_gray);
            tvBalanceNotEnough.setVisibility(View.GONE);
        }

        // Registered before initUIElements, so the first check made there already reaches
        // updateRadioButton.
        rgOrderItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateRadioButton(checkedId);
            }
        });

        initUIElements(orderType);
    }

    /*
   *初始化界面显示
   * */
    private void initUIElements(final int itemIndex) {
        switch (itemIndex) {
            case 7:
                shoppingItemIndex = 14;
                imgCurrentOrder.setImageResource(R.drawable.img_order_nb);
                rbOrderItem1.setChecked(true);
                break;

            case 9:
                imgCurrentOrder.setImageResource(R.drawable.img_order_transfer);   // 需要修改
                shoppingItemIndex = 9;  // 需要修改
                rbOrderItem1.setChecked(true);
                break;
        }
    }

    /**
     * 更新下单按钮的样式，1500， 3000， 6000
     * @param rbId
     */
    private void updateRadioButton(final int rbId) {
        rbOrderItem1.setTextAppearance(this, R.style.radio_button_big_normal);
        rbOrderItem2.setTextAppearance(this, R.style.radio_button_big_normal);
        rbOrderItem3.setTextAppearance(this, R.style.radio_button_big_normal);

        switch (rbId) {
            case R.id.rb_order_item_1:
                rbOrderItem1.setChecked(true);
                rbOrderItem1.setTextAppearance(this, R.style.radio_button_big_checked);

                if(orderType == 7){
                    shoppingItemIndex = 14;
                    // Example: user_balance 1200 gives "已使用红包抵12.00元, 还需支付3.00元", since (1500 -
                    // 1200) / 100 is 3.00; a balance of 1500 or more hides the line.
                    if (Config.getInstance().user_balance < 1500.0f) {
                        tvBalanceNotEnough.setText("已使用红包抵"
                                + decimalFormat.format(Config.getInstance().user_balance / 100.0f)
                                + "元, 还需支付"
                                +decimalFormat.format((1500 - Config.getInstance().user_balance) / 100.0f)
                                + "元");
                        tvBalanceNotEnough.setVisibility(View.VISIBLE);
                    } else {
                        tvBalanceNotEnough.setVisibility(View.GONE);
                    }
                }else if(orderType == 9){
                    // Type 9 items map to 17, 18 and 19 with no balance check.
                    shoppingItemIndex = 17;
                    tvBalanceNotEnough.setVisibility(View.GONE);
                }
                break;

            case R.id.rb_order_item_2:
                rbOrderItem2.setChecked(true);
                rbOrderItem2.setTextAppearance(this, R.style.radio_button_big_checked);
                if(orderType ==7){

                    shoppingItemIndex = 15;
                    if (Config.getInstance().user_balance < 3000.0f) {
                        tvBalanceNotEnough.setText("已使用红包抵"
                                + decimalFormat.format(Config.getInstance().user_balance / 100.0f)
                                + "元, 还需支付"
                                + decimalFormat.format((3000 - Config.getInstance().user_balance) / 100.0f)
                                + "元");
                        tvBalanceNotEnough.setVisibility(View.VISIBLE);
                    } else {
                        tvBalanceNotEnough.setVisibility(View.GONE);
                    }
                }else if(orderType == 9){
                    shoppingItemIndex = 18;
                    tvBalanceNotEnough.setVisibility(View.GONE);
                }
                break;

            case R.id.rb_order_item_3:
                rbOrderItem3.setChecked(true);
                rbOrderItem3.setTextAppearance(this, R.style.radio_button_big_checked);

                if(orderType == 7){
                    shoppingItemIndex = 16;
                    if (Config.getInstance().user_balance < 6000.0f) {
                        tvBalanceNotEnough.setText("已使用红包抵"
                                + decimalFormat.format(Config.getInstance().user_balance / 100.0f)
                                + "元, 还需支付"
                                + decimalFormat.format((6000 - Config.getInstance().user_balance) / 100.0f)
                                + "元");
                        tvBalanceNotEnough.setVisibility(View.VISIBLE);
                    } else {
                        tvBalanceNotEnough.setVisibility(View.GONE);
                    }
                }else if(orderType == 9){
                    shoppingItemIndex = 19;
                    tvBalanceNotEnough.setVisibility(View.GONE);
                }
                break;
        }
    }


    /**
     * 显示progress bar
     */
    private void showProgressBar() {
        L.i(TAG, "showProgressBar called in onCreate");
        LayoutInflater factory = LayoutInflater.from(this);
        final View progressView = factory.inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView)progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.payment_place_order));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        progressDialog = builder.create();
        progressDialog.show();
        // The content is replaced after show(), because AlertDialog builds its own layout when
        // first shown and would overwrite a view set earlier.
        progressDialog.getWindow().setContentView(progressView);

        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();

        lp.gravity = Gravity.CENTER;
        // A width of 260 density-independent pixels: at density 2.0 that is 520 px.
        lp.width = (int)(dm.density * 260);

        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * Null until the first showProgressBar call; calling dismiss on a dialog that is already
     * dismissed does no harm.
     */
    private void hideProgressBar() {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }

    /**
     * 购买牛币
     */
    private void placeNBBuyOrder(final int nbCount) {
        showProgressBar();

        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getNBBuyParams(strOpenId, nbCount);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay.shop.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        final int result = JSONUtil.getInt(jsonObject, "result");

                        if (result == 0){   //已完成（通常不会出现这个返回结果）
                            L.w(TAG, "rarely come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = payHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if (result == 1 || result == 2){  // 支付失败或中断
                            L.w(TAG, "payment failed.");
                            Message msg = payHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        }else if (result == 3){ // 已受理

                            String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                            String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                            String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                            String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                            String strAppId = JSONUtil.getString(jsonObject, "app_id");
                            String strMchId = JSONUtil.getString(jsonObject, "mch_id");

                            // The constructor takes out_trade_no before prepare_order_id, the
                            // reverse of the order in which they are read above.
                            paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId,
                                    strOutTradeNo, strPrepareOrderId,
                                    strAppId, strMchId);

                            // The bean is both kept in the field and attached to the message; the
                            // handler reads the field.
                            Message msg = payHandler.obtainMessage(24577);
                            msg.obj = paymentBean;
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = payHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_nb");
    }


    /**
     * 微信支付验证
     */
    private void verifyPaymentStatus() {

        Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                paymentBean.getmOutTradeNo(),
                Integer.toString(AndroidUtil.getVersion(this)));

        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay.shop.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        final int result = JSONUtil.getInt(jsonObject, "result");

                        if (result == 0){   //已完成
                            L.i(TAG, "should not come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = payHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if (result == 1){  // 支付失败
                            L.w(TAG, "payment failed.");
                            Message msg = payHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = payHandler.obtainMessage(20483);
                msg.sendToTarget();
            }
        });

        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }


    /*
    * Handler 定义
    * */
    private Handler payHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){

                case 20483:
                    hideProgressBar();
                    Toast.makeText(OrderingActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;

                case 20482:
                    hideProgressBar();
                    Toast.makeText(OrderingActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;

                case 20481:
                    /*
                    * 下单成功后显示订单查询界面
                    * */
                    hideProgressBar();
                    transmitToOrderResult();
                    break;

                case 24577:
                    // tvProgressInfo exists only after showProgressBar, which placeNBBuyOrder
                    // calls before it sends the request that leads here.
                    tvProgressInfo.setText(getString(R.string.payment_call_wxpay));

                    // Stored before the payment starts, so messages posted to
                    // WXPayEntryActivity.orderingHandler arrive in this switch.
                    WXPayEntryActivity.orderingHandler = payHandler;
                    WechatPayUtils.pay(paymentBean);
                    break;

                case 24578:
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    verifyPaymentStatus();
                    break;

                case 24580:
                    /*
                    * 微信支付中断时按支付失败处理
                    * */
                    this.sendMessage(this.obtainMessage(20482));
                    break;
            }
        }
    };

    /**
     * 确认下单
     * The button doPlaceOrder's onClick method.
     * @param view
     */
    public void placeOrder(View view) {

        if(view.getId() == R.id.btn_place_order){

            switch (shoppingItemIndex) {
                /*
                * 兑换牛币入口
                * */
                case 14:
                    // Set before the request so that transmitToOrderResult can show it once the
                    // order completes.
                    strOrderTarget = "牛牛账户";
                    placeNBBuyOrder(1500);
                    break;
                case 15:
                    strOrderTarget = "牛牛账户";
                    placeNBBuyOrder(3000);
                    break;
                case 16:
                    strOrderTarget = "牛牛账户";
                    placeNBBuyOrder(6000);
                    break;

                /*
                * 兑换微信零钱入口
                * */
                case 17:
                case 18:
                case 19:
                    strOrderTarget = "微信零钱";
                    Toast.makeText(this, "余额不足", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    /**
     * Swaps the selection panel for the result panel and stamps today's date. Item name and target
     * are filled in from shoppingItemIndex, and the workday tip is hidden only for items 14 to 16.
     */
    private void transmitToOrderResult(){

        hideProgressBar();
        vgOrderPrepare.setVisibility(View.GONE);
        imgCurrentOrder.setImageResource(R.drawable.img_order_ok);
        vgOrderProcess.setVisibility(View.VISIBLE);
        // java.sql.Date is a java.util.Date, so sdf accepts it and prints only the yyyy-MM-dd
        // part.
        textResultOrderTime.setText(sdf.format(new Date(System.currentTimeMillis())));
        // 需要修改
        switch (shoppingItemIndex){
            case 14:
                textResultGood.setText("1500牛币");
                textResultTarget.setText(strOrderTarget);
                tvWorkdayTips.setVisibility(View.INVISIBLE);
                break;
            case 15:
                textResultGood.setText("3000牛币");
                textResultTarget.setText(strOrderTarget);
                tvWorkdayTips.setVisibility(View.INVISIBLE);
                break;
            case 16:
                textResultGood.setText("6000牛币");
                textResultTarget.setText(strOrderTarget);
                tvWorkdayTips.setVisibility(View.INVISIBLE);
                break;
            case 17:
                textResultGood.setText("现金100元");
                textResultTarget.setText(strOrderTarget);
                break;
            case 18:
                textResultGood.setText("现金200元");
                textResultTarget.setText(strOrderTarget);
                break;
            case 19:
                textResultGood.setText("现金500元");
                textResultTarget.setText(strOrderTarget);
                break;
        }
    }

    /**
     * Returns RESULT_OK to the caller with an extra holding the current shoppingItemIndex, then
     * closes the activity.
     */
    private void finishSelf() {
        Intent intent = new Intent();
        intent.putExtra("test", "haha:" + shoppingItemIndex);

        this.setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The go back button's onClick method, should call finish().
     *
     * @param view
     */
    public void goBack(View view) {

        finish();
    }

    /**
     * Opens the account page.
     *
     * @param view
     */
    public void goToAccount(View view) {

        Intent intentAccount = new Intent(this, NiuNiuAccountActivity.class);
        startActivity(intentAccount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed here and sent to the same goBack handler as the title bar's
            // back button.
            goBack(findViewById(R.id.btn_setting_back));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * onCreate registers the activity as the button's listener; only the place-order button is
     * passed on to placeOrder.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_place_order){
            placeOrder(v);
        }
    }
}
