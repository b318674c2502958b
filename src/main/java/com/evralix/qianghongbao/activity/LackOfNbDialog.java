/*
 * Shows a bottom sheet with a charge button and a get button that report the choice to the screen
 * that opened it. Each button sends a Message to the handler passed at construction, with what 1
 * for charge and 2 for get, and then closes the dialog. Without a handler, either button only
 * closes it.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;

public class LackOfNbDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "[LM-LackNB]";
    private Button btnNbCharge, btnNbGet;
    /**
     * Null with the first two constructors; onClick then skips the message and only dismisses.
     */
    private Handler parentHandler;

    public LackOfNbDialog(Context context, int theme) {
        super(context, theme);
    }

    public LackOfNbDialog(Context context){
        super(context, R.style.style_dialog_general);
    }

    public LackOfNbDialog(Context context, Handler parentHandler){
        super(context, R.style.style_dialog_general);
        this.parentHandler = parentHandler;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_lack_of_nb);

        btnNbCharge = (Button)findViewById(R.id.btn_dialog_charge_nb);
        btnNbGet = (Button)findViewById(R.id.btn_dialog_get_nb);

        btnNbCharge.setOnClickListener(this);
        btnNbGet.setOnClickListener(this);

        // Full screen width and 40 percent of the height, anchored at the bottom: on a 1080 by
        // 1920 screen that is 1080 by 768 pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = (int)(dm.heightPixels * 0.4);
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog and consumes the key without sending anything to the handler.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_dialog_charge_nb){
            if(parentHandler != null){
                // obtainMessage binds the message to parentHandler, so sendToTarget queues what 1
                // on that handler's thread and the handler runs it after this click returns.
                Message msg = parentHandler.obtainMessage(1);
                msg.sendToTarget();
            }
            dismiss();
        }else if(v.getId() == R.id.btn_dialog_get_nb){
            if(parentHandler != null){
                Message msg = parentHandler.obtainMessage(2);
                msg.sendToTarget();
            }
            dismiss();
        }
    }
}
