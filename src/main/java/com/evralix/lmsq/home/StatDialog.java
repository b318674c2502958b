/*
 * Shows a centered, frameless dialog with a monitor count read from BaseApplication under
 * "key_lm_monitor", and passes the user's choice to the hosting activity. onCreate casts the
 * activity to StatListener. onCreateView inflates and binds the views. onStart sizes the window
 * and fills in the count. navigate relays a close or continue click and then dismisses. The host
 * activity must implement StatListener, or the cast in onCreate throws ClassCastException.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.lmsq.base.BaseApplication;
import com.evralix.lmsq.R;

/**
 * Monitor state dialog
 *
 */
public class StatDialog extends DialogFragment {
    /**
     * Callbacks for the hosting activity; at most one of them fires per button click, just before
     * the dialog closes.
     */
    public interface StatListener{
        void onMonitorContinue();

        void onMonitorCancel();
    }

    @BindView(R.id.stat_dlg_title)
    TextView mStatTitle;

    @BindView(R.id.stat_dlg_open)
    TextView mStatOpen;

    /**
     * The host activity cast in onCreate; it is null when getActivity() returns null, which
     * navigate checks before each callback.
     */
    private StatListener _listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Frameless style; combined with the transparent window background set in onStart, only
        // the inflated layout's own drawing is visible.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        _listener = (StatListener) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is attached, so this happens here
        // rather than in onStart.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = inflater.inflate(R.layout.stat_dlg, container);
        ButterKnife.bind(this, root);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // The dialog window exists by onStart, so its attributes are adjusted here.
        window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        // Width is 85% of the display width, truncated to int; for example, a 1080 px wide screen
        // gives 918 px.
        params.width = (int) (metrics.widthPixels * .85d);
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Reads the stored count with default 0, so an unset key shows 0 followed by the suffix.
        // The text is refreshed each time the dialog starts.
        mStatOpen.setText(String.format("%d个", BaseApplication.get("key_lm_monitor", 0)));
    }


    /**
     * Both buttons share this handler, and the dialog dismisses after either one, even when no
     * listener is set.
     */
    @OnClick({R.id.stat_dlg_close, R.id.stat_dlg_continue})
    public void navigate(View view){
        if(view.getId() == R.id.stat_dlg_continue){
            if(_listener != null){
                _listener.onMonitorContinue();
            }
        }else if(view.getId() == R.id.stat_dlg_close){
            if(_listener != null){
                _listener.onMonitorCancel();
            }
        }
        dismiss();
    }
}
