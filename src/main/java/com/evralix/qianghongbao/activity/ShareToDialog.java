/*
 * Bottom-anchored dialog for inviting friends: it shows the user's invite code from Config and
 * offers sharing to a WeChat chat or to Moments. onCreate starts a Volley fetch of the share
 * thumbnail, and the callback stores the result in bmThumb. Each share button then starts a
 * background thread that sends a URL message through WeiXinUtils and closes the dialog. The link
 * is Config.shareUrl when that is non-empty, otherwise a fixed default page.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.wxapi.WeiXinUtils;

public class ShareToDialog extends Dialog implements
		View.OnClickListener {
	
	private TextView labelNumberToGet;

	private TextView textInviteCode;
	
	private ImageButton btnShareToChat;
	private ImageButton btnShareToMoments;
	private TextView btnShareCancel;
	/**
	 * Null until the thumbnail response arrives, and set back to null on failure. A share tapped
	 * before the image is loaded therefore sends no thumbnail.
	 */
	private Bitmap bmThumb;
	
    public ShareToDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Uses the share_to_dialog_new style; the two-argument constructor lets the caller choose the
     * theme.
     */
    public ShareToDialog(Context context) {
        super(context, R.style.share_to_dialog_new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_share_to);
        
        labelNumberToGet = (TextView) findViewById(R.id.number_still_need);
        textInviteCode = (TextView) findViewById(R.id.my_invite_code);
        btnShareToChat = (ImageButton) findViewById(R.id.btn_share_to_chat); 
        btnShareToMoments = (ImageButton) findViewById(R.id.btn_share_to_moments); 
        btnShareCancel = (TextView) findViewById(R.id.btn_share_cancel);
        
        String user_invite_code = Config.getInstance().user_invite_code;
        // The invite code is read from the shared Config singleton each time the dialog is
        // created.
        textInviteCode.setText(Config.getInstance().user_invite_code);
        
        btnShareToChat.setOnClickListener(this);
        btnShareToMoments.setOnClickListener(this);
        btnShareCancel.setOnClickListener(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
        lp.copyFrom(this.getWindow().getAttributes());
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The width is the full screen width and the gravity pins the window to the bottom edge.
        // Height is kept from the copied window attributes.
        lp.width = this.getContext().getResources().getDisplayMetrics().widthPixels;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);
        
        // Passing 0 for both max width and max height makes Volley decode the image without
        // scaling. RGB_565 stores two bytes per pixel and no alpha.
        ImageRequest imgRequest = new ImageRequest(Config.getInstance().shareThumb, 
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bmThumbImg) {
						ShareToDialog.this.bmThumb = bmThumbImg;
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShareToDialog.this.bmThumb = null;
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(imgRequest);
    }
    
	@Override
	public void onClick(View v) {
        if (v.getId() == R.id.btn_share_cancel) {
        	this.dismiss();
        	
        } else if (v.getId() == R.id.btn_share_to_chat) {
        	// sendUrlMsg runs off the main thread. The dismiss call at the end is still valid from
        	// here, because Dialog.dismiss posts itself to the dialog's own thread when called
        	// from another.
        	new Thread(new Runnable(){
                public void run() {
                	String strLink = "http://files.example/share/index.html";
                	// An empty shareUrl falls back to the default share page.
                	if (!Config.getInstance().shareUrl.equals("")) {
                		strLink = Config.getInstance().shareUrl;
                	}
                	// Title text is fixed and the description is empty. The last argument is false
                	// here and true for the Moments button, which is the only difference between
                	// the two paths.
                	WeiXinUtils.getInstance(getContext()).sendUrlMsg(ShareToDialog.this.getContext(), 
                			strLink, 
                			bmThumb,
                			"自动抢红包神器-轻松秒抢微信群红包", 
                			"", 
                			false);
                	ShareToDialog.this.dismiss();
                }
            }).start();
        	
        } else if (v.getId() == R.id.btn_share_to_moments) {
        	new Thread(new Runnable(){
                public void run() {
                	String strLink = "http://files.example/share/index.html";
                	if (!Config.getInstance().shareUrl.equals("")) {
                		strLink = Config.getInstance().shareUrl;
                	}
                	WeiXinUtils.getInstance(getContext()).sendUrlMsg(ShareToDialog.this.getContext(), 
                			strLink, 
                			bmThumb,
                			"自动抢红包神器-轻松秒抢微信群红包", 
                			"", 
                			true);
                	ShareToDialog.this.dismiss();
                }
            }).start();
        }
	}
}
