/*
 * Shows the participants of one seckill round in a pull-to-refresh list. onCreate reads the round
 * id from the launching intent, attaches ParticipatesAdapter and routes pull-down and pull-up
 * gestures into queryParticipates, which posts a request through the app's Volley queue. The
 * response listener turns each returned entry into a ParticipateBean in dataParticipates, which
 * the adapter reads directly. It also keeps the server's callback value, so the next pull-up
 * continues where the last page stopped. A scroll listener swaps the pull-up label according to
 * scroll direction.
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

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class MiaoshaParticipatesActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "[MS-Parti]";

    /**
     * Backing list shared with ParticipatesAdapter; the response listener fills it in server order
     * and clears it only when a pull-down refresh succeeds.
     */
    private LinkedList<ParticipateBean> dataParticipates = new LinkedList<ParticipateBean>();
    private PullToRefreshListView ptrParticipates;
    private ParticipatesAdapter adapterParticipates;

    /**
     * Round whose participants are listed; 0 when the intent carries no seckill_round_id extra.
     */
    private int roundId;

    /**
     * Paging value the server returns as callback; it is sent with every request and reset to
     * empty on pull-down so the server starts from its first page.
     */
    private String callbackReturn = "";
    /**
     * First visible row seen by the previous onScroll call, used to tell the scroll direction.
     */
    private int ptrFirstVisible = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        roundId = intent.getIntExtra("seckill_round_id", 0);

        setContentView(R.layout.layout_ms_participates);


        TextView tvTitle = (TextView) findViewById(R.id.tv_ms_page_title);
        tvTitle.setText("本期竞争者");

        ImageButton btnBack = (ImageButton) findViewById(R.id.btn_ms_page_back);
        btnBack.setOnClickListener(this);

        ptrParticipates = (PullToRefreshListView) findViewById(R.id.ptr_ms_participates);
        adapterParticipates = new ParticipatesAdapter(this);
        ptrParticipates.getRefreshableView().setAdapter(adapterParticipates);
        adapterParticipates.notifyDataSetChanged();

        // 下拉刷新，上拉加载更多
        ptrParticipates.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Direction 1 resets the paging value and, when the response succeeds, replaces
                // the whole list.
                queryParticipates(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Direction 2 requests the page after the stored callback value and appends its
                // rows to the list.
                queryParticipates(2);
            }

        });

        // 根据滚动方向切换上拉提示文字
        ptrParticipates.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                L.i(TAG, "onScroll" + firstVisibleItem + "-" + visibleItemCount + "-" + totalItemCount);
                // Scrolling down (first visible row grows, e.g. from 3 to 5) shows the load-more
                // label, and scrolling up shows the refresh label; an unchanged position leaves
                // the label as it is.
                if (firstVisibleItem > ptrFirstVisible) {
                    ptrParticipates.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.ptr_pullup_load));
                } else if (firstVisibleItem < ptrFirstVisible) {
                    ptrParticipates.getLoadingLayoutProxy().setPullLabel(
                            getResources().getString(R.string.ptr_pullup_refresh));
                }
                ptrFirstVisible = firstVisibleItem;
            }

        });
        // Enters the refreshing state only after both listeners are attached, so any refresh
        // callback it triggers finds them in place.
        ptrParticipates.setRefreshing();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ms_page_back) {
            finish();
        }
    }

    private void queryParticipates(final int direction) {

        // Current user's open id from shared preferences, empty when none is stored; it is sent
        // together with the round id, the paging value and the app version.
        String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");

        if (direction == 1) {
            // Clearing the paging value makes a pull-down always fetch from the start, whatever
            // pages were loaded before.
            callbackReturn = "";
        }

        Map<String,String> reqParams = NiuniuRequestUtils.getMSParticipatesParams(strOpenId,roundId,callbackReturn
                , Integer.toString(AndroidUtil.getVersion(this)));

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "https://seckill.example/seckill.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject retData) {
                        L.i(TAG, "onResponse" + retData.toString());
                        int result = JSONUtil.getInt(retData, "result");
                        // Only result 0 touches the list; any other result leaves the rows as they
                        // were but still falls through to end the refresh.
                        if (result == 0) {
                            if (direction == 1) {
                                // Clearing happens only on success, so a failed refresh keeps the
                                // old rows on screen.
                                dataParticipates.clear();
                            } else if (direction == 2) {

                            }

                            // Stored for the next pull-up; each response replaces it, so pages
                            // have to be requested in order.
                            callbackReturn = JSONUtil.getString(retData, "callback");
                            JSONObject[] dataArray = JSONUtil.getJSONArray(retData, "data");
                            for (JSONObject data : dataArray) {
                                String strName = JSONUtil.getString(data, "user_name");
                                String strUrlHead = JSONUtil.getString(data, "url_head");
                                String strArea = JSONUtil.getString(data, "area");
                                String strIp = JSONUtil.getString(data, "ip");
                                int isKing = JSONUtil.getInt(data, "is_seckill_king");
                                String strAddr = strArea.equals("") ? strIp : strArea + strIp;

                                // This strOpenId is the participant's id and shadows the current
                                // user's id used for the request; it is the value the avatar click
                                // passes on.
                                String strOpenId = JSONUtil.getString(data, "wx_open_id");
                                String strProvince = JSONUtil.getString(data, "province");
                                String strCity = JSONUtil.getString(data, "city");
                                int gender = JSONUtil.getInt(data, "gender");
                                ParticipateBean participateBean = new ParticipateBean(strOpenId, strName, gender, strUrlHead, strProvince, strCity, strAddr);
                                dataParticipates.addLast(participateBean);

                            }
                        }

                        adapterParticipates.notifyDataSetChanged();
                        // Resyncing the stored position after the data change keeps the next
                        // onScroll from reading the refresh as a scroll and flipping the label.
                        ptrFirstVisible = ptrParticipates.getRefreshableView().getFirstVisiblePosition();
                        // Runs after every response, successful or not, so the refresh indicator
                        // always stops.
                        ptrParticipates.onRefreshComplete();

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        L.w(TAG, "onErrorResponse" + error.toString());
                        // An error leaves the list and the paging value untouched; ending the
                        // refresh lets the user pull again.
                        ptrParticipates.onRefreshComplete();

                    }

                });
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_28_participates");
    }

    /**
     * Binds rows of dataParticipates to the item layout; getItem and getItemId just return the
     * position, so getView reads the bean from the list itself.
     */
    private class ParticipatesAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ParticipatesAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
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
            if (convertView == null) {
                // Inflated without a parent; recycled views skip this step and are rebound below.
                convertView = inflater.inflate(R.layout.layout_item_ms_participate, null);
            }

            final ParticipateBean bean = dataParticipates.get(position);

            NetworkImageView imgHead = (NetworkImageView) convertView.findViewById(R.id.img_ms_participate);
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_ms_participate_name);
            TextView tvIp = (TextView) convertView.findViewById(R.id.tv_ms_participate_ip);

            // Set on every bind, because a recycled view would otherwise keep the listener of the
            // row it showed before; the click opens the participant's profile in browse mode using
            // their open id.
            imgHead.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(MiaoshaParticipatesActivity.this, UserDetailActivity.class);
                    userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
                    userIntent.putExtra("USER_ID", bean.mWechatId);
                    startActivity(userIntent);
                }

            });


            // NetworkImageView loads the avatar through the app's shared ImageLoader; on a
            // recycled view the new URL replaces the one it was loading.
            imgHead.setImageUrl(bean.mUrlHead, QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvName.setText(bean.mName);
            tvIp.setText(bean.mAddr);
            return convertView;
        }
    }


    /**
     * One participant row, copied from a response entry; its public fields are set only in the
     * constructor.
     */
    class ParticipateBean {
        public String mWechatId;
        public String mName;
        public int mGender;
        public String mUrlHead;
        public String mProvince;
        public String mCity;
        public String mAddr;

        ParticipateBean(String openId, String name, int gender, String url, String province, String city, String addr) {
            mWechatId = openId;
            mName = name;
            mGender = gender;
            mUrlHead = url;
            mProvince = province;
            mCity = city;
            mAddr = addr;
        }
    }

}
