/*
 * Main entry screen. On creation it wires click handling for its tiles, starts an update check,
 * and either derives or reloads a device user id. It then sends one POST whose JSON reply
 * NetUtil.parseConfig stores in the Config singleton. Whether a stored open id exists decides
 * which request goes out. Both the reply callback and onResume call updateUIElements, so the
 * screen first shows whatever Config already holds and refreshes when the reply arrives. onClick
 * sends taps, by view id, to other activities, and the back key moves the app behind the home
 * screen instead of finishing.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;
import com.evralix.qianghongbao.widget.AdjustableImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * 牛牛红包，功能入口
 * 
 *
 */
public class StartActivity extends Activity implements View.OnClickListener{
	private static final String TAG="[LM-StartActivity]";
	// UI elements
	private TextView tvMailboxNew;
	private TextView tvLmBalance;
	private TextView tvLmHistory;
	private TextView tvNb;
	private TextView tvVipDays;
	
	private AdjustableImageView btnMyAccount;
	private AdjustableImageView btnLMGroups;
	private AdjustableImageView btnMiaoSha;
	private AdjustableImageView btnGotoYysc;
	private AdjustableImageView btnShare;
	private AdjustableImageView btnVIP;
	
	private ImageButton btnGotoShake;
	
	private ViewGroup btnJoinVip;
	private ViewGroup rlVipStatus;
	
	private Button btnSwitchService;
	private ToggleButton btnSwitchOnOff;
	
	// Shared objects
	SharedPreferences lmPreference;
    SharedPreferences.Editor lmEditor;

	// User information
	private String strUserId;
	private String strImei;
	private String strImsi;
	
	/**
	 * Indexed by Config.user_vip_type. Entry 0 is the off image, and types 1 to 3 pick their
	 * matching on image.
	 */
	private int[] IMG_VIP_TYPE={
			R.drawable.img_btn_vip_off,
			R.drawable.img_btn_vip1_on,
			R.drawable.img_btn_vip2_on,
			R.drawable.img_btn_vip3_on };
	/**
	 * Formats only the day of the month, so the 7th becomes "07". onClick saves it as
	 * lucky_money_group_last_day.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("dd");
	/**
	 * Balances here are in hundredths, so 12345 is shown as 123.45.
	 */
	private DecimalFormat df=new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_start);

		tvMailboxNew = (TextView) findViewById(R.id.tv_start_mailbox);
		
		tvLmBalance = (TextView) findViewById(R.id.tv_start_lm_balance);
		tvLmHistory = (TextView) findViewById(R.id.tv_start_lm_history);
		tvNb = (TextView) findViewById(R.id.tv_start_nb);
		
		btnGotoShake=(ImageButton) findViewById(R.id.btn_start_shake);
		btnGotoShake.setOnClickListener(this);

		btnJoinVip=(ViewGroup) findViewById(R.id.rl_start_vip_off);
		btnJoinVip.setOnClickListener(this);
		rlVipStatus=(ViewGroup) findViewById(R.id.rl_start_vip_on);
		tvVipDays=(TextView) findViewById(R.id.tv_start_vip_days);

		btnSwitchService=(Button) findViewById(R.id.btn_switch);	
		btnSwitchService.setOnClickListener(this);

		btnMyAccount=(AdjustableImageView)findViewById(R.id.btn_start_account);
		btnMiaoSha=(AdjustableImageView)findViewById(R.id.btn_start_ms);
		btnGotoYysc=(AdjustableImageView)findViewById(R.id.btn_start_onemall);
		btnLMGroups=(AdjustableImageView)findViewById(R.id.btn_start_lmgroup);
		btnVIP=(AdjustableImageView)findViewById(R.id.btn_start_vip);
		btnShare=(AdjustableImageView)findViewById(R.id.btn_start_share);
		btnMyAccount.setOnClickListener(this);
		btnMiaoSha.setOnClickListener(this);
		btnGotoYysc.setOnClickListener(this);
		btnLMGroups.setOnClickListener(this);
		btnVIP.setOnClickListener(this);
		btnShare.setOnClickListener(this);


		UmengUpdateAgent.setUpdateCheckConfig(true);
		// The update check is started before any user data is loaded or any request is sent.
		UmengUpdateAgent.update(this);

		// Load Lucky Money shared preferences object
		lmPreference = QianghongbaoApp.getInstance().getSharedPreferences();
		// The editor must exist before the first-run branch below writes through it.
		lmEditor = lmPreference.edit();
		
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		
		// True when the stored version equals the running one, meaning
		// this version has run before. The empty default makes it false on a fresh install.
		boolean hasRunThisVersion = lmPreference.getString("lucky_money_current_version", "")
				.equals(AndroidUtil.getVersionName(this));
		
		
		if (!hasRunThisVersion) {
			// the user has installed or updated the lucky money app
			Intent intentGuide = new Intent(this, GuideActivity.class);
			// The guide screen opens on top, but onCreate keeps running, so the id derivation and
			// the request below still happen on the first launch of each version.
			startActivity(intentGuide);		
			
			StringBuilder bd = new StringBuilder();
			strImei = AndroidUtil.getImei(this);
			strImsi = AndroidUtil.getImsi(this);
			String strMacAddress = "";
			WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
			if (null != info) {
				strMacAddress = info.getMacAddress();
			}
			String strModel = android.os.Build.MODEL;
			// Joins IMEI, Wi-Fi MAC and device model with '#', as in imei#mac#model. The MAC part
			// stays empty when there is no Wi-Fi manager or connection info. The joined string is
			// then replaced by StringUtil.getMd5Value of it.
			strUserId = bd.append(strImei).append("#").append(strMacAddress)
					.append("#").append(strModel).toString();
			strUserId = StringUtil.getMd5Value(strUserId);
			L.i(TAG, "User id:" + strUserId);
			// The version is stored last, after the id. This makes hasRunThisVersion true on the
			// next launch, so this block runs once per installed version, and later launches read
			// this same id in the else branch.
			lmEditor.putString("lucky_money_user_id", strUserId).commit();
			lmEditor.putBoolean("lucky_money_first_time", false).commit();
			lmEditor.putString("lucky_money_current_version",
					AndroidUtil.getVersionName(this)).commit();
			
			L.i(TAG, "JPUSH jason id:" + JPushInterface.getRegistrationID(this));
		} 
		else
		{	// Read user information
			// Reuses the id saved when this version first ran. IMEI and IMSI are not stored, so
			// they are read again on every launch.
			strUserId = lmPreference.getString("lucky_money_user_id", "");
			strImei = AndroidUtil.getImei(this);
			strImsi = AndroidUtil.getImsi(this);		
		}
		
		
		DisplayMetrics  metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int height = metric.heightPixels;  // 屏幕高度（像素）
		float density = metric.density;   // 屏幕密度
		
		
		// Register user情况：
		// 情况1：如果未绑定微信，直接获取userinfo并注册用户
		// 情况2：已绑定微信，查询配置
		String openId=lmPreference.getString("lm_login_wx_open_id", "");
		// Exactly one request is queued either way. Its reply updates Config and the views later,
		// after onCreate has returned.
		if (openId.equals("")) {
				// 情况1
				registerUserDevice();
			
		}
		else{
			// 情况2
			queryConfig();
		}
		 
	}

	// 获取userinfo, 并注册用户（不进行绑定微信）
	private void registerUserDevice() {
		
		// Build the registration parameters
		Map<String, String> mParams = NiuniuRequestUtils.getRegisterUserParams(
				strUserId, JPushInterface.getRegistrationID(this),
				strImei, strImsi, AndroidUtil.getMac(this),
				android.os.Build.MODEL,
				lmPreference.getString("lm_login_wx_open_id", ""), AndroidUtil.getVersion(this));

		// Construct the request
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "https://api.example/user_info.jsp", mParams,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						L.i(TAG, "onResponse" + response.toString());
						// The reply must be parsed into Config before updateUIElements reads it.
						// Swapping these two calls would show the values from before the reply.
						NetUtil.parseConfig(response);
						updateUIElements();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						L.e(TAG, "onErrorResponse" + error.toString());
						// A timeout gets its own message. Any other Volley error shows the generic
						// server-error toast, and nothing is retried.
						if (error instanceof TimeoutError) {
							Toast.makeText(
									StartActivity.this,
									StartActivity.this
											.getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									StartActivity.this,
									StartActivity.this
											.getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		// Add the request to request queue
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_1_register_user");
	}
	
	
	// 查询用户配置（已绑定微信）
		private void queryConfig() {
			
			// Build the config query parameters
			Map<String, String> mParams = NiuniuRequestUtils.getConfigParams(
					strUserId, AndroidUtil.getVersion(this));

			// Construct the request
			NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
					Request.Method.POST, "https://api.example/user_info.jsp", mParams,
					new Response.Listener<JSONObject>() {

						// Success handling matches registerUserDevice: Config is filled first,
						// then the views are refreshed. Unlike registration, this request carries
						// only the user id and app version.
						@Override
						public void onResponse(JSONObject response) {
							L.i(TAG, "onResponse" + response.toString());
							NetUtil.parseConfig(response);
							updateUIElements();
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							L.e(TAG, "onErrorResponse" + error.toString());
							if (error instanceof TimeoutError) {
								Toast.makeText(
										StartActivity.this,
										StartActivity.this
												.getString(R.string.error_network_timeout),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										StartActivity.this,
										StartActivity.this
												.getString(R.string.error_network_server_error),
										Toast.LENGTH_SHORT).show();
							}
						}
					});

			// Add the request to request queue
			QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
					"http_tag_1_register_user");
		}
	
	
	
	// 更新界面显示
	private void updateUIElements(){
		tvLmBalance.setText(df.format(Config.getInstance().user_balance/100f));
		tvLmHistory.setText(df.format(Config.getInstance().user_balance/100f));
		tvNb.setText(Integer.toString(Config.getInstance().user_balance_nb));

		
		// Only a positive VIP type swaps the join panel for the status panel. With type 0, both
		// panels keep the visibility they already had.
		if(Config.getInstance().user_vip_type>0){
			btnJoinVip.setVisibility(View.GONE);
			rlVipStatus.setVisibility(View.VISIBLE);
			rlVipStatus.setBackgroundResource(IMG_VIP_TYPE[Config.getInstance().user_vip_type]);
			
			// Whole days from now until the VIP end time, both in epoch milliseconds. Integer
			// division truncates toward zero: 2 days 20 hours left shows 2, an end time 5 hours
			// past shows 0, and one more than a day past shows a negative number.
			long numOfDays=(Config.getInstance().user_vip_end_date- System.currentTimeMillis())/(24*60*60*1000);
			tvVipDays.setText(Integer.toString((int)numOfDays));
		}

		
		// Only the value 1 shows the mailbox marker; any other value hides it.
		if(Config.getInstance().user_mailbox==1)
			tvMailboxNew.setVisibility(View.VISIBLE);
		else
			tvMailboxNew.setVisibility(View.GONE);

	}

	

	// Open the account screen
	public void goToAccount(View view){
		MobclickAgent.onEvent(this, "d17_8");
		Intent profileIntent = new Intent(this, NiuNiuAccountActivity.class);
		startActivity(profileIntent);
	}

	

	// Move the app to the background by launching the home screen
	public void toBackground(){

		// Find the home (launcher) activity
		PackageManager pm = getPackageManager();
		// Asks the package manager which activity handles the home intent. If none resolves,
		// homeInfo is null and nothing happens, though the back key is still consumed.
		ResolveInfo homeInfo = pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);

		if(homeInfo != null) {
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Targets that exact launcher component. FLAG_ACTIVITY_NEW_TASK starts it in its own
			// task, so this activity stays in the back stack instead of finishing.
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Both a missing activity and a permission refusal end in a toast instead of an
			// uncaught exception. The permission case is also logged together with the exception.
			try {
				startActivity(startIntent);
			} catch (ActivityNotFoundException anfe) {
				Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
			} catch (SecurityException e) {
				Toast.makeText(this, R.string.unabletoopensoftware, Toast.LENGTH_SHORT).show();
				L.e(TAG,"Launcher does not have the permission to launch " + startIntent +
								". Make sure to create a MAIN intent-filter for the corresponding activity " +
								"or use the exported attribute for this activity.",
						e);
			}
		}		
	}

	// The back key moves the app to the background instead of closing it
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here. The home screen comes to the front and this activity is not
			// finished, so returning to the app shows it again.
			toBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported as an
		// analytics session.
		MobclickAgent.onResume(this);

		// Refreshes the views from Config each time the screen comes to the foreground, before any
		// network reply arrives.
		updateUIElements();
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.btn_start_account) {
			goToAccount(btnMyAccount);
		}
		
		else if (v.getId()==R.id.btn_switch) {

			MobclickAgent.onEvent(this, "d17_9");
			
			// Today's day of month is saved before the group home screen opens. The
			// btn_start_lmgroup branch makes the same write before opening the same activity.
			lmEditor
			.putString("lucky_money_group_last_day",
					sdf.format(
							new java.sql.Date(System
									.currentTimeMillis())))
			.commit();
			Intent intentLMGroup = new Intent(this, LMGroupHomeActivity.class);
			startActivity(intentLMGroup);	
		}
		else if (v.getId()==R.id.rl_start_vip_off) {


			MobclickAgent.onEvent(this, "d17_12");
			Intent intentVip = new Intent(this, VIPHomeActivity.class);
			startActivity(intentVip);	

		}
		
		else if (v.getId()==R.id.btn_start_ms) {

			Intent msIntent = new Intent(this, MiaoshaMainActivity.class);
			startActivity(msIntent);	
			
		}
		
		else if (v.getId()==R.id.btn_start_onemall) {

			Intent omIntent = new Intent(this, YyscMainActivity.class);
			startActivity(omIntent);	
			
		}
		
		else if (v.getId()==R.id.btn_start_lmgroup) {
			MobclickAgent.onEvent(this, "d22_1");
			
			
			lmEditor
			.putString("lucky_money_group_last_day",
					sdf.format(
							new java.sql.Date(System
									.currentTimeMillis())))
			.commit();
			Intent lmIntent = new Intent(this, LMGroupHomeActivity.class);
			startActivity(lmIntent);	
			
			
		}
		
		else if (v.getId()==R.id.btn_start_vip) {


			// Same analytics event and destination as the rl_start_vip_off branch.
			MobclickAgent.onEvent(this, "d17_12");
			Intent intentVip = new Intent(this, VIPHomeActivity.class);
			startActivity(intentVip);	
			
		}
		else if (v.getId()==R.id.btn_start_share) {

			// The share tile opens the same NbBonusWallActivity that the shopping screen's handler
			// opens.
			Intent bonusWallIntent = new Intent(this, NbBonusWallActivity.class);
			startActivity(bonusWallIntent);	
			
		}
		else if (v.getId()==R.id.btn_start_shake) {

			Intent shakeIntent = new Intent(this, ShakeMainActivity.class);
			startActivity(shakeIntent);	
			
		}
		else if (v.getId()==R.id.tv_start_mailbox) {
			
			Intent intent = new Intent(this, UserConversationMainActivity.class);
			startActivity(intent);		
		}
	}
	

}
