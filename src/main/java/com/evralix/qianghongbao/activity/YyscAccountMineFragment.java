/*
 * Shows the signed-in user's won orders in a pull-to-refresh list, with delivery status and one
 * action button per row. Pulling down calls queryMyLuckyOrder(1) to reload from the first page,
 * and pulling up calls it with 2 to append the next page. Each request sends the stored open id
 * and the server's last "callback" token. Each "data" entry becomes a YyscUserOrderBean added to
 * dataMyOrders, and MyOrderAdapter reads that list directly. Volley delivers responses on the main
 * thread, so callbackReturn, dataMyOrders and ptrFirstVisible are shared between the listeners and
 * the response handler without locking. Requests carry a tag so onDestroy can cancel any still
 * pending.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.YyscUserOrderBean;

import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class YyscAccountMineFragment  extends Fragment {
    private final String TAG = "[YYSC-MineFrag]";

    private PullToRefreshListView ptrMyOrdersView;

    private ViewGroup vgNoOrders;
    private MyOrderAdapter adapterMyOrders;
    private LinkedList<YyscUserOrderBean> dataMyOrders;

    /**
     * The paging token the server returns under "callback". An empty value asks for the first
     * page. It is cleared in onResume and on every pull-down.
     */
    private String callbackReturn = "";
    /**
     * The first visible row at the last scroll event. onScroll compares against it to tell the
     * scroll direction.
     */
    private int ptrFirstVisible = 0;
    /**
     * Labels indexed by express_status. getView only looks up statuses other than 0 and 3, because
     * those two get an address button instead of a label.
     */
    private String[] textStatus = {"","收货地址确认中","已发货","收货地址有误","收货地址已确认"};
    /**
     * Formats the round number with no decimal part, so round 12 prints as "12".
     */
    private DecimalFormat df = new DecimalFormat("##0");


    public static YyscAccountMineFragment newInstance() {
        YyscAccountMineFragment newFragment = new YyscAccountMineFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_yysc_account_page_mine, container, false);

        vgNoOrders = (ViewGroup) view.findViewById(R.id.ll_yysc_no_goods);

        // The list and adapter are recreated with each view, so a rebuilt view starts empty until
        // the next load.
        dataMyOrders = new LinkedList<>();
        ptrMyOrdersView = (PullToRefreshListView) view.findViewById(R.id.ptr_yysc_myorders);
        adapterMyOrders = new MyOrderAdapter(getContext());
        ptrMyOrdersView.getRefreshableView().setAdapter(adapterMyOrders);
        adapterMyOrders.notifyDataSetChanged();
        ptrMyOrdersView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Direction 1 replaces the list from the first page.
                queryMyLuckyOrder(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Direction 2 appends the page after callbackReturn.
                queryMyLuckyOrder(2);
            }
        });
        ptrMyOrdersView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-" + totalItemCount);
                // The pull label follows the scroll direction. If the first visible row goes from
                // 3 to 5, the pull-up label reads as "load more". If it goes from 5 to 2, it reads
                // as "refresh". An unchanged position keeps the current label.
                if (firstVisibleItem > ptrFirstVisible) {
                    ptrMyOrdersView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {
                    ptrMyOrdersView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;

            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token is cleared before the list enters its refreshing state, so the load that
        // follows starts from the first page.
        callbackReturn = "";
        ptrMyOrdersView.setRefreshing();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag as addToRequestQueue, so responses cannot reach this fragment's views
        // after it is destroyed.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_20_my_mine");
    }


    /**
     * 获取我夺宝的参与记录，以及发货状态和信息
     * @param direction 1-pull-down 2-pull-up
     */
    private void queryMyLuckyOrder(final int direction) {
        // Falls back to an empty open id when no login is stored.
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");

        // A pull-down drops the token so the server starts again from page one.
        if (direction == 1) {
            callbackReturn = "";
        }

        Map<String,String> reqParams = NiuniuRequestUtils.getYyscMyMineParams(strOpenId, callbackReturn, Integer.toString(AndroidUtil.getVersion(getContext())));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://shop.example/yiyuan.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());

                        // A result of 0 means success. Any other result leaves the rows as they
                        // were, but still updates the empty view and ends the refresh.
                        int result = JSONUtil.getInt(jsonObject,"result");
                        if (result == 0) {  //OK
                            // The list is cleared only after a successful reply, so a failed
                            // pull-down keeps the old rows on screen.
                            if (direction == 1) {
                                dataMyOrders.clear();
                            } else if (direction == 2) {

                            }
                            // The stored token is sent with the next pull-up to get the following
                            // page.
                            callbackReturn = JSONUtil.getString(jsonObject, "callback");
                            JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
                            for (JSONObject jo : dataArray) {
                                String strGoodsName = JSONUtil.getString(jo, "goods_name");
                                String urlGoodsDetail = JSONUtil.getString(jo, "goods_detail");
                                String urlGoodsImg = JSONUtil.getString(jo, "goods_img");
                                int goodsId = JSONUtil.getInt(jo, "goods_id");
                                int goodsRoundId = JSONUtil.getInt(jo, "goods_round_id");
                                int goodsRound = JSONUtil.getInt(jo, "goods_round");
                                long openTime = JSONUtil.getLong(jo, "open_time");

                                int delStatus = JSONUtil.getInt(jo, "express_status");
                                String delName = JSONUtil.getString(jo, "express_receiver");
                                String delAddr = JSONUtil.getString(jo, "express_address");
                                String delMobile = JSONUtil.getString(jo, "express_phone");
                                String delComment = JSONUtil.getString(jo, "express_comment");

                                // Each order is built with a fixed last argument of 1. Its
                                // delivery fields are attached in the next step.
                                YyscUserOrderBean orderBean = new YyscUserOrderBean(goodsId, strGoodsName, urlGoodsImg, urlGoodsDetail, goodsRoundId, goodsRound, 1);
                                orderBean.setOwnerDeliveryInfo(delStatus, delName,delAddr, delMobile, delComment);
                                dataMyOrders.addLast(orderBean);
                            }
                        }
                        // The empty-state view is hidden once any rows exist, and shown again when
                        // there are none.
                        if (dataMyOrders.size() > 0) {
                            vgNoOrders.setVisibility(View.GONE);
                        } else {
                            vgNoOrders.setVisibility(View.VISIBLE);
                        }
                        adapterMyOrders.notifyDataSetChanged();
                        // Resyncs the scroll baseline after the data changes, so the next onScroll
                        // compares against the real position.
                        ptrFirstVisible = ptrMyOrdersView.getRefreshableView().getFirstVisiblePosition();
                        // This is called on both the success and error paths so the refresh
                        // indicator always stops.
                        ptrMyOrdersView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                // Timeouts get their own message, and every other Volley error shows the server
                // error text.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getContext(), getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                }
                ptrMyOrdersView.onRefreshComplete();
            }
        }
        );
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_20_my_mine");
    }


    /**
     * 我的中奖订单列表Adapter
     */
    private class MyOrderAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public MyOrderAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads the shared list directly, so notifyDataSetChanged must follow every change to
            // it.
            return dataMyOrders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the bean. Callers get the bean from dataMyOrders
            // themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Rows are recycled, so every text, listener and visibility below is set again on each
            // call. Otherwise a reused row would keep the previous order's state.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_yysc_item_mine, null);
            }

            final YyscUserOrderBean bean = dataMyOrders.get(position);

            NetworkImageView imgGoodsBig = (NetworkImageView) view.findViewById(R.id.img_yysc_goods_big);
            // The default image shows until the network image has loaded.
            imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
            imgGoodsBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
                    wvIntent.putExtra("url_to_load", bean.getmUrlDetail());
                    wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL);
                    startActivity(wvIntent);
                }
            });
            TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_yysc_goods_name);
            Button btnAction = (Button) view.findViewById(R.id.btn_yysc_goods_action);

            ViewGroup vgDelivery = (ViewGroup) view.findViewById(R.id.ll_yysc_delivery_info);
            TextView tvDeliveryStatus = (TextView) view.findViewById(R.id.tv_yysc_delivery_status);
            TextView tvDeliveryComment = (TextView) view.findViewById(R.id.tv_yysc_delivery_comment);


            imgGoodsBig.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            // For round 12 and a name "X", the row title becomes "[12期]X".
            tvGoodsName.setText("[" + df.format(bean.getmRound()) + "期]" + bean.getmGoodsName());
            // Defaults are applied before the branch so a recycled row starts in the "fill
            // address" state.
            btnAction.setText("请填写收货地址");
            vgDelivery.setVisibility(View.GONE);
            // Status 0 means no address is on file yet. The button records an analytics event and
            // opens the address form for this goods_round_id.
            if (bean.getmOwnerDeliveryStatus() == 0) {
                btnAction.setText("请填写收货地址");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),"d17_47");
                        Intent intentFillAddr = new Intent(getContext(), YyscUserAddrActivity.class);
                        intentFillAddr.putExtra("goods_round_id", bean.getmGoodsRoundId());
                        startActivity(intentFillAddr);
                    }
                });
                vgDelivery.setVisibility(View.GONE);
            } else if (bean.getmOwnerDeliveryStatus() == 3) {
                btnAction.setText("请重新填写收货地址");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),"d17_47");
                        Intent intentFillAddr = new Intent(getContext(), YyscUserAddrActivity.class);
                        intentFillAddr.putExtra("goods_round_id", bean.getmGoodsRoundId());
                        startActivity(intentFillAddr);
                    }
                });
                vgDelivery.setVisibility(View.GONE);
            } else {
                // For any other status, the label comes from textStatus at that index; status 2,
                // for example, shows textStatus[2]. The delivery block is shown, and the button
                // leads to the post page.
                tvDeliveryStatus.setText("状态:" + textStatus[bean.getmOwnerDeliveryStatus()]);
                tvDeliveryComment.setText(bean.getmOwnerDeliveryComment());
                tvDeliveryStatus.setVisibility(View.VISIBLE);
                tvDeliveryComment.setVisibility(View.VISIBLE);

                btnAction.setText("去晒单 赢红包");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(getContext(),"d17_46");
                        Intent intentPost = new Intent(getContext(), YyscUserPostActivity.class);
                        startActivity(intentPost);
                    }
                });
                vgDelivery.setVisibility(View.VISIBLE);
            }
            return view;
        }
    }

}
