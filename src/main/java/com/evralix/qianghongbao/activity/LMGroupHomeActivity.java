/*
 * Shows a list of four group entries and routes each tap either to another screen or, for users
 * below the required VIP level, into a VIP purchase. A purchase runs as a chain of messages on
 * mHandler: a progress dialog opens, placeVIPOrder posts the order to the pay server, and the
 * server's result code picks the next message. That may be a WeChat Pay call, a verification
 * request, or a success or failure toast. paymentBean and tvProgressInfo are shared across these
 * steps, so showProgressBar and a successful order must come before the pay and verify steps.
 * onResume separately shows a gift dialog on every other visit to users with no VIP level.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LMGroupHomeActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "[LM-Group]";

	/**
	 * Row identifiers kept in LMGroupBean.mId; the click switch dispatches on these, not on list
	 * position, so the news row can use 16 while sitting at position 3.
	 */
	private static final int ID_LMGROUP_NORMAL = 0;
	private static final int ID_LMGROUP_VIP2 = 1;
	private static final int ID_LMGROUP_VIP3 = 2;
	private static final int ID_LMGROUP_NEWS = 16;

	/**
	 * Public message codes; the gift dialog is built with mHandler, and MSG_GET_GIFT_MONKEY is the
	 * code its handler case answers.
	 */
	public static final int MSG_GET_GIFT_MONKEY = 4096;
	public static final int MSG_JOIN_VIP_3 = 4099;
	private ListView lvLMGroups;
	private List<LMGroupBean> dataLMGroups;

	private BigGiftMonkeyDialog monkeyDialog;

	private AlertDialog progressDialog;
	private TextView tvProgressInfo;
	
	/**
	 * Set only when the order response has result 3; read by the 24577 case and by
	 * verifyPaymentStatus, so both depend on that response having arrived first.
	 */
	private OrderPaymentStatusBean paymentBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_lmgroup_home);
		findViewById(R.id.btn_page_back).setOnClickListener(this);
		((TextView)findViewById(R.id.tv_page_title)).setText(R.string.title_lmgroups);
		findViewById(R.id.btn_page_option).setVisibility(View.GONE);

		lvLMGroups = (ListView) findViewById(R.id.list_lmgroups);
		// Must run before the adapter is created, because getCount and getView read dataLMGroups
		// directly.
		prepareLmgroupsData();

		adapterLMGroups = new LMGroupsAdapter(this);
		lvLMGroups.setAdapter(adapterLMGroups);
		lvLMGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LMGroupBean bean = dataLMGroups.get(position);
				switch (bean.mId) {
				case ID_LMGROUP_NORMAL:
					MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_2");
					Intent intent = new Intent(LMGroupHomeActivity.this, LMGroupActivity.class);
					intent.putExtra("lmgroup_type",	0);
					startActivity(intent);
					break;
				case ID_LMGROUP_VIP2:
					MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_3");
					// A level of 2 or more opens the group; otherwise the info dialog is shown,
					// and it offers the route to the VIP screen.
					if (Config.getInstance().user_vip_type >= 2){
						Intent intentVip2 = new Intent(LMGroupHomeActivity.this, LMGroupActivity.class);
						intentVip2.putExtra("lmgroup_type", 2);
						startActivity(intentVip2);
					}
					else{
						LMGroupInfoDialog infoDialog = new LMGroupInfoDialog(LMGroupHomeActivity.this);
						infoDialog.show();
					}
					break;
				case ID_LMGROUP_VIP3:
					MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_5");
					if (Config.getInstance().user_vip_type >= 3){
						Intent intentVip3 = new Intent(LMGroupHomeActivity.this, LMGroupActivity.class);
						intentVip3.putExtra("lmgroup_type", 3);
						startActivity(intentVip3);
					}
					else{
						// Posting a message here, rather than calling placeVIPOrder, runs the
						// purchase through the same handler path that the gift dialog uses, and
						// that path opens the progress dialog first.
						Message msg = mHandler.obtainMessage(MSG_JOIN_VIP_3);
						msg.sendToTarget();
					}
					break;
				case ID_LMGROUP_NEWS:
					MobclickAgent.onEvent(LMGroupHomeActivity.this, "d22_6");
					Intent intentNews = new Intent(LMGroupHomeActivity.this, NbBonusWallActivity.class);
					startActivity(intentNews);
					break;
				default:
					break;
				}
			}
		});
		// Stores mHandler in a static field of WXPayEntryActivity, so code holding that field can
		// post payment messages here; the 24578 and 24580 cases are never posted from inside this
		// class.
		WXPayEntryActivity.orderingHandler = mHandler;
	}

	private LMGroupsAdapter adapterLMGroups;
	private class LMGroupsAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;
		public LMGroupsAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return dataLMGroups.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than a bean; click handling fetches the bean from
			// dataLMGroups by position instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Reuses a recycled row view when the list supplies one and inflates only when none
			// exists, then rebinds all three fields so no stale data remains.
			if (view == null){
				view = inflater.inflate(R.layout.layout_item_lmgroup, null);
			}
			ImageView image = (ImageView)view.findViewById(R.id.img_lmgroup_item);
			TextView title = (TextView)view.findViewById(R.id.title_lmgroup_item);
			TextView subTitle = (TextView)view.findViewById(R.id.subtitle_lmgroup_item);

			LMGroupBean bean = dataLMGroups.get(position);
			image.setImageResource(bean.mImgId);
			title.setText(bean.mTitle);
			subTitle.setText(bean.mSubTitle);

			return view;
		}
	}

	private class LMGroupBean{
		protected int mId, mImgId;
		protected String mTitle, mSubTitle;

		LMGroupBean(int id, int imgId, String title, String subTitle) {
			mId = id;
			mImgId = imgId;
			mTitle = title;
			mSubTitle = subTitle;
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Dismisses the gift dialog before opening the progress dialog, then orders with type
			// 5; the join path uses type 7.
			case MSG_GET_GIFT_MONKEY:
				if (monkeyDialog != null){
					monkeyDialog.dismiss();
				}
				
				showProgressBar();
				placeVIPOrder(5);
				break;
			case MSG_JOIN_VIP_3:
				showProgressBar();
				placeVIPOrder(7);
				break;
			// Handled exactly like a failure, by reposting 20482 to this same handler.
			case 24580:
				sendMessage(obtainMessage(20482));
				break;
			case 20481: // payment succeeded
				hideProgressBar();
				Toast.makeText(LMGroupHomeActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
				// Closes the screen after the purchase, so the user comes back with the new level.
				finish();
				break;
			case 24577: // call WeChat pay
				// tvProgressInfo is created in showProgressBar, so this case and the 24578 case
				// require that a progress dialog was opened first.
				tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
				WechatPayUtils.pay(paymentBean);
				break;
			case 24578: // verify the order
				tvProgressInfo.setText(getString(R.string.payment_verify_order));
				verifyPaymentStatus();
				break;
			case 20482: // payment failed
				hideProgressBar();
				Toast.makeText(LMGroupHomeActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				break;
			case 20483: // network / server error
				hideProgressBar();
				Toast.makeText(LMGroupHomeActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Each call builds a new dialog and overwrites progressDialog, so hideProgressBar dismisses
	 * only the most recent one.
	 */
	private void showProgressBar() {
		L.i(TAG, "showProgressBar called in onCreate");
		
		View view=LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		tvProgressInfo = (TextView) view.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText(getString(R.string.payment_place_order));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is set on the window after show(), replacing the builder's default
		// content.
		progressDialog.getWindow().setContentView(view);
		
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity=Gravity.CENTER;
		// 260 density-independent pixels converted to pixels; at density 2.0 this gives 520 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	private void hideProgressBar(){
		if (progressDialog != null){
			progressDialog.dismiss();
		}	
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The counter persists across launches; only users with a VIP level below 1 see the dialog
		// or advance the counter.
		SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
		int showTimes = lmPref.getInt("lm_gift_monkey_show_times", 0);

		if (Config.getInstance().user_vip_type < 1) {
			// Shows on even counts only; for example, a stored 0 shows the dialog and saves 1,
			// then 1 skips and saves 2, so the dialog appears on alternate resumes.
			if (showTimes % 2 == 0) {
				// The dialog instance is created once and reused on later resumes.
				if (monkeyDialog == null) {
					monkeyDialog = new BigGiftMonkeyDialog(this, mHandler);
				}
				monkeyDialog.show();
			}
			showTimes++;
			// commit() writes synchronously, so the new count is stored before onResume returns.
			lmPref.edit().putInt("lm_gift_monkey_show_times", showTimes).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_page_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * List order sets display order: normal, VIP2, VIP3, then news.
	 */
	private void prepareLmgroupsData(){
		dataLMGroups = new ArrayList<>();

		// 普通抢红包群
		dataLMGroups.add(
				new LMGroupBean(ID_LMGROUP_NORMAL
						, R.drawable.img_lmgroup_normal
						, this.getResources().getString(R.string.title_lmgroup_normal)
						, this.getResources().getString(R.string.subtitle_lmgroup_normal)
				)
		);

		// 牛牛VIP2群
		dataLMGroups.add(
				new LMGroupBean(ID_LMGROUP_VIP2
						, R.drawable.img_lmgroup_vip2
						, this.getResources().getString(R.string.title_lmgroups_vip2)
						, this.getResources().getString(R.string.subtitle_lmgroups_vip2)
				)
		);

		// 牛牛VIP3群
		dataLMGroups.add(
				new LMGroupBean(ID_LMGROUP_VIP3
						, R.drawable.img_lmgroup_vip3
						, this.getResources().getString(R.string.title_lmgroups_vip3)
						, this.getResources().getString(R.string.subtitle_lmgroups_vip3)
				)
		);

		// 红包播报
		dataLMGroups.add(
				new LMGroupBean(ID_LMGROUP_NEWS
						, R.drawable.img_lmgroup_news
						, this.getResources().getString(R.string.title_lmgroups_news)
						, this.getResources().getString(R.string.subtitle_lmgroups_news)
				)
		);
	}

	
	/**
	 * Requires showProgressBar to have run, because every outcome ends in a handler case that
	 * updates or dismisses the progress dialog.
	 */
	private void placeVIPOrder(int vipType) {
		SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
		// Missing user or open IDs default to empty strings and are still sent.
		String strUserId = lmPref.getString("lucky_money_user_id", "");
		String strOpenId = lmPref.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, vipType);
		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST
				, "https://pay.vendor.example/pay.jsp", reqParams
				, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						
						int result = JSONUtil.getInt(jsonObject, "result"); 
						// Result 0 goes straight to success with no payment step, and results 1
						// and 2 go to failure. Any other value besides 3 posts no message, so the
						// progress dialog stays open.
						if ( result == 0) { // 0-->成功
							L.w(TAG, "should not come here");
							
							Message msg = mHandler.obtainMessage(20481);
							msg.sendToTarget();
						} else if ( result == 1 || result ==2){
							L.w(TAG, "payment failed.");
							Message msg = mHandler.obtainMessage(20482);
							msg.sendToTarget();
						} else if (result == 3){ // 3-->进入微信支付
							L.i(TAG, "Call wx pay ....");
							
							String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id"); 
							String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
							String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
							String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
							String strAppId = JSONUtil.getString(jsonObject, "app_id");
							String strMchId = JSONUtil.getString(jsonObject, "mch_id");
							
							// Bundles the six response fields for the WeChat call;
							// verifyPaymentStatus later reads the out trade number from this bean.
							paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo
									, strPrepareOrderId, strAppId, strMchId);
							
							Message msg = mHandler.obtainMessage(24577);
							msg.obj = paymentBean;
							msg.sendToTarget();
						} 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// Any network or server error shows the server-error toast and dismisses
						// the progress dialog.
						Message msg = mHandler.obtainMessage(20483);
						msg.sendToTarget();
					}
				});
		
		// The tag groups this request in the app-wide queue under the buy-VIP name.
		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
	}
	
	private void verifyPaymentStatus() {
		// Needs paymentBean from an order response with result 3; the request also sends the
		// package name and the app version as a decimal string.
		Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(this.getPackageName()
				, paymentBean.getmOutTradeNo(), Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST
				, "https://pay.vendor.example/pay_order_verify.jsp", reqParams
				, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						
						int result = JSONUtil.getInt(jsonObject, "result"); 
						if ( result == 0) { // 0-->成功
							L.i(TAG, "should not come here");
							
							// On success the response is also passed to NetUtil.parseConfig before
							// success is reported; every nonzero result is treated as failure.
							NetUtil.parseConfig(jsonObject);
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
		
		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
	}
}
