/*
 * Shows the people who joined one goods round as a paged, pull-to-refresh list loaded by POST
 * requests to a server. Pulling down clears the paging cursor and reloads from the start, while
 * pulling up sends the cursor the server returned last time and appends the next page. Each reply
 * is parsed into row objects in a shared linked list, which the inner adapter reads directly and
 * redraws after notifyDataSetChanged. A scroll listener swaps the pull label by scroll direction.
 * Tapping a row opens a dialog of that person's lucky codes, and tapping the avatar opens their
 * user detail page.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class YyscGoodsParticipatesActivity extends Activity 
	implements View.OnClickListener {

	private static final String TAG = "[YYSC-Participates]";
	
	private int goodsRoundId, goodsRound;
	/**
	 * Paging cursor, taken from the "callback" field of each successful reply; an empty string
	 * asks the server for the first page.
	 */
	private String callbackReturn = "";
	
	/**
	 * First visible row seen by the last onScroll call, kept so the next call can tell whether the
	 * list moved up or down.
	 */
	private int ptrFirstVisible = 0;
	private DecimalFormat df = new DecimalFormat("##0");
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	
	private PullToRefreshListView ptrParticipates;
	private LinkedList<ParticipateBean> dataParticipates;
	private ParticipatesAdapter adapterParticipates;
	
	private Map<String, String> reqParams;
	private NiuniuJSONObjectRequest objRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_yysc_participates);
		
		// Both default to 0 when the extra is missing; goodsRoundId is sent with every request.
		goodsRoundId = this.getIntent().getIntExtra("goods_round_id", 0);
		goodsRound = this.getIntent().getIntExtra("goods_round", 0);
		
		TextView tvTitle = (TextView) this.findViewById(R.id.tv_yysc_page_title);
		tvTitle.setText(R.string.yysc_title_rats_current);
		
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btn_yysc_page_back);
		btnBack.setOnClickListener(this);
		
		ImageButton btnPageOption = (ImageButton) this.findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setVisibility(View.GONE);
		
		ptrParticipates = (PullToRefreshListView) this.findViewById(R.id.ptr_yysc_participates);
		
		dataParticipates = new LinkedList<ParticipateBean>();
		adapterParticipates = new ParticipatesAdapter(this);
		ptrParticipates.getRefreshableView().setAdapter(adapterParticipates);
		
		// Direction codes passed to queryGoodsParticipates: 1 reloads from the start, 2 fetches
		// the next page; the response handler branches on the same values.
		ptrParticipates.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				L.i(TAG, "onPullDownToRefresh callback=" + callbackReturn);
				queryGoodsParticipates(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				L.i(TAG, "onPullUpToRefresh callback=" + callbackReturn);
				queryGoodsParticipates(2);
			}
		});
		
		ptrParticipates.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				L.i(TAG, "onScroll" + 
						firstVisibleItem + "-" + 
						visibleItemCount + "-" + 
						totalItemCount);
				
				// Example: moving from first visible row 3 to 5 sets the "load" label, from 5 back
				// to 3 sets the "refresh" label, and an equal value leaves the label as it was.
				if(firstVisibleItem > ptrFirstVisible) {
					ptrParticipates.getLoadingLayoutProxy().setPullLabel(
							YyscGoodsParticipatesActivity.this
								.getResources().getString(R.string.ptr_pullup_load));
				} else if(firstVisibleItem < ptrFirstVisible) {
					ptrParticipates.getLoadingLayoutProxy().setPullLabel(
							YyscGoodsParticipatesActivity.this
								.getResources().getString(R.string.ptr_pullup_refresh));
				}
				ptrFirstVisible = firstVisibleItem;
			}
		});
		
		// Puts the list into its refreshing state on open so the first page gets requested without
		// a manual pull.
		ptrParticipates.setRefreshing();
	}
	
	/**
	 * Builds the request from the stored WeChat open id (empty if none is saved), the round id,
	 * the cursor and the app version, then queues it; the callbacks capture direction to decide
	 * whether to replace or append.
	 */
	private void queryGoodsParticipates(final int direction) {
		SharedPreferences sp = 
			QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = sp.getString("lm_login_wx_open_id", "");
		
		// The cursor must be cleared before the params are built, otherwise a pull-down would
		// continue from the last page instead of restarting.
		if(direction == 1) {
			callbackReturn = "";
		}
		
		reqParams = NiuniuRequestUtils.getYyscProductParticipatesParams(
				strOpenId, 
				goodsRoundId, 
				callbackReturn,
				Integer.toString(AndroidUtil.getVersion(this)));
		
		objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, 
				"http://service.example/yiyuan.jsp", 
				reqParams, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						
						int result = JSONUtil.getInt(jsonObject, "result");
						
						// Only a result of 0 touches the list or cursor; any other result still
						// redraws and stops the refresh indicator, leaving the rows unchanged.
						if(result == 0) {
							if(direction == 1) {
								// The old rows are cleared only once the reply arrives, so they
								// stay on screen while a refresh is loading; direction 2 keeps
								// them and appends.
								dataParticipates.clear();
							} else if(direction == 2) {
							}
							// Saved for the next pull-up, which sends it back to get the following
							// page.
							callbackReturn = JSONUtil.getString(jsonObject, "callback");
							
							JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
							int portion;
							String strName, headimg, addr;
							long payTime;
							for(JSONObject data : dataArray) {
								JSONUtil.getInt(data, "goods_round_id");
								strName = JSONUtil.getString(data, "lucky_wx_nickname");
								portion = JSONUtil.getInt(data, "total_bought");
								payTime = JSONUtil.getLong(data, "pay_time");
								headimg = JSONUtil.getString(data, "lucky_wx_headimg");
								String area = JSONUtil.getString(data, "area");
								String ip = JSONUtil.getString(data, "ip");
								String numbers = JSONUtil.getString(data, "lucky_code");
								if(area.equals("")) {
									addr = ip;
								} else {
									addr = area + ":" + ip;
								}
								// This local open id belongs to the participant, not the logged-in
								// user, and is what the avatar click passes on as USER_ID.
								String strOpenId = JSONUtil.getString(data, "wx_open_id");
								String strProvince = JSONUtil.getString(data, "province");
								String strCity = JSONUtil.getString(data, "city");
								int gender = JSONUtil.getInt(data, "gender");
								
								ParticipateBean participateBean = 
									new ParticipateBean(strOpenId, strName, gender, headimg, 
											strProvince, strCity, portion, addr, numbers, payTime);
								
								dataParticipates.addLast(participateBean);
							}
						}
						
						adapterParticipates.notifyDataSetChanged();
						
						// Resyncs the scroll baseline after the list changed, so the next onScroll
						// compares against the new position rather than a stale one.
						ptrFirstVisible = 
							ptrParticipates.getRefreshableView().getFirstVisiblePosition();
						// Called on both success and error so the refresh indicator never stays
						// spinning.
						ptrParticipates.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.w(TAG, "onErrorResponse" + volleyError.toString());
						// On failure the list and cursor are untouched, so pulling again resends
						// the same cursor.
						ptrParticipates.onRefreshComplete();
					}
				});
		
		QianghongbaoApp.getInstance().addToRequestQueue(
				objRequest, "http_tag_15_participates");
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_yysc_page_back:
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the activity's dataParticipates list directly; the row count follows its size, so any
	 * change must be followed by notifyDataSetChanged on the main thread, as onResponse does.
	 */
	private class ParticipatesAdapter extends BaseAdapter {
		
		private Context context;
		private LayoutInflater inflater;
		
		public ParticipatesAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return dataParticipates.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View thisView = convertView;
			
			// Recycled views are reused, so every listener and text below is set again on each
			// call to drop what the view showed for an earlier row.
			if(thisView == null) {
				thisView = inflater.inflate(R.layout.layout_yysc_item_participate, null);
			}
			
			// Final so the click listeners capture this row's bean rather than whatever row the
			// view shows later.
			final ParticipateBean bean = dataParticipates.get(position);
			
			thisView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					YyscLuckyNumberDialog numberDialog = 
						new YyscLuckyNumberDialog(context, bean.mNumbers);
					numberDialog.show();
				}
			});

			NetworkImageView imgHead = 
				(NetworkImageView) thisView.findViewById(R.id.img_yysc_participate_head);
			imgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(YyscGoodsParticipatesActivity.this, UserDetailActivity.class);
					userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
					userIntent.putExtra("USER_ID", bean.mWechatId);
					startActivity(userIntent);
				}
			});
			
			TextView tvName = (TextView) thisView.findViewById(R.id.tv_yysc_participate_name);
			TextView tvPortion = (TextView) thisView.findViewById(R.id.tv_yysc_participate_portion);
			TextView tvTime = (TextView) thisView.findViewById(R.id.tv_yysc_participate_time);
			TextView tvIp = (TextView) thisView.findViewById(R.id.tv_yysc_participate_ip);
			
			imgHead.setImageUrl(bean.mUrlHead, 
					QianghongbaoApp.getInstance().getVolleyImageLoader());
			tvName.setText(bean.mName);
			tvPortion.setText(Integer.toString(bean.mPortion));
			// pay_time is read as milliseconds since the epoch by the Date constructor, then
			// formatted as "yyyy.MM.dd HH:mm".
			tvTime.setText(sdf.format(new Date(bean.mTimestamp)));
			tvIp.setText(bean.mAddr);
			return thisView;
		}
	}
	
	/**
	 * One participant row as parsed from a reply item; province, city and gender are kept but
	 * getView does not display them.
	 */
	private class ParticipateBean {
		public int goodsRoundId;
		public String mWechatId;
		public String mName;
		public int mGender;
		public String mUrlHead;
		public String mProvince;
		public String mCity;
		public int mPortion;
		public String mAddr;
		public String mNumbers;
		public long mTimestamp;
		
		public ParticipateBean(String openId, String name, int gender,
				String head, String province, String city,
				int portion, String addr, String numbers, 
				long timestamp) {
			mWechatId = openId;
			mName = name;
			mGender = gender;
			mUrlHead = head;
			mProvince = province;
			mCity = city;
			mPortion = portion;
			mAddr = addr;
			mNumbers = numbers;
			mTimestamp = timestamp;
		}
	}
}
