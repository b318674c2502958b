/*
 * Shows the one-yuan shop home screen: a pull-to-refresh list of goods loaded from the server,
 * plus buttons to the account tabs, user posts and a help page. Each onResume starts a reload and
 * checks the Weixin login. A logged-in user sees a tips dialog every fifth visit; otherwise a bind
 * dialog opens and reports back through mHandler. Authentication results arrive through the
 * IWXAuthentication callbacks once onCreate subscribes to NotificationCenter, and onDestroy
 * unsubscribes. queryYyscGoods rebuilds dataYyscGoods, which the inner adapter reads directly by
 * position.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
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
import com.evralix.qianghongbao.util.YyscProductBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 
* @Description:  一元商城首页
*/
public class YyscMainActivity extends Activity implements OnClickListener,IWXAuthentication{
	private static final String TAG="[YYSC-Main]";
	/** UI Section*/
	private static AlertDialog progressDialog;
	private ImageButton btnPageBack;                                //顶栏 返回键
	private ImageButton btnPageOption;                              //顶栏 功能键
	private PullToRefreshListView ptrYyscGoods;                       //一元购商品 列表
	/** Data Section*/
	private List<YyscProductBean> dataYyscGoods=new ArrayList<YyscProductBean>();  // 一元购商品 数据
	/** Other Section*/
	private BindWeixinDialog bindWeixinDialog;  //登录窗口
	/**
	 * Set true when the bind dialog reports that authentication began; while it is true,
	 * hideProgressing leaves the progress dialog open, so each callback clears it before hiding.
	 */
	private boolean wxAuthenticating=false;//是否正在认证
	/**
	 * Created lazily on the first tips display and reused on later resumes.
	 */
	private YyscTipsDialog tipsDialog;  //操作提示窗口
	//一元购商品列表 适配器
	private YyscGoodsAdapter adapterYyscGoods;  
	//期数格式化 变量
	private DecimalFormat df=new DecimalFormat("##0");  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_yysc_main);
		//页面控件 初始化
		btnPageBack=(ImageButton)findViewById(R.id.btn_yysc_page_back);
		btnPageBack.setOnClickListener(this);
		TextView tvPageTitle=(TextView)findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_home);
		// The text title is hidden and the image title below is shown in its place.
		tvPageTitle.setVisibility(View.GONE);
		btnPageOption=(ImageButton)findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setOnClickListener(this);
		ImageView imgTitle=(ImageView)findViewById(R.id.img_yysc_title);
		imgTitle.setVisibility(View.VISIBLE);
		
		ptrYyscGoods=(PullToRefreshListView)findViewById(R.id.ptr_yysc_main_list);
		// Only pulling down from the top triggers a refresh; there is no load-more at the end of
		// the list.
		ptrYyscGoods.setMode(Mode.PULL_FROM_START);
		adapterYyscGoods=new YyscGoodsAdapter(YyscMainActivity.this);
		ListView actualListView=ptrYyscGoods.getRefreshableView();
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every pull reloads the whole list; queryYyscGoods ends the refresh state on both success
		// and error.
		ptrYyscGoods.setOnRefreshListener(new OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				queryYyscGoods();
			}
		});
		actualListView.setAdapter(adapterYyscGoods);
		adapterYyscGoods.notifyDataSetChanged();
		Button btnGotoPending=(Button)findViewById(R.id.btn_yysc_goto_pending);
		btnGotoPending.setOnClickListener(this);
		Button btnGotoMine=(Button)findViewById(R.id.btn_yysc_goto_mine);
		btnGotoMine.setOnClickListener(this);
		Button btnGotoPosting=(Button)findViewById(R.id.btn_yysc_goto_post);
		btnGotoPosting.setOnClickListener(this);
		// Registers for the onSuccess, onCancel and onFailure callbacks; onDestroy must
		// unsubscribe to match.
		NotificationCenter.subscribeWXAuthentication(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Enters the refreshing state on each resume, which reloads the goods through the refresh
		// listener, so returning from another screen shows fresh data.
		ptrYyscGoods.setRefreshing(true);
		SharedPreferences lmPref=QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId=lmPref.getString("lm_login_wx_open_id", "");
		// Counts as logged in only when both the in-memory open id and the stored one are
		// non-empty; if either is empty, the bind dialog is shown instead.
		if(!Config.getInstance().user_wx_openid.equals("")&&!strOpenId.equals("")){//微信用户登录成功
			int tipsShow=lmPref.getInt("lm_gift_yysc_tips_show_times", 0);
			// The counter starts at 0 and is bumped on every logged-in resume, so tips appear on
			// visits 1, 6, 11 and so on (counter 0, 5, 10).
			if(tipsShow%5==0){
				if(tipsDialog==null)
					tipsDialog=new YyscTipsDialog(YyscMainActivity.this);
				tipsDialog.show();
			}
			tipsShow++;
			lmPref.edit().putInt("lm_gift_yysc_tips_show_times", tipsShow).commit();
		}
		else{
			// A new bind dialog is built on each resume without login. It posts its events to
			// mHandler, and onSuccess only acts while this reference is set.
			bindWeixinDialog=new BindWeixinDialog(YyscMainActivity.this,mHandler);
			bindWeixinDialog.show();
		}
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		NotificationCenter.unSubscribeWXAuthentication(this);
	}
	
	/**
	 * Shows a centred progress dialog while authentication runs. Its width is 260 density units,
	 * e.g. 520 pixels at density 2.0.
	 */
	private void showProgressing(){
		L.i(TAG,"showProgressBar called in onCreate");
		View progressView=LayoutInflater.from(YyscMainActivity.this).inflate(R.layout.layout_dialog_progressbar, null);
		TextView tvInfo=(TextView)progressView.findViewById(R.id.tv_progress_info);
		tvInfo.setText("登录中,请稍候");
		AlertDialog.Builder builder=new AlertDialog.Builder(YyscMainActivity.this);
		progressDialog=builder.create();
		progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);//设置提示框的布局       
        WindowManager.LayoutParams lp=progressDialog.getWindow().getAttributes();
        DisplayMetrics dm=getResources().getDisplayMetrics();
        lp.gravity=Gravity.CENTER;
        lp.width=(int)(dm.density*260);
        progressDialog.getWindow().setAttributes(lp);//设置生效
	}
	/**
	 * Leaves the dialog up while wxAuthenticating is true, so callers must clear that flag first.
	 */
	private void hideProgressing(){
		if(progressDialog!=null)
			if(!wxAuthenticating)
				progressDialog.dismiss();
	}
	@Override
	public void onSuccess() {
		// Only acts if this screen opened a bind dialog; otherwise a success notice leaves the
		// screen unchanged.
		if(bindWeixinDialog!=null){
			wxAuthenticating=false;
			bindWeixinDialog.dismiss();
			hideProgressing();
		}
	}
	@Override
	public void onCancel() {
		wxAuthenticating=false;
		hideProgressing();
		finish();
	}
	@Override
	public void onFailure() {
		wxAuthenticating=false;
		hideProgressing();
		finish();
	}
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg){
			// The two codes come from the bind dialog, as the case comments note; any other code
			// is ignored.
			switch(msg.what){
				case 4097://登录窗口 返回
					finish();
					break;
				case 4098://登录窗口 开始认证
					// Progress is shown before the flag is set, so a later callback must reset the
					// flag before hideProgressing can dismiss it.
					showProgressing();
					wxAuthenticating=true;
					break;
				default:
					break;
			}
		}
	};
	
	/**
	 * @Description: 从远程服务器，获取一元购商品
	 */
	private void queryYyscGoods(){
		// Uses the stored open id, or an empty string when none was saved, together with the app
		// version code as a string.
		String strOpenId=QianghongbaoApp.getInstance().getSharedPreferences().
				getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams=NiuniuRequestUtils.getYyscProductParams(strOpenId,
				Integer.toString(AndroidUtil.getVersion(YyscMainActivity.this)));
		NiuniuJSONObjectRequest objRequest=new NiuniuJSONObjectRequest(Request.Method.POST,"http://onemall.example/yiyuan.jsp",reqParams,new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG,"onResponse"+jsonObject.toString());
				// The list is cleared before parsing, so a response without a data array leaves
				// the list empty rather than stale.
				dataYyscGoods.clear();
				JSONObject [] dataArray=JSONUtil.getJSONArray(jsonObject, "data");
				if(dataArray!=null){
					for(JSONObject data:dataArray){
						String strGoodsName=JSONUtil.getString(data, "goods_name");
						String urlGoodsDetail=JSONUtil.getString(data, "goods_detail");
						String urlGoodsImg=JSONUtil.getString(data, "goods_img");
						int goodsId=JSONUtil.getInt(data, "goods_id");
						int goodsRoundId=JSONUtil.getInt(data, "goods_round_id");
						int goodsTotal=JSONUtil.getInt(data, "total");
						int goodsSold=JSONUtil.getInt(data, "count_sold");
						int goodsRound=JSONUtil.getInt(data,"goods_round");
						int goodsStatus=JSONUtil.getInt(data, "status");
						int goodsMinimum=JSONUtil.getInt(data, "pay_min");
						int goodsDefault=JSONUtil.getInt(data,"pay_default");
						int goodsSteps=JSONUtil.getInt(data, "pay_step");
						// Each array entry becomes one bean, in server order. Identity and round
						// fields go to the constructor, and selling counts go to setSellingInfo.
						YyscProductBean productBean=new YyscProductBean(goodsId,strGoodsName,urlGoodsImg,
								urlGoodsDetail,goodsRoundId,goodsRound,goodsStatus);
						productBean.setSellingInfo(goodsTotal, goodsMinimum, goodsDefault, goodsSteps, goodsSold);
						dataYyscGoods.add(productBean);
					}
				}
				// Notifying the adapter redraws the rows from the rebuilt list; onRefreshComplete
				// then ends the pull state.
				adapterYyscGoods.notifyDataSetChanged();
				ptrYyscGoods.onRefreshComplete();
			}
		}, new Response.ErrorListener () {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG,"onErrorResponse"+volleyError.toString());
				// A timeout gets its own message, and any other Volley error shows the generic
				// server error. In both cases the current list is kept.
				if(volleyError instanceof TimeoutError)
					Toast.makeText(YyscMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(YyscMainActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
				ptrYyscGoods.onRefreshComplete();
			}
		});
		// The tag lets the shared request queue group or cancel this request.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,"http_tag_12_yysc_product");
	}
	private void prepareTestData(){
	}
	@Override
	public void onClick(View v){
		if(v.getId()==R.id.btn_yysc_page_back)
			finish();
		else if(v.getId()==R.id.btn_yysc_page_option){
			MobclickAgent.onEvent(YyscMainActivity.this,"d17_36");
			Intent wvIntent=new Intent(YyscMainActivity.this,GeneralWebviewActivity.class);
			wvIntent.putExtra("url_to_load","http://data.example/file/niuniu/help-shop.html");
			startActivity(wvIntent);
		}
		else if(v.getId()==R.id.btn_yysc_goto_pending){
			MobclickAgent.onEvent(YyscMainActivity.this,"d17_37");
			Intent intentAccount=new Intent(YyscMainActivity.this,YyscAccountActivity.class);
			// Pending and mine open the same account screen and pick the tab through the tab_index
			// extra.
			intentAccount.putExtra("tab_index",YyscAccountActivity.TAB_PENDING_FRAGMENT);
			startActivity(intentAccount);
		}
		else if(v.getId()==R.id.btn_yysc_goto_mine){
			MobclickAgent.onEvent(YyscMainActivity.this,"d17_39");
			Intent intentAccount=new Intent(YyscMainActivity.this,YyscAccountActivity.class);
			intentAccount.putExtra("tab_index",YyscAccountActivity.TAB_MINE_FRAGMENT);
			startActivity(intentAccount);
		}
		else if(v.getId()==R.id.btn_yysc_goto_post){
			MobclickAgent.onEvent(YyscMainActivity.this,"d17_38");
			Intent intentPost=new Intent(YyscMainActivity.this,YyscUserPostActivity.class);
			startActivity(intentPost);
		}
	}
	
	/**
	 * Reads dataYyscGoods directly, so any change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	private class YyscGoodsAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;  //上下文
		public YyscGoodsAdapter(Context context){
			this.context=context;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount(){
			return dataYyscGoods.size();
		}
		@Override
		public Object getItem(int position){
			return position;
		}
		@Override
		public long getItemId(int position){
			return position;
		}
		
		@Override
		public View getView(final int position, View view, ViewGroup vgParent){
			// Reuses a recycled row when one is given; the listeners and fields are set again
			// below, so no data from an old item stays.
			if(view==null){
				view=inflater.inflate(R.layout.layout_yysc_item_goods,null);
			}
			// The listener captures this call's position and looks the bean up at click time.
			// Tapping the row or the join button opens the same detail screen, with the bean
			// passed as a parcelable.
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Intent intentDetail=new Intent(context,YyscGoodsDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelable("yysc_product",dataYyscGoods.get(position));
					intentDetail.putExtras(bundle);
					context.startActivity(intentDetail);
				}
			});
			NetworkImageView imgGoodsBig=(NetworkImageView)view.findViewById(R.id.img_yysc_goods_big);
			//添加占位图
			imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
			TextView tvGoodsStatus=(TextView)view.findViewById(R.id.tv_yysc_goods_status);
			TextView tvGoodsName=(TextView)view.findViewById(R.id.tv_yysc_goods_name);
			TextView tvGoodsProgress=(TextView)view.findViewById(R.id.tv_yysc_goods_progress);
			TextView tvGoodsSold=(TextView)view.findViewById(R.id.tv_yysc_goods_sold);
			ProgressBar progressBar=(ProgressBar)view.findViewById(R.id.progress_yysc_goods);
			Button btnJoinEvent=(Button)view.findViewById(R.id.btn_yysc_join_event);
			YyscProductBean bean=dataYyscGoods.get(position);
			imgGoodsBig.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			// Status 0 reads as in progress; any other value reads as drawing.
			tvGoodsStatus.setText(bean.getmStatus()==0?"进行中":"开奖中");
			// Builds the row title, e.g. round 12 and name X give [12期]X.
			tvGoodsName.setText("["+df.format(bean.getmRound())+"期]"+bean.getmGoodsName());
			tvGoodsSold.setText(Integer.toString(bean.getmPortionSold()));
			// Sold over total as a whole percent, truncated: 37 of 200 gives 18.5, shown as 18%.
			int percent=(int)((float)bean.getmPortionSold()/(float)(bean.getmPortionTotal())*100);
			progressBar.setProgress(percent);
			tvGoodsProgress.setText(percent+"%");
			btnJoinEvent.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					Intent intentDetail=new Intent(context,YyscGoodsDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putParcelable("yysc_product",dataYyscGoods.get(position));
					intentDetail.putExtras(bundle);
					context.startActivity(intentDetail);
				}
			});
			return view;
		}
	}
}
