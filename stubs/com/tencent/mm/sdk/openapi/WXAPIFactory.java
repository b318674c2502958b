// Stand-in for the old WeChat SDK's (libammsdk) com.tencent.mm.sdk.openapi.WXAPIFactory.
// The returned api plays the WeChat app's part: sendReq answers at once by starting the app's own
// <package>.wxapi.WXEntryActivity (sign-in, share) or .wxapi.WXPayEntryActivity (pay) with the
// answer in the intent, and handleIntent there hands it to onResp. Sign-in answers with a fresh
// auth code, share succeeds (the intent also carries what was shared), and pay answers "user
// cancelled" unless a test calls setPayResult; a paid answer comes after WeChat Pay's notice to
// the backend (the stand-in server) is taken.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class WXAPIFactory {
    private static volatile int payResult = BaseResp.ErrCode.ERR_USER_CANCEL;

    /** Test hook: the errCode of the next pay answers (default ERR_USER_CANCEL, i.e. unpaid). */
    public static void setPayResult(int errCode) {
        payResult = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        // appId and checkSignature are ignored here; the real factory keeps them for registerApp
        // and for checking WeChat's signature.
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {
        private static final String KEY_TYPE = "wx_stand_in.type";
        private static final String KEY_ERR_CODE = "wx_stand_in.err_code";
        private static final String KEY_TRANSACTION = "wx_stand_in.transaction";
        private static final String KEY_CODE = "wx_stand_in.code";
        private static final String KEY_STATE = "wx_stand_in.state";

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            int type = req.getType();
            String activity = type == ConstantsAPI.COMMAND_PAY_BY_WX ? "WXPayEntryActivity" : "WXEntryActivity";
            Intent intent = new Intent().setClassName(context.getPackageName(),
                    context.getPackageName() + ".wxapi." + activity);
            intent.putExtra(KEY_TYPE, type);
            intent.putExtra(KEY_TRANSACTION, req.transaction);
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(KEY_CODE, UUID.randomUUID().toString().replace("-", ""));
                intent.putExtra(KEY_STATE, ((SendAuth.Req) req).state);
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                // What the friends were shown, kept with the answer so that it can be looked at.
                SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                intent.putExtra("wx_stand_in.scene", share.scene);
                intent.putExtra("wx_stand_in.title", share.message.title);
                intent.putExtra("wx_stand_in.thumb", share.message.thumbData);
                if (share.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("wx_stand_in.url", ((WXWebpageObject) share.message.mediaObject).webpageUrl);
                }
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                intent.putExtra(KEY_ERR_CODE, payResult);
                if (payResult == BaseResp.ErrCode.ERR_OK) {
                    notifyPaid(((PayReq) req).prepayId, intent);
                    return true;
                }
            } else {
                return false;
            }
            answer(intent);
            return true;
        }

        /** WeChat Pay tells the backend the order is paid; only if it is taken does WeChat answer paid. */
        private void notifyPaid(final String prepayId, final Intent intent) {
            new Thread(() -> {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL("https://api.weixin.qq.com/pay/notify?prepay_id="
                            + URLEncoder.encode(prepayId, "UTF-8")).openConnection();
                    if (c.getResponseCode() != 200) {
                        intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                    }
                    c.disconnect();
                } catch (Exception e) {
                    intent.putExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
                }
                new Handler(Looper.getMainLooper()).post(() -> answer(intent));
            }).start();
        }

        private void answer(Intent intent) {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            int type = intent == null ? 0 : intent.getIntExtra(KEY_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(KEY_CODE);
                auth.state = intent.getStringExtra(KEY_STATE);
                resp = auth;
            } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                resp = new SendMessageToWX.Resp();
            } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(KEY_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
