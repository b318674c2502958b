/*
 * Shows one chat with another user from a local conversation database, and lets the user send
 * text, send a message that carries money, and pay to open a hidden incoming message. The list
 * always draws from dataMsg, which the pull-to-refresh listener reloads from ConvDBHelper. A poll,
 * a send or a payment writes to the database first and then calls setRefreshing to trigger that
 * reload. A repeating poller fetches the mailbox. Sending money is a chain of mHandler codes: pick
 * an amount, check the balance, order and pay any shortfall, verify, then send.
 */
package com.evralix.qianghongbao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.ConvDBHelper;
import com.evralix.qianghongbao.util.ConvMsgBean;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so onClick tells the back, send-text and send-money buttons
 * apart by view id.
 */
public class UserConversationActivity extends BaseActivity implements View.OnClickListener{

	private static final String TAG = "[LM-Conv]";

	/**
	 * Set from the CUR_CONVERSATION intent extra in onCreate and read everywhere without a null
	 * check, so the starting intent must carry it; it supplies the peer's open id, nick and head
	 * image.
	 */
	private UserConversationBean curConversation;

	/**
	 * Replaced as a whole on each refresh rather than changed in place; the adapter reads this
	 * field on every call, so it sees the new list once notifyDataSetChanged runs.
	 */
	private List<ConvMsgBean> dataMsg = new ArrayList<ConvMsgBean>();

	private ImageButton btnPageBack, btnSendLm;
	private TextView tvPageTitle;

	private PullToRefreshListView ptrMsg;
	private ConvMsgAdapter adapterMsg;
	private EditText etMsgSend;
	private Button btnMsgSend;

	private ConvDBHelper dbHelper;

	private OrderPaymentStatusBean paymentBean;
	/**
	 * Static, so it is shared by every instance; each showProgressing call replaces it and
	 * onDestroy sets it to null.
	 */
	private static AlertDialog progressDialog;

	private TextView tvProgressInfo;
	/**
	 * Amount chosen for a money message, stored by MSG_REQUEST_SEND_LM and read later by code
	 * 20481, so it has to survive the asynchronous order, payment and verify round trips.
	 */
	private int lmMoney = 0;

	/**
	 * From the MSG_TYPE extra with default 2; a value of 3 makes onResume open the amount picker.
	 */
	private int msgType;

	/**
	 * Note entered with the amount; when it is null or empty, sendMsgToUser sends a fixed greeting
	 * instead.
	 */
	private String lmMsg;

	private PickMoneyDialog pickMoneyDialog;  //选择发射的金额

	/**
	 * Codes handled by mHandler, which is passed to PickMoneyDialog and LackOfNbDialog when they
	 * are built.
	 */
	public static final int MSG_REQUEST_SEND_LM = 0;
	public static final int MSG_GET_NB_CHARGE = 1;
	public static final int MSG_GET_NB_FREE = 2;

	/**
	 * Built on first use by either the send or the pay callback and then reused.
	 */
	private LackOfNbDialog lackOfNbDialog;

	/**
	 * Runs one mailbox query and then schedules itself again 6 seconds later, so after the 10
	 * second delay set in onResume it runs at 10, 16, 22 seconds and so on until onDestroy removes
	 * it.
	 */
	private Runnable mailboxPoller = new Runnable() {
		@Override
		public void run() {
			queryMyMailbox();

			mHandler.postDelayed(this, 6 * 1000);
		}
	};

	/**
	 * Formats message timestamps as year.month.day hour:minute in the device's default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		curConversation = getIntent().getParcelableExtra("CUR_CONVERSATION");
		msgType = getIntent().getIntExtra("MSG_TYPE", 2);

		setContentView(R.layout.layout_activity_conversation);

		btnPageBack = (ImageButton)findViewById(R.id.btn_page_back);
		btnPageBack.setOnClickListener(this);

		tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
		tvPageTitle.setText(curConversation.getmNick());


		btnSendLm = (ImageButton)findViewById(R.id.btn_conv_send_lm);
		btnSendLm.setOnClickListener(this);

		etMsgSend = (EditText)findViewById(R.id.et_msg_send);
		btnMsgSend = (Button)findViewById(R.id.btn_msg_send);
		btnMsgSend.setOnClickListener(this);

		//show msg list
		ptrMsg = (PullToRefreshListView)findViewById(R.id.ptr_conv_msg);
		// The adapter is attached before any data loads and shows nothing, because dataMsg is an
		// empty list until the first refresh.
		adapterMsg = new ConvMsgAdapter(UserConversationActivity.this);
		ptrMsg.setAdapter(adapterMsg);

		dbHelper = new ConvDBHelper(UserConversationActivity.this);

		//config pull down/up refresh listener
		ptrMsg.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Both pull directions do the same work: they reload the whole conversation from
				// the database, end the refresh animation and scroll to the end. Posting to the
				// handler runs that work after the library callback returns.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dataMsg = dbHelper.getConvMsgAsArrayByOpenId(curConversation.getmOpenId());
						adapterMsg.notifyDataSetChanged();
						ptrMsg.onRefreshComplete();

						// Index size() is one past the last row and is used to move the list to
						// its end.
						ptrMsg.getRefreshableView().setSelection(dataMsg.size());
					}
				});
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dataMsg = dbHelper.getConvMsgAsArrayByOpenId(curConversation.getmOpenId());
						adapterMsg.notifyDataSetChanged();
						ptrMsg.onRefreshComplete();

						ptrMsg.getRefreshableView().setSelection(dataMsg.size());
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// setRefreshing makes the library call the refresh listener set in onCreate, so each
		// resume reloads the list from the database.
		ptrMsg.setRefreshing();

		if (msgType == 3) {
			if (pickMoneyDialog == null) {
				pickMoneyDialog = new PickMoneyDialog(gContext, mHandler);
			}
			pickMoneyDialog.show();
			msgType = 2;  //the picker pops up on the first resume only
		}
		// Each resume schedules a first poll 10 seconds later; removeCallbacks in onDestroy takes
		// out every pending post of this runnable.
		mHandler.postDelayed(mailboxPoller, 10 * 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stopping the poller keeps it from running after the activity is gone; the dialog fields
		// are dropped so they are rebuilt if needed again.
		mHandler.removeCallbacks(mailboxPoller);
		progressDialog = null;
		pickMoneyDialog = null;
		lackOfNbDialog = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_page_back: {
				finish();
				break;
			}
			case R.id.btn_msg_send: {  //发送普通文字回话
				// Type 2 is plain text with no money; sendMsgToUser reads the text from the input
				// box.
				sendMsgToUser(curConversation.getmOpenId(), 2, 0);
				break;
			}
			case R.id.btn_conv_send_lm: {  //发射纸飞机，点击按钮，弹出一个发射的金额
				// The picker is created on the first tap and reused after that.
				if (pickMoneyDialog == null) {
					pickMoneyDialog = new PickMoneyDialog(gContext, mHandler);
				}
				pickMoneyDialog.show();
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Maps each ConvMsgBean in dataMsg to one of four row layouts by type and direction, and
	 * reuses a recycled row only when its holder is of the matching class.
	 */
	private class ConvMsgAdapter extends BaseAdapter{

		private Context mContext;
		private LayoutInflater inflater;

		private final int VIEW_TYPE_TEXT_MINE = 0; //我的文字
		private final int VIEW_TYPE_TEXT_OTHER = 1; //他人文字
		private final int VIEW_TYPE_LM_MINE = 2; //我的闷闷
		private final int VIEW_TYPE_LM_OTHER = 3; //他人闷闷

		public ConvMsgAdapter(Context context){
			mContext = context;
			inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Types 1 and 2 give text rows and type 3 a money row; direction 0 picks the local user's
		 * layout and any other value the peer's. Any other type keeps the starting value, so type
		 * 5 with direction 1 is still drawn as my text.
		 */
		@Override
		public int getItemViewType(int position) {
			int result = VIEW_TYPE_TEXT_MINE;

			ConvMsgBean bean = dataMsg.get(position);
			if (bean.getmType() == 2 || bean.getmType() == 1) {
				if (bean.getmDirection() == 0) {
					result = VIEW_TYPE_TEXT_MINE;
				} else {
					result = VIEW_TYPE_TEXT_OTHER;
				}
			}
			else if (bean.getmType() == 3) {
				if (bean.getmDirection() == 0) {
					result = VIEW_TYPE_LM_MINE;
				} else {
					result = VIEW_TYPE_LM_OTHER;
				}
			}
			return result;
		}

		@Override
		public int getCount() {
			return dataMsg.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Works in three passes: decide whether convertView can be reused, then either inflate a
		 * new layout and holder or take the holder from the tag, then bind the bean to that
		 * holder.
		 */
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderTextMine vhTM = null;
			ViewHolderTextOther vhTO = null;
			ViewHolderLmMine vhLM = null;
			ViewHolderLmOther vhLO = null;

			final ConvMsgBean bean = dataMsg.get(position);
			int viewType = getItemViewType(position);
			boolean needRebuild = false;
			if (convertView == null) {
				needRebuild = true;
			}
			// A recycled view may come from a row of another type, so the class of its tag is
			// checked; a mismatch forces a new layout rather than a wrong cast in the reuse
			// branch.
			if (convertView != null) {
				switch (viewType) {
					case VIEW_TYPE_TEXT_MINE: {
						if (!(convertView.getTag() instanceof ViewHolderTextMine)) {
							needRebuild = true;
						}
						break;
					}
					case VIEW_TYPE_TEXT_OTHER: {
						if (!(convertView.getTag() instanceof ViewHolderTextOther)) {
							needRebuild = true;
						}
						break;
					}
					case VIEW_TYPE_LM_MINE: {
						if (!(convertView.getTag() instanceof ViewHolderLmMine)) {
							needRebuild = true;
						}
						break;
					}
					case VIEW_TYPE_LM_OTHER: {
						if (!(convertView.getTag() instanceof ViewHolderLmOther)) {
							needRebuild = true;
						}
						break;
					}
					default:
						break;
				}
			}
			// Only the case matching viewType runs, so the other three holders stay null; the
			// binding switch below reads only that same holder.
			if (needRebuild) {
				switch (viewType) {
					case VIEW_TYPE_TEXT_MINE: {
						vhTM = new ViewHolderTextMine();
						convertView = inflater.inflate(R.layout.layout_item_conv_msg_mine, null);
						vhTM.tvMsgMine = (TextView) convertView.findViewById(R.id.tv_item_msg_mine);
						vhTM.imgHeadMine = (NetworkImageView) convertView.findViewById(R.id.img_item_msg_head_mine);
						vhTM.tvMsgSent = (TextView) convertView.findViewById(R.id.tv_item_msg_ts);
						convertView.setTag(vhTM);
						break;
					}
					case VIEW_TYPE_TEXT_OTHER: {
						vhTO = new ViewHolderTextOther();
						convertView = inflater.inflate(R.layout.layout_item_conv_msg_other, null);
						vhTO.tvMsgOther = (TextView) convertView.findViewById(R.id.tv_item_msg_other);
						vhTO.imgHeadOther = (NetworkImageView) convertView.findViewById(R.id.img_item_msg_head_other);
						vhTO.tvMsgSent = (TextView) convertView.findViewById(R.id.tv_item_msg_ts);
						convertView.setTag(vhTO);
						break;
					}
					case VIEW_TYPE_LM_MINE: {
						vhLM = new ViewHolderLmMine();
						convertView = inflater.inflate(R.layout.layout_item_msg_lm_mine, null);
						vhLM.tvLmMine = (TextView) convertView.findViewById(R.id.tv_item_lm_mine);
						vhLM.imgLmMine = (NetworkImageView) convertView.findViewById(R.id.img_item_lm_mine);
						vhLM.bgLM = (ImageView) convertView.findViewById(R.id.img_group_lm_bg);
						vhLM.tvLmMsg = (TextView) convertView.findViewById(R.id.tv_item_lm_info);
						vhLM.tvLmStatus = (TextView) convertView.findViewById(R.id.tv_item_lm_status);
						convertView.setTag(vhLM);
						break;
					}
					case VIEW_TYPE_LM_OTHER: {
						vhLO = new ViewHolderLmOther();
						convertView = inflater.inflate(R.layout.layout_item_msg_lm_other, null);
						vhLO.tvLmOther = (TextView) convertView.findViewById(R.id.tv_item_lm_other);
						vhLO.imgLmOther = (NetworkImageView) convertView.findViewById(R.id.img_item_lm_other);
						vhLO.bgLM = (ImageView) convertView.findViewById(R.id.img_group_lm_bg);
						vhLO.tvLmMsg = (TextView) convertView.findViewById(R.id.tv_item_lm_info);
						vhLO.tvLmStatus = (TextView) convertView.findViewById(R.id.tv_item_lm_status);
						convertView.setTag(vhLO);
						break;
					}
					default:
						break;
				}
			} else {
				switch (viewType) {
					case VIEW_TYPE_TEXT_MINE: {
						vhTM = (ViewHolderTextMine) convertView.getTag();
						break;
					}
					case VIEW_TYPE_TEXT_OTHER: {
						vhTO = (ViewHolderTextOther) convertView.getTag();
						break;
					}
					case VIEW_TYPE_LM_MINE: {
						vhLM = (ViewHolderLmMine)convertView.getTag();
						break;
					}
					case VIEW_TYPE_LM_OTHER: {
						vhLO = (ViewHolderLmOther) convertView.getTag();
						break;
					}
					default:
						break;
				}
			}

			switch (viewType) {
				case VIEW_TYPE_TEXT_MINE: {
					vhTM.tvMsgMine.setText(bean.getmContent());
					vhTM.imgHeadMine.setDefaultImageResId(R.drawable.img_account_head_default);
					vhTM.imgHeadMine.setImageUrl(gConfig.user_headimg, gImgLoader);
					vhTM.tvMsgSent.setText(sdf.format(bean.getmTsSent()));
					break;
				}
				case VIEW_TYPE_TEXT_OTHER: {
					// Status 0 hides the content behind a prompt; tapping it calls payForMsgById
					// with this message's id.
					if (bean.getmStatus() == 0) {
						String strMsg = "一条未读私信\n点击查看消息";
						SpannableString spanMsg = new SpannableString(strMsg);
						// Index 6 is the newline after the six characters of the first line, so
						// the orange color and 15 dip size cover the newline and the whole second
						// line up to length 13.
						spanMsg.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange_normal)),
								6, strMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						spanMsg.setSpan(new AbsoluteSizeSpan(15, true),
								6, strMsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						vhTO.tvMsgOther.setText(spanMsg);
						vhTO.tvMsgOther.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								payForMsgById(bean.getmId());
							}
						});
					} else {
						vhTO.tvMsgOther.setText(bean.getmContent());
						// Clearing the listener matters because rows are recycled: a reused view
						// would otherwise still start a payment for the message it showed before.
						vhTO.tvMsgOther.setOnClickListener(null);
					}


					vhTO.imgHeadOther.setDefaultImageResId(R.drawable.img_account_head_default);
					// The peer's avatar comes from the conversation, not the bean; tapping it
					// opens that user's profile in browse mode.
					vhTO.imgHeadOther.setImageUrl(curConversation.getmHeadImg(), gImgLoader);
					vhTO.imgHeadOther.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserConversationActivity.this, UserDetailActivity.class);
							intent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
							intent.putExtra("USER_ID", curConversation.getmOpenId());
							startActivity(intent);
						}
					});

					vhTO.tvMsgSent.setText(sdf.format(curConversation.getmMsgSent()));
					break;
				}
				case VIEW_TYPE_LM_MINE: {
					vhLM.tvLmMine.setText("我");
					vhLM.imgLmMine.setDefaultImageResId(R.drawable.img_account_head_default);
					vhLM.imgLmMine.setImageUrl(gConfig.user_headimg, gImgLoader);
					vhLM.tvLmMsg.setText(bean.getmContent());
					// Tapping my own money message only shows the dialog with its content and
					// amount; nothing is written to the database.
					vhLM.bgLM.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LMReceivedDialog lmReceivedDialog = new LMReceivedDialog(gContext,
									curConversation.getmNick(),
									curConversation.getmHeadImg(),
									bean.getmContent(),
									bean.getmMoney());
							lmReceivedDialog.show();
						}
					});
					break;
				}
				case VIEW_TYPE_LM_OTHER: {
					vhLO.tvLmOther.setText(curConversation.getmNick());
					vhLO.imgLmOther.setDefaultImageResId(R.drawable.img_account_head_default);
					vhLO.imgLmOther.setImageUrl(curConversation.getmHeadImg(), gImgLoader);
					vhLO.tvLmMsg.setText(bean.getmContent());
					// Status 0 labels the packet as one to claim and status 1 as already claimed.
					if (bean.getmStatus() == 0) {
						vhLO.tvLmStatus.setText("领取红包");
					} else if (bean.getmStatus() == 1) {
						vhLO.tvLmStatus.setText("已领取");
					}
					vhLO.bgLM.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LMReceivedDialog lmReceivedDialog = new LMReceivedDialog(gContext,
									curConversation.getmNick(),
									curConversation.getmHeadImg(),
									bean.getmContent(),
									bean.getmMoney());
							lmReceivedDialog.show();

							// Marks the message in the local database only; the label stays the
							// same until a later refresh reloads dataMsg.
							dbHelper.payForMessage(bean.getmId());
						}
					});
					vhLO.imgLmOther.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserConversationActivity.this, UserDetailActivity.class);
							intent.putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW);
							intent.putExtra("USER_ID", curConversation.getmOpenId());
							startActivity(intent);
						}
					});
					break;
				}
				default: {
					break;
				}
			}

			return convertView;
		}
	}

	/**
	 * Each holder caches the child views of one row layout; getView tells them apart by class, so
	 * every layout needs its own holder class.
	 */
	static class ViewHolderTextMine {
		TextView tvMsgMine;
		TextView tvMsgSent;
		NetworkImageView imgHeadMine;
	}

	static class ViewHolderTextOther {
		TextView tvMsgOther;
		TextView tvMsgSent;
		NetworkImageView imgHeadOther;
	}

	static class ViewHolderLmMine {
		TextView tvLmMine;
		NetworkImageView imgLmMine;
		ImageView bgLM;
		TextView tvLmMsg;
		TextView tvLmStatus;
	}

	static class ViewHolderLmOther {
		TextView tvLmOther;
		NetworkImageView imgLmOther;
		ImageView bgLM;
		TextView tvLmMsg;
		TextView tvLmStatus;
	}

	/**
	 * Runs the money-message flow on the main thread. MSG_REQUEST_SEND_LM starts it, the order and
	 * verify callbacks post 24577 and 20481 to 20483, and each step either updates the progress
	 * text or closes the dialog.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 24577: {  //call wx pay
					// tvProgressInfo is set by showProgressing, which MSG_REQUEST_SEND_LM calls
					// before any order is placed.
					tvProgressInfo.setText(getString(R.string.payment_call_wxpay));
					WechatPayUtils.pay(paymentBean);
					break;
				}
				case 24578: {  //verify order
					tvProgressInfo.setText(getString(R.string.payment_verify_order));
					verifyPaymentStatus();
					break;
				}
				case MSG_REQUEST_SEND_LM: {
					//选择了要发的金额
					lmMoney = msg.arg1;
					lmMsg = (String) msg.obj;

					// Assigning this handler to the static field lets WXPayEntryActivity post to
					// it.
					WXPayEntryActivity.orderingHandler = mHandler;

					//show progress
					showProgressing();

					// With a balance of 3 and an amount of 10, an order is placed for the missing
					// 7; with a balance of 12, code 20481 sends at once, closing the dialog and
					// sending type 3 with the full 10.
					if (gConfig.user_balance >= lmMoney) {
						Message msg1 = obtainMessage(20481);
						msg1.sendToTarget();
					} else {
						//need to buy
						int needToPay = lmMoney - gConfig.user_balance;
						placeSendLMOrder(needToPay);
					}

					break;
				}
				case MSG_GET_NB_CHARGE: {
					Intent i = new Intent(gContext, OrderingActivity.class);
					i.putExtra("SHOP_ITEM_INDEX", 7);
					startActivity(i);
					break;
				}
				case MSG_GET_NB_FREE: {
					Intent i = new Intent(gContext, NbBonusWallActivity.class);
					startActivity(i);
					break;
				}
				case 20481: {  //balance ready
					hideProgressing();
					//start sending message
					sendMsgToUser(curConversation.getmOpenId(), 3, lmMoney);
					break;
				}
				case 24580:{  //payment failed
					// A failure posted from outside is passed on to 20482, so one case closes the
					// dialog and shows the toast asking the user to buy again.
					sendMessage(obtainMessage(20482));
					break;
				}
				case 20482:{  //show payment failure
					hideProgressing();
					Toast.makeText(gContext, "请重新购买", Toast.LENGTH_SHORT).show();
					break;
				}
				case 20483:{  //server error
					hideProgressing();
					Toast.makeText(gContext, "服务器错误", Toast.LENGTH_SHORT).show();
					break;
				}
				default:
					break;
			}
		}
	};

	/**
	 * Builds a new dialog on every call and stores it in the static progressDialog, which
	 * hideProgressing dismisses.
	 */
	@SuppressLint("InflateParams")
	private void showProgressing() {
		L.i(TAG, "showProgressBar called in onCreate");

		View progressView = LayoutInflater.from(UserConversationActivity.this).inflate(R.layout.layout_dialog_progressbar, null);

		tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText("请稍候");

		AlertDialog.Builder builder = new AlertDialog.Builder(UserConversationActivity.this);
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is set after show(), so it replaces the content the dialog puts in its
		// window when shown.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		final DisplayMetrics dm = UserConversationActivity.this.getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// Width is 260 dp converted to pixels; for example a density of 2.0 gives 520 px.
		lp.width = (int) (dm.density * 260);
		progressDialog.getWindow().setAttributes(lp);
	}

	private void hideProgressing() {
		// The null check covers a call made before any dialog was shown or after onDestroy cleared
		// the field.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Asks the server for the logged-in user's new messages and stores each one locally; the list
	 * on screen changes only through the refresh that follows.
	 */
	private void queryMyMailbox(){
		SharedPreferences sharedPreferences = QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = sharedPreferences.getString("lm_login_wx_open_id", "");

		Map<String, String> reqParams = NiuniuRequestUtils.getMyMailboxParams(strOpenId);

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://message.chat-service.example/message.jsp",
				reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());

				int result = JSONUtil.getInt(jsonObject, "result_code");
				if (result == 0) {
					JSONObject[] msgs = JSONUtil.getJSONArray(jsonObject, "data");
					// A missing data array stores nothing and skips the refresh.
					if (msgs != null) {
						for (JSONObject msg : msgs) {
							//store the conversations
							JSONObject userFrom = JSONUtil.getJSON(msg, "user_from");
							String strOpenId = JSONUtil.getString(userFrom, "wx_open_id");
							String strNick = JSONUtil.getString(userFrom, "nick_name");
							int gender = JSONUtil.getInt(userFrom, "gender");
							String urlHead = JSONUtil.getString(userFrom, "url_headimg");
							dbHelper.insertIfNotExistConversation(strOpenId, strNick, gender, urlHead, System.currentTimeMillis());

							String msgContent = JSONUtil.getString(msg, "content");
							long tsSent = JSONUtil.getLong(msg, "send_time");
							int msgType = JSONUtil.getInt(msg, "type");
							int msgMoney = JSONUtil.getInt(msg, "fee");
							// For each message the sender's profile goes to
							// insertIfNotExistConversation first. The message row then gets 1 and
							// 0 in the fourth and sixth arguments, where a message sent from here
							// gets 0 and 1, and the adapter treats direction 0 as mine. Send time
							// comes from the server and receive time from the local clock.
							dbHelper.addConvMessage(strOpenId,msgType, msgMoney, 1, msgContent, 0, tsSent, System.currentTimeMillis(), 0);
						}

						ptrMsg.setRefreshing();
					}
				} else {
					Toast.makeText(UserConversationActivity.this, JSONUtil.getString(jsonObject, "error_message"),
							Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());

				if (volleyError instanceof TimeoutError) {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
				}
			}

		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");

	}


	/**
	 * Builds the text by type and sends it with the amount. On success it clears the input,
	 * subtracts msgMoney from the cached balance, stores the outgoing message locally and
	 * refreshes. Text messages pass 0, so only money messages change the balance.
	 */
	private void sendMsgToUser(final String openId, final int msgType, final int msgMoney) {
		StringBuilder sb = new StringBuilder();

		//message from the one who sends lm
		if (msgType == 3) {
			if (lmMsg == null || lmMsg.equals("")) {
				sb.append("恭喜发财,大吉大利!");
			} else {
				sb.append(lmMsg);
			}
		} else if (msgType == 2) {
			//message from user
			String strInput = etMsgSend.getText().toString();
			// Text is cut to at most 28 characters: typing 40 sends only the first 28, and shorter
			// input is sent whole.
			sb.append(strInput.substring(0, etMsgSend.getText().toString().length() > 28 ? 28 : etMsgSend.getText().toString().length()));
		}

		// For a type other than 2 or 3 the builder stays empty and an empty text is sent.
		final String strMsg = sb.toString();

		String strOpenId = gPref.getString("lm_login_wx_open_id", "");
		String strToken = gPref.getString("lm_login_wx_at", "");

		Map<String, String> reqParams = NiuniuRequestUtils.getSendMsgToUserParams(strOpenId,
				curConversation.getmOpenId(), strMsg, msgType, msgMoney, strToken);

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://message.chat-service.example/message.jsp",
				reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());

				int result = JSONUtil.getInt(jsonObject, "result_code");
				if (result == 0) {

					etMsgSend.setText("");
					gConfig.user_balance -= msgMoney;  //a sent red packet's money leaves the balance

					//update UI
					dbHelper.addConvMessage(openId, msgType, msgMoney, 0, strMsg, 1, System.currentTimeMillis(), System.currentTimeMillis(), System.currentTimeMillis());
					ptrMsg.setRefreshing();

				} else if (result == 400){
					Toast.makeText(gContext, "认证失败，请重新登录。", Toast.LENGTH_SHORT).show();
					gEditor.putString("lm_login_wx_open_id", "").commit();
					gEditor.putString("lm_login_wx_at", "").commit();
				} else {
					//show dialog to get more nb
					if (lackOfNbDialog == null) {
						lackOfNbDialog = new LackOfNbDialog(gContext, mHandler);
					}
					// Every other nonzero result opens the dialog offering ways to get more
					// balance.
					lackOfNbDialog.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());

				if (volleyError instanceof TimeoutError) {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
				}
			}

		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");

	}

	//付费查看私信
	private void payForMsgById(final int id){
		// Asks the server to charge for one hidden message by its local id. On success it marks
		// the message paid in the database and refreshes so the list reads it again; any failure
		// result opens the top-up dialog.
		SharedPreferences sharedPreferences = QianghongbaoApp.getInstance().getSharedPreferences();
		String strOpenId = sharedPreferences.getString("lm_login_wx_open_id", "");

		Map<String, String> reqParams = NiuniuRequestUtils.getPayForMsgParams(strOpenId, id);

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "https://message.chat-service.example/message.jsp",
				reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());

				int result = JSONUtil.getInt(jsonObject, "result_code");
				if (result == 0) {

					etMsgSend.setText("");

					//update UI
					long messageId = JSONUtil.getInt(jsonObject, "message_id");
					// The refresh after this reloads the row, so the adapter redraws it from its
					// new status.
					dbHelper.payForMessage(id);
					ptrMsg.setRefreshing();

				} else {
					//show dialog to get more nb
					if (lackOfNbDialog == null) {
						lackOfNbDialog = new LackOfNbDialog(UserConversationActivity.this, mHandler);
					}
					lackOfNbDialog.show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());

				if (volleyError instanceof TimeoutError) {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_timeout), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(UserConversationActivity.this, getString(R.string.error_network_server_error), Toast.LENGTH_SHORT).show();
				}
			}

		});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest, "http_tag_5_account_balance");
	}

	//下订单
	private void placeSendLMOrder(int price) {
		// Orders only the shortfall passed in price. Result 0 posts 20481 to send, 1 or 2 post the
		// failure code, and 3 stores the payment details and posts 24577 to start the WeChat
		// payment; a network error posts 20483.
		String strOpenId = gPref.getString("lm_login_wx_open_id", "");

		Map<String, String> reqParams = NiuniuRequestUtils.getSendLMParams(strOpenId, price);

		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://pay.chat-service.example/pay.jsp",
				reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());

				int result = JSONUtil.getInt(jsonObject, "result");
				if (result == 0) {
					L.w(TAG, "should not come here");

					Message msg = mHandler.obtainMessage(20481);
					msg.sendToTarget();

				} else if (result == 1 || result == 2) {
					L.w(TAG, "payment failed.");

					Message msg = mHandler.obtainMessage(20482);
					msg.sendToTarget();

				} else if (result == 3) { //call wx pay
					L.i(TAG, "Call wx pay ....");
					
					String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
					String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
					String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
					String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
					String strAppId = JSONUtil.getString(jsonObject, "app_id");
					String strMchId = JSONUtil.getString(jsonObject, "mch_id");

					// The constructor takes the out trade number before the prepare order id, in a
					// different order from the reads above.
					paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);

					Message msg = mHandler.obtainMessage(24577);
					msg.obj = paymentBean;
					msg.sendToTarget();
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());

				Message msg = mHandler.obtainMessage(20483);
				msg.sendToTarget();
			}

		});

		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");

	}

	/**
	 * Needs paymentBean from a result-3 order, since it sends that bean's out trade number along
	 * with the package name and app version code. Result 0 applies the returned config through
	 * NetUtil.parseConfig and then posts 20481 to send the message; any other result posts the
	 * failure code, and a network error posts 20483.
	 */
	private void verifyPaymentStatus() {
		//build request params
		Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(), paymentBean.getmOutTradeNo(),
				Integer.toString(AndroidUtil.getVersion(UserConversationActivity.this)));

		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://pay.chat-service.example/pay_order_verify.jsp",
				reqParams, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				L.i(TAG, "onResponse" + jsonObject.toString());

				int result = JSONUtil.getInt(jsonObject, "result");
				if (result == 0) { //response success
					L.i(TAG, "should not come here");

					//配置
					NetUtil.parseConfig(jsonObject);

					//do sending message
					Message msg = mHandler.obtainMessage(20481);
					msg.sendToTarget();

				} else { //response fail
					L.w(TAG, "payment failed.");

					Message msg = mHandler.obtainMessage(20482);
					msg.sendToTarget();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				L.e(TAG, "onErrorResponse" + volleyError.toString());

				Message msg = mHandler.obtainMessage(20483);
				msg.sendToTarget();
			}

		});

		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");

	}
}
