/*
 * Lets the user buy one of three VIP tiers through WeChat Pay, driving the purchase as a chain of
 * server calls and handler messages. A tap on a tier stores its item code, hands payHandler to
 * WXPayEntryActivity, opens a progress dialog and posts an order request. The server's answer
 * becomes a message to payHandler, which either ends the flow or calls WechatPayUtils.pay with the
 * returned order data. A verify message queries the server with the stored out_trade_no before
 * success is reported. paymentBean and tvProgressInfo are shared between these steps, so the order
 * reply and the dialog must exist before the pay or verify messages arrive.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.util.Map;

import org.json.JSONObject;

public class VIPHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "[LM-VIPHome]";

    private Button btnBeVIP1;
    private Button btnBeVIP2;
    private Button btnBeVIP3;

    private AlertDialog progressDialog;
    private TextView tvProgressInfo;

    // status
    private int vipItemSelected;
    /**
     * Order data from the last place-order reply with result 3. It is cleared on each tap and read
     * by the pay and verify steps, so it stays null until that reply arrives.
     */
    private OrderPaymentStatusBean paymentBean;
    private final int[] vipItemPrice = {1, 1990, 9900, 24000, 18000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_home);

        ImageButton btnPageBack = (ImageButton) findViewById(R.id.btn_page_back);
        btnPageBack.setOnClickListener(this);
        TextView tvVIPHomeTitle = (TextView) findViewById(R.id.tv_page_title);

        btnBeVIP1 = (Button) findViewById(R.id.btn_vip_1);
        btnBeVIP2 = (Button) findViewById(R.id.btn_vip_2);
        btnBeVIP3 = (Button) findViewById(R.id.btn_vip_3);
        btnBeVIP1.setOnClickListener(this);
        btnBeVIP2.setOnClickListener(this);
        btnBeVIP3.setOnClickListener(this);

        // Each tier's button and its surrounding row start the same purchase.
        findViewById(R.id.ll_join_vip1).setOnClickListener(this);
        findViewById(R.id.ll_join_vip2).setOnClickListener(this);
        findViewById(R.id.ll_join_vip3).setOnClickListener(this);

        tvVIPHomeTitle.setText(getResources().getString(R.string.title_vip_home));
    }

    /**
     * Builds a new dialog on each call. It stores the dialog in progressDialog and its status text
     * view in tvProgressInfo, which later handler steps update.
     */
    private void showProgressBar() {
        L.i(TAG, "showProgressBar called in onCreate");
        LayoutInflater inflater = LayoutInflater.from(this);
        View progressView = inflater.inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.payment_place_order));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // The content view is set after show(), so it replaces the alert layout the dialog
        // installs when it is shown.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260dp is converted to pixels; for example, a density of 2.0 gives 520px.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar() {
        // progressDialog stays null until the first purchase attempt.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the selected tier whenever the screen returns to the foreground.
        vipItemSelected = 0;
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. Every other registered view is a tier button or row and goes on
        // to start a payment.
        if (v.getId() == R.id.btn_page_back) {
            this.finish();
        } else {
            switch (v.getId()) {
                case R.id.btn_vip_1:
                case R.id.ll_join_vip1:
                    // The tier item codes sent to the server are 5, 6 and 7, not the button index.
                    vipItemSelected = 5;
                    break;
                case R.id.btn_vip_2:
                case R.id.ll_join_vip2:
                    vipItemSelected = 6;
                    break;
                case R.id.btn_vip_3:
                case R.id.ll_join_vip3:
                    vipItemSelected = 7;
                    break;
            }

            // do pay
            paymentBean = null;
            // payHandler is stored in a static field of WXPayEntryActivity, where code outside
            // this class can reach it. It is set before the order request starts.
            WXPayEntryActivity.orderingHandler = payHandler;
            showProgressBar();
            placeVIPOrder();
        }
    }

    // ============ 微信支付部分 ===========

    private Handler payHandler = new Handler() {
        // Runs on the main thread, because the handler is created with the activity. Codes 20481
        // (success), 20482 (retry) and 20483 (server error) each close the dialog, while 24577 and
        // 24578 advance the payment and keep the dialog open.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20481:
                    hideProgressBar();
                    Toast.makeText(VIPHomeActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
                    // Success closes the screen after the toast.
                    finish();
                    break;

                case 20482:
                    hideProgressBar();
                    Toast.makeText(VIPHomeActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;

                case 20483:
                    hideProgressBar();
                    Toast.makeText(VIPHomeActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;

                case 24577:
                    // 24577 is posted once the order reply carries WeChat order fields, and
                    // paymentBean is set just before it.
                    tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
                    WechatPayUtils.pay(paymentBean);
                    break;

                case 24578:
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    // 24578 is not posted anywhere in this class. It needs paymentBean from an
                    // earlier 24577 step, because verifyPaymentStatus reads its out trade number.
                    verifyPaymentStatus();
                    break;

                case 24580:
                    // 24580 is re-posted as 20482, so it ends with the same retry toast and closed
                    // dialog.
                    sendMessage(obtainMessage(20482));
                    break;
            }
        }
    };

    private void placeVIPOrder() {
        // Both ids come from gPref and default to empty strings.
        String strUserId = gPref.getString("lucky_money_user_id", "");
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, vipItemSelected);

        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://pay.backend.example/pay.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override

                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        // result 0 reports immediate success, 1 or 2 a failed order, and 3 a
                        // WeChat order still to pay. Each case becomes a handler message rather
                        // than being acted on here.
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            // success
                            L.w(TAG, "should not come here");

                            Message msg = payHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if (result == 1 || result == 2) {
                            L.w(TAG, "payment failed.");

                            Message msg = payHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        } else if (result == 3) {
                            L.i(TAG, "Call wx pay ....");

                            String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                            String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                            String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                            String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                            String strAppId = JSONUtil.getString(jsonObject, "app_id");
                            String strMchId = JSONUtil.getString(jsonObject, "mch_id");

                            // The constructor takes the out trade number before the prepay id,
                            // unlike the order in which the fields are read above.
                            paymentBean = new OrderPaymentStatusBean(strProductOrderId,
                                    strTradeOrderId,
                                    strOutTradeNo,
                                    strPrepareOrderId,
                                    strAppId,
                                    strMchId);

                            Message msg = payHandler.obtainMessage(24577);
                            msg.obj = paymentBean;
                            msg.sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());

                        // Any network or server failure while ordering maps to the server-error
                        // message.
                        Message msg = payHandler.obtainMessage(20483);
                        msg.sendToTarget();
                    }
                }
        );
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
    }

    /**
     * Confirms the order with the server using out_trade_no, the package name and the app version
     * code. paymentBean must already be set, or reading its trade number fails.
     */
    private void verifyPaymentStatus() {
        Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                paymentBean.getmOutTradeNo(),
                Integer.toString(AndroidUtil.getVersion(this)));

        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://pay.backend.example/pay_order_verify.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            // success

                            L.i(TAG, "should not come here");

                            // The reply is passed to NetUtil.parseConfig before success is
                            // reported.
                            NetUtil.parseConfig(jsonObject);

                            Message msg = payHandler.obtainMessage(20481);
                            msg.sendToTarget();

                        } else {
                            // Any nonzero result is reported as a failed payment and leads to the
                            // retry toast.
                            L.w(TAG, "payment failed.");

                            Message msg = payHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());

                        Message msg = payHandler.obtainMessage(20483);
                        msg.sendToTarget();
                    }
                }
        );
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }
}
