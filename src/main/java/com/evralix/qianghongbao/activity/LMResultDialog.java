/*
 * Shows the result of a grab attempt, chosen by the Message passed to the constructor. arg1
 * selects one of the three DIALOG_TYPE values and, for the group type, obj carries the amount in
 * cents. onCreate picks a title and subtitles for that type and passes them to displayContents,
 * which fills the views. An arg1 that matches no type leaves the views as the layout defines them.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

public class LMResultDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "[LM-Result]";

    /**
     * Values compared against message.arg1 to pick the content shown.
     */
    public static final int DIALOG_TYPE_GROUP_LM = 0x01;
    public static final int DIALOG_TYPE_RECOMMEND = 0x02;
    public static final int DIALOG_TYPE_LATER = 0x03;

    private Message message;
    private ImageButton btnCloseDialog;
    private TextView tvDialogTitle;
    private TextView tvResultMoney, tvResultSub1, tvResultSub2;

    /**
     * Private, so each instance is built with a Message, which onCreate reads.
     */
    private LMResultDialog(Context context, int theme) {
        super(context, theme);
    }

    public LMResultDialog(Context context, Message msg){
        super(context, R.style.style_dialog_general);
        this.message = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_lm_result);

        btnCloseDialog = (ImageButton)findViewById(R.id.btn_result_dialog_close);
        tvDialogTitle = (TextView)findViewById(R.id.tv_lm_result_title);
        tvResultMoney = (TextView)findViewById(R.id.tv_lm_result_money);
        tvResultSub1 = (TextView)findViewById(R.id.tv_lm_result_sub_1);
        tvResultSub2 = (TextView)findViewById(R.id.tv_lm_result_sub_2);

        if(message.arg1 == DIALOG_TYPE_GROUP_LM){
            String title = "牛牛红包";
            String sub1 = "已存入红包账户";
            String sub2 = "";
            // For this type obj must hold an Integer, which is unboxed to the amount in cents.
            displayContents(DIALOG_TYPE_GROUP_LM, title, (Integer)message.obj, sub1, sub2);
        }else if(message.arg1 == DIALOG_TYPE_RECOMMEND){
            // Records an analytics event each time this type is built; this type always shows a
            // fixed 100 cents.
            MobclickAgent.onEvent(getContext(), "d17_55");
            String title = "奖励红包";
            String sub1 = "";
            String sub2 = "";
            displayContents(DIALOG_TYPE_RECOMMEND, title, 100, sub1, sub2);
        }else if(message.arg1 == DIALOG_TYPE_LATER){
            String title = "对不起";
            String sub1 = "下次要早点呀";
            String sub2 = "";
            displayContents(DIALOG_TYPE_LATER, title, 0, sub1, sub2);
        }


        btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    private void displayContents(int type, String title, int money, String sub1, String sub2){
        tvDialogTitle.setText(title);

        // The late type shows a fixed text instead of an amount, so its money argument is ignored.
        // The other types show cents as yuan: 100 gives 1.00 and 2550 gives 25.50.
        if(type == DIALOG_TYPE_LATER){
            tvResultMoney.setText("来晚啦");
        }else{
            float dMoney = money/100.0f;
            DecimalFormat df = new DecimalFormat("##0.00");
            tvResultMoney.setText(df.format(dMoney));
        }
        tvResultSub1.setText(sub1);
        tvResultSub2.setText(sub2);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close_dialog){
            dismiss();
        }
    }
}
