package com.evralix.qianghongbao.util.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralix.qianghongbao.util.L;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * Shares web links to WeChat. The result comes back in com.evralix.lmsq.wxapi.WXEntryActivity.
 */
public class WeiXinUtils {
	private static final String TAG = "[LM-WeiXin]";
	private static final String APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Created once under the class lock, so concurrent first calls share one instance.
	 */
	private static WeiXinUtils INSTANCE = null;

	public static synchronized WeiXinUtils getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new WeiXinUtils();
		}
		return INSTANCE;
	}

	/**
	 * Sends a web page to a chat (toTimeline false) or to moments. thumb may be null; otherwise it
	 * is scaled to 120x120 JPEG, well under WeChat's 32 KB thumbnail limit. May run on any thread.
	 */
	public void sendUrlMsg(Context context, String url, Bitmap thumb, String title, String description,
			boolean toTimeline) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = page;
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Scaled to exactly 120x120 whatever the aspect ratio, so a non-square thumb is
			// stretched. JPEG quality is 80.
			Bitmap.createScaledBitmap(thumb, 120, 120, true).compress(Bitmap.CompressFormat.JPEG, 80, out);
			msg.thumbData = out.toByteArray();
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A time-based transaction id tells sends apart in the reply.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// Session is a single chat; Timeline is moments.
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		L.i(TAG, "sendUrlMsg " + url + " timeline:" + toTimeline);
		// The application context is used, so the API object does not hold on to an activity.
		IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
		// registerApp is repeated for each send and must come before sendReq.
		api.registerApp(APP_ID);
		api.sendReq(req);
	}
}
