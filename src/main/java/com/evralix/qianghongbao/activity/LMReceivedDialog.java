/*
 * Shows a popup for money received from another user, with the sender's avatar, nickname and
 * message and the amount in yuan. The five-argument constructor supplies these values. onCreate
 * binds them to the layout and then sizes the window. With the other constructors the texts and
 * avatar URL stay null and the amount stays 0.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

public class LMReceivedDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "[LM-LMReceivedDialog]";

    private ImageButton btnClose;
    private String userHead, userFrom, userMsg;
    /**
     * Amount in cents; onCreate divides it by 100 for display.
     */
    private int lmMoney = 0;
    private DecimalFormat df;

    public LMReceivedDialog(Context context) {
        super(context, R.style.style_dialog_general);
        // Two decimals and at least one integer digit, so 5 cents shows as 0.05.
        df = new DecimalFormat("##0.00");
    }

    public LMReceivedDialog(Context context, int theme) {
        super(context, theme);
        df = new DecimalFormat("##0.00");
    }

    public LMReceivedDialog(Context context, String userFrom, String userHead, String userMsg, int lmMoney){
        super(context, R.style.style_dialog_general);
        df = new DecimalFormat("##0.00");
        this.userFrom = userFrom;
        this.userHead = userHead;
        this.userMsg = userMsg;
        this.lmMoney = lmMoney;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_lm_received);

        btnClose = (ImageButton)findViewById(R.id.btn_dialog_receive_close);
        btnClose.setOnClickListener(this);

        NetworkImageView imgHead = (NetworkImageView)findViewById(R.id.img_dialog_receive_head);
        // Placeholder shown until the avatar loads, or when no URL is set.
        imgHead.setDefaultImageResId(R.drawable.img_account_head_default);
        imgHead.setImageUrl(userHead, QianghongbaoApp.getInstance().getVolleyImageLoader());

        TextView tvNick = (TextView)findViewById(R.id.tv_dialog_receive_nick);
        tvNick.setText(userFrom);

        TextView tvMsg = (TextView)findViewById(R.id.tv_dialog_receive_msg);
        TextView tvMoney = (TextView)findViewById(R.id.tv_dialog_receive_money);

        // For example, lmMoney 1234 gives "12.34元". The span covers only the last character, the
        // currency unit, and sets it to 18 units; true makes those units dp, so the size is
        // density-independent.
        String strSpan = df.format(lmMoney / 100.0f)+"元";
        Spannable span = new SpannableString(strSpan);
        span.setSpan(new AbsoluteSizeSpan(18, true), strSpan.length() - 1, strSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvMoney.setText(span);

        tvMsg.setText(userMsg);

        // Copies the current window attributes and overrides only size and gravity: on a 1080 by
        // 1920 screen the dialog is 810 by 1152 pixels, centred.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (int)(dm.widthPixels * 0.75);
        lp.height = (int)(dm.heightPixels * 0.6);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the key; other keys keep the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_dialog_receive_close){
            dismiss();
        }
    }
}
