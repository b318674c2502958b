/*
 * Shows the user's balance records in a pull-to-refresh list and loads them page by page from the
 * server. Each resume starts a refresh, whose listener posts a request with the stored open id,
 * the cursor from the previous reply and the app version. The reply reaches mHandler as a string
 * and is parsed into NiuniuRecord entries appended to listAccountBalance. The adapter then redraws
 * from that list. A failed request shows a toast and ends the refresh instead.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NiuNiuAccountRecordsActivity extends Activity {
	private static final String TAG = "[LM-AccountRecords]";
	private TextView tvPageTitle;
	private PullToRefreshListView ptrAccountBalance;
	private TextView tvAccountHistory;
	private AccountBalanceAdapter listAdapterAccountBalance;
	/**
	 * Shared by the parser, which only appends to it, and the adapter, which reads from it;
	 * nothing in this class removes entries.
	 */
	private List<NiuniuRecord> listAccountBalance = new ArrayList<NiuniuRecord>();
	/**
	 * Paging cursor: empty on the first request, then replaced by each reply's "cp" value and sent
	 * with the next request.
	 */
	private String callbackReturn = "";
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account_records);
		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(R.string.title_niuniu_account_records);
		ptrAccountBalance = (PullToRefreshListView) findViewById(R.id.ptr_account_balance);
		// Only pulling from the end of the list triggers a refresh, which loads the next page.
		ptrAccountBalance.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrAccountBalance.getRefreshableView().setSelector(
				android.R.color.transparent);
		ptrAccountBalance
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						queryAccountBalanceRecords();
					}
				});
		listAdapterAccountBalance = new AccountBalanceAdapter(this);
		ptrAccountBalance.getRefreshableView().setAdapter(
				listAdapterAccountBalance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume..." + Config.getInstance().user_wx_openid);
		// Puts the list into its refreshing state on every resume; the listener set in onCreate
		// then issues the query.
		ptrAccountBalance.setRefreshing(true);
	}

	public void goBack(View view) {
		finish();
	}

	private void queryAccountBalanceRecords() {
		// The open id comes from preferences and is an empty string when none is saved.
		String strOpenId = QianghongbaoApp.getInstance()
				.getSharedPreferences().getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils
				.getQueryAccountRecordsParams(strOpenId, callbackReturn,
						Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "http://api.example/user_info.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Hands the reply on as a string in message 1000, which mHandler parses
						// and shows.
						Message msg = mHandler.obtainMessage(1000);
						msg.obj = jsonObject.toString();
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// A timeout and other errors get different toasts, and in both cases the
						// pull animation ends here.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(
									NiuNiuAccountRecordsActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									NiuNiuAccountRecordsActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						ptrAccountBalance.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_5_account_balance");
	}

	private void fillAccountRecordsList(String result) {
		if (result != null) {
			L.i(TAG, result);
			JSONObject jsonData = JSONUtil.getJSON(result);
			// The cursor is updated before the try block, so a later parse exception still leaves
			// the next request using the new cursor.
			callbackReturn = JSONUtil.getString(jsonData, "cp");
			try {
				NetUtil.parseConfig(jsonData);
				JSONObject[] jsonRecords = JSONUtil.getJSONArray(jsonData,
						"data");
				// A missing "data" array adds nothing. Otherwise each element becomes a record
				// appended in order. Any exception is printed and swallowed, and records added
				// before it stay in the list.
				if (jsonRecords != null) {
					synchronized (listAccountBalance) {
						for (JSONObject jsonObj : jsonRecords) {
							String strDesc = JSONUtil.getString(jsonObj,
									"desc");
							String strDate = JSONUtil
									.getString(jsonObj, "date");
							int money = JSONUtil.getInt(jsonObj, "money");
							int unit = JSONUtil.getInt(jsonObj, "unit");
							NiuniuRecord record = new NiuniuRecord(strDesc,
									strDate, money, unit);
							listAccountBalance.add(record);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				fillAccountRecordsList((String) msg.obj);
				listAdapterAccountBalance.notifyDataSetChanged();
				// Ends the pull animation once a response has been handled; a failed request ends it
				// in the error listener.
				ptrAccountBalance.onRefreshComplete();
				break;
			}
		}
	};

	/**
	 * Holds one row: description, date, raw amount, and a unit code that getView uses to choose
	 * the amount's format.
	 */
	private class NiuniuRecord {
		public String strDesc;
		public String strDate;
		public int money;
		public int unit;

		public NiuniuRecord(String desc, String date, int money, int unit) {
			strDesc = desc;
			strDate = date;
			this.money = money;
			this.unit = unit;
		}
	}

	private class AccountBalanceAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater inflater;

		public AccountBalanceAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return listAccountBalance.size();
		}

		@Override
		public Object getItem(int position) {

			// Returns the position itself rather than the record; getView reads the record
			// straight from the list.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a row only when there is no view to reuse, and fills the reused or new view
			// below.
			if (view == null) {
				view = inflater.inflate(R.layout.layout_item_balance, null);
			}
			TextView tvTitle = (TextView) view
					.findViewById(R.id.text_balance_task);
			TextView tvEarning = (TextView) view
					.findViewById(R.id.text_balance_earning);
			TextView tvTimeStamp = (TextView) view
					.findViewById(R.id.text_balance_timestamp);
			NiuniuRecord record = listAccountBalance.get(position);
			tvTitle.setText(record.strDesc);
			tvTimeStamp.setText(record.strDate);
			String strMoney = Integer.toString(record.money);
			// Unit 1 is an amount in hundredths shown in yuan, so 250 becomes "2.50元". Unit 2 is a
			// count, so 3 becomes "3个". Any other unit shows the bare integer.
			if (record.unit == 1) {
				strMoney = decimalFormat.format(record.money / 100f) + "元";
			} else if (record.unit == 2) {
				strMoney = strMoney + "个";
			}
			// Enlarge and colour the amount, leaving the trailing unit character, if any, unstyled
			int amountEnd = record.unit == 1 || record.unit == 2 ? strMoney.length() - 1 : strMoney.length();
			SpannableString spanText = new SpannableString(strMoney);
			spanText.setSpan(new AbsoluteSizeSpan(28, true), 0,
					amountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanText.setSpan(new ForegroundColorSpan(0xFFFF3342), 0,
					amountEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvEarning.setText(spanText);
			return view;
		}
	}

}
