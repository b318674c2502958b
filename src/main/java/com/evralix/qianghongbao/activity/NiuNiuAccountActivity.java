/*
 * Shows the signed-in user's account page and sends each tap to another screen or dialog. The page
 * shows the avatar, the name, the VIP badge with days left, the cash balance, the Nb count and an
 * optional notice, all read from the config. onCreate binds the views and subscribes to WeChat
 * authentication results. On each resume the page either opens the bind dialog, when the config
 * open id or the stored open id is empty, or fills its views again. The bind and invite dialogs
 * report back through accountHandler, which drives the progress and result dialogs, and every
 * authentication callback closes the page.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NotificationCenter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NiuNiuAccountActivity extends BaseActivity implements
        View.OnClickListener, IWXAuthentication {
    private static final String TAG = "[LM-AccountActivity]";
    private TextView tvPageTitle;
    private ImageButton btnPageOption;
    private NetworkImageView imgAccountHead;
    private TextView tvAccountName;
    private ViewGroup vgAccountProfile;
    private ViewGroup vgAccountMailbox;
    private ViewGroup llAccountInformation;
    private ViewGroup vgAccountCash;
    private ViewGroup vgAccountNb;
    private ViewGroup vgAccountWithdraw;
    private TextView tvAccountBalance;
    private TextView tvAccountNb;
    private ViewGroup vgAccountNews;
    private ViewGroup vgAccountFresher;
    private TextView tvAccountInvalid;
    private ViewGroup vgAccountFeedback;
    private ViewGroup vgAccountSecret;
    private ViewGroup llAccountNotify;
    private TextView tvAccountNotify;
    private TextView tvAccountNotifyGoTo;
    private BindWeixinDialog bindWeixinDialog;
    private InviteInputDialog fresherDialog;
    private static SimpleDateFormat sdf = new SimpleDateFormat(
            "yyyy年MM月dd日 HH:mm:ss");
    private TextView tvProgressInfo;
    private AlertDialog progressDialog;
    private SecretGiftDialog secretGiftDialog;

    /**
     * Badge drawables are indexed directly by the config's VIP type, so that type must lie in 0..3
     * or the lookup throws; a type of 0 picks the first icon.
     */
    private int[] ICON_VIP_TYPE = new int[]{R.drawable.icon_vip_type_0,
            R.drawable.icon_vip_type_1, R.drawable.icon_vip_type_2,
            R.drawable.icon_vip_type_3};
    private ImageView imgVipStatus;
    private TextView tvVipDays;
    private FeedbackAgent agent;
    /**
     * Formats the balance, which the config holds in hundredths, always with two decimals: 1234
     * shows as "12.34" and 5 shows as "0.05".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    /**
     * Formats the Nb count with no decimals but at least one digit, so zero shows as "0" rather
     * than an empty string.
     */
    private DecimalFormat integerFormat = new DecimalFormat("##0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_account);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(R.string.title_niuniu_account);
        btnPageOption = (ImageButton) findViewById(R.id.btn_page_option);
        btnPageOption.setOnClickListener(this);

        llAccountNotify = (LinearLayout) findViewById(R.id.account_information);
        tvAccountNotify = (TextView) findViewById(R.id.tv_account_infor);
        tvAccountNotifyGoTo = (TextView) findViewById(R.id.tv_info_to_detail);
        tvAccountNotifyGoTo.setOnClickListener(this);

        llAccountInformation = (LinearLayout) findViewById(R.id.ll_account_info);
        llAccountInformation.setOnClickListener(this);
        imgVipStatus = (ImageView) findViewById(R.id.img_vip_status);
        tvVipDays = (TextView) findViewById(R.id.tv_vip_days);
        imgVipStatus.setOnClickListener(this);
        imgAccountHead = (NetworkImageView) findViewById(R.id.img_user_head);
        tvAccountName = (TextView) findViewById(R.id.tv_account_name);
        vgAccountProfile = (ViewGroup) findViewById(R.id.ll_account_profile);
        vgAccountProfile.setOnClickListener(this);
        vgAccountMailbox = (ViewGroup) findViewById(R.id.ll_account_mailbox);
        vgAccountMailbox.setOnClickListener(this);

        vgAccountCash = (ViewGroup) findViewById(R.id.ll_account_cash);
        vgAccountCash.setOnClickListener(this);
        vgAccountNb = (ViewGroup) findViewById(R.id.ll_account_nb);
        vgAccountNb.setOnClickListener(this);
        vgAccountWithdraw = (ViewGroup) findViewById(R.id.ll_account_withdraw);
        vgAccountWithdraw.setOnClickListener(this);
        tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
        tvAccountNb = (TextView) findViewById(R.id.tv_account_nb);
        vgAccountNews = (ViewGroup) findViewById(R.id.ll_account_news);
        vgAccountNews.setOnClickListener(this);
        vgAccountFresher = (ViewGroup) findViewById(R.id.ll_account_fresher);
        tvAccountInvalid = (TextView) findViewById(R.id.tv_account_invalid);
        vgAccountFeedback = (ViewGroup) findViewById(R.id.ll_account_feedback);
        vgAccountSecret = (ViewGroup) findViewById(R.id.ll_account_secret);
        vgAccountFresher.setOnClickListener(this);
        vgAccountFeedback.setOnClickListener(this);
        vgAccountSecret.setOnClickListener(this);

        // Fills the views from the config before the first onResume, which fills them again only
        // when the user counts as bound.
        updateUserInformation();
        // The agent is kept in a field because the feedback branch of onClick opens its screen
        // later.
        agent = new FeedbackAgent(this);
        agent.sync();


        // Registers this page for onSuccess, onFailure and onCancel; the matching unsubscribe in
        // onDestroy stops callbacks from reaching a destroyed page.
        NotificationCenter.subscribeWXAuthentication(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.i(TAG, "onResume..." + gConfig.user_wx_openid);
        String strOpenId = gPref.getString("lm_login_wx_open_id", "");
        // Both the config's open id and the one saved in preferences must be non-empty for the
        // user to count as bound. If either is empty, a new bind dialog opens on every resume, and
        // it reports back through accountHandler.
        if (gConfig.user_wx_openid.equals("") || strOpenId.equals("")) {
            bindWeixinDialog = new BindWeixinDialog(this, accountHandler);
            bindWeixinDialog.show();
        } else {
            updateUserInformation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog that may still be showing, so it is not left attached to a
        // finished activity's window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        NotificationCenter.unSubscribeWXAuthentication(this);
    }

    @Override
    public void onSuccess() {
        // Acts only when this page has opened a bind dialog: it closes that dialog and any
        // progress dialog, then finishes. A success while no bind dialog exists leaves the page
        // open.
        if (bindWeixinDialog != null) {
            bindWeixinDialog.dismiss();
            hideProgressBar();
            finish();
        }
    }

    @Override
    public void onFailure() {
        // Failure and cancel both just close the page, so the user never stays on it unbound.
        L.i(TAG, "WX login failed.");
        finish();
    }

    @Override
    public void onCancel() {
        L.i(TAG, "WX login failed.");
        finish();
    }

    private void updateUserInformation() {
        // The notice row is hidden when the config message is empty; otherwise it is shown with
        // that text.
        if (gConfig.notification_msg.equals("")) {
            llAccountNotify.setVisibility(View.GONE);
        } else {
            tvAccountNotify.setText(Config.getInstance().notification_msg);
            llAccountNotify.setVisibility(View.VISIBLE);
        }
        imgVipStatus
                .setImageResource(ICON_VIP_TYPE[Config.getInstance().user_vip_type]);
        if (gConfig.user_vip_type > 0) {
            // Milliseconds left are divided by 86,400,000 and truncated toward zero. An end date
            // 2.5 days away shows 2, and one 1.5 days past shows -1. The days background is made
            // visible only in this branch, for a VIP type above 0.
            long numOfDays = (Config.getInstance().user_vip_end_date
                    - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
            tvVipDays.setText(Integer.toString((int) numOfDays));
            ImageView bgVipDays = (ImageView) findViewById(R.id.bg_vip_days);
            bgVipDays.setVisibility(View.VISIBLE);
        } else {
            imgVipStatus.setOnClickListener(this);
        }

        // The avatar and the name are set only from non-empty values, so an empty config field
        // leaves whatever the view already shows.
        if (!gConfig.user_headimg.equals("")) {
            imgAccountHead.setImageUrl(Config.getInstance().user_headimg,
                    QianghongbaoApp.getInstance().getVolleyImageLoader());
        }
        if (!gConfig.user_name.equals("")) {
            tvAccountName.setText(Config.getInstance().user_name);
        }

        // Dividing by 100f gives a float, so the format prints cents as a decimal amount.
        tvAccountBalance.setText(
                decimalFormat.format(Config.getInstance().user_balance / 100f));
        tvAccountNb.setText(
                integerFormat.format(Config.getInstance().user_balance_nb));
        // Any state above 0 shows the invalid marker; nothing in this method hides it again.
        if (gConfig.user_state > 0) {
            tvAccountInvalid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the page directly and consumes the key, so the framework's own back handling
        // does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a new centered progress dialog on each call and stores it in progressDialog, with its
     * label in tvProgressInfo. The handler cases then use both fields. The custom view and the
     * layout params are applied only after show(), when the dialog window exists. Calling this
     * again replaces the field, so hideProgressBar dismisses only the latest dialog.
     */
    private void showProgressBar() {
        L.i(TAG, "showProgressBar called in onCreate");
        View progressView = LayoutInflater.from(this).inflate(
                R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView) progressView
                .findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.login_wx));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow()
                .getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260 dp in pixels: 1.5 gives 390 px and 3.0 gives 780 px.
        lp.width = (int) (260 * dm.density);
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar() {
        // The null check covers pages where no progress dialog was ever built.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_info_to_detail) {
            // Opens the notice URL in whatever app handles ACTION_VIEW. When no such app exists,
            // the exception becomes a toast instead of a crash.
            Uri uri = Uri.parse(Config.getInstance().notification_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "打开系统浏览器应用失败！", Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (view.getId() == R.id.ll_account_info
                || view.getId() == R.id.img_vip_status) {
            MobclickAgent.onEvent(this, "d17_13");
            Intent intentVip = new Intent(this, VIPHomeActivity.class);
            startActivity(intentVip);
        } else if (view.getId() == R.id.ll_account_profile) {
            Intent intentProfile = new Intent(this, UserDetailActivity.class);
            // Opens the profile in self view, keyed by the open id saved in preferences, which is
            // an empty string when none is stored.
            intentProfile.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_SELF_VIEW);
            intentProfile.putExtra("USER_ID",
                    gPref.getString("lm_login_wx_open_id", ""));
            startActivity(intentProfile);
        } else if (view.getId() == R.id.ll_account_mailbox) {

            Intent intentMailbox = new Intent(this,
                    UserConversationMainActivity.class);
            startActivity(intentMailbox);
        } else if (view.getId() == R.id.ll_account_cash
                || view.getId() == R.id.ll_account_nb) {
            MobclickAgent.onEvent(this, "d17_18");
            Intent intentRecords = new Intent(this,
                    NiuNiuAccountRecordsActivity.class);
            startActivity(intentRecords);
        } else if (view.getId() == R.id.ll_account_withdraw) {
            MobclickAgent.onEvent(this, "d17_14");
            Intent intent = new Intent(this,
                    ShoppingCenterActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.ll_account_news) {
            Intent newsIntent = new Intent(this, NbBonusWallActivity.class);
            startActivity(newsIntent);
        } else if (view.getId() == R.id.ll_account_nb) {
            Intent newsIntent = new Intent(this, NbBonusWallActivity.class);
            startActivity(newsIntent);
        } else if (view.getId() == R.id.ll_account_fresher) {
            // Each tap makes a new invite dialog and keeps it in the field so the handler can
            // dismiss it when the request starts.
            fresherDialog = new InviteInputDialog(this, accountHandler);
            fresherDialog.show();
        } else if (view.getId() == R.id.btn_page_option) {
            MobclickAgent.onEvent(this, "d17_19");
            Intent intentSetting = new Intent(this, SettingActivity.class);
            startActivity(intentSetting);
        } else if (view.getId() == R.id.ll_account_feedback) {
            agent.startFeedbackActivity();
        } else if (view.getId() == R.id.ll_account_secret) {
            // The secret gift dialog is built on the first tap and reused on later taps.
            if (secretGiftDialog == null) {
                secretGiftDialog = new SecretGiftDialog(NiuNiuAccountActivity.this);
            }
            secretGiftDialog.show();
        }
    }

    /**
     * Receives messages from the bind, invite and invite-result dialogs, which are all given this
     * handler, and switches on their numeric codes.
     */
    private Handler accountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 28673:
                    // The order matters. The invite dialog closes, showProgressBar creates the
                    // dialog and its label, and only then can the label be changed to the loading
                    // text.
                    fresherDialog.dismiss();
                    showProgressBar();
                    tvProgressInfo.setText(getResources().getString(
                            R.string.loading));
                    break;
                case 28674:
                    // The reply arrives as a JSON string in msg.obj. Dismissing progressDialog
                    // relies on an earlier showProgressBar having created it. A non-zero result
                    // shows the server's error_info as a toast, and 0 opens a dialog with the
                    // money amount.
                    JSONObject dataJson = JSONUtil.getJSON((String) msg.obj);
                    int resultCode = JSONUtil.getInt(dataJson, "result");
                    int moneyGet = JSONUtil.getInt(dataJson, "money");
                    double balance = JSONUtil.getDouble(dataJson, "balance");
                    String errInfo = JSONUtil.getString(dataJson, "error_info");
                    progressDialog.dismiss();
                    if (resultCode != 0) {
                        Toast.makeText(NiuNiuAccountActivity.this, errInfo,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        InviteOkDialog inviteOkDialog = new InviteOkDialog(
                                NiuNiuAccountActivity.this, moneyGet,
                                accountHandler);
                        inviteOkDialog.show();
                    }
                    break;
                case 28675:
                    // Reports the server error and hides the progress dialog if one exists.
                    Toast.makeText(NiuNiuAccountActivity.this,
                            R.string.error_network_server_error,
                            Toast.LENGTH_SHORT).show();
                    hideProgressBar();
                    break;
                case 4098:
                    // Shows the progress dialog with its default WeChat login text.
                    showProgressBar();
                    break;
                case 4097:
                    // Closes the page.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
