/*
 * Shows the signed-in user's private-message conversations in a pull-to-refresh list backed by a
 * local ConvDBHelper database. Pulling down runs queryMyMailbox, which posts the stored WeChat
 * open id to the message server, writes each returned sender and message into the database, then
 * reloads the list from it. Pulling up only reloads from the database. The field dataConversation
 * is replaced whole on each reload and read directly by the inner adapter, so notifyDataSetChanged
 * must follow each replacement. Tapping a row opens that conversation, and the option button opens
 * the group member screen.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserConversationBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserConversationMainActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "[LM-Conv]";

    private ImageButton btnPageBack;
    private TextView tvPageTitle;
    private PullToRefreshListView ptrConversation;
    private ConversationAdapter adapterConversation;
    /**
     * Holds the rows the adapter shows. Both refresh paths reassign it rather than mutate it,
     * which works because the adapter reads this field on every call instead of keeping its own
     * reference.
     */
    private List<UserConversationBean> dataConversation = new ArrayList<UserConversationBean>();
    /**
     * Formats each row's last-message time as month.day hour:minute. It is used only from getView,
     * which runs on the UI thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
    private ConvDBHelper dbHelper;

    /**
     * Handles no custom messages. It exists only to post refresh work onto the main thread, whose
     * looper it binds to because it is built while the activity is constructed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_conv_list);
        btnPageBack = (ImageButton) findViewById(R.id.btn_page_back);
        btnPageBack.setOnClickListener(this);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("私信列表");

        ImageButton btnPageOption = (ImageButton) findViewById(R.id.btn_page_option);
        btnPageOption.setOnClickListener(this);
        btnPageOption.setImageResource(R.drawable.btn_selector_group_member);
        btnPageOption.setVisibility(View.VISIBLE);

        ptrConversation = (PullToRefreshListView) findViewById(R.id.ptr_conversation);
        ptrConversation.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Posting defers the network call until the refresh callback has returned. The
                // request's listeners end the refresh state.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        queryMyMailbox();
                    }
                });
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pull up skips the network and only re-reads the conversations already
                        // stored. onRefreshComplete must run, or the list stays in its refreshing
                        // state.
                        dataConversation = dbHelper.getAllConversationAsArray();
                        adapterConversation.notifyDataSetChanged();
                        ptrConversation.onRefreshComplete();
                    }
                });
            }
        });

        // The adapter is attached before dbHelper exists. dbHelper is only touched inside posted
        // runnables and network callbacks, and these run after onCreate has finished.
        adapterConversation = new ConversationAdapter(this);
        ptrConversation.setAdapter(adapterConversation);

        dbHelper = new ConvDBHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the list into its refreshing state each time the screen returns to the foreground,
        // the same state a pull down produces.
        ptrConversation.setRefreshing();
    }

    /**
     * Fetches new mail for the user whose open id was saved under lm_login_wx_open_id. If none is
     * saved, an empty string is sent. The success path, the server-error branch and the
     * network-error path each call onRefreshComplete, so the spinner is cleared in every case.
     */
    private void queryMyMailbox() {
        String strOpenId = QianghongbaoApp
                .getInstance().getSharedPreferences()
                .getString("lm_login_wx_open_id", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getMyMailboxParams(strOpenId);

        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://message.backend.example/message.jsp",
                reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result_code");
                        // result_code 0 means success. Any other value is treated as failure, and
                        // the server's error_message is shown.
                        if (result == 0) {
                            // load sucess
                            JSONObject[] msgs = JSONUtil.getJSONArray(jsonObject, "data");
                            // A missing data array skips the insert loop but still reloads the
                            // list from the database.
                            if (msgs != null) {
                                for (JSONObject msg : msgs) {
                                    // insert if not exist
                                    JSONObject userFrom = JSONUtil.getJSON(msg, "user_from");
                                    String strOpenId = JSONUtil.getString(userFrom, "wx_open_id");
                                    String strNick = JSONUtil.getString(userFrom, "nick_name");
                                    int gender = JSONUtil.getInt(userFrom, "gender");
                                    String urlHead = JSONUtil.getString(userFrom, "url_headimg");
                                    dbHelper.insertIfNotExistConversation(strOpenId, strNick, gender, urlHead, System.currentTimeMillis());

                                    // then insert the msg in
                                    String msgContent = JSONUtil.getString(msg, "content");
                                    long tsSent = JSONUtil.getLong(msg, "send_time");
                                    int msgType = JSONUtil.getInt(msg, "type");
                                    int msgMoney = JSONUtil.getInt(msg, "fee");
                                    // The message is stored under the sender's open id with the
                                    // server send time and the local receive time. The constants
                                    // 1, 0 and 0L are passed as they stand for every fetched
                                    // message.
                                    dbHelper.addConvMessage(strOpenId, msgType, msgMoney, 1, msgContent, 0, tsSent, System.currentTimeMillis(), 0L);
                                }
                            }
                            // msg ready
                            // update UI
                            dataConversation = dbHelper.getAllConversationAsArray();
                            adapterConversation.notifyDataSetChanged();
                            ptrConversation.onRefreshComplete();
                        } else {
                            Toast.makeText(UserConversationMainActivity.this,
                                    JSONUtil.getString(jsonObject, "error_message"),
                                    Toast.LENGTH_SHORT).show();
                            ptrConversation.onRefreshComplete();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // Timeouts get their own message. Every other Volley failure is shown as a
                        // server error.
                        if (volleyError instanceof TimeoutError) {
                            Toast.makeText(UserConversationMainActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UserConversationMainActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
                        }
                        ptrConversation.onRefreshComplete();
                    }
                }
        );
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_page_back:
                finish();
                break;
            case R.id.btn_page_option:
                // lmgroup_type 0 is the only extra passed to the member list screen.
                Intent intentMember = new Intent(this, LMGroupMemberActivity.class);
                intentMember.putExtra("lmgroup_type", 0);
                startActivity(intentMember);
                break;
            default:
                break;
        }
    }


    /**
     * Renders dataConversation rows. getItem and getItemId both return the position itself, not
     * the bean, so callers must index dataConversation directly.
     */
    private class ConversationAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;

        public ConversationAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return dataConversation.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            // Recycled rows are reused as they are, so every field below is reset on each call,
            // including the click listener and the dot's visibility.
            if (view == null) {
                view = inflater.inflate(R.layout.layout_item_conversation, null);
            }

            // The listener captures this call's position. It is replaced whenever the row is
            // recycled, so it follows the row's current data index.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The whole bean is passed as a Parcelable under CUR_CONVERSATION for
                    // UserConversationActivity to read.
                    bundle.putParcelable("CUR_CONVERSATION", dataConversation.get(position));

                    Intent intentConv = new Intent(UserConversationMainActivity.this, UserConversationActivity.class);
                    intentConv.putExtras(bundle);
                    startActivity(intentConv);
                }
            });

            UserConversationBean bean = dataConversation.get(position);

            NetworkImageView imgHead = (NetworkImageView) view.findViewById(R.id.img_item_conv_head);
            imgHead.setDefaultImageResId(R.drawable.img_account_head_default);
            imgHead.setImageUrl(bean.getmHeadImg(),
                    QianghongbaoApp.getInstance().getVolleyImageLoader());

            ImageView imgDot = (ImageView) view.findViewById(R.id.img_item_new_dot);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_item_conv_last);
            // Status 0 marks an unread conversation: the dot shows, and the message text is
            // replaced by an orange prompt. Any other status hides the dot and shows the last
            // message content.
            if (bean.getmMsgStatus() == 0) {
                // not read yet
                imgDot.setVisibility(View.VISIBLE);

                SpannableString strSpan = new SpannableString("点击查看消息");
                strSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_normal)),
                        0, strSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The true flag makes 15 a dip value, so the prompt keeps the same physical size
                // across screen densities.
                strSpan.setSpan(new AbsoluteSizeSpan(15, true), 0, strSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvContent.setText(strSpan);
            } else {
                imgDot.setVisibility(View.INVISIBLE);
                tvContent.setText(bean.getmMsgContent());
            }

            TextView tvNick = (TextView) view.findViewById(R.id.tv_item_conv_nick);
            tvNick.setText(bean.getmNick());

            TextView tvTime = (TextView) view.findViewById(R.id.tv_item_conv_time);
            tvTime.setText(sdf.format(bean.getmMsgSent()));

            return view;
        }

    }


    /**
     * Wipes the database and seeds three conversations plus four messages for openid1. The
     * messages cover types 0, 1 and 2, and every timestamp is the current time.
     */
    private void testingDB() {
        dbHelper.resetDatabase();

        // multiple conversationid, multiple msg

        dbHelper.insertIfNotExistConversation("openid1", "哈哈1", 1, "", System.currentTimeMillis());
        dbHelper.insertIfNotExistConversation("openid2", "哈哈2", 2, "", System.currentTimeMillis());
        dbHelper.insertIfNotExistConversation("openid3", "哈哈3", 1, "", System.currentTimeMillis());


        dbHelper.addConvMessage("openid1", 0, 0, 1, "系统消息0",
                0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());
        dbHelper.addConvMessage("openid1", 1, 0, 1, "普通免费消息0",
                0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());
        dbHelper.addConvMessage("openid1", 2, 0, 1, "普通消息0－topay",
                0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());

        dbHelper.addConvMessage("openid1", 2, 0, 1, "普通消息1－topay",
                0, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());
    }
}
