/*
 * Centered dialog with a close button and an enable button. The enable button calls the host
 * activity's enableAccessibility, then dismisses. The host activity must implement
 * EnableAccessibilityListener. onStart sizes the window to 85% of the screen width with a
 * transparent background and content height.
 */
package com.evralix.lmsq.home;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.lmsq.R;

public class EnableAccessibilityTips extends DialogFragment {
    private EnableAccessibilityListener _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        // Throws ClassCastException if the host activity does not implement
        // EnableAccessibilityListener.
        _listener = (EnableAccessibilityListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.enable_access_tips_dlg, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // For example a 720 px wide screen gives a 612 px wide dialog.
        lp.width = (int) (dm.widthPixels * 0.85);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    @OnClick({R.id.enable_accessibility_close, R.id.enable_accessibility})
    public void navigate(View v) {
        // 关闭对话框
        if (v.getId() == R.id.enable_accessibility_close) {
            dismiss();
        }

        // A separate if rather than else-if; the two ids differ, so only one branch runs per
        // click.
        if (v.getId() == R.id.enable_accessibility) {
            if (_listener != null) {
                _listener.enableAccessibility();
            }

            dismiss();
        }
    }

    /**
     * Implemented by the host activity and called from navigate when the enable button is tapped.
     */
    public interface EnableAccessibilityListener {
        void enableAccessibility();
    }
}
