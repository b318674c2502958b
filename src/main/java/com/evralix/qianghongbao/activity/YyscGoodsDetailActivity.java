/*
 * Shows one mall product's current round and lets the user buy portions of it. onCreate fills the
 * views from the product parcelable passed in the Intent, then queries the server for the last
 * winner; displayHistory renders that winner only when the reply carries exactly one record.
 * Buying runs through payHandler. A click either opens YyscPaymentDialog or posts the buy message,
 * and the request listeners post result codes back to the handler. A reply that needs external
 * payment stores paymentBean and hands the handler to WXPayEntryActivity. paymentBean,
 * tvProgressInfo and progressDialog are shared across these steps, so later steps depend on
 * earlier ones having set them.
 */
package com.evralix.qianghongbao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;
import com.evralix.qianghongbao.util.YyscProductBean;
import com.evralix.qianghongbao.util.YyscUserOrderBean;
import com.evralix.qianghongbao.widget.SimpleNumberPicker;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

public class YyscGoodsDetailActivity extends Activity implements OnClickListener {

	private static final String TAG = "[YYSC-Detail]";

	/**
	 * Holds the most recent history query; queryGoodsDetail replaces it on every call.
	 */
	private NiuniuJSONObjectRequest objRequest;
	private Map<String, String> reqParams;
	
	/**
	 * Sent unchanged as the callback argument of the history query; nothing in this class assigns
	 * it.
	 */
	private String callbackReturn = "";
	
	/**
	 * History type passed to the history query so that it asks for the last finished round.
	 */
	private static final int HISTORY_TYPE_LAST = 0x00000000;
	
	/**
	 * Product read from the launching Intent; most views and every request use it, so a missing
	 * extra fails in onCreate.
	 */
	private YyscProductBean productBean;
	/**
	 * Last round's winner; null until a history reply with exactly one record arrives, and
	 * displayHistory shows nothing while it is null.
	 */
	private YyscUserOrderBean productLastOwnerBean;
	
	/**
	 * Portion picker; both the buy click and the buy message read its current number.
	 */
	private SimpleNumberPicker snp;
	private ViewGroup vgHistory;
	
	/**
	 * Formats round numbers with no fraction digits, so a round of 7 shows as [7期].
	 */
	private DecimalFormat df = new DecimalFormat("##0");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yysc_goods_detail);

		// Must be read before any view setup, since the image, the texts and the picker limits all
		// come from this bean.
		productBean = getIntent().getParcelableExtra("yysc_product");

		TextView tvPageTitle = (TextView) findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_goods_detail);
		
		ImageButton btnPageBack = (ImageButton) findViewById(R.id.btn_yysc_page_back);
		btnPageBack.setOnClickListener(this);
		
		ImageButton btnPageOption = (ImageButton) findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setOnClickListener(this);
		
		// init good details
		NetworkImageView imgGoodBig = (NetworkImageView) findViewById(R.id.img_yysc_goods_big);
		imgGoodBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
		imgGoodBig.setImageUrl(productBean.getmUrlImg(),
				QianghongbaoApp.getInstance().getVolleyImageLoader());
		imgGoodBig.setOnClickListener(this);
		
		TextView tvGoodsName = (TextView) findViewById(R.id.tv_yysc_goods_name);
		TextView tvGoodsSold = (TextView) findViewById(R.id.tv_yysc_goods_sold);
		TextView tvGoodsTotal = (TextView) findViewById(R.id.tv_yysc_goods_total);
		TextView tvGoodsLeft = (TextView) findViewById(R.id.tv_yysc_goods_left);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_yysc_goods);
		
		// Title is the round in brackets followed by the goods name.
		tvGoodsName.setText("["+df.format(productBean.getmRound())+"期]"+productBean.getmGoodsName());
		tvGoodsSold.setText(Integer.toString(productBean.getmPortionSold()));
		tvGoodsTotal.setText(Integer.toString(productBean.getmPortionTotal()));
		// Remaining portions are total minus sold, e.g. 120 total and 30 sold shows 90.
		tvGoodsLeft.setText(Integer.toString(productBean.getmPortionTotal()-productBean.getmPortionSold()));
		// Float division keeps the fraction before scaling: 30 of 120 gives 0.25, then 25 after
		// the cast. The same numbers fed to integer division would give 0.
		int percent = (int) (((float)productBean.getmPortionSold()/(float)productBean.getmPortionTotal())*100);
		progressBar.setProgress(percent);
		
		// display history winner or tips
		vgHistory = (ViewGroup) findViewById(R.id.ll_yysc_history);
		
		// init click button
		ViewGroup vgCurrentRound = (ViewGroup) findViewById(R.id.rl_yysc_current_round);
		ViewGroup vgHistoryRounds = (ViewGroup) findViewById(R.id.rl_yysc_history_rounds);
		vgCurrentRound.setOnClickListener(this);
		vgHistoryRounds.setOnClickListener(this);
		
		// init portion counter, default value and maximal value
		snp = (SimpleNumberPicker) findViewById(R.id.snp_yysc_portion);
		// Picker limits are default, minimum, the remaining portions as the maximum, and step, so
		// the user cannot pick more than is left.
		snp.setSNPRules(productBean.getmPortionDefault(),
				productBean.getmPortionMinimal(),
				productBean.getmPortionTotal()-productBean.getmPortionSold(),
				productBean.getmPortionStep());
		
		Button btnBuy = (Button) findViewById(R.id.btn_yysc_buy);
		btnBuy.setOnClickListener(this);
		
		// Runs last so the views the reply fills are already looked up.
		queryGoodsDetail();
	}
	
	private void prepareTestData() {
	}
	
	/**
	 * Fills the winner card from productLastOwnerBean and makes vgHistory visible; when the bean
	 * is null the views are left untouched.
	 */
	private void displayHistory () {
		TextView tvLastWinnerGoods = (TextView) findViewById(R.id.tv_yysc_winner_goods);
		NetworkImageView imgWinnerHead = (NetworkImageView) findViewById(R.id.img_yysc_winner_head);
		TextView tvLastWinnerPortion = (TextView) findViewById(R.id.tv_yysc_winner_portion);
		TextView tvLastLuckyNumber = (TextView) findViewById(R.id.tv_yysc_lucky_number);
		TextView tvLastOpenTime = (TextView) findViewById(R.id.tv_yysc_goods_time);
		ImageButton btnOwnerArrow = (ImageButton) findViewById(R.id.yysc_item_owner_arrow);
		if (productLastOwnerBean!=null) {
			// Tapping the winner's head opens UserDetailActivity in browse mode for the winner's
			// open id.
			imgWinnerHead.setOnClickListener(new OnClickListener () {
				@Override
				public void onClick(View v) {					
			        Intent userIntent = new Intent(YyscGoodsDetailActivity.this, UserDetailActivity.class);  
			        //传入合作方提供的参数  
			        userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);  
			        userIntent.putExtra("USER_ID", productLastOwnerBean.getmOwnerOpenId());
			        startActivity(userIntent);  
				}
			});
			imgWinnerHead.setImageUrl(productLastOwnerBean.getmOwnerHead(),
					QianghongbaoApp.getInstance().getVolleyImageLoader());
			// Label is the round in brackets, then the winner's name.
			tvLastWinnerGoods.setText("["+df.format(productLastOwnerBean.getmRound())+"期]得主:"+productLastOwnerBean.getmOwnerName());
			tvLastWinnerPortion.setText(Integer.toString(productLastOwnerBean.getmOwnerPortion()));
			tvLastLuckyNumber.setText(productLastOwnerBean.getmLuckyCode());
			// java.sql.Date extends java.util.Date, so sdf accepts it; it turns the millisecond
			// open time into the yyyy.MM.dd HH:mm:ss form.
			tvLastOpenTime.setText(sdf.format(new Date(productLastOwnerBean.getmOpenTime())));
			// The arrow is hidden on this card, which only offers the head tap.
			btnOwnerArrow.setVisibility(View.GONE);
			vgHistory.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Asks the server for the last finished round of this goods id and stores the winner for
	 * displayHistory.
	 */
	private void queryGoodsDetail() {

		// Cleared first so that a failed or empty reply cannot show a stale winner.
		productLastOwnerBean = null;
		
		String strOpenId = QianghongbaoApp
				.getInstance()
				.getSharedPreferences()
				.getString("lm_login_wx_open_id",
						"");
		// The open id comes from shared preferences under the login key; the app version is sent
		// as a string.
		reqParams = NiuniuRequestUtils.getYyscProductHistoryParams(strOpenId,
				productBean.getmGoodsId(), HISTORY_TYPE_LAST, callbackReturn,
				Integer.toString(AndroidUtil.getVersion(this)));
		objRequest = new NiuniuJSONObjectRequest(
				Method.POST,
				"https://mall.example/yiyuan.jsp",
				reqParams,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						
						int result = JSONUtil.getInt(jsonObject, "result");
						// Only result 0 builds a winner. displayHistory still runs for any other
						// result and then does nothing, because the bean is null.
						if (result == 0) {
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
							// The winner is built only when the data array has exactly one
							// element; any other length returns before displayHistory.
							if (dataArray.length != 1) return;// unknown error
							
							JSONObject data = dataArray[0];
							int goodsId = JSONUtil.getInt(data, "goods_id");
							String goodsName = JSONUtil.getString(data, "goods_name");
							int goodsRoundId = JSONUtil.getInt(data, "goods_round_id");
							int goodsRound = JSONUtil.getInt(data, "goods_round");
							String luckyNumber = JSONUtil.getString(data, "lucky_code");
							long openTime = JSONUtil.getLong(data, "open_time");
							String winnerHead = JSONUtil.getString(data, "lucky_wx_headimg");
							String winnerName = JSONUtil.getString(data, "lucky_wx_nickname");
							int winnerPortion = JSONUtil.getInt(data, "lucky_total_bought");
							String openId = JSONUtil.getString(data, "wx_open_id");
							int gender = JSONUtil.getInt(data, "gender");
							String strProvince = JSONUtil.getString(data, "province");
							String strCity = JSONUtil.getString(data, "city");
							
							// Image and detail URLs come from the current product, not the reply;
							// the final argument is a fixed 1.
							productLastOwnerBean = new YyscUserOrderBean(goodsId,
									goodsName,
									productBean.getmUrlImg(),
									productBean.getmUrlDetail(),
									goodsRoundId, goodsRound, 1);
							productLastOwnerBean.setOpenInfo(luckyNumber, openTime);
							productLastOwnerBean.setOwnerInfo(openId, winnerName, gender,
									winnerHead, strProvince, strCity, "", winnerPortion);
							
						}
						
						// Called on the UI thread after each successful reply, whether or not a
						// winner was built.
						displayHistory();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Network errors are only logged; the history card keeps its prior state.
						L.w(TAG, "onErrorResponse" + volleyError.toString());
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_13_yysc_product_history");
	}

	/**
	 * Dispatches on view id: back, help page, large image, current round participants, past
	 * winners, and buy.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yysc_page_back) {
			finish();
		} else if (v.getId() == R.id.btn_yysc_page_option) {
			MobclickAgent.onEvent(this, "d17_36");
			Intent wvIntent = new Intent(this, GeneralWebviewActivity.class);
			wvIntent.putExtra("url_to_load", "http://static.example/file/help/help-shop.html");
			startActivity(wvIntent);
		} else if (v.getId() == R.id.img_yysc_goods_big) {
			MobclickAgent.onEvent(this, "d17_40");
			Intent wvIntent = new Intent(this, GeneralWebviewActivity.class);
			wvIntent.putExtra("url_to_load", productBean.getmUrlDetail());
			wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL);
			startActivity(wvIntent);
		} else if (v.getId() == R.id.rl_yysc_current_round) {
			MobclickAgent.onEvent(this, "d17_41");
			Intent intentParti = new Intent(this, YyscGoodsParticipatesActivity.class);
			intentParti.putExtra("goods_round_id", productBean.getmGoodsRoundId());
			intentParti.putExtra("goods_round", productBean.getmRound());
			startActivity(intentParti);
		} else if (v.getId() == R.id.rl_yysc_history_rounds) {
			MobclickAgent.onEvent(this, "d17_43");
			Intent intentHistory = new Intent(this, YyscWinnerHistoryActivity.class);
			intentHistory.putExtra("goods_id", productBean.getmGoodsId());
			startActivity(intentHistory);
		} else if (v.getId() == R.id.btn_yysc_buy) {
			MobclickAgent.onEvent(this, "d17_41");
			int count = snp.getNumber();
			// Compares the balance with 100 units per portion. With 5 portions the threshold is
			// 500, so a balance of 400 opens the payment dialog and a balance of 500 buys
			// directly.
			if (Config.getInstance().user_balance_nb < count*100) {
				paymentDialog = new YyscPaymentDialog(YyscGoodsDetailActivity.this, payHandler);
				paymentDialog.show();
			} else {
				// buy now
				Message msg = payHandler.obtainMessage(24576);
				msg.sendToTarget();
			}
		}
	}
	
	/**
	 * call money-pay servlet
	 */
	private void buyLuckyNumbers(int count) {
		
		// Same login open id as the history query.
		String strOpenId = QianghongbaoApp
				.getInstance()
				.getSharedPreferences()
				.getString("lm_login_wx_open_id",
						"");
		// Local map shadows the field, so the history parameters in reqParams are not overwritten.
		Map<String, String> reqParams = NiuniuRequestUtils.getBuyLuckyNoParams(strOpenId, productBean.getmGoodsRoundId(), count);
		
		NiuniuJSONObjectRequest luckyNoRequest =
				new NiuniuJSONObjectRequest(Method.POST, "http://pay.example/pay.jsp", reqParams,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {

								L.i(TAG, "onResponse" + jsonObject.toString());
								
								int result = JSONUtil.getInt(jsonObject, "result");
								// Maps the server result to handler messages: 0 to success, 1 or 2
								// to failure, 3 to external payment. Any other value sends
								// nothing, so the progress dialog stays up.
								switch (result) {
								case 0:
									L.w(TAG, "rarely come here");
									Message msg = payHandler.obtainMessage(20481);
									msg.sendToTarget();
									break;
								case 1:
								case 2:
									L.w(TAG, "payment failed.");
									msg = payHandler.obtainMessage(20482);
									msg.sendToTarget();
									break;
								// Result 3 returns the order and trade identifiers that the
								// external payment step needs.
								case 3:
									// balance is not enough, pay order.
									String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
									String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
									String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
									String strOutTradeNo = JSONUtil
											.getString(jsonObject, "out_trade_no");
									String strAppId = JSONUtil.getString(jsonObject, "app_id");
									String strMchId = JSONUtil.getString(jsonObject,  "mch_id");
									
									// Stored in the field because verifyPaymentStatus later reads
									// its out trade number.
									paymentBean = new OrderPaymentStatusBean(strProductOrderId,
											strTradeOrderId, strOutTradeNo,
											strPrepareOrderId, strAppId, strMchId);
									
									// The bean also travels in msg.obj, but the handler reads the
									// field.
									msg = payHandler.obtainMessage(24577);
									msg.obj = paymentBean;
									msg.sendToTarget();
									break;
								default:
									break;
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								L.w(TAG, "onErrorResponse" + volleyError.toString());
								// Transport errors map to the server-error message, which closes
								// the progress dialog.
								Message msg = payHandler.obtainMessage(20483);
								msg.sendToTarget();
							}
						});
		QianghongbaoApp.getInstance().addToRequestQueue(luckyNoRequest,
				"http_tag_buy_lucky_no");
	}
	
	/**
	 * Asks the verify endpoint about the order by paymentBean's out trade number. paymentBean must
	 * already be set by a result-3 buy reply, or this call fails.
	 */
	private void verifyPaymentStatus() {
		Map<String, String> reqParams = NiuniuRequestUtils
				.getPaymentVerifyParams(getPackageName(),
						paymentBean.getmOutTradeNo(),
						Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(
				com.android.volley.Request.Method.POST, "http://pay.example/pay_order_verify.jsp",
				reqParams, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result");
						
						// Result 0 maps to the success message and result 1 to failure; other
						// values send nothing and leave the progress dialog open.
						switch (result) {
						case 0:
							L.w(TAG, "should not come here");
							Message msg = payHandler.obtainMessage(20481);
							msg.sendToTarget();
							break;
						case 1:
							L.w(TAG, "payment failed.");
							msg = payHandler.obtainMessage(20482);
							msg.sendToTarget();
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.w(TAG, "onErrorResponse" + volleyError.toString());
						Message msg = payHandler.obtainMessage(20483);
						msg.sendToTarget();
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest,
				"http_tag_verify_payment");
	}
	
	/**
	 * The anonymous Handler is created on the main thread, so every message here runs on the UI
	 * thread and may touch views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message codes drive the purchase states; the buy request and verification listeners
			// post 20481 for success, 20482 for failure and 20483 for transport errors.
			switch (msg.what) {
			// Shows the progress dialog before the request, which also sets tvProgressInfo for the
			// later steps.
			case 24576:
				// buy now
				int count = snp.getNumber();
				showProgressBar();
				buyLuckyNumbers(count);
				break;
			// tvProgressInfo is only set by showProgressBar, so this step assumes the buy message
			// ran first.
			case 24577:
				// call wechat pay
				tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
				// Publishes this handler as a static callback so that the payment entry activity
				// can post its results back here.
				WXPayEntryActivity.orderingHandler = this;// callback.
				WechatPayUtils.pay(paymentBean);
				break;
			// Verification also needs the paymentBean stored by the result-3 branch.
			case 24578:
				// verify order
				tvProgressInfo
						.setText(getString(R.string.payment_verify_order));
				verifyPaymentStatus();
				break;
			case 20483: {
				hideProgressBar();
				Toast.makeText(YyscGoodsDetailActivity.this, "服务器错误",
						Toast.LENGTH_SHORT).show();
				break;
			}
			// On success the toast is followed by a jump to YyscMainActivity; this activity is not
			// finished.
			case 20481: {
				hideProgressBar();
				Toast.makeText(YyscGoodsDetailActivity.this, "恭喜,购买成功",
						Toast.LENGTH_SHORT).show();
				Intent intentAccount = new Intent(YyscGoodsDetailActivity.this,
						YyscMainActivity.class);
				startActivity(intentAccount);
				break;
			}
			case 20482:
				hideProgressBar();
				Toast.makeText(YyscGoodsDetailActivity.this, "请重新购买",
						Toast.LENGTH_SHORT).show();
				break;
			// Reposts the failure message synchronously through this same handler, so it ends in
			// the 20482 branch.
			case 24580:
				sendMessage(obtainMessage(20482));
				break;
			}
		}
	};
	
	/**
	 * Set by the result-3 buy reply and read by the payment and verify steps.
	 */
	private OrderPaymentStatusBean paymentBean;
	private YyscPaymentDialog paymentDialog;
	/**
	 * Null until showProgressBar first runs, which is why hideProgressBar checks it.
	 */
	private AlertDialog progressDialog;
	/**
	 * Progress text inside the dialog; each handler step rewrites it.
	 */
	private TextView tvProgressInfo;

	private void showProgressBar() {
		L.i(TAG, "showProgressBar called in onCreate");
		View progressView = LayoutInflater.from(this).inflate(
				R.layout.layout_dialog_progressbar, null);
		tvProgressInfo = (TextView) progressView
				.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText(getString(R.string.payment_place_order));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();
		// The content view is replaced after show(), because AlertDialog builds its own layout
		// when first shown and would override a view set earlier.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// Width is 260 dp in pixels; at density 2.0 that is 520 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Safe to call before any dialog exists, since a null dialog is skipped.
	 */
	private void hideProgressBar() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	
}
