/*
 * Bottom dialog that shares one news item to WeChat Moments or to a WeChat chat. The caller must
 * call setNewsBean before the dialog is shown, because onCreate reads mBean. setNewsBean fetches
 * the thumbnail and posts the news link to a URL-shortening service. A successful reply stores the
 * short URL and replaces the loading block with the share buttons. On a share tap, the dialog
 * builds text from the title, a prompt line and the short URL, writes the thumbnail to a temporary
 * file, and starts a WeChat activity by explicit component.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.BonusNewsBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ShareToTimelineDialog extends Dialog implements
		View.OnClickListener {
	private static final String TAG = "[LM-ShareToTimeline]";

	private ImageButton btnShareToTimeline;
	private ImageButton btnShareToWechat;
	private TextView btnCancel;
	private ViewGroup vgBlockAction;
	private ViewGroup vgShortUrl;
	
	private BonusNewsBean mBean;
	private Bitmap bmThumb;
	
	/**
	 * Read from shared preferences under lm_login_wx_open_id, with an empty string as the default.
	 */
	private String strOpenId;
	private String strUrlShort;
	private File tmpImgFile;
	/**
	 * Fixed path at the root of external storage. Every share overwrites this same file.
	 */
	private String tmpImg = Environment.getExternalStorageDirectory().getAbsolutePath() + "/image.bmp";
	
    public ShareToTimelineDialog(Context context) {
        super(context, R.style.share_to_dialog_new);
    }

    public ShareToTimelineDialog(Context context, int theme) {
        super(context, theme);
    }
    
    /**
     * Stores the bean, reads the open id, then starts the thumbnail fetch and the short-URL
     * request. The open id must be read before generateShortUrl, which puts it in the long URL.
     */
    public void setNewsBean(BonusNewsBean bean) {
    	mBean = bean;
        strOpenId = QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "");
    	
	    ImageRequest imgRequest = new ImageRequest(mBean.getmThumb(), 
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bmThumbImg) {
						ShareToTimelineDialog.this.bmThumb = bmThumbImg;
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShareToTimelineDialog.this.bmThumb = null;
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(imgRequest);
		
		generateShortUrl();
    }
    
    private void generateShortUrl() {
    	// The long URL is the news content string. Only when the id is nonzero are query
    	// parameters appended. For example, id 7 adds ?wx_open_id=<open
    	// id>&news_id=7&package=<package name>&channel=<channel>.
    	StringBuilder sb = new StringBuilder();
    	sb.append(mBean.getmContent());
    	if (mBean.getmId() != 0) {
    		sb.append("?wx_open_id=" + strOpenId);
    		sb.append("&news_id=" + mBean.getmId());
    		sb.append("&package=" + this.getContext().getPackageName());
    		sb.append("&channel=" + AndroidUtil.getUmengChannel(this.getContext()));
    	}
    	
    	// The request body is built from the long URL.
    	Map<String, String> reqParams = NiuniuRequestUtils.getShortUrlParams(sb.toString());
        
        NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://shorturl.example/small_url.jsp",
                reqParams
                , new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                    	L.i(TAG, "onResponse" + response.toString());
                    	String strError;
                    	// Result 0 stores the short URL and reveals the share buttons; this uses
                    	// vgShortUrl and vgBlockAction, which are found in onCreate. Result 1
                    	// shows a retry toast. Any other value leaves the dialog unchanged.
                    	int result = JSONUtil.getInt(response,"result");
                    	if (result == 0) {
                    		strUrlShort = JSONUtil.getString(response, "url");
                    		vgShortUrl.setVisibility(View.GONE);
                    		vgBlockAction.setVisibility(View.VISIBLE);
                    	} else if (result == 1) {
                    		strError = "加载失败，请重新分享";
                    		Toast.makeText(getContext(), strError, Toast.LENGTH_SHORT).show();
                    	}
                    }
                }, new Response.ErrorListener() {
                	
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	L.e(TAG, "onErrorResponse" + error.toString());
                    	String strError;
                		// After a network failure the short URL is empty, so the shared text ends
                		// with the prompt line. A timeout gets its own message, and every other
                		// error gets the server-error text.
                		strUrlShort = "";
                		if (error instanceof TimeoutError) {
                			strError = getContext().getString(R.string.error_network_timeout);
                		} else {
                			strError = getContext().getString(R.string.error_network_server_error);
                		}
                		Toast.makeText(getContext(), strError, Toast.LENGTH_SHORT).show();
                    }
                });
        // The request is queued with an empty tag.
        QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_share_to_timeline);
        
        btnShareToTimeline = (ImageButton) findViewById(R.id.btn_share_timeline);
        btnShareToWechat = (ImageButton) findViewById(R.id.btn_share_wechat);
        
        btnCancel = (TextView) findViewById(R.id.btn_share_cancel);
        btnShareToTimeline.setOnClickListener(this);
        btnShareToWechat.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        vgBlockAction = (ViewGroup) findViewById(R.id.ll_block_action);
        vgShortUrl = (ViewGroup) findViewById(R.id.ll_short_url);
        
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(); 
        lp.copyFrom(this.getWindow().getAttributes());
        DisplayMetrics dm;
        dm = this.getContext().getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        this.getWindow().setAttributes(lp);

        // Creates the temporary image file if it is missing. A failure is only printed, and the
        // share handlers still try to open the file.
        tmpImgFile = new File(tmpImg);
        if (!tmpImgFile.exists()) {
        	try {
        		tmpImgFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        // A second thumbnail fetch, identical to the one in setNewsBean. Both write bmThumb, so
        // whichever response arrives last decides the image.
        ImageRequest imgRequest = new ImageRequest(mBean.getmThumb(), 
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bmThumbImg) {
						ShareToTimelineDialog.this.bmThumb = bmThumbImg;
					}
				}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ShareToTimelineDialog.this.bmThumb = null;
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(imgRequest);
    }
    
	@Override
	public void onClick(View v) {
		// Shared text layout: the title, a newline, the fixed prompt line with its own newline,
		// then the short URL.
		StringBuilder sb = new StringBuilder();
		if (v.getId() == R.id.btn_share_timeline) {
            sb.append(mBean.getmTitle()).append("\n")
              .append("👇点击查看详情⬇️\n");
            sb.append(strUrlShort);
            try {
				// Opening the stream truncates the file, so with a null thumbnail the file is left
				// empty. PNG is lossless, so the quality value 100 has no effect.
				FileOutputStream fileOutputStream = new FileOutputStream(tmpImgFile);
				if (null != fileOutputStream && null != bmThumb){  
                    bmThumb.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);  
                }
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
        	Intent intent = new Intent();
        	// The intent targets WeChat's timeline share screen directly. startActivity throws
        	// ActivityNotFoundException if that component is not installed.
        	ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");  
        	intent.setComponent(comp);  
        	intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        	intent.setType("image/*"); 
        	
        	ArrayList<Uri> arrayImages = new ArrayList<Uri>();
        	arrayImages.add(Uri.fromFile(tmpImgFile));
        	// The caption goes in the Kdescription extra, and the image travels as a list of file
        	// URIs under EXTRA_STREAM, as ACTION_SEND_MULTIPLE expects.
        	intent.putExtra("Kdescription", sb.toString());
        	intent.putExtra(Intent.EXTRA_STREAM, arrayImages);   
        	getContext().startActivity(intent);
        	
        	this.dismiss();
			
        } else if (v.getId() == R.id.btn_share_wechat) {
        	sb.append(mBean.getmTitle()).append("\n")
        	  .append("👇点击查看详情⬇️\n");
        	sb.append(strUrlShort);
        	try {
				FileOutputStream fileOutputStream = new FileOutputStream(tmpImgFile);
				if (null != fileOutputStream && null != bmThumb){  
                    bmThumb.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);  
                }
				fileOutputStream.flush();
				fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	
        	Intent intentFriend = new Intent();
        	// The chat path targets WeChat's ShareImgUI with a plain-text intent, and the text
        	// goes only in EXTRA_TEXT.
        	ComponentName compFriend = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");  
        	intentFriend.setComponent(compFriend);  
        	intentFriend.setAction(Intent.ACTION_SEND);
        	intentFriend.setType("text/*"); 

        	ArrayList<CharSequence> arrayCS = new ArrayList<CharSequence>();
        	arrayCS.add(sb.toString());
        	intentFriend.putExtra(Intent.EXTRA_TEXT, sb.toString());
        	getContext().startActivity(intentFriend);

        	this.dismiss();
        } else if (v.getId() == R.id.btn_share_cancel) {
        	this.dismiss();
        }
	
	}
}
