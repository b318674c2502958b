/*
 * A bottom sheet that offers WeChat payment or cancel. Choosing WeChat posts message 24576 to the
 * handler given at construction and closes the dialog; cancel only closes it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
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

public class PayMethodSelectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "[LM-NotEnough]";

    private Button btnByWechat;
    private TextView tvCancel;

    /**
     * Set only by the Handler constructor; the other two constructors leave it null.
     */
    private Handler parentHandler;

    public PayMethodSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public PayMethodSelectDialog(Context context) {

        super(context, R.style.style_dialog_general);
    }

    public PayMethodSelectDialog(Context context, Handler handler) {

        super(context, R.style.style_dialog_general);
        parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_paymethod_select);

        btnByWechat = (Button)findViewById(R.id.btn_by_wechat);
        tvCancel = (TextView) findViewById(R.id.tv_not_enough_cancel);

        btnByWechat.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        //定义Dialog的宽度与屏幕宽度一致
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only the width and gravity change; the
        // width becomes the full screen width in pixels.
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        lp.width = metric.widthPixels;
        lp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        if ( v.getId() == R.id.btn_by_wechat ){
            // Without a handler the WeChat button neither posts a message nor dismisses the
            // dialog.
            if (parentHandler != null) {
                Message msg = parentHandler.obtainMessage(24576);
                msg.sendToTarget();
                dismiss();
            }
        } else if (v.getId() == R.id.tv_not_enough_cancel){
            dismiss();
        }
    }
}
