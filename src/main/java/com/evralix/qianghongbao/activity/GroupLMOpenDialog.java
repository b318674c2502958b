/*
 * Shows a full-width dialog for opening a group lucky money and reports the outcome to a handler
 * owned by the caller. If the dialog was built with src "push", tapping open launches
 * LMGroupActivity. Otherwise, tapping open starts a looping animation, disables the button and
 * posts to myHandler, which sends the open request. The server's result code decides which message
 * goes to parentHandler, and code 6 schedules the same request again through myHandler after the
 * server's wait time. Only the four-argument constructor sets the id, type and parentHandler that
 * the request and its reply use.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class GroupLMOpenDialog extends Dialog implements View.OnClickListener {

	private static final String TAG = "[LM-LMOpen]";

	private ImageButton btnCloseDialog;
	private ImageView btnGroupLMOpen;
	private TextView tvBottom;

	/**
	 * This handler receives result messages from the open request. Only the four-argument
	 * constructor assigns it.
	 */
	private Handler parentHandler;
	/**
	 * Every message, whatever its content, runs openTheLuckyMoney. The first open and each
	 * server-requested retry both pass through here. Clearing this handler on close drops any
	 * retry that is still queued.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			openTheLuckyMoney();
		}
	};

	private String currentLMTitle;
	private int currentLMId;
	private NiuniuJSONObjectRequest objRequest;
	/**
	 * Starts as "" so that src.equals("push") in onClick never meets null. Only the String
	 * constructor changes it.
	 */
	private String src = "";
	private int lmGroupType;

	public GroupLMOpenDialog(Context context, int lmId,  String lmTitle,
			int lmGroupType, Handler handler) {
		super(context, R.style.style_dialog_general);
		currentLMId = lmId;
		currentLMTitle = lmTitle;
		parentHandler = handler;
		this.lmGroupType = lmGroupType;
	}

	public GroupLMOpenDialog(Context context, int style) {
		super(context, style);
	}

	public GroupLMOpenDialog(Context context) {
		super(context, R.style.style_dialog_general);
	}

	public GroupLMOpenDialog(Context context, String src) {
		super(context, R.style.style_dialog_general);
		this.src = src;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_group_lm);

		btnGroupLMOpen = (ImageView) findViewById(R.id.btn_group_lm_open);
		btnCloseDialog = (ImageButton) findViewById(R.id.btn_close_dialog);

		btnGroupLMOpen.setOnClickListener(this);
		btnCloseDialog.setOnClickListener(this);

		tvBottom = (TextView) findViewById(R.id.tv_group_lm_bottom);
		// A VIP type above 0 hides the bottom text; 0 or below keeps it visible.
		if(Config.getInstance().user_vip_type > 0) {
			tvBottom.setVisibility(View.GONE);
		}
		
		// Stretch the dialog to the full screen width
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// Copying the current attributes first means only the width and gravity change.
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		lp.width = metric.widthPixels;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean toRet = false;
		switch (keyCode) {
		// Back runs the same cleanup as the close button and returns true to consume the key.
		// Every other key goes to the default handling.
		case KeyEvent.KEYCODE_BACK:
			QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_9_group_lm_open");
			myHandler.removeCallbacksAndMessages(null);
			dismiss();
			toRet = true;
			break;
		default:
			toRet = super.onKeyDown(keyCode, event);
			break;
		}

		return toRet;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_group_lm_open) {

			MobclickAgent.onEvent(getContext(), "d17_27");
			
			// The push case opens the group screen and sends no request. The dialog stays open.
			if (src.equals("push")) {
				Intent intentGroup = new Intent(getContext(),
						LMGroupActivity.class);
				getContext().startActivity(intentGroup);
			} else{
			AnimationDrawable anim = new AnimationDrawable();
			// Frames are looked up by name, from img_lm_open_1 to img_lm_open_8, at 80 ms each.
			// One loop therefore takes 640 ms and repeats because the animation is not one-shot.
			for (int i = 1; i <= 8; i++) {
				int id = getContext().getResources().getIdentifier(
						"img_lm_open_" + i, "drawable",
						getContext().getPackageName());
				Drawable drawable = getContext().getResources().getDrawable(id);
				anim.addFrame(drawable, 80);
			}
			anim.setOneShot(false);
			btnGroupLMOpen.setImageDrawable(anim);
			anim.start();
			// Disabling the button stops further taps from queueing more open requests while the
			// animation runs.
			btnGroupLMOpen.setEnabled(false);
			// Even with a delay of 0, the message goes through the queue, so the request is built
			// after onClick returns.
			myHandler.sendMessageDelayed(new Message(), 0L);
			}
		} else if (v.getId() == R.id.btn_close_dialog) {
			// Cancelling by tag and dropping a queued retry stop a pending open reply from reaching
			// parentHandler after the dialog is closed.
			QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_9_group_lm_open");
			myHandler.removeCallbacksAndMessages(null);
			dismiss();

		}
	}

	private void openTheLuckyMoney() {

		// If no open id has been stored, an empty string is sent instead.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");

		Map<String, String> reqParams = NiuniuRequestUtils.getLmGroupOpenParams(
				strOpenId, currentLMId, lmGroupType, ""+AndroidUtil.getVersion(getContext()));
		objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
				"http://server.example/hongbao.jsp", reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result");
						Message msg = null;
						// Any result code not listed here sends nothing and schedules no retry. In
						// that case the dialog stays up with the button disabled.
						switch (result) {
						case 0:
						case 1:
							
							// The config carried in the reply is parsed before the result is
							// reported.
							NetUtil.parseConfig(jsonObject);
							
							MobclickAgent.onEvent(getContext(), "d17_28");
							
							int money = JSONUtil.getInt(jsonObject, "money");

							msg = parentHandler
									.obtainMessage(8193);
							// arg1 tells the receiver which result dialog to show, and obj carries
							// the amount as a boxed Integer.
							msg.arg1 = LMResultDialog.DIALOG_TYPE_GROUP_LM;
							msg.obj = money;
							msg.sendToTarget();

							break;
						case 2:
							Message msgLater = parentHandler.obtainMessage(
									8193);
							msgLater.arg1 = LMResultDialog.DIALOG_TYPE_LATER;
							msgLater.sendToTarget();
							break;
						case 3:

							MobclickAgent.onEvent(getContext(), "d17_29");

							JSONUtil.getString(jsonObject,
									"error_info");

							// The required amount travels in arg1 of a different message from the
							// success case.
							int nbNeed = JSONUtil.getInt(jsonObject, "need_nb");

							msg = parentHandler
									.obtainMessage(8197);
							msg.arg1 = nbNeed;
							msg.sendToTarget();

							break;

						case 6:

							// Server asks to retry after the given delay
							int delay = JSONUtil.getInt(jsonObject, "wait");
							L.i(TAG, "Jason wait for :" + delay);

							// The wait value is used directly as a delay in milliseconds, so
							// "wait": 1500 retries after 1.5 s. Each further code 6 reply
							// schedules another retry.
							myHandler.sendMessageDelayed(new Message(), delay);
							break;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// Both branches log the same way and differ only in the toast text.
						if (volleyError instanceof TimeoutError) {
							L.w(TAG, "onErrorResponse" + volleyError.toString());
							Toast.makeText(getContext(), R.string.error_network_timeout, Toast.LENGTH_SHORT).show();
						} else {
							L.w(TAG, "onErrorResponse" + volleyError.toString());
							Toast.makeText(getContext(), R.string.error_network_server_error, Toast.LENGTH_SHORT).show();
						}
						// Any network failure closes the dialog, so no retry follows an error.
						dismiss();
					}
				});

		// The tag must match the one passed to cancelPendingRequests, or closing the dialog would
		// not stop this request.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_9_group_lm_open");
	}
}
