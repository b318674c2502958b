/*
 * Lists the people who received shares of one group lucky money, fetched from the server one page
 * at a time. onCreate reads the lucky money id and group type from the intent, sets up a list that
 * refreshes when pulled from its end, and starts a refresh right away. Each refresh calls
 * queryGroupLuck with the latest callback cursor. A reply whose id matches is turned into
 * GroupLuckBean rows that are appended to dataGroupLuck, and GroupLuckAdapter draws those rows.
 * Reaching the last visible row starts the next refresh, so scrolling down keeps loading more
 * pages.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class GroupLuckActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "[LM-Luck]";

	private PullToRefreshListView ptrGroupLuck;
	private TextView tvGroupLuckTitle;
	private ImageButton btnBack;

	private GroupLuckAdapter adapterGroupLuck;
	/**
	 * Rows are only ever appended, so each page shows below the earlier ones. The adapter reads
	 * this list directly.
	 */
	private LinkedList<GroupLuckBean> dataGroupLuck = new LinkedList<GroupLuckBean>();

	private int currentLMId;
	private int lmGroupType;

	/**
	 * This is the server's paging cursor. It is "" for the first page and is replaced by each
	 * matching reply, so the next request carries on from there.
	 */
	private String callbackReturn = "";

	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	/**
	 * Gives at least one integer digit and exactly two decimals, e.g. 5.5 becomes "5.50" and 0.07
	 * becomes "0.07".
	 */
	DecimalFormat df = new DecimalFormat("##0.00");

	/**
	 * Indexed directly by vip type. Index 0 is never shown because types below 1 hide the label.
	 */
	private String[] vipLabels = { "", "VIP1", "VIP2", "VIP3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the extra is missing. Type 0 is the only group type that shows VIP
		// labels.
		lmGroupType = getIntent().getIntExtra(
				"LMGROUP_TYPE", 0 );
		setContentView(R.layout.layout_group_luck);

		// Each reply's hongbao_id is compared against this value. A reply for any other id is
		// dropped.
		currentLMId = getIntent().getIntExtra(
				"LM_ID", 0);

		tvGroupLuckTitle = (TextView) findViewById(R.id.tv_page_title);
		tvGroupLuckTitle.setText(getResources().getString(
				R.string.title_group_luck));

		ptrGroupLuck = (PullToRefreshListView) findViewById(R.id.ptr_group_luck_list);

		btnBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnBack.setOnClickListener(this);

		adapterGroupLuck = new GroupLuckAdapter(this);

		// Only pulling up from the bottom triggers a refresh, which suits append-only paging.
		ptrGroupLuck.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ptrGroupLuck.getRefreshableView().setDivider(null);
		ptrGroupLuck.getRefreshableView().setSelector(
				android.R.color.transparent);

		ptrGroupLuck.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {

				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								"最后更新:"
										+ sdf.format(new Date(System
												.currentTimeMillis())));

				queryGroupLuck(currentLMId, callbackReturn);
			}
		});
		// setRefreshing(true) fires the refresh listener, so the last row coming into view loads
		// the next page without a pull.
		ptrGroupLuck.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				ptrGroupLuck.setRefreshing(true);
			}
		});

		ListView actualListView = ptrGroupLuck.getRefreshableView();
		actualListView.setAdapter(adapterGroupLuck);

		// This triggers the first request, which runs with the empty cursor.
		ptrGroupLuck.setRefreshing(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_page_back) {
			this.finish();
		}
	}

	/**
	 * Sends the id, the cursor and the app version under its own queue tag. The result is handled
	 * only through the two callbacks.
	 */
	private void queryGroupLuck(int lmId, String callback) {

		Map<String, String> reqParams = NiuniuRequestUtils
				.getLMGroupLuckParams(lmId, callback,
						Integer.toString(AndroidUtil.getVersion(this)));
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "http://server.example/hongbao.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());

						JSONUtil.getInt(jsonObject, "result");
						int lmIdReturn = JSONUtil.getInt(jsonObject,
								"hongbao_id");

						String userName;
						String urlHead;
						String timestamp;
						double userMoney;
						int lmType;
						int vipType;
						String wechatId;
						String province;
						String city;

						// Ignore responses that belong to another lucky money
						if (lmIdReturn == currentLMId) {
							// The cursor is saved before the rows are parsed, so the next refresh
							// asks for the page after this one.
							callbackReturn = JSONUtil.getString(jsonObject,
									"callback");

							int gender;

							JSONObject[] dataArray = JSONUtil.getJSONArray(
									jsonObject, "data");
							// Each entry becomes one bean, appended in the order the server sent
							// them. An empty array adds no rows but still ends the refresh below.
							for (JSONObject obj : dataArray) {

								userName = JSONUtil.getString(obj, "user_name");
								urlHead = JSONUtil.getString(obj, "url_head");
								timestamp = JSONUtil
										.getString(obj, "date_time");
								userMoney = JSONUtil.getDouble(obj, "money");
								lmType = JSONUtil.getInt(obj, "type");
								vipType = JSONUtil.getInt(obj, "vip");
								wechatId = JSONUtil
										.getString(obj, "wx_open_id");
								province = JSONUtil.getString(obj, "province");
								city = JSONUtil.getString(obj, "city");
								gender = JSONUtil.getInt(obj, "gender");
								GroupLuckBean luckBean = new GroupLuckBean(
										wechatId, userName, gender, urlHead,
										province, city, timestamp, userMoney,
										lmType, vipType);
								dataGroupLuck.addLast(luckBean);
							}

							// The adapter is notified before the spinner stops, so new rows are in
							// place when the loading indicator disappears.
							adapterGroupLuck.notifyDataSetChanged();
							ptrGroupLuck.onRefreshComplete();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());

						if (volleyError instanceof TimeoutError) {
							Toast.makeText(GroupLuckActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									GroupLuckActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						// An error leaves both the rows and the cursor unchanged, so the next pull
						// asks for the same page again.
						ptrGroupLuck.onRefreshComplete();
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_10_group_luck");
	}

	/**
	 * A plain holder for one recipient row. The adapter reads its public fields directly.
	 */
	class GroupLuckBean {
		public String strWechatId;
		public String strUserName;
		public String strHeadImgUrl;
		public String mProvince;
		public String mCity;
		public String strTimestamp;
		public double luckMoney;
		public int luckType;
		public int gender;
		public int vipType;

		public GroupLuckBean(String openId, String userName, int gender,
				String headImgUrl, String province, String city, String timestamp,
				double money, int lmType, int vipType) {
			strWechatId = openId;
			strUserName = userName;
			this.gender = gender;
			strHeadImgUrl = headImgUrl;
			mProvince = province;
			mCity = city;
			strTimestamp = timestamp;
			luckMoney = money;
			luckType = lmType;
			this.vipType = vipType;
		}
	}

	private class GroupLuckAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public GroupLuckAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataGroupLuck.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean. getView reads dataGroupLuck itself, so
			// nothing relies on this value.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflated views are reused. This works because every view below has its content or
			// visibility set on each call, so a recycled row keeps nothing from its previous
			// position.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.layout_item_group_luck, null);
			}

			final TextView tvUserName = (TextView) convertView
					.findViewById(R.id.tv_luck_user_name);
			TextView tvLuckMoney = (TextView) convertView
					.findViewById(R.id.tv_luck_money);
			TextView tvTimeStamp = (TextView) convertView
					.findViewById(R.id.tv_luck_timestamp);

			final NetworkImageView imgUserHead = (NetworkImageView) convertView
					.findViewById(R.id.img_luck_user_head);
			final TextView tvUserVIP = (TextView) convertView
					.findViewById(R.id.img_luck_user_vip);
			final ImageView imgLuckType = (ImageView) convertView
					.findViewById(R.id.img_luck_type);

			final GroupLuckBean luck = dataGroupLuck.get(position);
			tvUserName.setText(luck.strUserName);
			// The listener captures this row's bean. When the view is reused, a new listener is
			// bound to the new row's user.
			imgUserHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(GroupLuckActivity.this,
							UserDetailActivity.class);

					userIntent.putExtra("TYPE_VIEW",
							UserDetailActivity.TYPE_BROWSE_VIEW);
					userIntent.putExtra("USER_ID", luck.strWechatId);
					startActivity(userIntent);
				}
			});
			// The default head image shows while the network image loads or when it cannot be
			// fetched.
			imgUserHead.setDefaultImageResId(R.drawable.img_account_head_default);
			imgUserHead
					.setImageUrl(
							luck.strHeadImgUrl,
							QianghongbaoApp.getInstance()
									.getVolleyImageLoader());

			// The stored amount is divided by 100 before formatting. For example, 1234 becomes
			// 12.34, shown as "12.34" followed by the suffix.
			String strMoney = df.format((float) luck.luckMoney/100);
			Spannable span = new SpannableString(strMoney+"元");
			// Only the numeric part, from 0 to strMoney.length(), gets the 28 dp size and the
			// orange colour. The suffix keeps the TextView's own style.
			span.setSpan(new AbsoluteSizeSpan(28,true), 0, strMoney.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xFFFF8400), 0, strMoney.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvLuckMoney.setText(span);
			tvTimeStamp.setText(luck.strTimestamp);
			

			// The VIP label appears only when the group type is 0 and the vip type is 1 or more.
			// In every other case it is hidden with GONE.
			if (lmGroupType == 0) {
				if (luck.vipType < 1) {
					tvUserVIP.setVisibility(View.GONE);
				} else {
					tvUserVIP.setText(vipLabels[luck.vipType]);
					tvUserVIP.setVisibility(View.VISIBLE);
				}
			} else {
				tvUserVIP.setVisibility(View.GONE);
			}
			// Types 1 to 3 each show their own badge. Any other type uses INVISIBLE, which keeps
			// the badge's space in the row layout.
			switch (luck.luckType) {
			case 1:
				imgLuckType.setImageResource(R.drawable.img_luck_fast);
				imgLuckType.setVisibility(View.VISIBLE);
				break;

			case 2:
				imgLuckType.setImageResource(R.drawable.img_luck_best);
				imgLuckType.setVisibility(View.VISIBLE);
				break;

			case 3:
				imgLuckType.setImageResource(R.drawable.img_luck_lucky);
				imgLuckType.setVisibility(View.VISIBLE);
				break;

			default:
				imgLuckType.setVisibility(View.INVISIBLE);
				break;
			}
			return convertView;
		}
	}
}
