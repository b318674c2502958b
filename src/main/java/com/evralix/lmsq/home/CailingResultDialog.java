/*
 * Dialog that, each time it starts, reads the saved mobile number and asks
 * LmsqMockAPI.payByCailing whether that user is paid. A paid answer sets CAILING_VIP to true in
 * the preferences and shows the OK button; an unpaid answer shows the NOK button. A failed request
 * or an invalid number only shows the failure label. The host activity must implement
 * CailingResultListener, which learns which button was pressed before the dialog dismisses.
 */
package com.evralix.lmsq.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.api.ResultCallback;
import com.evralix.lmsq.api.resp.SpUserStatus;
import com.evralix.lmsq.base.BaseApplication;
import com.evralix.lmsq.utils.StringUtil;

import okhttp3.Call;
import okhttp3.Response;

public class CailingResultDialog extends DialogFragment {
    private static String TAG = CailingResultDialog.class.getSimpleName();

    @BindView(R.id.cailing_result_ok)
    Button mCailingResultOk;
    @BindView(R.id.cailing_result_nok)
    Button mCailingResultNok;
    @BindView(R.id.cailing_result_label)
    TextView mCailingResultLabel;

    /**
     * Host activity, cast in onCreate; navigate checks it for null before each call.
     */
    private CailingResultListener _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Throws ClassCastException when the host activity does not implement
        // CailingResultListener.
        _listener = (CailingResultListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.cailing_result_dlg, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // A transparent window background, so only the layout's own shape shows.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // Dialog width is 85% of the screen width, for example 1080 px gives 918 px; the height
        // follows the content.
        lp.width = (int) (dm.widthPixels * 0.85);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // 查询用户数据
        String mobile = BaseApplication.get("USER_MOBILE", "");
        // onStart runs each time the dialog becomes visible, so the request is sent again, say
        // after returning from another screen.
        if (StringUtil.isValidMobile(mobile)) {
            LmsqMockAPI.payByCailing(mobile, new ResultCallback<SpUserStatus>() {
                @Override
                public void onSuccess(Response response, SpUserStatus users) {
                    Log.e(TAG, users.toString());
                    // paid comes from the vip_user JSON key; only true marks the user as VIP in
                    // the preferences.
                    if (users.paid) {
                        BaseApplication.set("CAILING_VIP", true);
                        mCailingResultLabel.setText("彩铃开通成功");
                        mCailingResultOk.setVisibility(View.VISIBLE);
                    } else {
                        mCailingResultLabel.setText("彩铃开通失败");
                        mCailingResultNok.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call call, Exception e) {
                    // On failure neither button appears, so close is the only way out.
                    mCailingResultLabel.setText("彩铃开通失败");
                }
            });
        } else {
            mCailingResultLabel.setText("彩铃开通失败");
        }
    }

    @OnClick({R.id.cailing_result_close, R.id.cailing_result_ok, R.id.cailing_result_nok})
    public void navigate(View v) {
        // close only dismisses. ok and nok first notify the listener, skipping it when null, then
        // dismiss.
        if (v.getId() == R.id.cailing_result_close) {
            dismiss();
        } else if (v.getId() == R.id.cailing_result_ok) {
            if (_listener != null) {
                _listener.onCailingResultOk();
            }
            dismiss();
        } else if (v.getId() == R.id.cailing_result_nok) {
            if (_listener != null) {
                _listener.onCailingResultNok();
            }

            dismiss();
        }
    }

    /**
     * Callbacks for the host activity, sent from navigate just before dismiss.
     */
    public interface CailingResultListener {
        void onCailingResultOk();

        void onCailingResultNok();
    }
}
