/*
 * Settings screen with four tappable rows, a version label and an in-page help panel. Tapping the
 * guide row shows the help panel and changes the title. The on-screen back button and the hardware
 * back key apply the same rule: close the panel if it is showing, otherwise finish the activity.
 * The feedback row opens the feedback screen through a FeedbackAgent created in onCreate. The
 * recommend row opens a ShareToDialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;

public class SettingActivity extends Activity implements
		View.OnClickListener {
	private static final String TAG = "[LM-SettingActivity]";
	
	private ImageButton btnBack;
	
	private TextView tvPageTitle;
	private RelativeLayout rlGuide;
	private WebView webviewGuide;
	
	private LinearLayout llSettingAutoReply;
	private LinearLayout llSettingGuide;
	private LinearLayout llSettingFeedback;
	private LinearLayout llSettingRecommend;
	private TextView tvVersion;

    FeedbackAgent agent;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting);
        
        btnBack = (ImageButton) findViewById(R.id.btn_page_back);
        btnBack.setOnClickListener(this);
        rlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(R.string.title_setting);
        webviewGuide = (WebView) findViewById(R.id.webview_guide);
        // The help page starts loading as soon as the screen is created, so it can already be
        // rendered when the guide panel is first shown.
        webviewGuide.loadUrl("http://files.example/help.html");
        
        llSettingAutoReply = (LinearLayout) findViewById(R.id.ll_setting_auto_reply);
        llSettingGuide = (LinearLayout) findViewById(R.id.ll_setting_guide);
        llSettingFeedback = (LinearLayout) findViewById(R.id.ll_setting_feedback);
        llSettingRecommend = (LinearLayout) findViewById(R.id.ll_setting_recommand);
        tvVersion = (TextView) findViewById(R.id.tv_setting_version);
        
        tvVersion.setText("版本:" + AndroidUtil.getVersionName(this));
        
        llSettingAutoReply.setOnClickListener(this);
        llSettingGuide.setOnClickListener(this);
        llSettingFeedback.setOnClickListener(this);
        llSettingRecommend.setOnClickListener(this);

        // The agent is kept in a field because onClick reuses it to open the feedback screen; sync
        // runs once each time the activity is created.
        agent = new FeedbackAgent(this);
        agent.sync();
    }
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (rlGuide.getVisibility() == View.VISIBLE) {
    			tvPageTitle.setText(R.string.title_setting);
    			rlGuide.setVisibility(View.GONE);
    		} else {
        		finish();
    		}
    		handled = true;
    	} else {
    		handled = super.onKeyDown(keyCode, event);
    	}
    	return handled;
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			if (rlGuide.getVisibility() == View.VISIBLE) {
    			tvPageTitle.setText(R.string.title_setting);
    			rlGuide.setVisibility(View.GONE);
			} else {
	    		finish();
			}
			break;
		case R.id.ll_setting_guide:
			// Showing the panel and swapping the title are undone together by the back button or
			// back key, which restore R.string.title_setting.
			tvPageTitle.setText(R.string.title_setting_item2);
			rlGuide.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_setting_feedback:
            agent.startFeedbackActivity();
			break;
		case R.id.ll_setting_recommand:
			// A new dialog is built on every tap; it sets up its own views and thumbnail request
			// in its onCreate.
			ShareToDialog dialog = new ShareToDialog(this);                            
	        dialog.show();
			break;
		}
	}
}
