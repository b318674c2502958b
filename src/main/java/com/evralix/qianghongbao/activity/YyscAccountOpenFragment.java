/*
 * Shows a pull-to-refresh list of the logged-in user's finished rounds, each with its winner, the
 * winning lucky code and the user's own codes. Resuming the fragment starts a refresh through the
 * list widget. Pulling down calls queryOpenOrders to reload from the first page, and pulling up
 * calls it to fetch the next page. Each request is a Volley POST whose JSON reply is parsed into
 * beans in dataMyOpenOrders, which MyOpenOrderAdapter reads directly. The paging cursor
 * callbackReturn and the scroll position ptrFirstVisible are fragment state shared between the
 * list callbacks and the response handler.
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

public class YyscAccountOpenFragment extends Fragment {

    private final String TAG = "[YYSC-OpenFrag]";

    // Query directions: pull down reloads from the start, pull up loads the next page
    private static final int REFRESH_DOWN = 1;
    private static final int REFRESH_LOAD = 2;

    /**
     * Shared by every instance and used only in getView to print a bean's open time.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

    /**
     * Rows shown by the adapter, in server order. A successful pull-down clears it and a
     * successful pull-up appends to it.
     */
    private LinkedList<YyscUserOrderBean> dataMyOpenOrders;
    private MyOpenOrderAdapter adapterMyOpenOrders;
    private PullToRefreshListView ptrMyOpenView;
    private ViewGroup vgNoOrders;

    /**
     * Paging cursor taken from the reply's "callback" field and sent with the next request. An
     * empty value asks for the first page.
     */
    private String callbackReturn = "";
    /**
     * First visible row from the previous onScroll call, compared with the new one to tell which
     * way the list moved.
     */
    private int ptrFirstVisible = 0;

    /**
     * Prints the round number with no grouping or decimals, so round 12 shows as "12".
     */
    private DecimalFormat df = new DecimalFormat("##0");

    /**
     * Arguments are an empty Bundle, so the fragment needs nothing from its caller.
     */
    public static YyscAccountOpenFragment newInstance() {
        YyscAccountOpenFragment newFragment = new YyscAccountOpenFragment();
        Bundle bundle = new Bundle();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_yysc_account_page_open, container, false);

        vgNoOrders = (ViewGroup) view.findViewById(R.id.ll_yysc_no_goods);

        // Created before the adapter is set, because the list asks getCount for the size as soon
        // as the adapter is attached.
        dataMyOpenOrders = new LinkedList<>();
        ptrMyOpenView = (PullToRefreshListView) view.findViewById(R.id.ptr_yysc_myopens);
        adapterMyOpenOrders = new MyOpenOrderAdapter(getContext());
        ptrMyOpenView.getRefreshableView().setAdapter(adapterMyOpenOrders);
        adapterMyOpenOrders.notifyDataSetChanged();

        // OnRefreshListener2 reports the two pull directions separately, so one query method can
        // serve both through its direction flag.
        ptrMyOpenView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryOpenOrders(REFRESH_LOAD);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryOpenOrders(REFRESH_DOWN);
            }
        });
        ptrMyOpenView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Do nothing
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-"
                        + totalItemCount);
                // When the first visible row moves down, for example from 3 to 5, the label
                // becomes the load-more text. When it moves back, the label becomes the refresh
                // text. An equal value leaves the label as it is.
                if (firstVisibleItem > ptrFirstVisible) {
                    ptrMyOpenView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {
                    ptrMyOpenView.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the fragment reloads the list.
        ptrMyOpenView.setRefreshing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same tag as addToRequestQueue, so a reply that is still pending is not
        // delivered to a destroyed fragment.
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_19_my_open");
    }

    private void queryOpenOrders(final int direction) {
        // Falls back to an empty open id when the preference has never been stored.
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
                .getString("lm_login_wx_open_id", "");
        // The cursor is cleared before the parameters are built, so a pull-down always asks for
        // the first page. A pull-up sends the cursor from the last successful reply.
        if (direction == REFRESH_DOWN) callbackReturn = "";
        Map<String, String> reqParams = NiuniuRequestUtils.getYyscMyOpenParams(strOpenId,
                callbackReturn, Integer.toString(AndroidUtil.getVersion(getContext())));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://mall.example/yiyuan.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());

                        // Only result 0 is parsed. Any other value leaves the rows unchanged but
                        // still updates the empty view and ends the refresh below.
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            // The list is cleared only after a successful reply, so a failed
                            // pull-down keeps the old rows on screen.
                            if (direction == REFRESH_DOWN) {
                                dataMyOpenOrders.clear();
                            } else if (direction == REFRESH_LOAD) {

                            }
                            // Stored for the next pull-up. A pull-down resets it to empty before
                            // sending.
                            callbackReturn = JSONUtil.getString(jsonObject, "callback");
                            JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
                            for (JSONObject data : dataArray) {
                                String strGoodsName = JSONUtil.getString(data, "goods_name");
                                String urlGoodsDetail = JSONUtil.getString(data, "goods_detail");
                                String urlGoodsImg = JSONUtil.getString(data, "goods_img");
                                int goodsId = JSONUtil.getInt(data, "goods_id");
                                int goodsRoundId = JSONUtil.getInt(data, "goods_round_id");
                                int goodsRound = JSONUtil.getInt(data, "goods_round");
                                long goodsOpenTime = JSONUtil.getLong(data, "open_time");
                                String strLuckyNo = JSONUtil.getString(data, "lucky_code");
                                String strMyLuckyCodes = JSONUtil.getString(data, "my_lucky_code");
                                String strOpenId = JSONUtil.getString(data, "wx_open_id");
                                int gender = JSONUtil.getInt(data, "gender");
                                String strProvince = JSONUtil.getString(data, "province");
                                String strCity = JSONUtil.getString(data, "city");
                                String strWinnerName = JSONUtil.getString(data, "lucky_wx_nickname");
                                String strWinnerHead = JSONUtil.getString(data, "lucky_wx_headimg");
                                int winnerPortion = JSONUtil.getInt(data, "lucky_total_bought");

                                YyscUserOrderBean orderBean = new YyscUserOrderBean(
                                        goodsId, strGoodsName, urlGoodsImg, urlGoodsDetail, goodsRoundId, goodsRound,
                                        1);
                                // The same lucky code is handed to both setOpenInfo and
                                // setOwnerInfo.
                                orderBean.setOpenInfo(strLuckyNo, goodsOpenTime);
                                orderBean.setMyLuckyCodes(strMyLuckyCodes);
                                orderBean.setOwnerInfo(strOpenId, strWinnerName, gender, strWinnerHead,
                                        strProvince, strCity, strLuckyNo, winnerPortion);
                                // New rows go to the end, so each page follows the pages already
                                // loaded.
                                dataMyOpenOrders.addLast(orderBean);
                            }
                        }
                        // The placeholder depends on the whole list, not on this reply. A failed
                        // pull-up with rows already loaded keeps it hidden.
                        if (dataMyOpenOrders.size() > 0) vgNoOrders.setVisibility(View.GONE);
                        else vgNoOrders.setVisibility(View.VISIBLE);
                        adapterMyOpenOrders.notifyDataSetChanged();
                        // Resynced after the data changes, so the next onScroll compares against
                        // the current position rather than a stale one.
                        ptrFirstVisible = ptrMyOpenView.getRefreshableView().getFirstVisiblePosition();
                        // Ends the header or footer animation. The error listener makes the same
                        // call so the spinner stops on failure too.
                        ptrMyOpenView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                // A timeout gets its own message and every other error gets the server-error
                // message. The loaded rows and the cursor are left as they were.
                if (volleyError instanceof TimeoutError) {
                    Toast.makeText(getContext(), getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.error_network_server_error),
                            Toast.LENGTH_SHORT).show();
                }
                ptrMyOpenView.onRefreshComplete();
            }
        });
        // The tag lets onDestroy cancel this request.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_19_my_open");
    }

    /**
     * Reads dataMyOpenOrders from the enclosing fragment rather than holding its own copy, so
     * notifyDataSetChanged is enough after the list changes.
     */
    private class MyOpenOrderAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public MyOpenOrderAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataMyOpenOrders.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the bean. Code that needs the bean reads
            // dataMyOpenOrders.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered. Otherwise the old row is
            // rebound below.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_yysc_item_open, null);
            }

            final YyscUserOrderBean bean = dataMyOpenOrders.get(position);

            // Listeners are set again on every bind, so a recycled row opens the bean now at this
            // position and not the bean it last showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the round id so the participants screen can show who joined that
                    // round.
                    Intent partiIntent = new Intent(context, YyscGoodsParticipatesActivity.class);
                    partiIntent.putExtra("goods_round_id", bean.getmGoodsRoundId());
                    startActivity(partiIntent);
                }
            });

            NetworkImageView imgGoodsBig = (NetworkImageView) view.findViewById(R.id.img_yysc_goods_big);
            imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
            // Tapping the image opens the goods detail URL in the in-app web view, while tapping
            // elsewhere on the row opens the participants list.
            imgGoodsBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 显示图文详情
                    Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
                    wvIntent.putExtra("url_to_load", bean.getmUrlDetail());
                    wvIntent.putExtra("title", GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL);
                    startActivity(wvIntent);
                }
            });
            NetworkImageView imgWinnerHead = (NetworkImageView) view.findViewById(R.id.img_yysc_winner_head);
            TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_yysc_goods_name);
            // For round 12 and goods name "Phone", this prints "[12]期:Phone".
            tvGoodsName.setText("[" + df.format(bean.getmRound()) + "]期:" + bean.getmGoodsName());
            TextView tvWinnerTitle = (TextView) view.findViewById(R.id.tv_yysc_winner_goods);
            TextView tvWinnerPortion = (TextView) view.findViewById(R.id.tv_yysc_winner_portion);
            TextView tvLuckyNumber = (TextView) view.findViewById(R.id.tv_yysc_lucky_number);
            TextView tvGoodsTime = (TextView) view.findViewById(R.id.tv_yysc_goods_time);
            Button btnMyNumbers = (Button) view.findViewById(R.id.btn_yysc_goods_action);
            // Shows the user's own codes for this round, taken from my_lucky_code in the reply.
            btnMyNumbers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YyscLuckyNumberDialog numberDialog = new YyscLuckyNumberDialog(getContext(),
                            bean.getmMyLuckyCodes());
                    numberDialog.show();
                }
            });

            // Both images load through the app's shared Volley image loader. The goods image shows
            // the default drawable set above until it arrives.
            imgWinnerHead.setImageUrl(bean.getmOwnerHead(),
                    QianghongbaoApp.getInstance().getVolleyImageLoader());
            imgGoodsBig.setImageUrl(bean.getmUrlImg(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvWinnerTitle.setText("[" + df.format(bean.getmRound()) + "期]得主:" + bean.getmOwnerName());
            tvWinnerPortion.setText(Integer.toString(bean.getmOwnerPortion()));
            tvLuckyNumber.setText(bean.getmLuckyCode());
            // open_time is read as epoch milliseconds through java.sql.Date(long) and printed with
            // the shared yyyy.MM.dd HH:mm:ss pattern.
            tvGoodsTime.setText(sdf.format(new Date(bean.getmOpenTime())));
            return view;
        }
    }

}
