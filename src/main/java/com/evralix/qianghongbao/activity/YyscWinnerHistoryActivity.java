/*
 * Shows a pull-to-refresh list of past winners for one goods item, fetched page by page from a
 * server. onCreate wires the list, the adapter and the listeners, then calls setRefreshing so the
 * first page loads on open. Each query sends the paging token from the previous response:
 * direction 1 resets the token and clears the list on success, and direction 2 appends the next
 * page. The response listener fills dataWinnerHistory, and WinnerHistoryAdapter renders it and
 * opens the participants screen for a tapped row.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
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
import com.evralix.qianghongbao.util.YyscUserOrderBean;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class YyscWinnerHistoryActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[YYSC-History]";
	/**
	 * Sent as the history type on every query, whichever direction is used.
	 */
	private static final int HISTORY_TYPE_EARLY = 1;
	private int goodsId;
	private LinkedList<YyscUserOrderBean> dataWinnerHistory;
	private WinnerHistoryAdapter adapterWinnerHistory;
	private PullToRefreshListView ptrWinnerHistory;
	private Map<String, String> reqParams;
	private NiuniuJSONObjectRequest objRequest;
	/**
	 * Paging token returned by the server; an empty value asks for the newest page.
	 */
	private String callbackReturn = "";
	/**
	 * The first visible position from the previous scroll event, compared in onScroll to tell
	 * which way the list moved.
	 */
	private int ptrFirstVisible = 0;
	/**
	 * Formats the round with no grouping or decimals; for example, 7 becomes "7" and 1234 becomes
	 * "1234".
	 */
	private DecimalFormat df = new DecimalFormat("##0");
	/**
	 * Open times are rendered as year.month.day hours:minutes:seconds in the device's default time
	 * zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the extra is missing, 0 is sent as the goods id.
		goodsId = getIntent().getIntExtra("goods_id", 0);
		setContentView(R.layout.layout_yysc_winner_history);
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_rats_history);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_yysc_page_back);
		btnBack.setOnClickListener(this);
		ImageButton btnPageOption = (ImageButton) findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setVisibility(View.GONE);
		ptrWinnerHistory = (PullToRefreshListView) findViewById(R.id.ptr_yysc_winner_history);
		dataWinnerHistory = new LinkedList<YyscUserOrderBean>();
		adapterWinnerHistory = new WinnerHistoryAdapter(this);
		ptrWinnerHistory.getRefreshableView().setAdapter(adapterWinnerHistory);
		ptrWinnerHistory.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				//pull down to load the newest
				queryProductHistory(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				//pull up to load the older
				queryProductHistory(2);
			}
		});
		ptrWinnerHistory.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-" + totalItemCount);
                    // A rising first-visible position means the user is scrolling toward older
                    // rows, so the label switches to the load text. A falling position switches it
                    // to the refresh text, and an unchanged position keeps the current label.
                    if (firstVisibleItem > ptrFirstVisible) {
                            ptrWinnerHistory.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_load));
                    } else if (firstVisibleItem < ptrFirstVisible){
                            ptrWinnerHistory.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
                    }
                    // Saved after every scroll event so the next comparison is against the latest
                    // position.
                    ptrFirstVisible = firstVisibleItem;
            }
        });
		// Starts a refresh at once, so the list fills through the refresh listener without a
		// manual pull.
		ptrWinnerHistory.setRefreshing();
	}
	private void prepareTestData() {
	}
	private void queryProductHistory(final int direction) {
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
			.getString("lm_login_wx_open_id", "");
		// Clearing the token makes the server start again from the newest entries instead of
		// continuing after the last page.
		if (direction == 1) {
			//query newest
			callbackReturn = "";
		}
		// Both the parameters and the request are rebuilt on every call; the fields only hold the
		// latest ones.
		reqParams = NiuniuRequestUtils.getYyscProductHistoryParams(strOpenId, goodsId, HISTORY_TYPE_EARLY, callbackReturn,
				Integer.toString(AndroidUtil.getVersion(this)));
		objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"https://mall.example/yiyuan.jsp", 
				reqParams, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result");
						// On a non-zero result, the list and the token are left as they were, but
						// the adapter is still notified and the refresh indicator is still closed.
						if (result == 0) {
							if (direction == 1) {
								//clear data to prepare first page
								dataWinnerHistory.clear();
							}
							else if (direction == 2) {
							}
							// Stored for the next pull-up, which continues from where this page
							// ended.
							callbackReturn = JSONUtil.getString(jsonObject, "callback");
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
							// Rows are appended in the order the server returns them, after any
							// rows already loaded.
							for (JSONObject data : dataArray) {
								//goods infor
								int goodsId = JSONUtil.getInt(data, "goods_id");
								String goodsName = JSONUtil.getString(data, "goods_name");
								int goodsRoundId = JSONUtil.getInt(data, "goods_round_id");
								int goodsRound = JSONUtil.getInt(data, "goods_round");
								//lucky number
								String luckyNumber = JSONUtil.getString(data, "lucky_code");
								long openTime = JSONUtil.getLong(data, "open_time");
								//owner infor
								String winnerHead = JSONUtil.getString(data, "lucky_wx_headimg");
								String winnerName = JSONUtil.getString(data, "lucky_wx_nickname");
								int winnerPortion = JSONUtil.getInt(data, "lucky_total_bought");
								// This is the winner's open id, which shadows the requester's open
								// id read at the top of queryProductHistory.
								String strOpenId = JSONUtil.getString(data, "wx_open_id");
								int gender = JSONUtil.getInt(data, "gender");
								String strProvince = JSONUtil.getString(data, "province");
								String strCity = JSONUtil.getString(data, "city");
								YyscUserOrderBean winnerBean = new YyscUserOrderBean(goodsId, goodsName, "", "", goodsRoundId, goodsRound, 
										1);
								winnerBean.setOpenInfo(luckyNumber, openTime);
								winnerBean.setOwnerInfo(strOpenId, winnerName, gender, winnerHead, 
										strProvince, strCity, luckyNumber, winnerPortion);
								dataWinnerHistory.addLast(winnerBean);
							}
						}
						adapterWinnerHistory.notifyDataSetChanged();
						// Resynchronised after the data changes, so the next onScroll compares
						// against the post-refresh position.
						ptrFirstVisible = ptrWinnerHistory.getRefreshableView().getFirstVisiblePosition();
						// The indicator is closed on every response, successful or not.
						ptrWinnerHistory.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.w(TAG, "onErrorResponse" + volleyError.toString());
						// A network error leaves the rows and the paging token untouched, so the
						// next pull repeats the same page.
						ptrWinnerHistory.onRefreshComplete();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_13_yysc_product_history");
	}
	/**
	 * UI Adapter for the winner history entries
	 */
	private class WinnerHistoryAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		public WinnerHistoryAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return dataWinnerHistory.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the bean; getView reads the bean from
			// dataWinnerHistory instead.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			// Recycled rows are reused, and every field below is overwritten, so no data from an
			// earlier row remains.
			if (view == null) {
				view = inflater.inflate(R.layout.layout_yysc_item_prize_owner, null);
			}
			NetworkImageView imgHead = (NetworkImageView) view.findViewById(R.id.img_yysc_winner_head);
			TextView tvWinnerTitle = (TextView) view.findViewById(R.id.tv_yysc_winner_goods);
			TextView tvPortion = (TextView) view.findViewById(R.id.tv_yysc_winner_portion);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_yysc_goods_time);
			TextView tvNumber = (TextView) view.findViewById(R.id.tv_yysc_lucky_number);
			final YyscUserOrderBean bean = dataWinnerHistory.get(position);
			imgHead.setImageUrl(bean.getmOwnerHead(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			// For round 15, the title reads "[15期]得主:" followed by the winner's nickname.
			tvWinnerTitle.setText("[" + df.format(bean.getmRound()) 
					+ "期]得主:" + bean.getmOwnerName());
			tvPortion.setText(Integer.toString(bean.getmOwnerPortion()));
			// The open time is treated as milliseconds since the epoch.
			tvTime.setText(sdf.format(new Date(bean.getmOpenTime())));
			tvNumber.setText(bean.getmLuckyCode());
			// The listener is rebound on every call, so a recycled row opens the round of the bean
			// it currently shows.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//jump to goods participates
					Intent intentParti = new Intent(context, YyscGoodsParticipatesActivity.class);
					// The participants screen receives both the round id and the round number of
					// the tapped entry.
					intentParti.putExtra("goods_round_id", bean.getmGoodsRoundId());
					intentParti.putExtra("goods_round", bean.getmRound());
					context.startActivity(intentParti);
				}
			});
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_yysc_page_back) {
			finish();
		}
	}
}
