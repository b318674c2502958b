/*
 * A dialog that shows the money earned through an invite and, when Config holds no WeChat open id,
 * offers to start a WeChat login. The amount arrives in hundredths and is shown with two decimals.
 * The bind button sends a WeChat SendAuth request and dismisses the dialog. When the account is
 * already bound, or when the dialog is closed, it sends message 4000 to the caller's handler, if
 * one was given.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class InviteOkDialog extends Dialog implements View.OnClickListener{

    private ImageButton btnCloseDialog;

    /**
     * The amount in hundredths; only the first two constructors set it, so the third leaves it at
     * 0.
     */
    private int moneyInput;
    private TextView labelMoney;
    private TextView labelPageBottom;
    private Button btnBindWeChat;
    /**
     * Always prints two decimals and at least one integer digit: 1234 gives "12.34", 5 gives
     * "0.05", and 0 gives "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    private IWXAPI api;
    private Handler accountHandler;
    public InviteOkDialog(Context context, int money) {
        super(context, R.style.style_dialog_general);
        moneyInput = money;
    }

    public InviteOkDialog(Context context, int money, Handler handler) {
        super(context, R.style.style_dialog_general);
        moneyInput = money;
        accountHandler = handler;
    }

    public InviteOkDialog(Context context, int theme, boolean flag) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_invite_ok);
        MobclickAgent.onEvent(getContext(), "d17_54");
        btnCloseDialog = (ImageButton) this.findViewById(R.id.btn_close_dialog);
        btnCloseDialog.setOnClickListener(this);
        labelMoney = (TextView) findViewById(R.id.txt_money_get);
        // Dividing by 100.0f turns hundredths into units; for example, 150 is shown as "1.50".
        labelMoney.setText(decimalFormat.format(moneyInput / 100.0f));
        labelPageBottom = (TextView) findViewById(R.id.tv_page_bottom);
        btnBindWeChat = (Button) findViewById(R.id.btn_bind_wechat);
        // A non-empty open id means the account is already bound, so the button and bottom label
        // are hidden; INVISIBLE keeps their space in the layout.
        if (!Config.getInstance().user_wx_openid.equals("")) {
            btnBindWeChat.setVisibility(View.INVISIBLE);
            labelPageBottom.setVisibility(View.INVISIBLE);
        }
        btnBindWeChat.setOnClickListener(this);
        btnCloseDialog.setOnClickListener(this);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bind_wechat) {
            if (Config.getInstance().user_wx_openid.equals("")) {
                // send oauth request
                api = WXAPIFactory.createWXAPI(this.getContext(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "evralix_haha";
                // Asks WeChat for user-info scope. The result does not come back to this dialog,
                // which is dismissed right after the request is sent.
                api.sendReq(req);
                dismiss();
            } else {    //已经绑定
                if (accountHandler != null) {
                    Message msgAccount = accountHandler.obtainMessage(4000);
                    msgAccount.sendToTarget();
                }
                dismiss();
            }
        } else if (v.getId() == R.id.btn_close_dialog) {
            // Closing sends the same 4000 message as the already-bound path, so the caller treats
            // both the same way.
            if (accountHandler != null) {
                Message msgAccount = accountHandler.obtainMessage(4000);
                msgAccount.sendToTarget();
            }
            dismiss();
        }
    }
}
