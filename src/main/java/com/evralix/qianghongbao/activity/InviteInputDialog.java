/*
 * A dialog where the user types an invite code and submits it to the server in a Volley POST. On
 * submit it reads the stored WeChat open id from shared preferences, builds the parameters, and
 * queues the request. It reports progress to the caller's handler as message codes: 28673 right
 * after queueing, 28674 with the response text on success, and 28675 on failure. Without a handler
 * the request is still sent, but nothing is reported. The close button dismisses the dialog, and
 * the hint label only shows a toast.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class InviteInputDialog extends Dialog implements View.OnClickListener{

    private static final String TAG = "[LM-InviteDialog]";

    private ImageButton btnCloseDialog;
    private EditText inputInviteCode;
    private TextView labelNoInviteCode;

    /**
     * Null when the dialog is built with either of the first two constructors; every send checks
     * it first.
     */
    private Handler parentHandler;

    public InviteInputDialog(Context context, int theme) {
        super(context, theme);
    }

    public InviteInputDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public InviteInputDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_invite);
        ImageButton btnGo = (ImageButton) findViewById(R.id.btn_fresher_open);
        btnGo.setOnClickListener(this);
        inputInviteCode = (EditText) findViewById(R.id.et_invite_code);
        btnCloseDialog = (ImageButton) findViewById(R.id.btn_close_dialog);
        labelNoInviteCode = (TextView) findViewById(R.id.tv_no_invite_code);
        btnCloseDialog.setOnClickListener(this);
        labelNoInviteCode.setOnClickListener(this);

        // Copies the current window attributes so that only the gravity changes, which centres the
        // dialog.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_fresher_open) {
            String strCode = inputInviteCode.getText().toString();
            // Only the raw length is checked, with no trimming: "1234" is rejected with a toast
            // and nothing is sent, while "12345", or five spaces, goes to the server.
            if (strCode.length()<5) {
                Toast.makeText(getContext(), "请输入邀请码", Toast.LENGTH_SHORT).show();
            } else {
                // Falls back to an empty string when no open id is stored, and the request is
                // still sent.
                String strOpenId =
                        QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");

                // The app version is turned into a string by appending an empty string.
                Map<String, String> params = NiuniuRequestUtils.getInviteByCodeParams(
                        strOpenId, strCode, AndroidUtil.getVersion(getContext())+"");
                NiuniuJSONObjectRequest inviteRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                        "http://shop.example/user_info.jsp", params,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jobj) {
                                L.i(TAG, "onResponse"+jobj.toString());
                                if (parentHandler != null) {
                                    Message msgInviteOk = parentHandler.obtainMessage(28674);
                                    // The handler receives the JSON as text, not as the
                                    // JSONObject, so it has to parse it again.
                                    msgInviteOk.obj = jobj.toString();
                                    msgInviteOk.sendToTarget();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                L.e(TAG, "onErrorResponse"+volleyError.toString());
                                if (parentHandler != null) {
                                    Message msgInviteError = parentHandler.obtainMessage(28675);
                                    msgInviteError.sendToTarget();
                                }
                            }
                        }
                );
                // Queued under a tag on the app-wide request queue; the callbacks run later, after
                // onClick has returned.
                QianghongbaoApp.getInstance().addToRequestQueue(inviteRequest, "http_tag_by_invite");

                // Sent right after queueing, so the caller hears about the submission before any
                // response arrives; the dialog itself is not dismissed here.
                if (parentHandler != null) {
                    Message msgInputOk = parentHandler.obtainMessage(28673);
                    msgInputOk.sendToTarget();
                }
            }


        } else if (v.getId() == R.id.btn_close_dialog) {
            dismiss();
        } else if (v.getId() == R.id.tv_no_invite_code) {
            Toast.makeText(getContext(), "把牛牛分享到朋友圈即可获得邀请码", Toast.LENGTH_SHORT).show();
        }
    }
}
