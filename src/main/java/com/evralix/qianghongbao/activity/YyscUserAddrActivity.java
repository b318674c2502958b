/*
 * Collects a delivery name, address and mobile number for one goods round and posts them to one of
 * two endpoints, chosen by the business type read from the launching intent. onCreate reads the
 * intent extras and routes the submit and back buttons to onClick. Submit opens a progress dialog,
 * then submitUserAddress queues a POST whose response and error listeners send integer codes to
 * mHandler. The handler hides the dialog and either finishes the activity (code 0) or shows a
 * toast for a timeout or a failure.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class YyscUserAddrActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "[YYSC-Addr]";
	/**
	 * Defaults to 0 when the intent has no "type" extra, which selects the first endpoint in
	 * submitUserAddress.
	 */
	private int businessType = 0;
	private EditText etName;
	private EditText etAddr;
	private EditText etMobile;
	/**
	 * Sent to the server as a decimal string; it is 0 if the launching intent had no
	 * "goods_round_id" extra.
	 */
	private int goodsRoundId;
	/**
	 * Replaced on every showProgressBar call, so hideProgressBar dismisses only the most recently
	 * created dialog.
	 */
	private AlertDialog progressDialog;
	private TextView tvProgressInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		businessType = getIntent().getIntExtra("type", 0);
		goodsRoundId = getIntent().getIntExtra("goods_round_id", 0);
		setContentView(R.layout.layout_yysc_input_delivery_info);
		ImageButton btnPageBack = (ImageButton) findViewById(R.id.btn_yysc_page_back);
		btnPageBack.setOnClickListener(this);
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_fill_address);
		ImageButton btnPageOption = (ImageButton) findViewById(R.id.btn_yysc_page_option);
		btnPageOption.setVisibility(View.GONE);
		etName = (EditText) findViewById(R.id.et_yysc_delivery_name);
		etAddr = (EditText) findViewById(R.id.et_yysc_delivery_addr);
		etMobile = (EditText) findViewById(R.id.et_yysc_delivery_mobile);
		Button btnSubmit = (Button) findViewById(R.id.btn_yysc_delivery_submit);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The fields are sent exactly as typed; empty text is not rejected here.
		if (v.getId() == R.id.btn_yysc_delivery_submit) {
			String strName = etName.getText().toString();
			String strAddr = etAddr.getText().toString();
			String strMobile = etMobile.getText().toString();
			// The dialog is opened before the request is queued, so any handler code that hides it
			// has a dialog to dismiss.
			showProgressBar();
			submitUserAddress(strName, strMobile, strAddr);
			L.i(TAG, "Delivery addr:" + strName + "|" + strMobile + "|" + strAddr);
		}
		else if (v.getId() == R.id.btn_yysc_page_back) {
			finish();
		}
	}

	private void submitUserAddress(String strName, String strMobile, String strAddr) {
		// An empty open id is sent when the preference has never been stored.
		String strOpenId = QianghongbaoApp.getInstance().getSharedPreferences()
				.getString("lm_login_wx_open_id", "");
		Map<String, String> reqParams = NiuniuRequestUtils.getSubmitUserAddrParams(
				strOpenId, Integer.toString(goodsRoundId), strAddr, strMobile, strName, businessType,
				Integer.toString(AndroidUtil.getVersion(this)));
		// business type 0 goes to the mall, anything else to the seckill service
		String strUrl = (businessType == 0) ? "https://mall.example/yiyuan.jsp" :
			"https://seckill.example/seckill.jsp";
		NiuniuJSONObjectRequest userAddrRequest = new NiuniuJSONObjectRequest(Request.Method.POST, 
				strUrl, 
				reqParams, 
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Only results 0 and 1 send a message; any other value sends nothing, and
						// the progress dialog stays open.
						int result = JSONUtil.getInt(jsonObject, "result");
						if (result == 0) {
							// success
                            L.w(TAG, "should not come here");

                            // Code 0 makes the handler close the dialog and finish the activity,
                            // returning to the previous screen.
                            Message msg = mHandler.obtainMessage(0);
							msg.sendToTarget();
						}
						else if (result == 1) {
							//failed
							L.w(TAG, "submit failed.");
							
							Message msg = mHandler.obtainMessage(4);
							msg.sendToTarget();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						// Timeouts get their own code so the user sees the timeout text rather
						// than the generic failure toast.
						if (volleyError instanceof TimeoutError) {
							Message msg = mHandler.obtainMessage(20483);
							msg.sendToTarget();
						}
						else {
							//connectivity error
							Message msg = mHandler.obtainMessage(1);
							msg.sendToTarget();
						}
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(userAddrRequest, "http_tag_21_user_addr");
	}

	/**
	 * The handler is created during field initialisation, so it is bound to the thread that
	 * constructs the activity, and every message code is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				hideProgressBar();
				finish();
				break;
			case 20483:
				hideProgressBar();
				Toast.makeText(YyscUserAddrActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
				break;
			case 1:
			case 4:
				//do as failed
				hideProgressBar();
				Toast.makeText(YyscUserAddrActivity.this, "提交失败,请重新提交", Toast.LENGTH_SHORT).show();
				break;
			// An unknown code leaves the dialog showing.
			default:
				break;
			}
		}
	};
	private void showProgressBar() {
		L.i(TAG, "showProgressBar called in onCreate");
		View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText(getString(R.string.submit_progressing));
		AlertDialog.Builder progressBuilder = new AlertDialog.Builder(this);
		progressDialog = progressBuilder.create();
		progressDialog.show();
		// The custom layout is set only after show(), so it replaces the content of the window
		// that show() created.
		progressDialog.getWindow().setContentView(progressView);

		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // The width is 260 density-independent units converted to pixels; for example, a density
        // of 2.0 gives 520 px.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
	}
	private void hideProgressBar() {
		// Guards against a hide before any dialog has been created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
