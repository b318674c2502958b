/*
 * Shows a dialog where the user picks a red-packet amount from a spinner and types a greeting,
 * then hands both to the parent's Handler. Each spinner selection is parsed as yuan, converted to
 * whole cents and stored in moneyPick. The same value drives the amount label and a shortfall tip
 * measured against Config's user_balance. Confirming posts a
 * UserConversationActivity.MSG_REQUEST_SEND_LM message carrying the cents in arg1 and the greeting
 * in obj, then dismisses; closing only dismisses.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.L;

import java.text.DecimalFormat;

public class PickMoneyDialog extends Dialog implements View.OnClickListener {
	private static final String TAG = "[LM-PickMoneyDialog]";

	private ImageButton btnClose; // 关闭按钮
	private Button btnConfirm; // 发红包
	private EditText tvMessage; // 祝福语
	private TextView tvMoney; // 红包金额
	private TextView tvTips; // 余额不足提示
	private Spinner spinnerMoney; // 红包零钱选择
	private Handler parentHandler; // 确认金额
	/**
	 * Amount in cents, 0 until the spinner reports a selection; onClick reads it when building the
	 * message.
	 */
	private int moneyPick = 0; // 选取的红包零钱
	private DecimalFormat df = new DecimalFormat("##0.00");

	public PickMoneyDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Only this constructor sets the Handler; with the theme-only constructor parentHandler stays
	 * null, so confirming just dismisses.
	 */
	public PickMoneyDialog(Context context, Handler handler) {
		super(context, R.style.share_to_dialog_new);
		parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_pick_money);
		btnClose = (ImageButton) findViewById(R.id.btn_dialog_pick_close);
		btnClose.setOnClickListener(this);
		spinnerMoney = (Spinner) findViewById(R.id.spin_money);
		btnConfirm = (Button) findViewById(R.id.btn_dialog_pick_confirm);
		btnConfirm.setOnClickListener(this);
		spinnerMoney.setOnItemSelectedListener(new SpinnerSelectedListener());
		tvMessage = (EditText) findViewById(R.id.tv_dialog_pick_msg);
		tvMoney = (TextView) findViewById(R.id.tv_dialog_pick_money);
		tvTips = (TextView) findViewById(R.id.tv_dialog_pick_tips);

		// Copies the current window attributes so the theme's other settings survive, then sizes
		// the window to 75% of screen width and 60% of height, e.g. 1080x1920 pixels gives
		// 810x1152.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = this.getContext().getResources()
				.getDisplayMetrics();
		lp.width = (int) (metric.widthPixels * 0.75);
		lp.height = (int) (metric.heightPixels * 0.6);
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dialog_pick_close:
			dismiss();
			break;
		case R.id.btn_dialog_pick_confirm:
			if (parentHandler != null) {
				Message msg = parentHandler.obtainMessage(UserConversationActivity.MSG_REQUEST_SEND_LM);
				msg.arg1 = moneyPick;
				// 处理语句
				String strMsg = tvMessage.getText().toString();
				// Greetings of up to 11 characters are sent as typed; longer ones are cut to their
				// first 10.
				if (strMsg.length() > 11) {
					msg.obj = strMsg.substring(0, 10);
				} else {
					msg.obj = strMsg;
				}
				msg.sendToTarget();
			}
			dismiss();
			break;
		default:
			break;
		}
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The item text is read as yuan; a non-numeric item is logged and counts as 0.
			// Rounding to cents absorbs float error, e.g. 0.1f times 100 becomes 10.
			String strPrice = adapterView.getItemAtPosition(position)
					.toString();
			Float price = 0f;
			try {
				price = Float.parseFloat(strPrice);
			} catch (NumberFormatException numberFormatException) {
				L.i(TAG, numberFormatException.getMessage());
			}
			setMoneyPicked(Math.round(price * 100f));
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	/**
	 * price is in cents and the label shows yuan with two decimals, e.g. 150 gives "1.50元". The
	 * tip shows only while the pick exceeds user_balance.
	 */
	private void setMoneyPicked(int price) {
		moneyPick = price;
		tvMoney.setText(df.format(moneyPick / 100f) + "元");
		// Both sides are in cents, e.g. a pick of 500 against a balance of 200 shows a shortfall
		// of 3.00元.
		if (moneyPick > Config.getInstance().user_balance) {
			tvTips.setText("红包余额不足,还需支付"
					+ df.format((moneyPick - Config.getInstance().user_balance) / 100f)
					+ "元");
			tvTips.setVisibility(View.VISIBLE);
		} else {
			tvTips.setVisibility(View.GONE);
		}
	}
}
