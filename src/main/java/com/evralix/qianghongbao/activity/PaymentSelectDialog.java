/*
 * A dialog pinned to the bottom of the screen at full width, showing the payment selection layout
 * in the share_to_dialog_new style unless another theme is passed in.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;

public class PaymentSelectDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = "[LM-PaymentDialog]";

    private Button btnConfirmPay;

    public PaymentSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    public PaymentSelectDialog(Context context) {

        // Uses share_to_dialog_new; the two-argument constructor accepts any theme instead.
        super(context, R.style.share_to_dialog_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_payment_select);

        btnConfirmPay = (Button)findViewById(R.id.btn_payment_confirm);

        //定义Dialog的宽度与屏幕宽度一致
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's attributes so that only two are replaced: the width becomes the
        // display width in pixels and the gravity becomes bottom.
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = new DisplayMetrics();
        lp.width = getContext().getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;

        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {

        if ( v.getId() == R.id.btn_payment_confirm ){

        }
    }
}
