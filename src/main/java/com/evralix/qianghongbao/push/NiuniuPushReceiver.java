/*
 * Handles JPush broadcasts in one receiver, branching on the intent action. A registration-ID
 * broadcast sends the push ID and device identifiers to the server through NetUtil. A custom
 * message can carry a config string, which is saved to preferences and applied to the Config
 * singleton. Its content type then picks a status-bar notification or a popup activity.
 * Notification-received and notification-opened broadcasts are only logged. The context from the
 * latest onReceive is kept in a field so that showNotification can use it.
 */
package com.evralix.qianghongbao.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.PushNotifyActivity;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.PreUtils;
import com.evralix.qianghongbao.util.StringUtil;

import org.json.JSONObject;

public class NiuniuPushReceiver extends BroadcastReceiver {
	private static final String TAG = "[LM-PushReceiver]";
	/**
	 * Set at the start of each onReceive; showNotification reads it, so it must only be called
	 * after onReceive has run.
	 */
	private Context mContext;
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	mContext = context;
        Bundle bundle = intent.getExtras();
        L.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String jpushRegId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            L.d(TAG, "RegId:" + jpushRegId);
            StringBuilder sb = new StringBuilder();
            String strMacAddress = "";
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = null;
            if (wifi != null) {
                info = wifi.getConnectionInfo();
            }
            if (info != null) {
                strMacAddress = info.getMacAddress();
            }
            String strImei = AndroidUtil.getImei(context);
            String strImsi = AndroidUtil.getImsi(context);
            // The user ID is the MD5 of IMEI, Wi-Fi MAC and model joined by '#'; for example, IMEI
            // 123, MAC aa:bb and model X1 hash the string 123#aa:bb#X1.
            String strUserId = StringUtil.getMd5Value(sb.append(strImei).append("#").append(strMacAddress).append("#").append(Build.MODEL).toString());
            // Root state is sent as 1 or 0 and the platform level as the SDK integer; the last
            // argument is passed as null.
            NetUtil.commitUserInfo(AndroidUtil.getUmengChannel(context), strUserId, jpushRegId, strImei,
                    strImsi, AndroidUtil.getMac(context), Build.MODEL,
                AndroidUtil.isRootSystem() ? 1 : 0, Build.VERSION.SDK_INT, AndroidUtil.getVersion(context), null);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        	String strTitle = bundle.getString(JPushInterface.EXTRA_TITLE);
        	String strMsg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        	String msgExtra = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	String msgType = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
        	L.d(TAG, "msgType:" + msgType + "|msgExtra:" + msgExtra);
            JSONObject jsonObj = JSONUtil.getJSON(msgExtra);
			String config = JSONUtil.getString(jsonObj, "config");
			L.i(TAG, "config:" + config);
			// The raw string is saved under key config in the lucky_money_settings preferences, so
			// a copy is kept alongside the update applied to the live Config.
			if( config != null ){
				PreUtils.getPreUtils(QianghongbaoApp.getInstance(), "lucky_money_settings").savePre("config", config);
				Config.getInstance().update(config, true);
			}
			if( "group_lm".equals(msgType) ){
				String msg = JSONUtil.getString(jsonObj, "msg");
				if( msg.equals("group_lm_push") ){
					SharedPreferences pref = QianghongbaoApp.getInstance().getSharedPreferences();
					boolean noticeGroupLm = pref.getBoolean("lucky_money_group_lm_notification", false);
					// The preference defaults to false, so the notice is shown unless the user has
					// turned that flag on.
					if( noticeGroupLm == false ){
						showNotification("收到一个牛牛红包.万人疯抢", "点击拆红包");
					}
				}
			} else if( "invite".equals(msgType) ){
				Intent notifyIntent = new Intent(context, PushNotifyActivity.class);
				notifyIntent.putExtra("INVITE_COUNT", JSONUtil.getInt(jsonObj, "invite_count"));
				notifyIntent.putExtra("MONEY", JSONUtil.getInt(jsonObj, "money"));
				// A broadcast receiver's context is not an activity, so starting one from here
				// needs FLAG_ACTIVITY_NEW_TASK.
				notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(notifyIntent);
			}  else if( "seckill".equals(msgType) ){
				String title = JSONUtil.getString(jsonObj, "title");
				String subtitle = JSONUtil.getString(jsonObj, "subtitle");
				showNotification(title, subtitle);
			}
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
        	String msgTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        	String msgBody = bundle.getString(JPushInterface.EXTRA_ALERT);
        	L.d(TAG, "msgTitle:" + msgTitle + "\n" + " msgBody:" + msgBody);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
        	String msgTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        	String msgBody = bundle.getString(JPushInterface.EXTRA_ALERT);
        	L.d(TAG, "msgTitle:" + msgTitle + "\n" + " msgBody:" + msgBody);
        } 
    }
    
    /**
     * Builds a log string of every extra, one per line. The notification ID is read as an int and
     * the connection-change flag as a boolean so that their values print; every other key is read
     * as a string.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
    			sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else{
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
    
    /**
     * Posts a status-bar notification that opens StartActivity when tapped and clears itself on
     * tap. The fixed ID 201 means each call replaces the previous notification rather than
     * stacking.
     */
    public void showNotification(String title, String text){
		Notification notification = null;
		notification = new Notification(R.drawable.ic_launcher, "你有一条新消息", System.currentTimeMillis());
		notification.setLatestEventInfo(mContext, title, text,
				PendingIntent.getActivity(mContext, 0, new Intent(mContext, StartActivity.class), 0));
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.drawable.ic_launcher;
		NotificationManager mgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mgr.notify(201, notification);
    }
}
