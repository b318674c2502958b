/*
 * Shows the outcome of a seckill round as a centered dialog at 90% of the screen width. The caller
 * sets the result type and round id with setArguments before the dialog is first shown, because
 * onCreate reads them once to choose texts, image and button actions. A win sends the user to
 * MiaoshaMineActivity. A loss shows a VIP link and a button that opens MiaoshaParticipatesActivity
 * for the same round.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;
import java.util.Random;

public class MiaoshaResultDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "[MS-Result]";

    //结果类型
    public static final int RESULT_TYPE_SUCCESS = 0;
    public static final int RESULT_TYPE_FAILURE = 1;

    private TextView tvResultVip;

    /**
     * Defaults to success, so a dialog shown without setArguments displays the win layout with
     * round 0.
     */
    private int mType = RESULT_TYPE_SUCCESS;

    private DecimalFormat df = new DecimalFormat("#00");

    private Handler parentHandler;

    private int mRoundId;

    public MiaoshaResultDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public MiaoshaResultDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Stores the caller's Handler; the other constructors leave it null.
     */
    public MiaoshaResultDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
    }

    /**
     * Must run before the first show, since onCreate reads these fields once per dialog instance
     * and later calls do not change what is displayed.
     */
    public void setArguments(int type, int roundId) {
        mType = type;
        mRoundId = roundId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_dialog_ms_result);

        TextView title = (TextView) findViewById(R.id.tv_ms_result_title);
        ImageView imgResult = (ImageView) findViewById(R.id.img_ms_result);
        ViewGroup vgInfo = (ViewGroup) findViewById(R.id.ll_ms_result);

        tvResultVip = (TextView) findViewById(R.id.btn_ms_result_vip);
        Button btnAction = (Button) findViewById(R.id.btn_ms_result_action);

        // Types other than the two constants match neither branch and leave the layout's default
        // texts and listeners in place.
        if (mType == RESULT_TYPE_SUCCESS) {
            title.setText("恭喜您秒杀到了宝贝");
            imgResult.setImageResource(R.drawable.img_ms_success);
            // INVISIBLE hides the info block but keeps its space in the layout.
            vgInfo.setVisibility(View.INVISIBLE);

            btnAction.setText("去填写收货信息");
            btnAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mineIntent = new Intent(getContext(), MiaoshaMineActivity.class);
                    getContext().startActivity(mineIntent);
                }

            });

        } else if (mType == RESULT_TYPE_FAILURE) {
            title.setText("真遗憾没中奖");
            imgResult.setImageResource(R.drawable.img_ms_failure);

            Random ran = new Random();
            ran.nextInt(50);
            tvResultVip.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent vipIntent = new Intent(getContext(), VIPHomeActivity.class);
                    getContext().startActivity(vipIntent);
                }

            });


            vgInfo.setVisibility(View.VISIBLE);

            btnAction.setText("查看本期竞争者");
            btnAction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent partiIntent = new Intent(getContext(), MiaoshaParticipatesActivity.class);
                    // Same extra key the participants activity reads; without it that screen
                    // queries round 0.
                    partiIntent.putExtra("seckill_round_id", mRoundId);
                    getContext().startActivity(partiIntent);
                }

            });
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only width
        // and gravity change; e.g. a 1080-pixel-wide screen gives a 972-pixel dialog.
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }


    @Override
    public void onClick(View v) {
    }

}
