/*
 * Shows a pull-to-refresh list of news items, each with a 牛币 amount and a share progress, loaded
 * page by page from a news endpoint over Volley. onCreate wires the list and its refresh listener,
 * picks one configured category at random and asks for the first page. queryBonusWallList posts
 * the request, and its callback fills the shared dataBonusWall list and tells BonusNewsAdapter to
 * redraw. Paging rests on callbackReturn: the server returns it with each page, a pull-down clears
 * it and the list, and a pull-up sends it back so the next page is appended. Tapping the banner or
 * a row's share button opens a ShareToTimelineDialog for that item.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.TaskCategory;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class NbBonusWallActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "[LM-Bonus]";
	
	private TextView tvInviteCode;
	private ShareToTimelineDialog shareDialog;
	/**
	 * Item last handed to shareDialog; it is replaced on each banner or share-button click.
	 */
	private BonusNewsBean currentShare;
	private PullToRefreshListView ptrBonusWall;
	/**
	 * Backing list read by BonusNewsAdapter; the response callback clears it on a first-page load
	 * and appends to it otherwise.
	 */
	private LinkedList<BonusNewsBean> dataBonusWall;
	private BonusNewsAdapter adapterBonusWall;
	/**
	 * Formats yuan with two decimals: 150 / 100f = 1.5 gives "1.50", and the 0 before the point
	 * keeps a leading digit, so 5 gives "0.05".
	 */
	private DecimalFormat df = new DecimalFormat("##0.00");
	/**
	 * Paging cursor taken from the last response's "callback" field; an empty value makes the
	 * request start from the first page.
	 */
	private String callbackReturn;
	/**
	 * Category id sent with every request; it stays 0 when no categories are configured.
	 */
	private int mCategory;
	private ShareToDialog shareToDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bonus_wall);

		ImageButton btnPageBack = (ImageButton) findViewById(R.id.btn_page_back);
		btnPageBack.setOnClickListener(this);
		
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText("领取免费牛币");
		
		NetworkImageView imgBanner = (NetworkImageView) findViewById(R.id.img_bonus_banner);
		imgBanner.setDefaultImageResId(R.drawable.img_bonus_banner);
		imgBanner.setOnClickListener(this);
		
		tvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		String strInviteCode = "邀请码\n" + Config.getInstance().user_invite_code;
		SpannableString spanInvite = new SpannableString(strInviteCode);
		// Enlarges only the first three characters, the label before the line break, to 20; the
		// true flag makes the size density-independent.
		spanInvite.setSpan(new AbsoluteSizeSpan(20, true), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvInviteCode.setText(spanInvite);
		
		ptrBonusWall = (PullToRefreshListView) findViewById(R.id.ptr_bonus_wall);
		dataBonusWall = new LinkedList<BonusNewsBean>();
		adapterBonusWall = new BonusNewsAdapter(NbBonusWallActivity.this);
		ptrBonusWall.getRefreshableView().setAdapter(adapterBonusWall);
		ptrBonusWall.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				L.i(TAG, "onPullDownToRefresh ...");
				// Direction 1 resets the cursor and replaces the list.
				queryBonusWallList(1);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				L.i(TAG, "onPullUpToRefresh ...");
				// Direction 2 sends the saved cursor and appends the new rows.
				queryBonusWallList(2);
			}
		});
		// Shows the refreshing indicator for the first load; both request callbacks end it with
		// onRefreshComplete.
		ptrBonusWall.setRefreshing();
		
		//随机选择一个分类，展现新闻
		List<TaskCategory> listCategories = Config.getInstance().config_categories;
		int numOfCategories = listCategories.size();
		// The guard avoids nextInt(0), which throws IllegalArgumentException when no categories
		// are configured.
		if (numOfCategories > 0) {
			Random random = new Random();
			int index = random.nextInt(numOfCategories);
			mCategory = listCategories.get(index).getmId();
		}
		
		queryBonusWallList(1);
	}
	
	/**
	 * Posts one page request: direction 1 loads the first page and replaces the list, and any
	 * other value sends the saved cursor and appends. Parameters come from getRecommendParams with
	 * the stored WeChat open id (empty if never saved), the category and the cursor.
	 */
	private void queryBonusWallList(final int direction){
		if (direction == 1) {
			// Clearing the cursor before the params are built makes the server start over.
			callbackReturn = "";
		}
		SharedPreferences sp = QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = sp.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getRecommendParams(strOpenId, mCategory, callbackReturn, 1);
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "https://news.bonuswall.example/news.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						// The cursor is saved even when "data" is missing, so the next pull-up
						// continues from it.
						callbackReturn = JSONUtil.getString(jsonObject, "callback");
						JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
						if (dataArray != null) {
							if (direction == 1) {
								// The list is cleared only after a response carries data, so a
								// failed pull-down keeps the old rows on screen.
								dataBonusWall.clear();
							}
							for (int i = 0; i < dataArray.length; i++) {
								JSONObject obj = dataArray[i];
								int id = JSONUtil.getInt(obj, "id");
								String strTitle = JSONUtil.getString(obj, "title");
								String strSummary = JSONUtil.getString(obj, "summary");
								String strImgUrl = JSONUtil.getString(obj, "url_img");
								String strDetail = JSONUtil.getString(obj, "url_detail");
								String strEncoded = JSONUtil.getString(obj, "url_encoded");
								String strVideo = JSONUtil.getString(obj, "url_video");
								int nb = JSONUtil.getInt(obj, "nb");
								int nbComplete = JSONUtil.getInt(obj, "give_nb");
								BonusNewsBean bean = new BonusNewsBean(id, strTitle, strSummary, 
										strImgUrl, strDetail, strEncoded, strVideo, nb, nbComplete);
								dataBonusWall.add(bean);
							}
						}
						// Runs on every successful response, including one without data, so the
						// refresh header is always released.
						adapterBonusWall.notifyDataSetChanged();
						ptrBonusWall.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(NbBonusWallActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(NbBonusWallActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
						// Ending the refresh here as well keeps the header from spinning after a
						// timeout or server error.
						ptrBonusWall.onRefreshComplete();
					}
				});
		// The request goes into the app-wide Volley queue under a tag for this screen.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_30_bonus_wall");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_page_back) {
			finish();
		} else if (v.getId() == R.id.img_bonus_banner) {
			shareDialog = new ShareToTimelineDialog(NbBonusWallActivity.this);
			// The banner share uses a synthetic item with id 0 and zero amounts, built from the
			// configured share thumb and URL.
			currentShare = new BonusNewsBean(0,
					"自动抢红包神器-轻松秒抢微信群红包","", 
					Config.getInstance().shareThumb,
					Config.getInstance().shareUrl, "", "", 0, 0);
			shareDialog.setNewsBean(currentShare);
			shareDialog.show();
		}
	}
	
	/**
	 * Renders dataBonusWall rows by reading the outer list directly, so any change to that list
	 * must be followed by notifyDataSetChanged.
	 */
	private class BonusNewsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		
		public BonusNewsAdapter(Context context){
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return dataBonusWall.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the bean; getView reads dataBonusWall itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, so every field and listener below is set again for each
			// position.
			if (view == null) {
				view = inflater.inflate(R.layout.layout_item_bonus_wall, null);
			}
			
			final BonusNewsBean bean = dataBonusWall.get(position);
			
			// A row tap opens the item's url_encoded page in GeneralWebviewActivity with the
			// news-detail title.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
					wvIntent.putExtra("url_to_load", bean.getmUrlEncoded());
					wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_NEWS_DETAIL);
					context.startActivity(wvIntent);
				}
			});
			
			NetworkImageView imgThumb = (NetworkImageView) view.findViewById(R.id.img_news_thumb);
			imgThumb.setDefaultImageResId(R.drawable.img_news_thumb);
			imgThumb.setImageUrl(bean.getmThumb(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			
			TextView tvNewsTitle = (TextView) view.findViewById(R.id.tv_news_title);
			tvNewsTitle.setText(bean.getmTitle());
			
			TextView tvBonus = (TextView) view.findViewById(R.id.tv_news_bonus);
			// The amount is stored in hundredths, so 250 shows as ¥2.50.
			tvBonus.setText("¥" + df.format(bean.getmBonus() / 100f));
			
			ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress_news_share);
			// The cast to double avoids integer division. For example, 30 given of 120 gives 25
			// instead of 0. A share item (-1) or an empty pool (0) gives 0.
			int percent = bean.getmBonus() > 0 ? (int)((double)bean.getmBonusComplete() / bean.getmBonus() * 100) : 0;
			progress.setProgress(percent);
			TextView tvProgress = (TextView) view.findViewById(R.id.tv_news_progress);
			// The label reads 已发 followed by the percent, for example 已发25%.
			StringBuffer sb = new StringBuffer("已发");
			sb.append(percent).append("%");
			tvProgress.setText(sb.toString());
			
			// This has the same view id as tvBonus, so this text replaces the ¥ amount set above:
			// -1 shows 分享, and any other value shows its count, for example 30牛币.
			TextView tvNewsBonus = (TextView) view.findViewById(R.id.tv_news_bonus);
			if (bean.getmBonus() == -1) {
				tvNewsBonus.setText("分享");
			} else {
				tvNewsBonus.setText(bean.getmBonus() + "牛币");
			}
			
			TextView btnShare = (TextView) view.findViewById(R.id.btn_news_share);
			btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records the tapped row's bean as the current share before a new dialog is
					// opened for it.
					currentShare = bean;
					shareDialog = new ShareToTimelineDialog(context);
					shareDialog.setNewsBean(currentShare);
					shareDialog.show();
				}
			});
			return view;
		}
		
	}
}
