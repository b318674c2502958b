/*
 * Shows a server-fed, paged list of user posts and lets the user write a new post with up to three
 * photos. Pull gestures call queryUserPosts. callbackReturn carries the server's paging cursor
 * from one call to the next, and each response fills dataUserPost, which UserPostAdapter reads
 * directly. The option button swaps the list for an input panel. Each photo slot records
 * curImageIndex before the camera or gallery opens, and onActivityResult uses that index to pick
 * the bitmap field and ImageView to fill. Submit sends a multipart request and, on success, posts
 * a message to mHandler, which returns to the list.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.MultipartEntity;
import com.evralix.qianghongbao.util.MultipartRequest;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the click listener for the back, option, photo-slot and submit views, telling them apart
 * in onClick by view id.
 */
public class YyscUserPostActivity extends Activity implements View.OnClickListener {
	
	private static final String TAG = "[YYSC-Post]";
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera capture.
	 */
	private static final int PHOTO_PICK_FROM_GALLERY=1;
	private static final int PHOTO_TAKE_FROM_CAMERA=2;
	
	/**
	 * The only message mHandler acts on; sent after the server answers a submit with result 1.
	 */
	private static final int MSG_POST_SUBMIT_OK = 1;
	
	/**
	 * Folder that receives camera captures; doTakePhoto creates it on demand before each capture.
	 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Camera output file; saved in onSaveInstanceState and restored in onCreate so
	 * onActivityResult can still read the photo if the activity was recreated while the camera
	 * ran.
	 */
	private File mCurrentPhotoFile;
	
	private ImageButton btnPageBack;
	private ImageButton btnOption;
	private PullToRefreshListView ptrUserPost; 
	private UserPostAdapter adapterUserPost;
	
	private ViewGroup vgUserPostInput;
	
	private EditText etPostInput;
	private ImageView imgPostUp1, imgPostUp2, imgPostUp3;
	private Button btnPostSubmit;
	/**
	 * Decoded images for slots 1 to 3; null means the slot is empty and its image part is left out
	 * of the submit.
	 */
	private Bitmap bitmapUp1, bitmapUp2, bitmapUp3;
	
	/**
	 * Taken from the "type" intent extra (0 when absent) and sent both with list queries and as
	 * the "type" part of a submitted post.
	 */
	private int businessType = 0;
	
	private List<UserPostBean> dataUserPost;
	/**
	 * Paging cursor copied from the last successful response's "callback" field; an empty string
	 * asks the server for the first page.
	 */
	private String callbackReturn = "";
	/**
	 * Slot (1 to 3) the pending photo pick is for; onActivityResult ignores any other value,
	 * including the initial 0.
	 */
	private int curImageIndex = 0;
	/**
	 * First visible row seen by the previous onScroll call, compared with the new one to tell
	 * scroll direction.
	 */
	private int ptrFirstVisible = 0;
	
	/**
	 * Static, so it is shared by every instance of this activity; hideProgressing and onKeyDown
	 * both test it.
	 */
	private static AlertDialog progressDialog = null; 
	
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	/**
	 * Row time format: four-digit year, month and day separated by dots, then 24-hour hours and
	 * minutes.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent startIntent = getIntent();
		businessType = startIntent.getIntExtra("type", 0);
		if (savedInstanceState != null)
			mCurrentPhotoFile = (File) savedInstanceState.getSerializable("photo_file");
		setContentView(R.layout.layout_yysc_user_post);
		
		btnPageBack = (ImageButton) findViewById(R.id.btn_yysc_page_back);
		btnOption = (ImageButton) findViewById(R.id.btn_yysc_page_option);
		btnOption.setImageResource(R.drawable.yysc_img_post_edit);
		TextView tvPageTitle = (TextView) findViewById(R.id.tv_yysc_page_title);
		tvPageTitle.setText(R.string.yysc_title_post);
		
		btnPageBack.setOnClickListener(this);
		btnOption.setOnClickListener(this);
		
		ptrUserPost = (PullToRefreshListView) findViewById(R.id.ptr_yysc_user_posts);

		dataUserPost = new ArrayList<UserPostBean>();
		adapterUserPost = new UserPostAdapter(this);
		// The adapter reads dataUserPost on every call, so the list must exist before the adapter
		// is attached.
		ptrUserPost.getRefreshableView().setAdapter(adapterUserPost);

		// Pull-up keeps the current rows and asks for the next page; pull-down restarts from the
		// first page.
		ptrUserPost.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to load more list items
				queryUserPosts(2);
            }
			@Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	// Do work to refresh the list here
            	queryUserPosts(1);
            }
        });

		ptrUserPost.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				L.i(TAG, "onScroll" + firstVisibleItem + "-"
						+ visibleItemCount + "-" + totalItemCount);
				// When the first visible index grows (scrolling down), the label invites loading
				// more; when it shrinks, it invites refreshing; an equal index leaves the label
				// alone.
				if (firstVisibleItem > ptrFirstVisible) {
					ptrUserPost.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.ptr_pullup_load));
				} else if (firstVisibleItem < ptrFirstVisible) {
					ptrUserPost.getLoadingLayoutProxy().setPullLabel(
							getResources().getString(R.string.ptr_pullup_refresh));
				}
				ptrFirstVisible = firstVisibleItem;
			}
		});
		
		vgUserPostInput = (ViewGroup) findViewById(R.id.vg_yysc_post_input);
		etPostInput = (EditText) findViewById(R.id.tv_yysc_post_input);
		imgPostUp1 = (ImageView) findViewById(R.id.img_yysc_post_up1);
		imgPostUp1.setOnClickListener(this);
		imgPostUp2 = (ImageView) findViewById(R.id.img_yysc_post_up2);
		imgPostUp2.setOnClickListener(this);
		imgPostUp3 = (ImageView) findViewById(R.id.img_yysc_post_up3);
		imgPostUp3.setOnClickListener(this);
		btnPostSubmit = (Button) findViewById(R.id.btn_yysc_post_submit);
		btnPostSubmit.setOnClickListener(this);
		
		// Puts the list into its refreshing state as the page opens.
		ptrUserPost.setRefreshing();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("photo_file", mCurrentPhotoFile);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels both pending list queries and pending submits, since both are queued under this
		// one tag.
		QianghongbaoApp.getInstance().cancelPendingRequests("http_tag_25_user_posts");
	}
	
	// direction: 1 = pull down (refresh), 2 = pull up (load more)
	private void queryUserPosts(final int direction) {
		// A refresh drops the cursor so the server starts over; a load-more resends the cursor
		// from the previous response.
		if(direction == 1)
			callbackReturn = "";
		
		Map<String, String> reqParams = NiuniuRequestUtils.getUserPostsParams(businessType,
				callbackReturn, Integer.toString(AndroidUtil.getVersion(this)));

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "http://posts.example/shaidan.jsp", reqParams,
						new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject resp) {
						L.i(TAG, "onResponse" + resp.toString());
						
						int result = JSONUtil.getInt(resp, "result");
						// Only result 1 touches the rows and the cursor; any other result leaves
						// both unchanged, though the refresh indicator still stops below.
						if (result == 1) {
							if (direction == 1) {
								// Rows are cleared only once a refresh succeeds, so a failed
								// refresh keeps the old rows on screen.
								dataUserPost.clear();
							} else if (direction == 2) {
								// do nothing now
							}
							callbackReturn = JSONUtil.getString(resp, "callback");
							JSONObject[] data = JSONUtil.getJSONArray(resp, "data");
							// A missing "data" array counts as an empty page; the cursor is still
							// updated and the adapter still notified.
							if (data == null) {
								data = new JSONObject[0];
							}
							
							String name, content, urlHead, wxOpenId, province, city;
							int gender;
							long time;
							String urlImg1, urlImg2, urlImg3;
							for (JSONObject obj : data) {
								name = JSONUtil.getString(obj, "name");
								content = JSONUtil.getString(obj, "content");
								urlHead = JSONUtil.getString(obj, "url");
								time = JSONUtil.getLong(obj, "time");
								wxOpenId = JSONUtil.getString(obj, "wx_open_id");
								province = JSONUtil.getString(obj, "province");
								city = JSONUtil.getString(obj, "city");
								gender = JSONUtil.getInt(obj, "gender");
								// Image URLs are read from the nested "imgs" object rather than
								// from the post object itself.
								JSONObject imgs = JSONUtil.getJSON(obj, "imgs");
								urlImg1 = JSONUtil.getString(imgs, "img1");
								urlImg2 = JSONUtil.getString(imgs, "img2");
								urlImg3 = JSONUtil.getString(imgs, "img3");
								
								UserPostBean postBean = new UserPostBean(wxOpenId, name,
										gender, urlHead, province, city, content, urlImg1, urlImg2,
										urlImg3, time);
								
								// Posts are appended in the order the server sends them, after any
								// rows already loaded.
								dataUserPost.add(postBean);
							}
							adapterUserPost.notifyDataSetChanged();
						}
						// Runs for every parsed response, whatever its result, so the pull
						// indicator never stays spinning.
						ptrUserPost.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						L.w(TAG, "onErrorResponse" + error.toString());
						ptrUserPost.onRefreshComplete();
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_25_user_posts");
	}
	
	/**
	 * Returns to the list view: shows the list, hides the input panel and brings back the option
	 * button.
	 */
	private void displayPosts() {
		ptrUserPost.setVisibility(View.VISIBLE);
		vgUserPostInput.setVisibility(View.GONE);
		
		btnOption.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Opens a blank input panel each time: clears the text, restores the camera placeholder in all
	 * slots and frees any previously chosen images.
	 */
	private void displayPostInput() {
		ptrUserPost.setVisibility(View.GONE);
		vgUserPostInput.setVisibility(View.VISIBLE);
		
		btnOption.setVisibility(View.GONE);
		// reset layout
		etPostInput.setText("");
		imgPostUp1.setImageResource(R.drawable.btn_selector_yysc_post_cam);
		imgPostUp2.setImageResource(R.drawable.btn_selector_yysc_post_cam);
		imgPostUp3.setImageResource(R.drawable.btn_selector_yysc_post_cam);
		
		// recycle releases the pixel memory, and nulling the field makes a later submit skip this
		// slot.
		if (bitmapUp1 != null) {
			bitmapUp1.recycle();
			bitmapUp1 = null;
		}
		if (bitmapUp2 != null) {
			bitmapUp2.recycle();
			bitmapUp2 = null;
		}
		if (bitmapUp3 != null) {
			bitmapUp3.recycle();
			bitmapUp3 = null;
		}
	}

	@Override
	public void onClick(View v) {
		
		// On the input panel the back button returns to the list; on the list it closes the
		// activity.
		if (v.getId() == R.id.btn_yysc_page_back) {
			if (ptrUserPost.getVisibility() == View.GONE) {
				displayPosts();
			} else {
				finish();
			}
		} else if (v.getId() == R.id.btn_yysc_page_option) {
			// Records an analytics event before the input panel opens.
			MobclickAgent.onEvent(this, "d17_45");
			displayPostInput();
		} else if (v.getId() == R.id.img_yysc_post_up1) {
			// The slot number must be set before the chooser opens, because the result arrives
			// later and is matched only by this index.
			curImageIndex = 1;
			pickPhotoAction();
		} else if (v.getId() == R.id.img_yysc_post_up2) {
			curImageIndex = 2;
			pickPhotoAction();
		} else if (v.getId() == R.id.img_yysc_post_up3) {
			curImageIndex = 3;
			pickPhotoAction();
		} else if (v.getId() == R.id.btn_yysc_post_submit) {
			L.i(TAG, "Submit my post");

			// Text under 8 characters is rejected with a toast and no request is sent.
			if (etPostInput.getText().toString().length() < 8) {
				Toast.makeText(this, R.string.error_post_too_short, Toast.LENGTH_SHORT).show();
			} else {
				MultipartRequest postRequest = new MultipartRequest(
						"http://posts.example/shaidan.jsp", new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								L.i(TAG, "onResponse : " + response);

								// The response arrives as a string and is parsed into JSON here,
								// then its "result" field decides success.
								JSONObject jsonObj = JSONUtil.getJSON(response);
								hideProgressing();
								int result = JSONUtil.getInt(jsonObj, "result");
								if (result == 1) {
									// Success goes through mHandler, which shows the success toast
									// and switches back to the list.
									Message msg = mHandler.obtainMessage(MSG_POST_SUBMIT_OK);
									msg.sendToTarget();
								} else {
									Toast.makeText(YyscUserPostActivity.this,
											R.string.error_post_failure, Toast.LENGTH_SHORT).show();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								L.e(TAG, "onErrorResponse : " + error.toString());
								hideProgressing();
								if (error instanceof TimeoutError) {
									Toast.makeText(YyscUserPostActivity.this, getString(R.string.error_network_timeout),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(YyscUserPostActivity.this, getString(R.string.error_network_server_error),
											Toast.LENGTH_SHORT).show();
								}
							}
						});

				// Parts are added to the request's own entity after construction and before it is
				// queued, so they are all in place when it is sent.
				MultipartEntity entity = postRequest.getMultiPartEntity();

				SharedPreferences sp = QianghongbaoApp.getInstance().getSharedPreferences();
				// The stored open id is sent as the author; an empty string goes out when none is
				// saved.
				String strOpenId = sp.getString("lm_login_wx_open_id", "");
				entity.addStringPart("cmd", "22");
				entity.addStringPart("wx_open_id", strOpenId);
				entity.addStringPart("type", Integer.toString(businessType));
				entity.addStringPart("content", etPostInput.getText().toString());
				entity.addStringPart("channel", AndroidUtil.getUmengChannel(this));
				entity.addStringPart("app_version", ""+AndroidUtil.getVersion(this));
				// Only filled slots are attached, named by slot rather than by order; with only
				// slot 3 filled, the body carries just "image3".
				if (bitmapUp1 != null)
					entity.addBinaryPart("image1", bitmapToBytes(bitmapUp1));
				if (bitmapUp2 != null)
					entity.addBinaryPart("image2", bitmapToBytes(bitmapUp2));
				if (bitmapUp3 != null)
					entity.addBinaryPart("image3", bitmapToBytes(bitmapUp3));

				showProgressing();
				// A 60-second timeout with zero retries, so the multipart body is sent at most
				// once.
				postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0f));
				QianghongbaoApp.getInstance().addToRequestQueue(postRequest, "http_tag_25_user_posts");
			}
		}
	}
	
	/**
	 * Re-encodes the decoded bitmap as JPEG at quality 100, so the upload is as large as the
	 * in-memory image allows.
	 */
	public byte[] bitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
	
	/**
	 * Builds a centred progress dialog with a custom view, 260 dp wide in pixels; at density 2.0
	 * that is 520 px.
	 */
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");

		LayoutInflater inflater = LayoutInflater.from(this);
		View progressView = inflater.inflate(R.layout.layout_dialog_progressbar,
				null);
		TextView tvProgressInfo = (TextView) progressView
				.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText("发布中,请稍候");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();

		progressDialog.show();
		// The view is set after show() because AlertDialog installs its own layout when first
		// shown and would replace a view set earlier.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow()
				.getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	/**
	 * Dismisses without clearing the field, so onKeyDown also checks isShowing before treating the
	 * dialog as active.
	 */
	private void hideProgressing() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the progress dialog shows, back is swallowed; otherwise it behaves like the
		// on-screen back button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog == null || !progressDialog.isShowing()) {
				if (ptrUserPost.getVisibility() == View.GONE) {
					ptrUserPost.setVisibility(View.VISIBLE);
					vgUserPostInput.setVisibility(View.GONE);
					btnOption.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
			}
			return true;
		}
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or gallery action leaves the chosen slot unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case PHOTO_PICK_FROM_GALLERY:
				// The gallery returns the chosen image's content URI in the result intent.
				Uri pickUri = data.getData();
				try {
					if (curImageIndex == 1) {
						bitmapUp1 = decodeBitmapStream(pickUri);
						imgPostUp1.setImageBitmap(bitmapUp1);
					} else if (curImageIndex == 2) {
						bitmapUp2 = decodeBitmapStream(pickUri);
						imgPostUp2.setImageBitmap(bitmapUp2);
					} else if (curImageIndex == 3) {
						bitmapUp3 = decodeBitmapStream(pickUri);
						imgPostUp3.setImageBitmap(bitmapUp3);
					}
				} catch (Exception e) {
					L.e(TAG, "getBitmap() return:"+e.getMessage());
				}
				break;
			case PHOTO_TAKE_FROM_CAMERA:
				// The camera wrote to the file given in EXTRA_OUTPUT, so the photo is read from
				// that file instead of from the result intent.
				Uri photoUri = Uri.fromFile(mCurrentPhotoFile);
				try {
					if (curImageIndex == 1) {
						bitmapUp1 = decodeBitmapStream(photoUri);
						imgPostUp1.setImageBitmap(bitmapUp1);
					} else if (curImageIndex == 2) {
						bitmapUp2 = decodeBitmapStream(photoUri);
						imgPostUp2.setImageBitmap(bitmapUp2);
					} else if (curImageIndex == 3) {
						bitmapUp3 = decodeBitmapStream(photoUri);
						imgPostUp3.setImageBitmap(bitmapUp3);
					}
				} catch (Exception e) {
					L.e(TAG, "getBitmap() return:"+e.getMessage());
				}
				break;
			}
		}
	}
	
	/**
	 * Decodes in two passes: first reading only the size, then decoding with a subsample factor of
	 * image width divided by screen width. A 3000-px image on a 720-px screen gives 3000/720 = 4;
	 * images no wider than the screen keep a factor of 1. Returns null if the stream cannot be
	 * opened.
	 */
	private Bitmap decodeBitmapStream(Uri uri) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this pass returns no bitmap and only fills
			// opts.outWidth and opts.outHeight.
			BitmapFactory.decodeStream(
					getContentResolver().openInputStream(uri), null, opts);

			Display display = getWindowManager().getDefaultDisplay(); 
			int windowWidth = display.getWidth();
			
			int scale = 1;
			if (opts.outWidth > windowWidth) {
				scale = opts.outWidth / windowWidth;
			}
			
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = scale;
			
			// The stream is opened a second time because the bounds pass has already consumed the
			// first one.
			bitmap = BitmapFactory.decodeStream(
					getContentResolver().openInputStream(uri), null, opts);
		} catch (FileNotFoundException e) {
			L.e(TAG, "FileNotFoundException :"+e.getMessage());
		}
		return bitmap;
	}
	
	/**
	 * Shows a chooser with two entries, index 0 for the camera and index 1 for the gallery, plus a
	 * cancel button that only closes the dialog.
	 */
	private void pickPhotoAction() {
		String cancel = "返回";
		String[] choices;
		choices = new String[2];
		choices[0] = "拍照"; // 拍照
		choices[1] = "从相册中选择"; // 从相册中选择
		final ListAdapter adapter = new ArrayAdapter<String>(this,
				R.layout.layout_item_simple_list, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.style_dialog_general);
		builder.setTitle("选项");
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					String status = Environment.getExternalStorageState();
					// The camera option needs mounted external storage, because the photo is
					// written under PHOTO_DIR.
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						Toast.makeText(YyscUserPostActivity.this, "没有SD卡", Toast.LENGTH_SHORT).show();
					}
					break;
				case 1:
					doPickPhotoFromGallery();
					break;
				}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Builds a file name from the current time to the second, with a literal IMG prefix,
	 * underscores as separators and a .jpg suffix.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());

		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyy_MM_dd HH_mm_ss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 调用系统相机
	 */
	private void doTakePhoto() {
		try {
			// Creates the camera folder and any missing parents before the file inside it is
			// named.
			PHOTO_DIR.mkdirs();
			mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());

			final Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE, null);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(mCurrentPhotoFile));

			startActivityForResult(intent, PHOTO_TAKE_FROM_CAMERA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(YyscUserPostActivity.this, "", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 从相册中获取
	 */
	private void doPickPhotoFromGallery() {
		try {
			final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PHOTO_PICK_FROM_GALLERY);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统中没有安装有相册应用", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on the main thread, so the success toast and the switch back to the list happen safely
	 * after the network callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == MSG_POST_SUBMIT_OK) {
				Toast.makeText(YyscUserPostActivity.this, R.string.error_post_success, Toast.LENGTH_SHORT).show();
				displayPosts();
			}
		}
	};
	
	/**
	 * Holds one post as parsed from the server; any image URL may be an empty string when that
	 * image is absent.
	 */
	private class UserPostBean {
		public String mWechatId;
		public String mName;
		public int mGender;
		public String mUrlHead;
		public String mProvince;
		public String mCity;
		public String mContent;
		public String mUrlImg1;
		public String mUrlImg2;
		public String mUrlImg3;
		public long mTimestamp;
		
		public UserPostBean(String openId, String name, int gender, String head,
				String province, String city, String content,
				String img1, String img2, String img3, long timestamp) {
			mWechatId = openId;
			mName = name;
			mGender = gender;
			mUrlHead = head;
			mProvince = province;
			mCity = city;
			mContent = content;
			mUrlImg1 = img1;
			mUrlImg2 = img2;
			mUrlImg3 = img3;
			mTimestamp = timestamp;
		}
	}
	
	private class UserPostAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;
		
		public UserPostAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return dataUserPost.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the post; getView reads the post from dataUserPost itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so every field and every image view's visibility is set again below
			// for the current post.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_yysc_item_user_post, null);
			}
			NetworkImageView imgHead = (NetworkImageView) convertView.findViewById(R.id.img_yysc_post_head);
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_yysc_post_name);
			TextView tvContent = (TextView) convertView.findViewById(R.id.tv_yysc_post_content);
			TextView tvTime = (TextView) convertView.findViewById(R.id.tv_yysc_post_time);
			NetworkImageView img1 = (NetworkImageView) convertView.findViewById(R.id.img_yysc_post_img1);
			NetworkImageView img2 = (NetworkImageView) convertView.findViewById(R.id.img_yysc_post_img2);
			NetworkImageView img3 = (NetworkImageView) convertView.findViewById(R.id.img_yysc_post_img3);

			final UserPostBean post = dataUserPost.get(position);
			
			imgHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent userIntent = new Intent(YyscUserPostActivity.this, UserDetailActivity.class);
					userIntent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
					userIntent.putExtra("USER_ID", post.mWechatId);
					startActivity(userIntent);
				}
			});
			imgHead.setImageUrl(post.mUrlHead, QianghongbaoApp.getInstance().getVolleyImageLoader());
			tvName.setText(post.mName);
			tvContent.setText(post.mContent);
			// The timestamp is treated as milliseconds since the epoch.
			tvTime.setText(sdf1.format(new Date(post.mTimestamp)));
			
			// Non-empty URLs are packed in order into the first image views. With only img2 and
			// img3 set, they appear in views 1 and 2, and view 3 is hidden.
			List<String> urlImgs = new ArrayList<String>();
			if (!post.mUrlImg1.equals("")) {
				urlImgs.add(post.mUrlImg1);
			} 
			if (!post.mUrlImg2.equals("")) {
				urlImgs.add(post.mUrlImg2);
			}
			if (!post.mUrlImg3.equals("")) {
				urlImgs.add(post.mUrlImg3);
			}
			List<NetworkImageView> imgViews = new ArrayList<NetworkImageView>();
			imgViews.add(img1);
			imgViews.add(img2);
			imgViews.add(img3);

			for (int j = 0; j < urlImgs.size(); j++) {
				NetworkImageView tmpImg = imgViews.get(j);
				final String imgUrl = urlImgs.get(j);
				tmpImg.setImageUrl(imgUrl, QianghongbaoApp.getInstance().getVolleyImageLoader());
				tmpImg.setVisibility(View.VISIBLE);

				tmpImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent imgIntent = new Intent(context, ImageGeneralActivity.class);
						imgIntent.putExtra("url_to_load", imgUrl);
						startActivity(imgIntent);
					}
				});
			}
			// Hides the unused views so a reused row does not keep showing images from an earlier
			// post.
			for (int j = urlImgs.size(); j < imgViews.size(); j++) {
				imgViews.get(j).setVisibility(View.GONE);
			}
			return convertView;
		}
		
	}

}
