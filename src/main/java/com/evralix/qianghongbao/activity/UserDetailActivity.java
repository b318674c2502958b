/*
 * Shows one user's profile, fetched by id, in one of two modes chosen by the TYPE_VIEW extra:
 * browsing another user, where fields are read-only and there are hello and message buttons plus
 * full-size photo viewing, or editing one's own profile, where age and signature are editable,
 * album slots can be replaced from the camera or gallery, and a save button appears. onCreate
 * wires the views and starts getUserInfo, whose response builds curUser and calls updateUserInfo
 * to fill the views. A progress dialog is shown before the load and save requests and dismissed in
 * their listeners. In self mode, clicking an album slot records curImageIndex and opens a picker;
 * onActivityResult decodes the chosen image into the matching bitmapUp field, and saveMyProfile
 * uploads the text fields plus any new bitmaps as a multipart POST. curImageIndex and
 * mCurrentPhotoFile are kept in the saved-state bundle because the system may rebuild this
 * activity while the camera or gallery is open.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.evralix.qianghongbao.widget.LocalNetworkImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every clickable view registered in onCreate is routed through the single onClick switch below.
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "[LM-User]";
	/**
	 * Values of the TYPE_VIEW int extra; with any other value, onResume, updateUserInfo,
	 * clickImage and the send-message button do neither mode's work.
	 */
	public static final int TYPE_BROWSE_VIEW = 0;
	public static final int TYPE_SELF_VIEW = 1;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PHOTO_PICK_FROM_GALLERY = 1;
    private static final int PHOTO_TAKE_FROM_CAMERA = 2;
    /**
     * Target folder for camera shots; doTakePhoto creates it on demand and names a new file inside
     * it for each shot.
     */
    private static final File PHOTO_DIR = new File(Environment
            .getExternalStorageDirectory() + "/DCIM/Camera");
	
	private ImageButton btnPageBack;
	private TextView tvPageTitle;
	private NetworkImageView imgUserHead;
	private TextView tvUserNick;
	private TextView tvUserGender;
	private EditText tvUserAge;
	private TextView tvUserDist;
	private ViewGroup vgUserActions;
	private Button btnSayHello;
	private Button btnSendLM;
	private Button btnSendMsg;
	private LocalNetworkImageView imgAlbum1;
	private LocalNetworkImageView imgAlbum2;
	private LocalNetworkImageView imgAlbum3;
	private LocalNetworkImageView imgAlbum4;
	private EditText tvUserSignature;
	
	
	/**
	 * Album slot (1 to 4) that the next picked image fills; while it is 0, onActivityResult
	 * decodes nothing.
	 */
	private int curImageIndex = 0;
	/**
	 * Each stays null until a new image is picked for its slot; saveMyProfile uploads only the
	 * non-null ones, as img1 to img4.
	 */
	private Bitmap bitmapUp1;
	private Bitmap bitmapUp2;
	private Bitmap bitmapUp3;
	private Bitmap bitmapUp4;
	
	private TextView tvProgressInfo;
	/**
	 * Static, so hideProgressing dismisses whichever dialog showProgressing created most recently.
	 */
	private static AlertDialog progressDialog;
	
	/**
	 * Null until getUserInfo receives a "user" object; clickImage, the head click and
	 * sendPrivateMessageToUser do nothing or warn while it is null.
	 */
	private UserBean curUser = null;
	private int typeView = TYPE_BROWSE_VIEW;
	
	private String strOpenId = null;
	/**
	 * Set by doTakePhoto before the camera starts and read back in onActivityResult, since the
	 * camera writes to this file rather than returning the image.
	 */
	private File mCurrentPhotoFile;
	
	/**
	 * Indexed directly by curUser.getmGender(), so gender codes 0, 1 and 2 map to these three
	 * labels in order.
	 */
	private String[] strGender = {"保密", "男", "女"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing extra falls back to browse mode.
		this.typeView = this.getIntent().getIntExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
		this.strOpenId = this.getIntent().getStringExtra("USER_ID");
		// Restores the pending slot and photo file so a result that arrives after recreation still
		// lands in the right slot.
		if (savedInstanceState != null) {  // 拍照或选图时被系统重建
			this.curImageIndex = savedInstanceState.getInt("cur_image_index");
			this.mCurrentPhotoFile = (File) savedInstanceState.getSerializable("cur_photo_file");
		}
		
		this.setContentView(R.layout.layout_activity_user_detail);
		this.btnPageBack = (ImageButton) this.findViewById(R.id.btn_page_back);
        this.btnPageBack.setOnClickListener(this);
        this.tvPageTitle = (TextView) this.findViewById(R.id.tv_page_title);
        this.tvPageTitle.setText("详细资料");
        
        this.imgUserHead = (NetworkImageView) this.findViewById(R.id.img_user_head);
        this.imgUserHead.setOnClickListener(this);
        
        this.tvUserSignature = (EditText) this.findViewById(R.id.tv_user_signature);
        this.tvUserNick = (TextView) this.findViewById(R.id.tv_user_nick);
        this.tvUserGender = (TextView) this.findViewById(R.id.tv_user_gender);
        this.tvUserAge = (EditText) this.findViewById(R.id.tv_user_age);
        this.tvUserDist = (TextView) this.findViewById(R.id.tv_user_dist);
        this.imgAlbum1 = (LocalNetworkImageView) this.findViewById(R.id.img_user_album_1);
        this.imgAlbum2 = (LocalNetworkImageView) this.findViewById(R.id.img_user_album_2);
        this.imgAlbum3 = (LocalNetworkImageView) this.findViewById(R.id.img_user_album_3);
        this.imgAlbum4 = (LocalNetworkImageView) this.findViewById(R.id.img_user_album_4);
        this.imgAlbum1.setDefaultImageResId(R.drawable.img_account_head_default);
        this.imgAlbum2.setDefaultImageResId(R.drawable.img_account_head_default);
        this.imgAlbum3.setDefaultImageResId(R.drawable.img_account_head_default);
        this.imgAlbum4.setDefaultImageResId(R.drawable.img_account_head_default);
        this.imgAlbum1.setOnClickListener(this);
        this.imgAlbum2.setOnClickListener(this);
        this.imgAlbum3.setOnClickListener(this);
        this.imgAlbum4.setOnClickListener(this);
        
        this.vgUserActions = (ViewGroup) this.findViewById(R.id.ll_user_actions);
        this.btnSayHello = (Button) this.findViewById(R.id.btn_user_hello);
        this.btnSendLM = (Button) this.findViewById(R.id.btn_user_send_lm);
        this.btnSendMsg = (Button) this.findViewById(R.id.btn_user_send_msg);
        this.btnSayHello.setOnClickListener(this);
        this.btnSendLM.setOnClickListener(this);
        this.btnSendMsg.setOnClickListener(this);
        
        // Without a user id no request is made, so the views keep their layout defaults and
        // updateUserInfo never runs.
        if (this.strOpenId != null) {
        	this.showProgressing();
        	this.getUserInfo(this.strOpenId);
		} else {
			Toast.makeText(gContext, "无效用户", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys must match the ones read back in onCreate.
		outState.putInt("cur_image_index", this.curImageIndex);
		outState.putSerializable("cur_photo_file", this.mCurrentPhotoFile);
	}
	
	@Override 
	protected void onResume() {
		L.i(TAG, "onResume() ...");
		super.onResume();
		// Re-applied on every resume, including the return from the camera or gallery.
		if (this.typeView == UserDetailActivity.TYPE_SELF_VIEW) {
			this.tvUserSignature.setEnabled(true);
			// An age of 0 counts as unset and leaves the field as it is; once the profile loads,
			// updateUserInfo may overwrite this with the server's age.
			if (this.gConfig.user_age > 0) {
				tvUserAge.setText(Integer.toString(this.gConfig.user_age));
			}
			this.tvUserAge.setEnabled(true);
			
			this.findViewById(R.id.ll_btn_browse).setVisibility(View.GONE);
			
			// The same button is routed by onClick to saveMyProfile in self mode, so only its look
			// changes here.
			this.btnSendMsg.setText("提交保存");
        	this.btnSendMsg.setBackgroundResource(R.drawable.btn_selector_bg_green_round);
        	this.btnSendMsg.setTextColor(this.getResources().getColor(R.color.white));
		} else if (this.typeView == UserDetailActivity.TYPE_BROWSE_VIEW) {
			this.tvUserSignature.setEnabled(false);
			this.tvUserAge.setEnabled(false);
		}
	}
	
	/**
	 * Copies curUser into the views once the profile has loaded; it does nothing if curUser is
	 * null.
	 */
	private void updateUserInfo() {
		if (this.curUser != null) {
			
			this.imgUserHead.setImageUrl(this.curUser.getmUrlHead(), QianghongbaoApp.getInstance().getVolleyImageLoader());
			this.tvUserNick.setText(this.curUser.getmUserName());
			this.tvUserGender.setText(strGender[this.curUser.getmGender()]);
			// An age of 0 is treated as unknown and leaves the field untouched.
			if (this.curUser.getmAge() != 0) {
				this.tvUserAge.setText(Integer.toString(this.curUser.getmAge()));
			}
			
			// Location is shown only if at least one part is non-empty; an empty province and a
			// non-empty city C yield " C".
			if (!this.curUser.getmProvince().equals("") || !this.curUser.getmCity().equals("")) {
				this.tvUserDist.setText(this.curUser.getmProvince() + " " + this.curUser.getmCity());
			}
			
			this.tvUserSignature.setText(this.curUser.getmSignature());
			// Own thumbnails come from the cached gConfig URLs, and another user's come from
			// curUser's small ("s") URLs, skipping null or empty ones so the default image stays.
			if (this.typeView == UserDetailActivity.TYPE_SELF_VIEW) {
				if (!this.gConfig.user_album_1s.equals("")) {
					this.imgAlbum1.setImageUrl(this.gConfig.user_album_1s, this.gImgLoader);
				}
				if (!this.gConfig.user_album_2s.equals("")) {
					this.imgAlbum2.setImageUrl(this.gConfig.user_album_2s, this.gImgLoader);
				}
				if (!this.gConfig.user_album_3s.equals("")) {
					this.imgAlbum3.setImageUrl(this.gConfig.user_album_3s, this.gImgLoader);
				}
				if (!this.gConfig.user_album_4s.equals("")) {
					this.imgAlbum4.setImageUrl(this.gConfig.user_album_4s, this.gImgLoader);
				}
			} else if (this.typeView == UserDetailActivity.TYPE_BROWSE_VIEW) {
				if (this.curUser.getmAlbum1s() != null && !this.curUser.getmAlbum1s().equals("")) {
					this.imgAlbum1.setImageUrl(this.curUser.getmAlbum1s(), this.gImgLoader);
				}
				if (this.curUser.getmAlbum2s() != null && !this.curUser.getmAlbum2s().equals("")) {
					this.imgAlbum2.setImageUrl(this.curUser.getmAlbum2s(), this.gImgLoader);
				}
				if (this.curUser.getmAlbum3s() != null && !this.curUser.getmAlbum3s().equals("")) {
					this.imgAlbum3.setImageUrl(this.curUser.getmAlbum3s(), this.gImgLoader);
				}
				if (this.curUser.getmAlbum4s() != null && !this.curUser.getmAlbum4s().equals("")) {
					this.imgAlbum4.setImageUrl(this.curUser.getmAlbum4s(), this.gImgLoader);
				}
			}
			
			// The action bar is made visible only after a profile has been loaded.
			this.vgUserActions.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.i(TAG, "onActivityResult() ...");
		
		// Cancelled picks are ignored, so the slot keeps its previous image and bitmap.
		if (resultCode == RESULT_OK) {
	        switch (requestCode) {
	            case PHOTO_PICK_FROM_GALLERY: {  // 从图库中选图片
	                // The gallery returns the chosen image as the result intent's data Uri.
	                Uri pickUri = data.getData();
	                
	                try {
	                	if (this.curImageIndex == 1) {
	                		this.bitmapUp1 = decodeBitmapStream(pickUri);
	                		this.imgAlbum1.setLocalImageBitmap(this.bitmapUp1);
	                	} else if (this.curImageIndex == 2) {
	                		this.bitmapUp2 = decodeBitmapStream(pickUri);
	                		this.imgAlbum2.setLocalImageBitmap(this.bitmapUp2);
	                	} else if (this.curImageIndex == 3) {
	                		this.bitmapUp3 = decodeBitmapStream(pickUri);
	                		this.imgAlbum3.setLocalImageBitmap(this.bitmapUp3);
	                	} else if (this.curImageIndex == 4) {
	                		this.bitmapUp4 = decodeBitmapStream(pickUri);
	                		this.imgAlbum4.setLocalImageBitmap(this.bitmapUp4);
	                	}
	                } catch (Exception e) {
	                    L.e(TAG, "getBitmap() return:" + e.getMessage());
	                }
	                break;
	            }
	            
	            case PHOTO_TAKE_FROM_CAMERA: {  // 来自照相机的图片
	                // The camera result carries no image, so the Uri is rebuilt from the file
	                // passed as EXTRA_OUTPUT in doTakePhoto.
	                Uri photoUri = Uri.fromFile(this.mCurrentPhotoFile);
	                
	                try {
	                	if (this.curImageIndex == 1) {
	                		this.bitmapUp1 = decodeBitmapStream(photoUri);
	                		this.imgAlbum1.setLocalImageBitmap(this.bitmapUp1);
	                	} else if (this.curImageIndex == 2) {
	                		this.bitmapUp2 = decodeBitmapStream(photoUri);
	                		this.imgAlbum2.setLocalImageBitmap(this.bitmapUp2);
	                	} else if (this.curImageIndex == 3) {
	                		this.bitmapUp3 = decodeBitmapStream(photoUri);
	                		this.imgAlbum3.setLocalImageBitmap(this.bitmapUp3);
	                	} else if (this.curImageIndex == 4) {
	                		this.bitmapUp4 = decodeBitmapStream(photoUri);
	                		this.imgAlbum4.setLocalImageBitmap(this.bitmapUp4);
	                	}
	                } catch (Exception e) {
	                    L.e(TAG, "getBitmap() return:" + e.getMessage());
	                }
	                break;
	            }
	        }
	    }
	}
	
	/**
	 * 获取用户信息
	 * @param openId
	 */
	private void getUserInfo(String openId) {
		// 构造请求参数
		Map<String, String> reqParams = NiuniuRequestUtils.getUserInfoParams(openId);
		
		// POSTs the parameters built for openId; the listeners run on the main thread and both
		// dismiss the progress dialog shown by onCreate.
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST,
				"http://api.service.example/user_info.jsp",
				reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						// Each field is read through JSONUtil, so the parsing depends on its
						// handling of absent keys; only a missing "user" object skips building
						// curUser.
						JSONObject userObj = JSONUtil.getJSON(jsonObject, "user");
						if (userObj != null) {
							String userName = JSONUtil.getString(userObj, "user_name");
							String userHead = JSONUtil.getString(userObj, "url_head");
							String userHeadBig = JSONUtil.getString(userObj, "url_head_h");
							int age = JSONUtil.getInt(userObj, "age");
							int gender = JSONUtil.getInt(userObj, "gender");
							String signature = JSONUtil.getString(userObj, "signature");
							String province = JSONUtil.getString(userObj, "province");
							String city = JSONUtil.getString(userObj, "city");
							
							String album1s = JSONUtil.getString(userObj, "img1_s");
							String album1h = JSONUtil.getString(userObj, "img1_h");
							String album2s = JSONUtil.getString(userObj, "img2_s");
							String album2h = JSONUtil.getString(userObj, "img2_h");
							String album3s = JSONUtil.getString(userObj, "img3_s");
							String album3h = JSONUtil.getString(userObj, "img3_h");
							String album4s = JSONUtil.getString(userObj, "img4_s");
							String album4h = JSONUtil.getString(userObj, "img4_h");
							// The id used is the one requested, not a value from the response.
							curUser = new UserBean(openId, userName, userHead, userHeadBig, gender, age, province, city, signature);
							curUser.setAlbums(album1s, album1h, album2s, album2h, album3s, album3h, album4s, album4h);
						}
						// If the response lacks "user", curUser stays null and the server-error
						// toast is shown.
						if (curUser != null) {
							updateUserInfo();
						} else {  //　服务器返回错误
							Toast.makeText(UserDetailActivity.this, "服务器返回错误", Toast.LENGTH_SHORT).show();
						}
						UserDetailActivity.this.hideProgressing();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						UserDetailActivity.this.hideProgressing();
						// A timeout gets its own message; every other Volley error shows the
						// generic server-error text.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Add the request to the RequestQueue.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");
	}
	
	/**
	 * 向用户打招呼
	 */
	private void sayHelloToUser() {
		// 读取用户信息
    	final String strOpenId = this.gPref.getString("lm_login_wx_open_id", "");
		
		// 构造请求参数
		Map<String, String> reqParams = NiuniuRequestUtils.getSendMsgToUserParams(strOpenId, 
				this.curUser.getmWechatId(), "", 
				1, 0, "");
		
		// Sends a greeting from the logged-in user to curUser.getmWechatId() without a progress
		// dialog; the outcome is reported only by toast.
		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST,
				"http://msg.service.example/message.jsp",
				reqParams,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						int result = JSONUtil.getInt(jsonObject, "result_code");
						// A result_code of 0 means success; any other code shows the server's
						// error_message text.
						if (result == 0) {
							Toast.makeText(UserDetailActivity.this, "打招呼成功", Toast.LENGTH_SHORT).show();
						} else { 
							Toast.makeText(UserDetailActivity.this, JSONUtil.getString(jsonObject, "error_message"), Toast.LENGTH_SHORT).show();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Add the request to the RequestQueue.
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");
	}
	
	/**
	 * 向用户发送私人消息或者动态
	 * @param msgType
	 */
	private void sendPrivateMessageToUser(int msgType) {
		// msgType is 3 from the btn_user_send_lm button and 2 from the message button in browse
		// mode, and it is forwarded unchanged as the MSG_TYPE extra.
		if (this.curUser == null) {
			Toast.makeText(UserDetailActivity.this, "对方不允许发消息", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// Looks up or creates the local conversation record for this user, stamped with the
			// current time, and opens it; a null result shows the generic error toast.
			ConvDBHelper dbHelper = new ConvDBHelper(this);
			UserConversationBean convBean = dbHelper.insertIfNotExistConversation(this.curUser.getmWechatId(), 
	        		this.curUser.getmUserName(), this.curUser.getmGender(), this.curUser.getmUrlHead(), 
	        		System.currentTimeMillis());
			
			if (convBean != null) {
				Bundle bundle = new Bundle();
		        bundle.putParcelable("CUR_CONVERSATION", convBean);
		        
		        Intent intentConv = new Intent(this, UserConversationActivity.class);
		        intentConv.putExtras(bundle);
		        intentConv.putExtra("MSG_TYPE", msgType);
		        startActivity(intentConv);
			} else {
				Toast.makeText(UserDetailActivity.this, "发生错误", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Builds a centred progress dialog with a custom layout for the profile load and the save.
	 */
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");
		View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
		tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText("正在加载,请稍候");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is installed after show(), once the dialog has set up its window, so it
		// replaces the default content.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER; 
		// The width is 260 dp converted to pixels; at a density of 2.0 that is 520 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
    }
	
	private void hideProgressing() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Uploads the edited age and signature and any newly picked album images to the same endpoint
	 * as getUserInfo, using command "6".
	 */
	private void saveMyProfile() {
		MultipartRequest postRequest = new MultipartRequest(
				"http://api.service.example/user_info.jsp", 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						L.i(TAG, "onResponse : " + s);
						JSONObject jsonObj = JSONUtil.getJSON(s);
						UserDetailActivity.this.hideProgressing();
						int result = JSONUtil.getInt(jsonObj, "result");
						// A result of 0 hands the whole response to NetUtil.parseConfig; any other
						// value shows the post-failure toast.
						if (result == 0) {
							NetUtil.parseConfig(jsonObj);
						} else {
							Toast.makeText(UserDetailActivity.this, R.string.error_post_failure, Toast.LENGTH_SHORT).show();
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse : " + volleyError.toString());
						UserDetailActivity.this.hideProgressing();
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(UserDetailActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
						}
					}
				}
		);
		MultipartEntity entity = postRequest.getMultiPartEntity();
		
		String strOpenId = this.gPref.getString("lm_login_wx_open_id", "");
		
		entity.addStringPart("cmd", "6");
		entity.addStringPart("wx_open_id", strOpenId);
		// Age is sent as the raw field text, which may be empty.
		entity.addStringPart("age", this.tvUserAge.getText().toString());
		entity.addStringPart("signature", this.tvUserSignature.getText().toString());
		entity.addStringPart("random", Long.toString(System.currentTimeMillis()));
		entity.addStringPart("package_name", AndroidUtil.getPackageName());
		entity.addStringPart("channel", AndroidUtil.getUmengChannel());
		entity.addStringPart("app_version", Integer.toString(AndroidUtil.getVersion()));
		
		// Only slots replaced since this activity was created are uploaded, each encoded as a
		// full-quality JPEG by bitmapToBytes.
		if (this.bitmapUp1 != null) {
			entity.addBinaryPart("img1", bitmapToBytes(this.bitmapUp1));
		}
		if (this.bitmapUp2 != null) {
			entity.addBinaryPart("img2", bitmapToBytes(this.bitmapUp2));
		}
		if (this.bitmapUp3 != null) {
			entity.addBinaryPart("img3", bitmapToBytes(this.bitmapUp3));
		}
		if (this.bitmapUp4 != null) {
			entity.addBinaryPart("img4", bitmapToBytes(this.bitmapUp4));
		}

		// The dialog is shown only after the entity is built and just before the request is
		// queued.
		this.showProgressing();
		
		// The initial timeout is 30 * 2000 = 60000 ms with up to 3 retries; Volley grows the
		// timeout by timeout × 1.0 on each retry, so 60 s, 120 s, 240 s, then 480 s.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				30 * 2000, 
				3, 
				1.0F));
		
		QianghongbaoApp.getInstance().addToRequestQueue(postRequest, "http_tag_25_user_posts");
	}
	
	/**
	 * Does nothing until the profile has loaded, so own-album editing also waits for curUser.
	 */
	private void clickImage(int index) {
		if (this.curUser != null) {
			if (this.typeView == TYPE_BROWSE_VIEW) {  // 浏览用户相册
				// Opens the large ("h") URL for the slot; an index outside 1 to 4 starts the
				// viewer with no URL extra.
				Intent intent = new Intent(gContext, ImageGeneralActivity.class);
				switch (index) {
				case 1:
					intent.putExtra("url_to_load", this.curUser.getmAlbum1h());
					break;
				case 2:
					intent.putExtra("url_to_load", this.curUser.getmAlbum2h());
					break;
				case 3:
					intent.putExtra("url_to_load", this.curUser.getmAlbum3h());
					break;
				case 4:
					intent.putExtra("url_to_load", this.curUser.getmAlbum4h());
					break;
				default:
					
					break;
				}
				startActivity(intent);
			} else if (this.typeView == TYPE_SELF_VIEW) {  // 查看我自己的相册
				// The slot must be recorded before the picker opens, because onActivityResult uses
				// it to choose the target bitmap.
				this.curImageIndex = index;
				pickPhotoAction();
			}  
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_page_back:
			this.finish();
			break;
			
		case R.id.btn_user_hello: // 打招呼
			this.sayHelloToUser();
			break;
		case R.id.img_user_head:  // 用户头像
			if (this.curUser == null) {
				break;
			}
			Intent intent = new Intent(this, ImageGeneralActivity.class);
			// Prefers the large head image and falls back to the small one when the large URL is
			// empty.
			if (!this.curUser.getmUrlHeadBig().equals("")) {
				intent.putExtra("url_to_load", this.curUser.getmUrlHeadBig());
			} else {
				intent.putExtra("url_to_load", this.curUser.getmUrlHead());
			}
			startActivity(intent);
			break;
		case R.id.img_user_album_1:  // 用户照片１
			clickImage(1);
			break;
		case R.id.img_user_album_2:  // 用户照片２
			clickImage(2);
			break;
		case R.id.img_user_album_3:  // 用户照片３
			clickImage(3);
			break;
		case R.id.img_user_album_4:  // 用户照片４
			clickImage(4);
			break;
		case R.id.btn_user_send_lm:
			sendPrivateMessageToUser(3);
			break;
		case R.id.btn_user_send_msg:
			if (this.typeView == TYPE_BROWSE_VIEW) {
				this.sendPrivateMessageToUser(2);
			} else if (this.typeView == TYPE_SELF_VIEW) {
				saveMyProfile();
			}
			break;
		default:
			
			break;
		}
	}
	
	/**
	 * Decodes an image Uri scaled toward the screen width, returning null if the stream cannot be
	 * read.
	 */
	private Bitmap decodeBitmapStream(Uri uri) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // This first pass reads only the dimensions into opts.outWidth, without allocating
            // pixels.
            opts.inJustDecodeBounds = true;

            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();

            @SuppressWarnings("deprecation")
            Display display = getWindowManager().getDefaultDisplay();
            int windowWidth = display.getWidth();
            
            int scale = 1;
            if (opts.outWidth > windowWidth) {  
                // Integer division: a 3000 px wide image on a 1080 px screen gives 3000 / 1080 =
                // 2; widths at or below the screen width decode at full size.
                scale = opts.outWidth / windowWidth;
            }

            opts.inJustDecodeBounds = false;
            // BitmapFactory rounds inSampleSize down to a power of two, so 5000 / 1080 = 4 decodes
            // at a quarter of the size.
            opts.inSampleSize = scale;
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
        } catch (IOException e) {
        	L.e(TAG, "IOException :" + e.getMessage());
        }
        return bitmap;
    }

    /**
     * Offers camera or gallery for the slot in curImageIndex; choosing an item dismisses the
     * dialog before acting.
     */
    private void pickPhotoAction() {
    	String cancel = "返回";

    	String[] choices = new String[2];
    	choices[0] = "拍照"; // 拍照
    	choices[1] = "从相册中选择"; // 从相册中选择
    	
        final ListAdapter adapter = new ArrayAdapter<String>(
                this,
                R.layout.layout_item_simple_list,
                choices);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.style_dialog_general);
        
        builder.setTitle("选项");
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0: {
                        // The camera path needs mounted external storage because the photo file is
                        // written under PHOTO_DIR.
                        String status = Environment.getExternalStorageState();
                        if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
                            doTakePhoto(); // 用户点击了从照相机获取
                        } else {
                            Toast.makeText(UserDetailActivity.this, "没有SD卡",Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }

                    case 1:
                        doPickPhotoFromGallery(); // 从相册中去获取
                    break;
                    default:

                    break;
                }
            }

        });

        builder.setNegativeButton(cancel,new DialogInterface.OnClickListener() {
        	@Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        
        dialog.show();
    }

    /**
     * 用当前时间给取得的图片命名
     */
    private String getPhotoFileName() {
        // Builds "IMG_" (the quoted part is literal) followed by year_month_day, a space,
        // hour_minute_second and ".jpg"; two shots taken in the same second get the same name.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyy_MM_dd HH_mm_ss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从相机获取
     */
    private void doTakePhoto() {
        try {
            PHOTO_DIR.mkdirs(); // 创建照片的存储目录
            // The file is created under PHOTO_DIR and must be set before the intent, because
            // onActivityResult rebuilds the Uri from this field.
            this.mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName()); // 给新照的照片文件命名

            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
            // With EXTRA_OUTPUT the camera writes the full image to this file rather than
            // returning it in the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(this.mCurrentPhotoFile));
            startActivityForResult(intent, PHOTO_TAKE_FROM_CAMERA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 从相册获取图片
     */
    private void doPickPhotoFromGallery() {
        try {
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.setType("image/*");
            intent.putExtra("return-data", true);
            startActivityForResult(intent, PHOTO_PICK_FROM_GALLERY);
        } catch (final ActivityNotFoundException e) {
            Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG).show();
        }
    }
    
    
	/**
	 * Encodes the bitmap in memory as JPEG at quality 100 for the multipart upload.
	 */
	public byte[] bitmapToBytes(Bitmap bm) {
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
	    return baos.toByteArray();
	}
}
