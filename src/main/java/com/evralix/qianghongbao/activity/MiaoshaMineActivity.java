/*
 * Shows the signed-in user's own seckill wins as a pull-to-refresh list, loaded in pages from a
 * POST endpoint using the open id stored under lm_login_wx_open_id. onCreate wires the list to
 * both refresh directions and then calls setRefreshing to start the first load. Pulling down calls
 * queryMyMiaosha(1) and pulling up calls queryMyMiaosha(2). Each successful response turns its
 * data entries into MiaoshaMineBean objects in dataMyMiaosha, and saves a "callback" cursor in
 * callbackReturn that the next load-more request sends back. MyMiaoshaAdapter draws each bean and
 * picks the action button from its delivery status.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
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

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class MiaoshaMineActivity extends Activity implements View.OnClickListener {
    private final static String TAG = "[MS-Mine]";

    private ImageButton btnPageBack;

    private PullToRefreshListView ptrMyMiaosha;
    private MyMiaoshaAdapter adapterMyMiaosha;
    /**
     * Backing list shared by the response listener, which fills it, and the adapter, which reads
     * it by position; it must only change on the UI thread, followed by notifyDataSetChanged.
     */
    private LinkedList<MiaoshaMineBean> dataMyMiaosha = new LinkedList<MiaoshaMineBean>();

    /**
     * Paging cursor from the last successful response; a refresh clears it to "" so the server
     * starts again from the first page.
     */
    private String callbackReturn;

    /**
     * Last firstVisibleItem seen by onScroll, compared with the new one to tell the scroll
     * direction.
     */
    private int ptrFirstVisible;
    /**
     * Labels indexed by express_status; getView only reads it for statuses other than 0 and 3, so
     * status 2 shows "状态:已发货".
     */
    private String[] textStatus = new String[] {"", "收货地址确认中", "已发货", "收货地址有误", "收货地址已确认"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ms_mine);

        btnPageBack = (ImageButton) findViewById(R.id.btn_ms_page_back);
        btnPageBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tv_ms_page_title);
        tvTitle.setText("我秒杀到的宝贝");

        ImageView imgTitle = (ImageView) findViewById(R.id.img_ms_page_title);
        imgTitle.setVisibility(View.GONE);

        ImageButton btnOption = (ImageButton) findViewById(R.id.btn_ms_page_option);
        btnOption.setVisibility(View.GONE);


        ptrMyMiaosha = (PullToRefreshListView) findViewById(R.id.ptr_ms_mine);
        adapterMyMiaosha = new MyMiaoshaAdapter(this);
        // The adapter is attached while the list is still empty; rows appear once the first
        // response fills dataMyMiaosha.
        ptrMyMiaosha.getRefreshableView().setAdapter(adapterMyMiaosha);
        adapterMyMiaosha.notifyDataSetChanged();

        ptrMyMiaosha.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryMyMiaosha(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                queryMyMiaosha(2);
            }
        });

        ptrMyMiaosha.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-" + totalItemCount);
                if (firstVisibleItem > ptrFirstVisible) {
                    ptrMyMiaosha.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {
                    ptrMyMiaosha.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.ptr_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }
        });

        // Starts the initial load through the refresh listener, so no separate query call is
        // needed here.
        ptrMyMiaosha.setRefreshing();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ms_page_back) {
            this.finish();
        }
    }

    // ptrWhat: 1 = refresh from the start, 2 = load more
    private void queryMyMiaosha(int ptrWhat) {
        // The open id falls back to "" when nothing is stored, and the request is still sent.
        SharedPreferences spf = QianghongbaoApp.getInstance().getSharedPreferences();
        final String strOpenId = spf.getString("lm_login_wx_open_id", "");
        // Only a full refresh resets the cursor; a load-more keeps it so the server returns the
        // next page.
        if (ptrWhat == 1) {
            callbackReturn = "";
        }
        // Captured in a final local because the anonymous response listener below needs it after
        // this method returns.
        final int direction = ptrWhat;

        // Request parameters combine the open id, the paging cursor and the app version code as a
        // string.
        Map<String, String> reqParams = NiuniuRequestUtils.getMSMineParams(strOpenId, callbackReturn, Integer.toString(AndroidUtil.getVersion(this)));
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://seckill.example/seckill.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        // A result of 0 means success. Any other value leaves both the list and
                        // the cursor untouched, but the code below still redraws and ends the
                        // refresh.
                        if (result == 0) {
                            if (direction == 1) {
                                // The list is cleared only after a successful refresh response, so
                                // a failed refresh keeps the old rows on screen.
                                dataMyMiaosha.clear();
                            } else if (direction == 2) {
                            }

                            // The cursor is overwritten on every success, so the next pull-up
                            // continues from this page.
                            callbackReturn = JSONUtil.getString(jsonObject, "callback");
                            JSONObject[] jsonData = JSONUtil.getJSONArray(jsonObject, "data");
                            // Each data entry becomes one bean appended at the end, so pages stack
                            // in server order.
                            for (JSONObject data : jsonData) {
                                int id = JSONUtil.getInt(data, "seckill_id");
                                int roundId = JSONUtil.getInt(data, "seckill_round_id");
                                String name = JSONUtil.getString(data, "seckill_name");
                                String imgUrl = JSONUtil.getString(data, "seckill_img");
                                String detailUrl = JSONUtil.getString(data, "seckill_detail");
                                int delStatus = JSONUtil.getInt(data, "express_status");
                                String delComment = JSONUtil.getString(data, "express_comment");
                                String delName = JSONUtil.getString(data, "express_receiver");
                                String delAddr = JSONUtil.getString(data, "express_address");
                                String delTel = JSONUtil.getString(data, "express_phone");
                                MiaoshaMineBean bean = new MiaoshaMineBean(id, roundId, name, imgUrl, detailUrl);
                                bean.setDeliveryInfo(delStatus, delComment, delName, delAddr, delTel);
                                dataMyMiaosha.addLast(bean);
                            }
                        }

                        adapterMyMiaosha.notifyDataSetChanged();
                        // Resets the scroll baseline to the current position so the next onScroll
                        // compares against the refreshed list.
                        ptrFirstVisible = ptrMyMiaosha.getRefreshableView().getFirstVisiblePosition();
                        // Hides the refresh indicator; without it the list would stay stuck in its
                        // loading state.
                        ptrMyMiaosha.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error only the indicator is stopped; data and cursor are kept, so
                // pulling again repeats the same page.
                L.w(TAG, "onErrorResponse" + volleyError.toString());
                ptrMyMiaosha.onRefreshComplete();
            }
        });
        // Queued under a fixed tag so requests from this screen can be found in the shared Volley
        // queue.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_29_ms_mine");
    }

    /**
     * Plain holder for one won item: product fields come from the constructor, and delivery fields
     * are added afterwards through setDeliveryInfo.
     */
    class MiaoshaMineBean {
        int mId;
        int mRoundId;
        String mGoodsName;
        String mGoodsImg;
        String mGoodsDetail;
        int mDeliveryStatus;
        String mDeliveryAddr;
        String mDeliveryComments;
        String mDeliveryName;
        String mDeliveryTel;

        MiaoshaMineBean(int id, int roundId, String goodsName, String goodsImg, String goodsDetail) {
            mId = id;
            mRoundId = roundId;
            mGoodsName = goodsName;
            mGoodsImg = goodsImg;
            mGoodsDetail = goodsDetail;
        }

        public void setDeliveryInfo(int status, String comment, String name, String addr, String tel) {
            mDeliveryStatus = status;
            mDeliveryComments = comment;
            mDeliveryName = name;
            mDeliveryAddr = addr;
            mDeliveryTel = tel;
        }
    }

    /**
     * Draws one row per bean. getItem returns the position itself, so callers get an index rather
     * than the bean.
     */
    private class MyMiaoshaAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;

        public MyMiaoshaAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataMyMiaosha.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Rows are recycled, so a reused view still carries text, listeners and visibility
            // from an earlier bean; each branch below must set all of them.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_ms_mine, null);
            }

            final MiaoshaMineBean bean = dataMyMiaosha.get(position);

            NetworkImageView imgGoodsBig = (NetworkImageView) view.findViewById(R.id.img_ms_goods);
            imgGoodsBig.setDefaultImageResId(R.drawable.yysc_img_shopping_default);
            imgGoodsBig.setImageUrl(bean.mGoodsImg, QianghongbaoApp.getInstance().getVolleyImageLoader());
            // Tapping the image opens the bean's detail URL in GeneralWebviewActivity, passing a
            // title code of 17.
            imgGoodsBig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wvIntent = new Intent(context, GeneralWebviewActivity.class);
                    wvIntent.putExtra("url_to_load", bean.mGoodsDetail);
                    wvIntent.putExtra("title", 17);
                    startActivity(wvIntent);
                }
            });

            TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_ms_goods_name);
            tvGoodsName.setText(bean.mGoodsName);

            Button btnAction = (Button) view.findViewById(R.id.btn_ms_action_mine);
            ViewGroup vgDelivery = (ViewGroup) view.findViewById(R.id.ll_ms_delivery_info);
            final TextView tvDeliveryStatus = (TextView) view.findViewById(R.id.tv_ms_delivery_status);
            final TextView tvDeliveryComment = (TextView) view.findViewById(R.id.tv_ms_delivery_comment);

            imgGoodsBig.setImageUrl(bean.mGoodsImg, QianghongbaoApp.getInstance().getVolleyImageLoader());
            // Defaults are reset before the status branches because a recycled row may come from a
            // bean with a different status.
            btnAction.setText("请填写收货地址");
            vgDelivery.setVisibility(View.GONE);
            // Status 0 means no address yet and opens the address screen with type 1. Status 3
            // opens it the same way, to re-enter a rejected address.
            if (bean.mDeliveryStatus == 0) {
                btnAction.setText("请填写收货地址");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the analytics event d17_47 before opening the address screen for
                        // this bean's round id.
                        MobclickAgent.onEvent(context, "d17_47");
                        Intent intentFillAddr = new Intent(context, YyscUserAddrActivity.class);
                        intentFillAddr.putExtra("type", 1);
                        intentFillAddr.putExtra("goods_round_id", bean.mRoundId);
                        startActivity(intentFillAddr);
                    }
                });
                vgDelivery.setVisibility(View.GONE);
            } else if (bean.mDeliveryStatus == 3) {
                btnAction.setText("请重新填写收货地址");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "d17_47");
                        Intent intentFillAddr = new Intent(context, YyscUserAddrActivity.class);
                        intentFillAddr.putExtra("type", 1);
                        intentFillAddr.putExtra("goods_round_id", bean.mRoundId);
                        startActivity(intentFillAddr);
                    }
                });
                vgDelivery.setVisibility(View.GONE);
            } else {
                // Every status other than 0 and 3 reaches this branch and shows its textStatus
                // label with the server's delivery comment.
                tvDeliveryStatus.setText("状态:" + textStatus[bean.mDeliveryStatus]);
                tvDeliveryComment.setText(bean.mDeliveryComments);
                tvDeliveryStatus.setVisibility(View.VISIBLE);
                tvDeliveryComment.setVisibility(View.VISIBLE);

                btnAction.setText("去晒单 赢红包");
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs the analytics event d17_46 and opens the post screen with type 1;
                        // no bean data is passed to it.
                        MobclickAgent.onEvent(context, "d17_46");
                        Intent intentPost = new Intent(context, YyscUserPostActivity.class);
                        intentPost.putExtra("type", 1);
                        startActivity(intentPost);
                    }
                });
                // Only this branch shows the delivery block; both address branches hide it.
                vgDelivery.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }
}
