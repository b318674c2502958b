/*
 * Shows the members of a lucky-money group in a four-column grid that grows page by page. onCreate
 * reads the group type from the launching intent and sets up the grid, the notification switch and
 * the plus button, then runs the first query. Each pull from the bottom runs another query.
 * queryLMGroupMember posts the group type, the app version and the cursor held in callbackReturn,
 * and its listener appends the returned members to dataGroupMembers, which GroupMemberAdapter
 * reads to build each cell. Tapping a cell opens that member's detail screen in browse mode.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserBean;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class LMGroupMemberActivity extends Activity{

    private static final String TAG = "[LM-Member]";

    private PullToRefreshGridView ptrGroupMember;
    private GroupMemberAdapter adapterGroupMembers;
    /**
     * The response listener only appends to this list and the adapter reads it by position.
     * Nothing here removes entries, so every page loaded stays in the grid.
     */
    private LinkedList<UserBean> dataGroupMembers;
    private Handler mHandler;
    private SimpleDateFormat sdf;
    private Switch muteNotification;
    private ImageButton btnMemberPlus;

    /**
     * Paging cursor sent with each query. It starts empty for the first page and is replaced by
     * the server's callback value on each response, so the next pull asks for the page after it.
     */
    private String callbackReturn = "";
    /**
     * Taken from the intent extra lmgroup_type, which defaults to 0 when absent, and sent with
     * every query.
     */
    private int lmGroupType;

    public LMGroupMemberActivity(){
        dataGroupMembers = new LinkedList<UserBean>();
        sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lmGroupType = getIntent().getIntExtra("lmgroup_type", 0);
        setContentView(R.layout.layout_lm_group_member);

        final SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();

        ptrGroupMember = (PullToRefreshGridView)findViewById(R.id.grid_members);
        // Only a pull up from the bottom refreshes, which fits the append-only list: a pull loads
        // the next page instead of reloading from the start.
        ptrGroupMember.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ptrGroupMember.getRefreshableView().setNumColumns(4);
        ptrGroupMember.getRefreshableView().setSelector(android.R.color.transparent);
        adapterGroupMembers = new GroupMemberAdapter(this);
        ptrGroupMember.setAdapter(adapterGroupMembers);

        muteNotification = (Switch)findViewById(R.id.btn_group_member_mute);
        btnMemberPlus = (ImageButton)findViewById(R.id.btn_group_member_plus);
        btnMemberPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareToDialog shareToDialog = new ShareToDialog(LMGroupMemberActivity.this);
                shareToDialog.show();
            }
        });

        // The switch starts from the stored lucky_money_group_lm_notification flag, which is false
        // if never set. Each click writes the switch's new checked state back, and commit writes
        // it synchronously before returning.
        boolean pushState = lmPref.getBoolean("lucky_money_group_lm_notification", false);
        muteNotification.setChecked(pushState);
        muteNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(muteNotification.isChecked()){
                    lmPref.edit().putBoolean("lucky_money_group_lm_notification", true).commit();
                }else{
                    lmPref.edit().putBoolean("lucky_money_group_lm_notification", false).commit();
                }
            }
        });

        ptrGroupMember.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                queryLMGroupMember();
            }
        });

        // Loads the first page as soon as the screen is built, while callbackReturn is still
        // empty.
        queryLMGroupMember();
    }

    private void queryLMGroupMember(){

        Map<String, String> reqParams = NiuniuRequestUtils.getLMGroupMemberParams(
                callbackReturn,
                lmGroupType,
                "" + AndroidUtil.getVersion(LMGroupMemberActivity.this)
        );

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST,
                "http://service.example/hongbao.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        // The cursor is replaced before result is checked, so it changes even when
                        // result is nonzero and no members are added. For example, a reply with
                        // result 0, callback 2 and three entries in data stores "2" and appends
                        // three members after those already shown.
                        int result = JSONUtil.getInt(jsonObject, "result");
                        int page = JSONUtil.getInt(jsonObject, "callback");
                        callbackReturn = Integer.toString(page);
                        if(result == 0){
                            JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");

                            for(JSONObject obj : dataArray){
                                String strOpenId = JSONUtil.getString(obj, "wx_open_id");
                                String strUserName = JSONUtil.getString(obj, "user_name");
                                String strUrlHead = JSONUtil.getString(obj, "url_head");
                                int gender = JSONUtil.getInt(obj, "gender");
                                String strProvince = JSONUtil.getString(obj, "province");
                                String strCity = JSONUtil.getString(obj, "city");

                                dataGroupMembers.addLast(new UserBean(
                                        strOpenId,
                                        strUserName,
                                        strUrlHead,
                                        gender,
                                        strProvince,
                                        strCity
                                ));
                            }
                        }

                        L.w(TAG, "onResponse Group Member size:" + dataGroupMembers.size());
                        // Runs whatever the result, so the grid redraws and the pull indicator
                        // stops even when nothing was added.
                        adapterGroupMembers.notifyDataSetChanged();
                        ptrGroupMember.onRefreshComplete();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // Timeouts get their own message and every other Volley error shows the
                        // server-error text. In both cases the list and the cursor stay as they
                        // were, so the next pull asks for the same page again.
                        if(volleyError instanceof TimeoutError){
                            Toast.makeText(
                                    LMGroupMemberActivity.this,
                                    getString(R.string.error_network_timeout),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }else{
                            Toast.makeText(
                                    LMGroupMemberActivity.this,
                                    getString(R.string.error_network_server_error),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                        // Ends the pull animation so the user can pull again.
                        ptrGroupMember.onRefreshComplete();
                    }
                }
        );

        // The request is queued under this screen's own tag, which onDestroy cancels.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_11_group_member");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_11_group_member");
    }

    /**
     * Public and taking a View, the signature a layout's android:onClick attribute calls; it
     * simply closes the screen.
     */
    public void goBack(View view){
        finish();
    }


    /**
     * Reads the outer dataGroupMembers list and keeps no copy, so notifyDataSetChanged after an
     * append is all it needs to show new members.
     */
    private class GroupMemberAdapter extends BaseAdapter{

        private Context context;
        private LayoutInflater inflater;

        public GroupMemberAdapter(Context context){
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return dataGroupMembers.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the member; getView reads the member from
            // dataGroupMembers directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled cell is reused as it is. The listener, image and name below are set on
            // every call, so a reused cell never keeps an earlier member's data.
            if(v == null){
                v = inflater.inflate(R.layout.layout_item_group_member, null);
            }

            final UserBean member = dataGroupMembers.get(position);
            // The listener captures this position's member, so a tap opens the detail screen with
            // that member's id in USER_ID and TYPE_BROWSE_VIEW in TYPE_VIEW.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent userIntent = new Intent(LMGroupMemberActivity.this, UserDetailActivity.class);
                    userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
                    userIntent.putExtra("USER_ID", member.getmWechatId());
                    startActivity(userIntent);
                }
            });
            NetworkImageView imgHead = (NetworkImageView)v.findViewById(R.id.img_group_member_head);
            TextView tvName = (TextView)v.findViewById(R.id.tv_group_member_name);

            // Loads through the app's shared Volley image loader; giving a recycled
            // NetworkImageView a new URL replaces the load it had for its previous member.
            imgHead.setImageUrl(member.getmUrlHead(), QianghongbaoApp.getInstance().getVolleyImageLoader());
            tvName.setText(member.getmUserName());
            return v;
        }
    }

}
