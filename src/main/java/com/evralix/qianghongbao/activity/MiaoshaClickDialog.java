/*
 * Shows a centred dialog that plays a frame animation while it is open. onCreate sets the
 * animation drawable on the image view and starts it, then centres the window and copies the other
 * window attributes unchanged.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.evralix.qianghongbao.R;

public class MiaoshaClickDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "[MS-Click]";

    private MiaoshaClickDialog(Context context, int theme) {
        super(context, theme);
    }

    public MiaoshaClickDialog(Context context){
        super(context, R.style.style_dialog_general);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_ms_click);

        ImageView imgMsAnim = (ImageView)findViewById(R.id.img_mv_anim);
        imgMsAnim.setImageResource(R.drawable.anim_ms);
        // The cast holds only while anim_ms is an animation-list drawable. start plays it looped
        // or once, as that resource defines.
        AnimationDrawable ad = (AnimationDrawable)imgMsAnim.getDrawable();
        ad.start();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close_dialog){
            dismiss();
        }
    }
}
