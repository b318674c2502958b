/*
 * Receives the WeChat SDK's callbacks for auth and share requests the app started elsewhere,
 * closing itself after each one. onCreate passes the launch intent to IWXAPI.handleIntent, which
 * calls onReq or onResp. A successful auth response starts a background thread that swaps the code
 * for an access token and openid, fetches the user profile, stores the openid and token in shared
 * preferences, posts a bind request to the app server and fires "success" or "failure" through
 * NotificationCenter. A cancelled auth fires "cancel", other auth errors fire "failure", and a
 * successful share sends what 1000 to the static parentHandler.
 */
package com.evralix.lmsq.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.activity.BaseActivity;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.UTF8StringRequest;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private static final String TAG = "[LM-WXEntry]";
	private IWXAPI api;
	/**
	 * Static, so other screens set it before starting a share; it keeps its value across instances
	 * until some code clears it, and null means no one is told of a share.
	 */
	public static Handler parentHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The third argument turns on the SDK's signature check for this app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // handleIntent reads the result out of the launch intent and calls back into onReq or
        // onResp on this object.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only calls super, so an intent delivered to an already running instance is not passed to
		// handleIntent.
		super.onNewIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		L.i("WX", req.toString());
		// Requests coming from WeChat are only logged; the activity closes without acting on them.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if(resp instanceof SendAuth.Resp){
			SendAuth.Resp sendAuthResp = (SendAuth.Resp)resp;
			// Cancel is tested first, so a cancelled login never reaches the token exchange.
			if(BaseResp.ErrCode.ERR_USER_CANCEL == sendAuthResp.errCode){
				NotificationCenter.fireMessage(NotificationCenter.MSG_TYPE_WX_AUTHENTICATION, "cancel");
			}else if(resp.errCode == BaseResp.ErrCode.ERR_OK){
				String strCode = sendAuthResp.code;
				L.i("WX", "weixin code:" + strCode);
				final String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+strCode+"&grant_type=authorization_code";
				// RequestFuture.get blocks until Volley calls the listener, and Volley delivers on
				// the main thread, so these waits must run on their own thread.
				Thread thread = new Thread(new Runnable() {
		            @Override
		            public void run() {
		                try {
		                	// Cleared by either failed get; it picks between "success" and
		                	// "failure" only if no exception reaches the outer catch first.
		                	boolean wxAuthenticateSuccess = true;
		                	/* Get access token */
		                	RequestFuture<String> rfToken = RequestFuture.newFuture();
		                	// The future is both the success and the error listener, so a network
		                	// error comes out of get() as an ExecutionException.
		                	StringRequest requestToken = new StringRequest(tokenUrl, rfToken, rfToken);
		                	QianghongbaoApp.getInstance().addToRequestQueue(requestToken);
		    				String resultToken = "";
		    				try {
		    					resultToken = rfToken.get();
		    				} catch (InterruptedException | ExecutionException e) {
		    					wxAuthenticateSuccess = false;
		    				}
		                	JSONObject tokenJson = JSONUtil.getJSON(resultToken);
		                	// The user info request below needs access_token and openid from this
		                	// response, so the order is fixed. getString throws when a key is
		                	// missing; the outer catch then fires "failure".
		                	String token = tokenJson.getString("access_token");
		                	String openid = tokenJson.getString("openid");
		                	
		                	/* Get UserName & UserICON */
		                	String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid;
		                	RequestFuture<String> rfLogin = RequestFuture.newFuture();
		                	// Same blocking pattern as the token request, using the
		                	// UTF8StringRequest class for the profile response.
		                	UTF8StringRequest requestLogin = new UTF8StringRequest(userInfoUrl, rfLogin, rfLogin);
		                	QianghongbaoApp.getInstance().addToRequestQueue(requestLogin);
		    				String resultLogin = "";
		    				try {
		    					resultLogin = rfLogin.get();
		    				} catch (InterruptedException | ExecutionException e) {
		    					wxAuthenticateSuccess = false;
		    				}
		    				L.i("WX", resultLogin);
		                	
		                	JSONObject infoJson = JSONUtil.getJSON(resultLogin);
		                	String strCity = JSONUtil.getString(infoJson, "city");
		                	String strProvince = JSONUtil.getString(infoJson, "province");
		                	String strCountry = JSONUtil.getString(infoJson, "country");
		                	String strLanguage = JSONUtil.getString(infoJson, "language");
		                	String strNick = JSONUtil.getString(infoJson, "nickname");
		                	String strUnionId = JSONUtil.getString(infoJson, "unionid");
		                	String strHeadImg = JSONUtil.getString(infoJson, "headimgurl");
		                	int gender = JSONUtil.getInt(infoJson, "sex");
		                	
		                	// The openid used from here on comes from the profile response, not
		                	// the token response; the two prefs are written only when it is
		                	// non-empty.
		                	String strOpenId = JSONUtil.getString(infoJson, "openid");
		                	if(strOpenId != null && !strOpenId.equals("")){
		    		        	// Each commit writes synchronously, which is acceptable here
		    		        	// because this runs off the main thread.
		    		        	gEditor.putString("lm_login_wx_open_id", strOpenId).commit();
		    		        	gEditor.putString("lm_login_wx_at", token).commit();
		    				}
		                	
		                	// The user id falls back to "" when none was saved, and strOpenId is
		                	// passed even when the check above skipped saving it.
		                	Map<String, String> reqParams = NiuniuRequestUtils.getBindWechatParams(gPref.getString("lucky_money_user_id", ""), strOpenId, strUnionId, token, strCity, strProvince, strCountry, strLanguage, strNick, gender, strHeadImg);
		                	// The bind POST is queued and not awaited; its reply goes to
		                	// NetUtil.parseConfig or is only logged on error.
		                	NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://api.sample.example/user_info.jsp", reqParams, new Response.Listener<JSONObject>() {
		            			@Override
		        				public void onResponse(JSONObject jsonObject) {
		        					L.i(TAG, "onResponse" + jsonObject.toString());
		        					NetUtil.parseConfig(jsonObject);
		        				}
		        			}, new Response.ErrorListener() {
		        				@Override
		        				public void onErrorResponse(VolleyError volleyError) {
		        					L.e(TAG, "onErrorResponse" + volleyError.toString());
		        				}
		        			});
		                	// The tag lets cancelPendingRequests("http_tag_3_bind_wechat") drop
		                	// this request while it is still pending.
		                	QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_3_bind_wechat");
		                	L.i("WX", strNick + "|" + strHeadImg + "|" + strUnionId);
		                	
		                	// The result reflects only the two WeChat calls; it is fired before
		                	// the bind POST has answered.
		                	if(wxAuthenticateSuccess)
		                		NotificationCenter.fireMessage(NotificationCenter.MSG_TYPE_WX_AUTHENTICATION, "success");
		                	else
		                		NotificationCenter.fireMessage(NotificationCenter.MSG_TYPE_WX_AUTHENTICATION, "failure");
		                	
		                	finish();
		                } catch (Exception e) {
		                    L.e(TAG, e.getMessage());
		                    NotificationCenter.fireMessage(NotificationCenter.MSG_TYPE_WX_AUTHENTICATION, "failure");
		                    finish();
		                }
		            }
		        });
		        thread.start();
			}else{
				// Any auth error code other than cancel or ERR_OK.
				NotificationCenter.fireMessage(NotificationCenter.MSG_TYPE_WX_AUTHENTICATION, "failure");
			}
		}else if(resp instanceof SendMessageToWX.Resp){
			SendMessageToWX.Resp shareResp = (SendMessageToWX.Resp)resp;
			L.i(TAG, "SendMessageToWX errCode:" + shareResp.errCode + "-" + shareResp.errStr);
			// Only a successful share notifies the handler; failed or cancelled shares are only
			// logged.
			if(shareResp.errCode == BaseResp.ErrCode.ERR_OK && parentHandler != null){
				Message msg = parentHandler.obtainMessage(1000);
				msg.sendToTarget();
			}
		}
		
		// Runs on every path right after dispatch; on the auth path the thread started above is
		// still working and calls finish again when done.
		finish();
	}

}
