/*
 * Pops a dialog that shows a required count (mNb) and two buttons, sized to 90% of screen width
 * and 40% of height, centered. Its type must be set with setType before it is shown, because
 * onCreate reads mType once to label the big button. The big button opens the VIP screen for
 * TYPE_NOT_VIP or the recharge order screen for TYPE_IS_VIP; the other button sends message 32770
 * to the parent handler when one was given. Both buttons then dismiss the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public class MiaoshaNotifyDialog extends Dialog implements View.OnClickListener {
    private final static String TAG = "[MS-Notify]";

    /**
     * Shown in the dialog; stays 0 when either of the first two constructors is used.
     */
    private int mNb = 0;
    private int mType = 0;
    public final static int TYPE_NOT_VIP = 0;
    public final static int TYPE_IS_VIP = 1;

    private Handler parentHandler;

    public MiaoshaNotifyDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public MiaoshaNotifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor stores a handler, so the news button sends a message only for dialogs
     * built this way.
     */
    public MiaoshaNotifyDialog(Context context, Handler handler, int nb) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
        mNb = nb;
    }

    /**
     * Has an effect only if called before the dialog is first created, since onCreate reads the
     * type once.
     */
    public void setType(int type) {
        mType = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ms_notify);
        TextView tvNbRequired = (TextView) findViewById(R.id.tv_ms_notify_nb);
        tvNbRequired.setText(Integer.toString(mNb));
        Button btnActionBig = (Button) findViewById(R.id.btn_ms_notify_big);
        Button btnActionNews = (Button) findViewById(R.id.btn_ms_notify_news);
        if (mType == TYPE_NOT_VIP) {
            btnActionBig.setText("现在 升级VIP 送牛币");
        } else if (mType == TYPE_IS_VIP) {
            btnActionBig.setText("充值牛币");
        }
        btnActionBig.setOnClickListener(this);
        btnActionNews.setOnClickListener(this);

        // Copies the current window attributes before resizing, so other window settings are kept;
        // on a 1080x1920 screen the size becomes 972x768.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width =  (int) (dm.widthPixels * 0.9);
        lp.height = (int) (dm.heightPixels * 0.4);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ms_notify_big:
                // A type other than the two constants opens nothing, and the dialog just closes.
                if (mType == TYPE_NOT_VIP) {
                    Intent vipIntent = new Intent(getContext(), VIPHomeActivity.class);
                    getContext().startActivity(vipIntent);
                } else if (mType == TYPE_IS_VIP) {
                    Intent orderIntent = new Intent(getContext(), OrderingActivity.class);
                    orderIntent.putExtra("SHOP_ITEM_INDEX", 7); // 牛币充值
                    getContext().startActivity(orderIntent);
                }
                MiaoshaNotifyDialog.this.dismiss();
                break;
            case R.id.btn_ms_notify_news:
                if (parentHandler != null) {
                    Message msg = parentHandler.obtainMessage(32770);
                    msg.sendToTarget();
                }
                MiaoshaNotifyDialog.this.dismiss();
                break;
        }

    }
}
