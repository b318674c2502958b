/*
 * Shows the signed-in user's pending orders in a pull-to-refresh list, fetched from the server one
 * page at a time. Each resume starts a refresh. A pull-down calls queryPendingOrders(1), which
 * resets the paging cursor, and a pull-up calls queryPendingOrders(2), which sends the cursor from
 * the previous reply. The Volley response handler fills the shared dataMyPendingOrders list, and
 * MyPendingOrderAdapter reads that list to draw the rows. A scroll listener swaps the pull label
 * by scroll direction, and onDestroy cancels any request still queued under the fragment's tag.
 */
package com.evralix.qianghongbao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.YyscUserOrderBean;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class YyscAccountPendingFragment extends Fragment {
    private final String TAG = "[YYSC-PendingFrag]";

    private PullToRefreshListView ptrMyPendingView;
    private ViewGroup vgNoOrders;

    /**
     * Paging cursor, copied from the "callback" field of the last successful reply and sent with
     * the next request; it starts empty and is emptied again before every pull-down.
     */
    private String callbackReturn = "";
    /**
     * First visible row seen in the last onScroll; comparing against it shows whether the user is
     * scrolling down or up.
     */
    private int ptrFirstVisible = 0;

    /**
     * Written only by the response handler and read by the adapter; both run on the main thread
     * because Volley delivers responses there.
     */
    private LinkedList<YyscUserOrderBean> dataMyPendingOrders;
    private MyPendingOrderAdapter adapterMyPendingOrders;
    /**
     * Prints a round number with no grouping or decimals, so round 12 becomes "12".
     */
    private DecimalFormat df = new DecimalFormat("##0");

    public static YyscAccountPendingFragment newInstance() {
        YyscAccountPendingFragment fragment = new YyscAccountPendingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_yysc_account_page_pending, container, false);

        // The list is recreated with each view, so a rebuilt view starts empty until the
        // resume-time refresh fills it.
        dataMyPendingOrders = new LinkedList<>();
        vgNoOrders = (ViewGroup) rootView.findViewById(R.id.ll_yysc_no_goods);
        ptrMyPendingView = (PullToRefreshListView)rootView.findViewById(R.id.ptr_yysc_mypendings);

        adapterMyPendingOrders = new MyPendingOrderAdapter(getContext());
        ptrMyPendingView.getRefreshableView().setAdapter(adapterMyPendingOrders);
        // OnRefreshListener2 gives separate callbacks per edge: 1 replaces the list from the first
        // page, 2 appends the next page.
        ptrMyPendingView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryPendingOrders(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryPendingOrders(2);
            }
        });
        ptrMyPendingView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                L.i(TAG, "onScroll"+firstVisibleItem+"-"+visibleItemCount+"-"+totalItemCount);
                // A growing first position means scrolling down, so the label offers to load more;
                // a shrinking one offers a refresh, and an unchanged position leaves the label as
                // it is.
                if(firstVisibleItem>ptrFirstVisible){
                    ptrMyPendingView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_load));
                }else if(firstVisibleItem<ptrFirstVisible){
                    ptrMyPendingView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }
        });
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Starts a refresh on every resume, which reaches queryPendingOrders through the refresh
        // listener, so the list is reloaded each time the fragment comes back.
        ptrMyPendingView.setRefreshing();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Uses the same tag as addToRequestQueue, so a reply cannot arrive after the fragment is
        // gone.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_17_my_pending");
    }

    /**
     * Builds the POST parameters from the stored open id, the cursor and the app version, then
     * queues the request; the result is handled asynchronously in the listeners below.
     */
    private void queryPendingOrders(final int direction){
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
        // Only a fresh load drops the cursor; a pull-up keeps it so the server returns the page
        // after the last one.
        if(1==direction){
            callbackReturn = "";
        }
        Map<String,String> mapParams = NiuniuRequestUtils.getYyscMyPendingParams(
                strOpenId,
                callbackReturn,
                Integer.toString(AndroidUtil.getVersion(getContext())));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "https://api.example/yiyuan.jsp",
                mapParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        L.i(TAG, "onResponse" + response.toString());
                        int result = JSONUtil.getInt(response, "result");
                        // Any result other than 0 leaves the list untouched but still updates the
                        // empty view and ends the refresh below.
                        if (0 == result) {
                            // The list is cleared only once new data has arrived, so old rows stay
                            // visible during a pull-down and also remain after a failed one.
                            if (1 == direction) {
                                //下拉刷新了或FirstEnter
                                dataMyPendingOrders.clear();
                            } else if (2 == direction) {

                            }
                            callbackReturn = JSONUtil.getString(response, "callback");
                            JSONObject[] objData = JSONUtil.getJSONArray(response, "data");
                            // A reply without a data array adds nothing but still moves the
                            // cursor.
                            if (null != objData) {
                                for (JSONObject data : objData) {
                                    String strGoodsName = JSONUtil.getString(data, "goods_name");
                                    String urlGoodsDetail = JSONUtil.getString(data, "goods_detail");
                                    String urlGoodsImg = JSONUtil.getString(data, "goods_img");
                                    int goodsId = JSONUtil.getInt(data, "goods_id");
                                    int goodsRoundId = JSONUtil.getInt(data, "goods_round_id");
                                    int goodsTotal = JSONUtil.getInt(data, "total");
                                    int goodsSold = JSONUtil.getInt(data, "count_sold");
                                    int goodsRound = JSONUtil.getInt(data, "goods_round");
                                    int goodsStatus = JSONUtil.getInt(data, "status");
                                    int goodsMinimum = JSONUtil.getInt(data, "pay_min");
                                    int goodsDefault = JSONUtil.getInt(data, "pay_default");
                                    int goodsStep = JSONUtil.getInt(data, "pay_step");
                                    YyscUserOrderBean order = new YyscUserOrderBean(goodsId, strGoodsName, urlGoodsImg, urlGoodsDetail, goodsRoundId, goodsRound, goodsStatus);
                                    order.setSellingInfo(goodsTotal, goodsMinimum, goodsDefault, goodsStep, goodsSold);
                                    String strMineLuckyCode = JSONUtil.getString(data, "mine_lucky_code");
                                    // Every row is owned by the current user, so the owner fields
                                    // come from Config; only the lucky codes come from the row,
                                    // and the remaining fields are zero or empty.
                                    order.setOwnerInfo(Config.getInstance().user_wx_openid, Config.getInstance().user_name, 0, "", "", "", strMineLuckyCode, 0);
                                    // Appending keeps the server's order within a page and places
                                    // each new page after the earlier ones.
                                    dataMyPendingOrders.addLast(order);
                                }
                            }
                        }
                        if(dataMyPendingOrders.size()>0){
                            vgNoOrders.setVisibility(View.GONE);
                        }else{
                            vgNoOrders.setVisibility(View.VISIBLE);
                        }
                        adapterMyPendingOrders.notifyDataSetChanged();
                        // Resyncs the scroll baseline after the data change, so onScroll does not
                        // read the jump as a change of direction.
                        ptrFirstVisible = ptrMyPendingView.getRefreshableView().getFirstVisiblePosition();
                        // Hides the refresh header; the error path does the same, so the list
                        // never stays stuck in the refreshing state.
                        ptrMyPendingView.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.e(TAG, "onErrorResponse" + error.toString());
                        // Timeouts get their own message, and every other Volley error is shown as
                        // a server error.
                        if (error instanceof TimeoutError) {
                            Toast.makeText(getContext(), getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getContext(), getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                        ptrMyPendingView.onRefreshComplete();
                    }
                }
        );
        // Tagging the request lets onDestroy cancel it.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_17_my_pending");
    }

    /**
     * Binds each order in dataMyPendingOrders to a row, so the count always follows the list's
     * size.
     */
    private class MyPendingOrderAdapter extends BaseAdapter{
        private Context context;
        private LayoutInflater inflater;

        public MyPendingOrderAdapter(Context context){
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount(){
            return dataMyPendingOrders.size();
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
        public View getView(int position, View convertView, ViewGroup parent){
            // Recycled rows are reused as they are, so every field and listener below is set again
            // on each bind.
            if(convertView==null){
                convertView = inflater.inflate(R.layout.layout_yysc_item_pending, null);
            }
            // Final so that the click listeners created below capture this row's order.
            final YyscUserOrderBean bean = dataMyPendingOrders.get(position);
            NetworkImageView imgGoodsBig = (NetworkImageView)convertView.findViewById(R.id.img_yysc_goods_big);
            imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
            // Opens the goods detail page in the in-app web view; it is set on every bind so a
            // recycled row does not point at its old order.
            imgGoodsBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
                    wvIntent.putExtra("url_to_load", bean.getmUrlDetail());
                    wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL);
                    startActivity(wvIntent);
                }
            });
            TextView tvGoodsNameRight = (TextView)convertView.findViewById(R.id.tv_yysc_goods_name_right);
            TextView tvGoodsStatus = (TextView)convertView.findViewById(R.id.tv_yysc_goods_status);
            TextView tvGoodsName = (TextView)convertView.findViewById(R.id.tv_yysc_goods_name);
            TextView tvGoodsSold = (TextView)convertView.findViewById(R.id.tv_yysc_goods_sold);
            TextView tvGoodsTotal = (TextView)convertView.findViewById(R.id.tv_yysc_goods_total);
            TextView tvGoodsLeft = (TextView)convertView.findViewById(R.id.tv_yysc_goods_left);
            ProgressBar progressGoods = (ProgressBar)convertView.findViewById(R.id.progress_yysc_goods);
            Button btnGoodsAction = (Button)convertView.findViewById(R.id.btn_yysc_goods_action);

            // For round 12 of goods "X" the text reads "[12]期:X".
            tvGoodsNameRight.setText("["+df.format(bean.getmRound())+"]期:"+bean.getmGoodsName());
            imgGoodsBig.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvGoodsName.setText("["+df.format(bean.getmRound())+"]期:"+bean.getmGoodsName());
            // This name view is filled in but hidden; the name is shown only in the right-hand
            // view.
            tvGoodsName.setVisibility(View.GONE);
            tvGoodsSold.setText(Integer.toString(bean.getmPortionSold()));
            tvGoodsTotal.setText(Integer.toString(bean.getmPortionTotal()));
            // Remaining portions are total minus sold: 120 total and 30 sold gives 90.
            tvGoodsLeft.setText(Integer.toString(bean.getmPortionTotal()-bean.getmPortionSold()));
            // Percentage sold, truncated to a whole number: 30 of 120 gives 0.25 × 100 = 25.
            int currProgress = (int)((double)bean.getmPortionSold()/(double)bean.getmPortionTotal()*100);
            progressGoods.setProgress(currProgress);
            btnGoodsAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the user's lucky codes held on this order in a dialog.
                    YyscLuckyNumberDialog numberDialog = new YyscLuckyNumberDialog(getContext(), bean.getmOwnerCodes());
                    numberDialog.show();
                }
            });
            return convertView;
        }
    }
}
