/*
 * Shows a pull-to-refresh list of group lucky-money rounds from a server, with an optional
 * promotional post row, and lets the user open rounds, view results and reach other screens.
 * onCreate sets up the list and starts a refresh that queries history. onResume either shows a
 * bind dialog when no open id is stored or starts a 10-second poll for the newest round.
 * queryLuckyMoney merges each successful response into dataGroupLM, which GroupLMAdapter renders;
 * a null entry stands for the post row. Dialogs send messages back to mHandler. onPause cancels
 * tagged requests and stops the poll.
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.evralix.qianghongbao.util.PreUtils;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Receives list-button clicks and authentication results; it subscribes for the results in
 * onCreate and unsubscribes in onDestroy.
 */
public class LMGroupActivity extends Activity implements View.OnClickListener,
    IWXAuthentication {
  private static final String TAG = "[LM-Group]";
  
  /**
   * Sent by pull-to-refresh and onNewIntent; a response of this type prepends its items and stores
   * the next paging cursor.
   */
  public static final int REQUEST_TYPE_LM_HISTORY = 0;

  /**
   * Sent by the periodic poll; a response of this type merges only its first item into the list.
   */
  public static final int REQUEST_TYPE_LM_NEW = 1;
  /**
   * Width in density-independent units, scaled by screen density when the progress dialog is
   * sized.
   */
  private static final int DIALOG_PROGRESS_WIDTH = 260;

  /**
   * Static, so one reference is shared by every instance; showProgressing replaces it, and
   * hideProgressing and onDestroy dismiss whichever dialog it holds.
   */
  private static AlertDialog progressDialog;
  
  private ImageButton btnGroupMember;

  private PullToRefreshListView ptrListView;
  
  private TextView tvNextGroupLM;
  
  private ViewHolder vHolder;
  
  private GroupLMAdapter adapterGroupLM;
  
  /**
   * Read from the "lmgroup_type" extra, default 0; sent with every query and passed to the member
   * and luck screens. Values 0, 2 and 3 pick analytics events, and only 0 shows the VIP corner
   * badges.
   */
  private int lmGroupType = 0;

  /**
   * The list model, in display order; null marks the post row, and at most one null is ever added.
   * Example: an empty list gets a history response with data [A,B,C] and becomes [C,B,A,null]. A
   * poll returning a new D then gives [C,B,A,D,null], and a poll returning B again replaces B in
   * place.
   */
  private LinkedList<GroupLMBean> dataGroupLM = new LinkedList<GroupLMBean>();
  
  private LMResultDialog lmResultDialog;
  
  private GroupLMOpenDialog lmOpenDialog;
  
  private PrizeDescDialog prizeDescDialog;

  private NbNotEnoughDialog nbNotEnoughDialog;

  private BindWeixinDialog bindWeixinDialog;
  
  /**
   * True from the moment the login progress dialog is shown until onSuccess; while true,
   * hideProgressing leaves that dialog open.
   */
  private boolean wxAuthenticating = false;

  /**
   * A Runnable posted on mHandler, so it runs on the handler's thread; it reposts itself, and
   * onPause removes it.
   */
  private DataUpdatingThread autoUpdateThread;

  /**
   * Overwritten from "next_time" by every response, whatever its result, and shown by
   * updateGlobalUIWidgets.
   */
  private String timeNextLM;

  /**
   * Formats round start and end times as hour:minute in the device's default time zone.
   */
  private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
  
  /**
   * The post from the latest successful response; the adapter reads it for the null row.
   */
  private PostAdBean postAdBean;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Read once here; onNewIntent does not reread it, so the group type stays as it was at
    // creation.
    lmGroupType = getIntent().getIntExtra("lmgroup_type", 0);
    setContentView(R.layout.layout_lm_group);
    L.i(TAG, "enter onCreate");
    btnGroupMember = (ImageButton) findViewById(R.id.btn_lm_group_member);
    btnGroupMember.setOnClickListener(this);
    ptrListView = (PullToRefreshListView) findViewById(R.id.expandable_list);
    tvNextGroupLM = (TextView) findViewById(R.id.tv_next_group_lm);
    // Only pulling from the top is enabled, and every pull loads history with the stored cursor.
    ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    ptrListView.getRefreshableView().setDivider(null);
    ptrListView.getRefreshableView().setSelector(android.R.color.transparent);
    final SharedPreferences sp = PreUtils.getPreUtils(this, "lucky_money_settings")
        .sharedPreferences();
    strUserId = sp.getString("lucky_money_user_id", "");
    ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // callbackNext is empty on the first refresh and afterwards holds the cursor from the last
        // history response.
        L.i(TAG, "onRefresh ptr:callback" + callbackNext);
        queryLuckyMoney(REQUEST_TYPE_LM_HISTORY, callbackNext);
      }
    });
    ListView actualListView = ptrListView.getRefreshableView();
    adapterGroupLM = new GroupLMAdapter(this);
    actualListView.setAdapter(adapterGroupLM);
    // Created once and posted on each resume or login success, with the first run 10 seconds
    // later.
    autoUpdateThread = new DataUpdatingThread();
    // Starts a refresh, which runs the listener above and issues the first history query.
    ptrListView.setRefreshing();
    // Must be matched by the unsubscribe in onDestroy, or later authentication results would still
    // reach this activity.
    NotificationCenter.subscribeWXAuthentication(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Queries history with an empty cursor, as on the first refresh, and uses the existing group
    // type.
    queryLuckyMoney(REQUEST_TYPE_LM_HISTORY, "");
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sp = QianghongbaoApp.getInstance().getSharedPreferences();
    String strOpenId = sp.getString("lm_login_wx_open_id", "");
    // Both the config open id and the stored open id must be non-empty; otherwise the bind dialog
    // is shown and polling waits for onSuccess.
    if (Config.getInstance().user_wx_openid.equals("") || strOpenId.equals("")) {
      // 未登录,显示登录提示框
      bindWeixinDialog = new BindWeixinDialog(this, mHandler);
      bindWeixinDialog.show();
    } else {
      mHandler.postDelayed(autoUpdateThread, 10000);
    }
  }

  @Override
  public void onSuccess() {
    L.i(TAG, "WX login success");
    // Acts only when this instance showed the bind dialog. The flag is cleared before
    // hideProgressing so that the login progress dialog really closes.
    if (bindWeixinDialog != null) {
      wxAuthenticating = false;
      bindWeixinDialog.dismiss();
      hideProgressing();
      ptrListView.setRefreshing();
      mHandler.postDelayed(autoUpdateThread, 10000);
    }
  }

  @Override
  public void onFailure() {
    L.w(TAG, "WX login failure");
    Toast.makeText(LMGroupActivity.this, "微信登录失败,请重试", Toast.LENGTH_SHORT).show();
    // Failure and cancellation both close the screen, since the list needs a login.
    finish();
  }

  @Override
  public void onCancel() {
    L.w(TAG, "WX login failure");
    Toast.makeText(LMGroupActivity.this, "微信登录取消", Toast.LENGTH_SHORT).show();
    finish();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // This drops in-flight responses for this tag, ends the refresh they were for and stops polling,
    // so nothing is queried while the activity is paused.
    QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_8_group_lm");
    ptrListView.onRefreshComplete();
    mHandler.removeCallbacks(autoUpdateThread);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The dialog may still be showing when the activity is destroyed, so it is dismissed here.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    NotificationCenter.unSubscribeWXAuthentication(this);
  }

  /**
   * Builds a new dialog on every call and stores it in the shared static field.
   */
  private void showProgressing() {
    L.i(TAG, "showProgressBar called in onCreate");
    View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
    TextView tvProgress = (TextView) progressView.findViewById(R.id.tv_progress_info);
    tvProgress.setText("登录中,请稍候");
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    progressDialog = builder.create();
    progressDialog.show();
    // The content view is set after show(), because the dialog installs its own layout when first
    // shown and would replace one set earlier.
    progressDialog.getWindow().setContentView(progressView);
    WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
    DisplayMetrics dm = getResources().getDisplayMetrics();
    // 设置宽度(像素)
    lp.gravity = Gravity.CENTER;
    // A density of 2.75 gives 715 px, and 1.5 gives 390 px.
    lp.width = (int) (dm.density * DIALOG_PROGRESS_WIDTH);
    progressDialog.getWindow().setAttributes(lp);
  }

  /**
   * Query responses call this too, so the check keeps the login dialog open until onSuccess clears
   * the flag.
   */
  private void hideProgressing() {
    if (progressDialog != null) {
      if (!wxAuthenticating) {
        progressDialog.dismiss();
      }
    }
  }

  private String strUserId = "";
  
  /**
   * Paging cursor from the last history response, sent with the next pull refresh.
   */
  private String callbackNext = "";
  
  /**
   * Builds POST parameters from the stored open id, the request type, the group type, the cursor
   * and the app version. Responses arrive on the listeners below. The request tag lets onPause
   * cancel requests that are still pending.
   */
  void queryLuckyMoney(int type, String callback) {
    SharedPreferences sp = QianghongbaoApp.getInstance().getSharedPreferences();
    String strOpenId = sp.getString("lm_login_wx_open_id", "");

    Map<String, String> reqParams = NiuniuRequestUtils.getGroupLMParams(strOpenId, type,
        lmGroupType, callback, "" + AndroidUtil.getVersion(this));
    NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
        "http://api.server.example/group.jsp", reqParams, new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject jsonObject) {
            L.i(TAG, "onResponse" + jsonObject.toString());
            int result = JSONUtil.getInt(jsonObject, "result");
            // The response's own "type" field, not the method's argument, decides which merge
            // branch runs below.
            int type = JSONUtil.getInt(jsonObject, "type");
            timeNextLM = JSONUtil.getString(jsonObject, "next_time");
            // Runs for every response, so a finished query hides a visible progress dialog unless
            // a login is in progress.
            hideProgressing();
            switch (result) {
            // Only result 0 changes the list; other results only end the refresh.
            case 0:
              // 拉取最新的数据
              JSONObject postObj = JSONUtil.getJSON(jsonObject, "shaidan");
              PostAdBean postBean = parsePostBean(postObj);
              if (postBean != null) {
                postAdBean = postBean;
                // Appends the post row only to an empty list, so the placeholder stays last and
                // appears at most once.
                if (dataGroupLM.isEmpty()) {
                  dataGroupLM.addLast(null);
                }
              }
              JSONObject[] dataArray = JSONUtil.getJSONArray(jsonObject, "data");
              if (type == REQUEST_TYPE_LM_NEW) {
                // 最新数据更新,轮询
                GroupLMBean lmBean = dataArray.length > 0 ? parseBean(dataArray[0]) : null;
                if (lmBean != null) {
                  boolean updated = false;
                  // Linear search by id that skips the null row; the first match is replaced in
                  // place.
                  for (int i = 0; i < dataGroupLM.size(); i++) {
                    if (dataGroupLM.get(i) != null) {
                      if (dataGroupLM.get(i).lmId == lmBean.lmId) {
                        dataGroupLM.set(i, lmBean);
                        updated = true;
                        break;
                      }
                    }
                  }
                  if (!updated) {
                    // Inserts before the last element, which keeps a new round just above the post
                    // row. Example: size 4 gives index 3, so [C,B,A,null] becomes [C,B,A,D,null].
                    dataGroupLM.add(dataGroupLM.size() - 1, lmBean);
                  }
                }
              } else if (type == REQUEST_TYPE_LM_HISTORY) {
                // 历史数据拉取,下拉
                callbackNext = JSONUtil.getString(jsonObject, "callback");
                // Each addFirst puts an item at the head, so data [A,B,C] ends up as C, B, A at
                // the top.
                for (JSONObject obj : dataArray) {
                  GroupLMBean lmBean = parseBean(obj);
                  if (lmBean != null) {
                    dataGroupLM.addFirst(lmBean);
                  }
                }
              }
              // Updates the header label before notifying the adapter of the changed list.
              updateGlobalUIWidgets();
              adapterGroupLM.notifyDataSetChanged();
              break;
            case 3:
              // Result 3 adds nothing; the refresh ends as for any other result.
              break;
            default:
              break;
            }
            // Runs for every result so that the pull header always resets.
            ptrListView.onRefreshComplete();
          }
        }, new Response.ErrorListener() {

          @Override
          public void onErrorResponse(VolleyError volleyError) {
            L.e(TAG, "onErrorResponse" + volleyError.toString());
            // A timeout only shows a toast and leaves any progress dialog open; other errors also
            // hide the dialog.
            if (volleyError instanceof TimeoutError) {
              Toast.makeText(LMGroupActivity.this,
                  getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
            } else {
              hideProgressing();
              Toast.makeText(LMGroupActivity.this,
                  getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
            }
            ptrListView.onRefreshComplete();
          }
        });
    // The same tag is cancelled in onPause.
    QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_8_group_lm");
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // Only the member button registers this listener.
    if (id == R.id.btn_lm_group_member) {
      MobclickAgent.onEvent(LMGroupActivity.this, "d17_33");
      Intent intentMember = new Intent(LMGroupActivity.this, LMGroupMemberActivity.class);
      intentMember.putExtra("lmgroup_type", lmGroupType);
      startActivity(intentMember);
    }
  }
  
  /**
   * Money fields are integer amounts that the adapter divides by 100 for display. An object whose
   * id is 0 and whose title is empty yields null and is skipped by both merge paths; a non-zero id
   * or a non-empty title is enough to build a bean.
   */
  private GroupLMBean parseBean(JSONObject obj) {
     int id = JSONUtil.getInt(obj, "id");
     String title = JSONUtil.getString(obj, "title");
     int state = JSONUtil.getInt(obj, "state");
     String userFast = JSONUtil.getString(obj, "first_user");
     String userBest = JSONUtil.getString(obj, "best_user");
     String userLucky = JSONUtil.getString(obj, "lucky_user");
     int moneyMine = JSONUtil.getInt(obj, "mine_money");
     int moneyFast = JSONUtil.getInt(obj, "first_money");
     int moneyBest = JSONUtil.getInt(obj, "best_money");
     int moneyLucky = JSONUtil.getInt(obj, "lucky_money");
     long timestamp = JSONUtil.getLong(obj, "hb_point");
     if (!(id == 0 && title.equals(""))) {
       // Argument order follows the constructor signature, not the order in which the values were
       // read.
       return new GroupLMBean(id, title, state, timestamp, moneyMine, userLucky, userBest, userFast, moneyLucky, moneyBest, moneyFast);
     }
     return null;
   }
  
  /**
   * Always returns a new bean, so a successful response always replaces postAdBean. Empty image
   * strings are skipped later by the adapter.
   */
  private PostAdBean parsePostBean(JSONObject obj) {
    int type = JSONUtil.getInt(obj, "type");
    String strName = JSONUtil.getString(obj, "name");
    String strHead = JSONUtil.getString(obj, "url");
    String strContent = JSONUtil.getString(obj, "content");
    JSONObject imgsObj = JSONUtil.getJSON(obj, "imgs");
    String strImg1 = JSONUtil.getString(imgsObj, "img1");
    String strImg2 = JSONUtil.getString(imgsObj, "img2");
    String strImg3 = JSONUtil.getString(imgsObj, "img3");
    return new PostAdBean(type, strName, strHead, strContent, strImg1, strImg2, strImg3);
  }

  public void goBack(View view) {
    finish();
  }

  /**
   * Created while the activity is constructed on the main thread, so it runs there. It handles
   * messages from list rows and from the dialogs that receive it, and it also runs the polling
   * Runnable.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
      // Closes the open dialog if one exists and shows a result dialog built from the message; row
      // clicks send this with arg1 as the dialog type and obj as the amount.
      case 2000:
        if (lmOpenDialog != null) {
          lmOpenDialog.dismiss();
        }
        lmResultDialog = new LMResultDialog(LMGroupActivity.this, msg);
        lmResultDialog.show();
        break;
      // Handled the same way as the case above, with the result dialog reading the message itself.
      case 8193:
        if (lmOpenDialog != null) {
          lmOpenDialog.dismiss();
        }
        lmResultDialog = new LMResultDialog(LMGroupActivity.this, msg);
        lmResultDialog.show();
        break;
      // Sets the flag after showing the dialog, so query responses cannot close it until
      // onSuccess.
      case 4098:
        showProgressing();
        wxAuthenticating = true;
        break;
      case 4097:
        finish();
        break;
      case 8197:
        if (lmOpenDialog != null) {
          lmOpenDialog.dismiss();
        }
        // arg1 carries the amount passed to the not-enough dialog.
        int nbNeed = msg.arg1;
        nbNotEnoughDialog = new NbNotEnoughDialog(LMGroupActivity.this, nbNeed, mHandler);
        nbNotEnoughDialog.show();
        break;
      // Logs an event only for group types 0, 2 and 3, then opens the ordering screen with a fixed
      // item index.
      case 4001:
        if (lmGroupType == 0) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_9");
        } else if (lmGroupType == 2) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_13");
        } else if (lmGroupType == 3) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_17");
        }
        Intent intentVip = new Intent(LMGroupActivity.this, OrderingActivity.class);
        intentVip.putExtra("SHOP_ITEM_INDEX", 7);
        startActivity(intentVip);
        break;
      // Same per-type event choice as above, then opens the bonus wall screen.
      case 4002:
        if (lmGroupType == 0) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_11");
        } else if (lmGroupType == 2) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_15");
        } else if (lmGroupType == 3) {
          MobclickAgent.onEvent(LMGroupActivity.this, "d22_19");
        }
        Intent intentNews = new Intent(LMGroupActivity.this, NbBonusWallActivity.class);
        startActivity(intentNews);
        break;
      // Closes the prize dialog that a row click opened, then opens the VIP home screen.
      case 3000:
        MobclickAgent.onEvent(LMGroupActivity.this, "d17_25");
        if (prizeDescDialog != null) {
          prizeDescDialog.dismiss();
        }
        Intent intent = new Intent(LMGroupActivity.this, VIPHomeActivity.class);
        startActivity(intent);
        break;
      case 4000:
        MobclickAgent.onEvent(LMGroupActivity.this, "d22_8");
        Intent intentVipHome = new Intent(LMGroupActivity.this, VIPHomeActivity.class);
        startActivity(intentVipHome);
        break;
      default:
        break;
      }
    }

  };
  
  /**
   * Shows the next round time when the last response gave one; otherwise it shows a pull-to-load
   * hint.
   */
  private void updateGlobalUIWidgets() {
    runOnUiThread(new Runnable() {
      
      @Override
      public void run() {
        if (!timeNextLM.equals("")) {
          tvNextGroupLM.setText("下一大波红包" + timeNextLM + "开抢");
        } else {
          tvNextGroupLM.setText("下拉加载数据");
        }
      }
    });
  }

  /**
   * Queries the newest round and reposts itself 10 seconds later without waiting for the response;
   * removing it from mHandler ends the chain.
   */
  private class DataUpdatingThread implements Runnable {

    @Override
    public void run() {
      queryLuckyMoney(REQUEST_TYPE_LM_NEW, "");
      mHandler.postDelayed(this, 10000);
    }
    
  }
  
  class ViewHolder {
    TextView tvTimeCounter;
  }
  
  /**
   * Reads dataGroupLM directly, so any change to the list must be followed by
   * notifyDataSetChanged.
   */
  private class GroupLMAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    
    public GroupLMAdapter(Context context) {
      super();
      this.context = context;
      inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
      return LMGroupActivity.this.dataGroupLM.size();
    }

    @Override
    public Object getItem(int arg0) {
      // Returns the position rather than the bean; getView reads the list itself.
      return arg0;
    }

    @Override
    public long getItemId(int arg0) {
      return arg0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
      // A null entry renders the post row. Rows are reused, so each branch sets the visibility of
      // both sections.
      final GroupLMBean lmBean = dataGroupLM.get(position);
      if (view == null) {
        view = inflater.inflate(R.layout.layout_item_group_lm, null);
      }
      if (lmBean == null) {
        view.findViewById(R.id.ll_lmgroup_item).setVisibility(View.GONE);
        ViewGroup vgPostAd = (ViewGroup) view.findViewById(R.id.ll_lmgroup_post);
        vgPostAd.setVisibility(View.VISIBLE);
        
        NetworkImageView postHead = (NetworkImageView) view.findViewById(R.id.img_lm_post_head);
        postHead.setDefaultImageResId(R.drawable.img_account_head_default);
        postHead.setImageUrl(postAdBean.mUrlHead, QianghongbaoApp.getInstance()
            .getVolleyImageLoader());
        TextView postUser = (TextView) view.findViewById(R.id.tv_lm_post_name);
        postUser.setText(postAdBean.mName);
        TextView postContent = (TextView) view.findViewById(R.id.tv_lm_post_content);
        postContent.setText(postAdBean.mContent);
        TextView postSource = (TextView) view.findViewById(R.id.tv_lm_post_type);
        NetworkImageView postImg1 = (NetworkImageView) view.findViewById(R.id.img_lm_post_1);
        NetworkImageView postImg2 = (NetworkImageView) view.findViewById(R.id.img_lm_post_2);
        NetworkImageView postImg3 = (NetworkImageView) view.findViewById(R.id.img_lm_post_3);
        List<NetworkImageView> postImgs = new ArrayList<NetworkImageView>();
        postImgs.add(postImg1);
        postImgs.add(postImg2);
        postImgs.add(postImg3);
        List<String> imgUrls = new ArrayList<String>();
        // Empty URLs are skipped, and the rest fill the image views in order. Example: with img1
        // empty, the first two views show img2 and img3.
        if (!postAdBean.mImg1.equals("")) {
          imgUrls.add(postAdBean.mImg1);
        }
        if (!postAdBean.mImg2.equals("")) {
          imgUrls.add(postAdBean.mImg2);
        }
        if (!postAdBean.mImg3.equals("")) {
          imgUrls.add(postAdBean.mImg3);
        }
        for (int i = 0; i < imgUrls.size(); i++) {
          NetworkImageView tmpImg = postImgs.get(i);
          tmpImg.setImageUrl(imgUrls.get(i), QianghongbaoApp.getInstance()
              .getVolleyImageLoader());
          tmpImg.setVisibility(View.VISIBLE);
        }
        // Types 0 and 1 set a source label; any other type leaves the recycled text unchanged.
        if (postAdBean.mType == 0) {
          postSource.setText(R.string.post_source_yysc);
        } else if (postAdBean.mType == 1) {
          postSource.setText(R.string.post_source_seckill);
        }
        
        vgPostAd.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            if (postAdBean.mType == 0) {
              Intent intentOnemall = new Intent(LMGroupActivity.this, YyscMainActivity.class);
              startActivity(intentOnemall);
            } else if (postAdBean.mType == 1) {
              Intent intentSeckill = new Intent(LMGroupActivity.this, MiaoshaMainActivity.class);
              startActivity(intentSeckill);
            }
          }
        });
      } else {
        view.findViewById(R.id.ll_lmgroup_item).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_lmgroup_post).setVisibility(View.GONE);
        
        TextView tvTimestamp = (TextView) view.findViewById(R.id.tv_group_lm_timestamp);
        // The timestamp is used as milliseconds since the epoch.
        tvTimestamp.setText(sdf.format(new Date(lmBean.timestamp)));
        
        ViewGroup llDetailLucky = (ViewGroup) view.findViewById(R.id.ll_detail_lucky);
        ViewGroup llDetailBest = (ViewGroup) view.findViewById(R.id.ll_detail_best);
        ViewGroup llDetailFast = (ViewGroup) view.findViewById(R.id.ll_detail_fast);
        ViewGroup llDetailMine = (ViewGroup) view.findViewById(R.id.ll_detail_mine);
        // Only the lucky and best rows open the prize dialog; the fast and mine rows get no
        // listener.
        View.OnClickListener clickListenerToPrize = new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            MobclickAgent.onEvent(LMGroupActivity.this, "d17_24");
            prizeDescDialog = new PrizeDescDialog(LMGroupActivity.this, mHandler);
            prizeDescDialog.show();
          }
        };
        llDetailLucky.setOnClickListener(clickListenerToPrize);
        llDetailBest.setOnClickListener(clickListenerToPrize);
        
        ImageView imgGroupLM = (ImageView) view.findViewById(R.id.img_group_lm_bg);
        imgGroupLM.setOnClickListener(new View.OnClickListener() {
          
          @Override
          public void onClick(View v) {
            MobclickAgent.onEvent(LMGroupActivity.this, "d17_26");
            // A round in state 3 only shows a toast. If the user already has money in it, the
            // result dialog is shown through mHandler; otherwise the open dialog is shown for this
            // round.
            if (lmBean.state == 3) {
              Toast.makeText(context, "红包已抢完！", Toast.LENGTH_SHORT).show();
            } else {
              if (lmBean.moneyMine != 0) {
                Message msg = mHandler.obtainMessage(2000);
                msg.arg1 = LMResultDialog.DIALOG_TYPE_GROUP_LM;
                msg.obj = lmBean.moneyMine;
                msg.sendToTarget();
              } else {
                if (lmGroupType == 0) {
                  MobclickAgent.onEvent(LMGroupActivity.this, "d22_7");
                } else if (lmGroupType == 2) {
                  MobclickAgent.onEvent(LMGroupActivity.this, "d22_12");
                } else if (lmGroupType == 3) {
                  MobclickAgent.onEvent(LMGroupActivity.this, "d22_16");
                }
                lmOpenDialog = new GroupLMOpenDialog(LMGroupActivity.this, lmBean.lmId, lmBean.lmTitle, lmGroupType, mHandler);
                lmOpenDialog.show();
              }
            }
          }
        });
        TextView tvAllLuck = (TextView) view.findViewById(R.id.tv_query_all_luck);
        // End time is 10 minutes after the start: 10 × 60 × 1000 = 600000 ms, so a 12:30 start
        // shows "12:40".
        long endTime = lmBean.timestamp + 10 * 60 * 1000;
        // Only state 2 links to everyone's results; other states show the end time.
        if (lmBean.state == 2) {
          tvAllLuck.setText("查看大家的手气");
          tvAllLuck.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
              MobclickAgent.onEvent(LMGroupActivity.this, "d17_34");
              Intent intent = new Intent(LMGroupActivity.this, GroupLuckActivity.class);
              intent.putExtra("LM_ID", lmBean.lmId);
              intent.putExtra("LM_TITLE", lmBean.lmTitle);
              intent.putExtra("LMGROUP_TYPE", lmGroupType);
              startActivity(intent);
            }
          });
        } else {
          tvAllLuck.setText(sdf.format(new Date(endTime)) + "结束");
        }
        TextView tvDetailLucky = (TextView) view.findViewById(R.id.tv_detail_lucky);
        TextView tvDetailBest = (TextView) view.findViewById(R.id.tv_detail_best);
        TextView tvDetailFast = (TextView) view.findViewById(R.id.tv_detail_fast);
        TextView tvDetailMy = (TextView) view.findViewById(R.id.tv_detail_my);
        ImageView imgVipBest = (ImageView) view.findViewById(R.id.corner_vip_best);
        ImageView imgVipLucky = (ImageView) view.findViewById(R.id.corner_vip_lucky);
        
        // The row is hidden when the amount is 0 or the name is empty. Amounts are divided by 100,
        // so 1234 shows as 12.34.
        if (lmBean.moneyLucky == 0 || lmBean.userLucky.equals("")) {
          llDetailLucky.setVisibility(View.GONE);
        } else {
          float moneyLucky = lmBean.moneyLucky / 100.0F;
          String nameLucky = lmBean.userLucky;
          // Names longer than 8 characters are cut to 7 characters plus "...", while an
          // 8-character name stays whole.
          if (nameLucky.length() > 8) {
            nameLucky = nameLucky.substring(0, 7) + "...";
          }
          String strLucky = nameLucky + "领取了红包" + df.format(moneyLucky) + "元";
          // The marker text is 5 characters long, so the span starts at the amount. Example: "Tom"
          // plus the marker has the marker at index 3, so the color runs from index 8 to the end.
          int startLucky = strLucky.indexOf("领取了红包") + 5;
          L.i(TAG, "strLucky length:" + strLucky.length() + " startIndex:" + startLucky);
          Spannable span = new SpannableString(strLucky);
          span.setSpan(new ForegroundColorSpan(0xfffc9b36), startLucky, strLucky.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          tvDetailLucky.setText(span);
          llDetailLucky.setVisibility(View.VISIBLE);
          // The VIP corner badge is shown only for group type 0.
          if (lmGroupType == 0) {
            imgVipLucky.setVisibility(View.VISIBLE);
          } else {
            imgVipLucky.setVisibility(View.GONE);
          }
        }
        
        if (lmBean.moneyBest == 0 || lmBean.userBest.equals("")) {
          llDetailBest.setVisibility(View.GONE);
        } else {
          float moneyBest = lmBean.moneyBest / 100.0F;
          String nameBest = lmBean.userBest;
          if (nameBest.length() > 8) {
            nameBest = nameBest.substring(0, 7);
            nameBest += "...";
          }
          String strBest = nameBest + "领取了红包" + df.format(moneyBest) + "元";
          int startBest = strBest.indexOf("领取了红包") + 5;
          Spannable span = new SpannableString(strBest);
          span.setSpan(new ForegroundColorSpan(0xfffc9b36), startBest, strBest.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          tvDetailBest.setText(span);
          llDetailBest.setVisibility(View.VISIBLE);
          if (lmGroupType == 0) {
            imgVipBest.setVisibility(View.VISIBLE);
          } else {
            imgVipBest.setVisibility(View.GONE);
          }
        }
        
        if (lmBean.moneyFast == 0 || lmBean.userFast.equals("")) {
          llDetailFast.setVisibility(View.GONE);
        } else {
          float moneyFast = lmBean.moneyFast / 100.0F;
          String nameFast = lmBean.userFast;
          if (nameFast.length() > 8) {
            nameFast = nameFast.substring(0, 7);
            nameFast += "...";
          }
          String strFast = nameFast + "领取了红包" + df.format(moneyFast) + "元";
          int startFast = strFast.indexOf("领取了红包") + 5;
          Spannable span = new SpannableString(strFast);
          span.setSpan(new ForegroundColorSpan(0xfffc9b36), startFast, strFast.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          tvDetailFast.setText(span);
          llDetailFast.setVisibility(View.VISIBLE);
        }
        
        // Only the user's own amount is checked, since this row has no name.
        if (lmBean.moneyMine == 0) {
          llDetailMine.setVisibility(View.GONE);
        } else {
          float moneyMine = lmBean.moneyMine / 100.0F;
          String strMine = "我领取了红包" + df.format(moneyMine) + "元";
          int startMine = strMine.indexOf("领取了红包") + 5;
          Spannable span = new SpannableString(strMine);
          span.setSpan(new ForegroundColorSpan(0xfffc9b36), startMine, strMine.length(),
              Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          tvDetailMy.setText(span);
          llDetailMine.setVisibility(View.VISIBLE);
        }
      }
      return view;
    }
    
  }
  
  /**
   * Amounts are integers that the adapter divides by 100. The constructor takes moneyMine fifth,
   * then the lucky, best and fast names, then their amounts, which differs from the field order.
   */
  class GroupLMBean {
    private int lmId;
    private String lmTitle;
    private int state;
    private long timestamp;
    private int moneyFast;
    private int moneyBest;
    private int moneyLucky;
    private int moneyMine;
    private String userFast;
    private String userBest;
    private String userLucky;

    GroupLMBean(int id, String title, int state, long timestamp, 
        int moneyMine, 
        String userLucky, String userBest, String userFast,
        int moneyLucky, int moneyBest, int moneyFast) {
      this.lmId = id;
      this.lmTitle = title;
      this.state = state;
      this.timestamp = timestamp;
      this.userLucky = userLucky;
      this.userBest = userBest;
      this.userFast = userFast;
      this.moneyLucky = moneyLucky;
      this.moneyBest = moneyBest;
      this.moneyFast = moneyFast;
      this.moneyMine = moneyMine;
    }
  }
  
  /**
   * Holds the post row's type, name, head image URL, content and up to three image URLs.
   */
  class PostAdBean {
    private int mType;
    private String mName;
    private String mUrlHead;
    private String mContent;
    private String mImg1;
    private String mImg2;
    private String mImg3;
    
    PostAdBean(int type, String name, String urlHead, String content, String img1, String img2, String img3) {
      this.mType = type;
      this.mName = name;
      this.mUrlHead = urlHead;
      this.mContent = content;
      this.mImg1 = img1;
      this.mImg2 = img2;
      this.mImg3 = img3;
    }
  }
  
  /**
   * Always two decimals with at least one integer digit, so 0.05f prints "0.05" and 12.3f prints
   * "12.30".
   */
  DecimalFormat df = new DecimalFormat("##0.00");
  
}
