/*
 * Tests private messages between two signed-in users: the mailbox list, sending texts and red
 * packets, paying nb to read an unread message, viewing a profile, and editing one's own profile
 * with album pictures from the gallery or the camera. The other user acts by posting forms
 * straight to the message server over HttpURLConnection, with cmd=1 to send and cmd=2 to read a
 * mailbox. The app under test runs in Robolectric screens built from the intents it starts. next
 * takes those intents one by one, chatWith and poll drive the conversation screen, and the State
 * records, Config and stored preferences hold what the assertions check.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evralix.lmsq.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.widget.LocalNetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Scanner;

import server.State;

public class PrivateMessageTest extends AppTest {

	private static final String MESSAGE_JSP = "http://message.chat-service.example/message.jsp";
	/** A 1x1 picture. */
	private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

	/**
	 * Red packets that exceed the balance also go through WeChat Pay here, so the static pay
	 * result is reset to unpaid after every test.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPayResult(-2);
	}

	/** What another user's phone sends to the stand-in server. */
	private static JSONObject post(String form) throws Exception {
		// Turning on output makes this a request with the form as its body, and the reply is read
		// from the same connection.
		HttpURLConnection c = (HttpURLConnection) new URL(MESSAGE_JSP).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// With \A as the delimiter the Scanner returns the whole reply as one token, which is
			// parsed as a single JSON object.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	private static JSONObject send(State.User from, State.User to, int type, String text, int fee) throws Exception {
		// The sender's token goes with the form, so a token that no longer matches the server's
		// record makes the send fail.
		return post("cmd=1&wx_open_id_from=" + from.openId + "&wx_open_id_to=" + to.openId + "&message_type=" + type
				+ "&message=" + text + "&fee=" + fee + "&token=" + from.token);
	}

	private static JSONArray mailbox(State.User u) throws Exception {
		// Reading a mailbox empties it: in the text test a second read returns nothing.
		return post("cmd=2&wx_open_id=" + u.openId).getJSONArray("data");
	}

	private static ListView list(Activity a, int id) {
		// The screens use PullToRefreshListView, whose rows live in the inner ListView that
		// getRefreshableView returns.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static Intent next() {
		// Reads the application's record of started activities, so it finds intents started from
		// dialogs as well as screens. Each call consumes one intent.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static Intent profileOf(State.User u) {
		return new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("TYPE_VIEW", 0)
				.putExtra("USER_ID", u.openId);
	}

	/** The chat as the profile's 发私信 / 发红包 button opens it. */
	private static UserConversationActivity chatWith(State.User peer, int button) {
		// The profile loads first, and the conversation is then built from the intent its button
		// started, so the chat gets exactly the extras the profile gave it.
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, profileOf(peer)).setup().get();
		idle(800);
		detail.findViewById(button).performClick();
		UserConversationActivity chat = Robolectric.buildActivity(UserConversationActivity.class, next()).setup().get();
		idle(500);
		return chat;
	}

	/** The 6 s mailbox poll comes round. */
	private static void poll() {
		// Ten seconds of main-looper time covers at least one 6 s poll, and the idle afterwards
		// lets the loaded messages reach the list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		idle(800);
	}

	private static void sendText(UserConversationActivity chat, String s) {
		((EditText) chat.findViewById(R.id.et_msg_send)).setText(s);
		chat.findViewById(R.id.btn_msg_send).performClick();
		idle(800);
	}

	@Test
	public void mailboxMessagesAreStoredOnceShownUnreadAndARowOpensTheChat() throws Exception {
		State.User peer = signedIn("pm-list-peer");
		State.User me = signedIn("pm-list-me");
		synchronized (State.class) {
			peer.nickname = "阿强";
		}
		// The peer sends a type 2 message through the server, and a result_code of 0 must come
		// back before the app looks.
		assertEquals(0, send(peer, me, 2, "晚上一起抢红包", 0).getInt("result_code"));

		ActivityController<UserConversationMainActivity> c =
				Robolectric.buildActivity(UserConversationMainActivity.class).setup();
		idle(800);
		// After the pause and resume the list shows the mailbox message as one row, with the
		// peer's nickname, the placeholder text and the new-message dot.
		c.pause().resume();
		idle(800);
		ListView rows = list(c.get(), R.id.ptr_conversation);
		assertEquals(1, rows.getCount());
		View row = rows.getChildAt(0);
		assertEquals("阿强", text(row, R.id.tv_item_conv_nick));
		assertEquals("点击查看消息", text(row, R.id.tv_item_conv_last));
		assertEquals(View.VISIBLE, row.findViewById(R.id.img_item_new_dot).getVisibility());

		row.performClick();
		// Tapping the row starts a conversation, where the message still shows as unread until it
		// is paid for.
		UserConversationActivity chat = Robolectric.buildActivity(UserConversationActivity.class, next()).setup().get();
		idle(500);
		assertTrue(visibleTexts(chat).contains("阿强"));
		ListView msgs = list(chat, R.id.ptr_conv_msg);
		assertEquals(1, msgs.getCount());
		assertEquals("一条未读私信\n点击查看消息", text(msgs.getChildAt(0), R.id.tv_item_msg_other));

		// Back on the list with the backend down: the refresh ends with the error.
		State.down = true;
		c.pause().resume();
		idle(800);
		assertFalse(((PullToRefreshListView) c.get().findViewById(R.id.ptr_conversation)).isRefreshing());
	}

	@Test
	public void aSentTextShowsAndReachesThePeersMailboxAndAnEmptyOneIsNotSent() throws Exception {
		State.User peer = signedIn("pm-text-peer");
		State.User me = signedIn("pm-text-me");
		UserConversationActivity chat = chatWith(peer, R.id.btn_user_send_msg);
		// Worked numbers: sending the text costs 10 nb, so 200 becomes 190, and the peer's mailbox
		// receives it once, tagged with the sender's open id.
		sendText(chat, "你好呀");
		ListView msgs = list(chat, R.id.ptr_conv_msg);
		assertEquals(1, msgs.getCount());
		assertEquals("你好呀", text(msgs.getChildAt(0), R.id.tv_item_msg_mine));
		assertEquals(190, me.nb);
		JSONArray box = mailbox(peer);
		assertEquals(1, box.length());
		assertEquals("你好呀", box.getJSONObject(0).getString("content"));
		assertEquals(me.openId, box.getJSONObject(0).getJSONObject("user_from").getString("wx_open_id"));
		assertEquals(0, mailbox(peer).length());

		// An empty text adds no row, costs no nb and delivers nothing.
		sendText(chat, "");
		assertEquals(1, msgs.getCount());
		assertEquals(190, me.nb);
		assertEquals(0, mailbox(peer).length());
	}

	@Test
	public void aRefusedTokenSignsTheUserOut() {
		State.User peer = signedIn("pm-400-peer");
		State.User me = signedIn("pm-400-me");
		UserConversationActivity chat = chatWith(peer, R.id.btn_user_send_msg);
		synchronized (State.class) {
			// Changing the token in State makes the server refuse the app's stored one. The app
			// answers with the sign-in toast, sets both stored sign-in values to empty strings
			// (the ? default would show a missing key instead) and adds no row.
			me.token = "signed-in-elsewhere";
		}
		sendText(chat, "在吗");
		assertEquals("认证失败，请重新登录。", ShadowToast.getTextOfLatestToast());
		assertEquals("", QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id", "?"));
		assertEquals("", QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_at", "?"));
		assertEquals(0, list(chat, R.id.ptr_conv_msg).getCount());
	}

	@Test
	public void anUnreadMessageIsPaidForAndShownAndWithoutNbTheDialogOffersBothWays() throws Exception {
		State.User peer = signedIn("pm-read-peer");
		State.User me = signedIn("pm-read-me");
		UserConversationActivity chat = chatWith(peer, R.id.btn_user_send_msg);
		send(peer, me, 2, "红包口令是888", 0);
		poll();
		ListView msgs = list(chat, R.id.ptr_conv_msg);
		// This view is kept and clicked again below, so the test relies on the list keeping the
		// same row view.
		TextView unread = (TextView) msgs.getChildAt(0).findViewById(R.id.tv_item_msg_other);

		synchronized (State.class) {
			// With 5 nb the message can't be paid for, so each pass opens LackOfNbDialog and
			// follows one of its two ways.
			me.nb = 5;
		}
		int[] ways = {R.id.btn_dialog_charge_nb, R.id.btn_dialog_get_nb};
		Class<?>[] screens = {OrderingActivity.class, NbBonusWallActivity.class};
		for (int i = 0; i < 2; i++) {
			unread.performClick();
			idle(800);
			Dialog lack = ShadowDialog.getLatestDialog();
			assertTrue(lack instanceof LackOfNbDialog && lack.isShowing());
			lack.findViewById(ways[i]).performClick();
			idle(0);
			Intent way = next();
			assertEquals(screens[i].getName(), way.getComponent().getClassName());
			// The charge way opens ordering on item 7. The get way opens the bonus wall with no
			// item extra, hence -1.
			assertEquals(i == 0 ? 7 : -1, way.getIntExtra("SHOP_ITEM_INDEX", -1));
		}
		// Neither way read the message, so it stays unread and nb stays at 5.
		assertEquals("一条未读私信\n点击查看消息", text(msgs.getChildAt(0), R.id.tv_item_msg_other));
		assertEquals(5, me.nb);

		synchronized (State.class) {
			me.nb = 100;
		}
		// With 100 nb the tap reveals the text and costs 10, leaving 90.
		unread.performClick();
		idle(800);
		assertEquals("红包口令是888", text(msgs.getChildAt(0), R.id.tv_item_msg_other));
		assertEquals(90, me.nb);
		// A second unread one; its row, recycled for the read one, pays for nothing when tapped.
		send(peer, me, 2, "明天见", 0);
		poll();
		// getView(1, null) builds a row for the new unread message. getView(0, recycled) then
		// binds the read message into that same view, and tapping it must cost nothing and leave
		// message 1 unread.
		View recycled = msgs.getAdapter().getView(1, null, msgs);
		msgs.getAdapter().getView(0, recycled, msgs).findViewById(R.id.tv_item_msg_other).performClick();
		idle(800);
		assertEquals(90, me.nb);
		assertEquals("一条未读私信\n点击查看消息", text(msgs.getChildAt(1), R.id.tv_item_msg_other));

		// The sender's avatar opens the peer's profile, carrying the peer's open id.
		msgs.getChildAt(0).findViewById(R.id.img_item_msg_head_other).performClick();
		Intent head = next();
		assertEquals(UserDetailActivity.class.getName(), head.getComponent().getClassName());
		assertEquals(peer.openId, head.getStringExtra("USER_ID"));
	}

	@Test
	public void redPacketsGoFromTheBalanceOrAfterTheTopUpAndAReceivedOneOpens() throws Exception {
		State.User peer = signedIn("pm-lm-peer");
		synchronized (State.class) {
			// The balance is set on this State record before signedIn, so the signed-in user
			// starts with 300.
			State.user("device-pm-lm-me").balance = 300;
		}
		State.User me = signedIn("pm-lm-me");
		UserConversationActivity chat = chatWith(peer, R.id.btn_user_send_lm);
		PickMoneyDialog pick = (PickMoneyDialog) ShadowDialog.getLatestDialog();
		assertTrue(pick.isShowing());
		((Spinner) pick.findViewById(R.id.spin_money)).setSelection(1);
		idle(0);
		((EditText) pick.findViewById(R.id.tv_dialog_pick_msg)).setText("新年快乐");
		pick.findViewById(R.id.btn_dialog_pick_confirm).performClick();
		idle(800);
		ListView msgs = list(chat, R.id.ptr_conv_msg);
		assertEquals(1, msgs.getCount());
		assertEquals("新年快乐", text(msgs.getChildAt(0), R.id.tv_item_lm_info));
		assertEquals(100, me.balance);
		assertEquals(200, peer.balance);

		// At once a 5 元 one: more than the 1 元 left.
		for (int paid = -2; paid <= 0; paid += 2) {
			WXAPIFactory.setPayResult(paid);
			// The loop works on the pick dialog found above, relying on the chat showing that same
			// PickMoneyDialog again.
			chat.findViewById(R.id.btn_conv_send_lm).performClick();
			((Spinner) pick.findViewById(R.id.spin_money)).setSelection(2);
			idle(0);
			// Worked numbers: 5.00 is due, 1.00 is left in the balance, and 4.00 is to be paid
			// through WeChat.
			assertEquals("红包余额不足,还需支付4.00元", text(pick.getWindow().getDecorView(), R.id.tv_dialog_pick_tips));
			pick.findViewById(R.id.btn_dialog_pick_confirm).performClick();
			idle(800);
			// The confirm started WeChat Pay, and running WXPayEntryActivity on that intent
			// delivers the result set at the top of the pass.
			Robolectric.buildActivity(WXPayEntryActivity.class, next()).setup();
			idle(800);
			if (paid != 0) {
				assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
				assertEquals(1, msgs.getCount());
				assertEquals(100, me.balance);
			}
		}
		// After the paid pass the 5 元 packet is sent: the balance goes from 100 to 0 (the 1.00
		// left plus 4.00 paid) and the peer's from 200 to 700.
		assertEquals(2, msgs.getCount());
		assertEquals("新年快乐", text(msgs.getChildAt(1), R.id.tv_item_lm_info));
		assertEquals(0, me.balance);
		assertEquals(700, peer.balance);

		// A type 3 message with a fee of 150 is a red packet, which the open dialog shows as
		// 1.50元.
		send(peer, me, 3, "请你喝茶", 150);
		poll();
		assertEquals(3, msgs.getCount());
		View received = msgs.getChildAt(2);
		assertEquals("领取红包", text(received, R.id.tv_item_lm_status));
		received.findViewById(R.id.img_group_lm_bg).performClick();
		Dialog open = ShadowDialog.getLatestDialog();
		assertTrue(open instanceof LMReceivedDialog && open.isShowing());
		View shown = open.getWindow().getDecorView();
		assertEquals("测试用户", text(shown, R.id.tv_dialog_receive_nick));
		assertEquals("请你喝茶", text(shown, R.id.tv_dialog_receive_msg));
		assertEquals("1.50元", text(shown, R.id.tv_dialog_receive_money));
	}

	@Test
	public void aRedPacketFromTheProfileWithAnotherChatOpenGoesToTheNewChatsUser() {
		State.User first = signedIn("pm-two-first");
		State.User second = signedIn("pm-two-second");
		synchronized (State.class) {
			State.user("device-pm-two-me").balance = 300;
		}
		State.User me = signedIn("pm-two-me");
		UserConversationActivity old = chatWith(first, R.id.btn_user_send_msg);
		// The first chat shows a pick dialog and closes it before the second chat is opened.
		old.findViewById(R.id.btn_conv_send_lm).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pick_close).performClick();

		UserConversationActivity chat = chatWith(second, R.id.btn_user_send_lm);
		Dialog pick = ShadowDialog.getLatestDialog();
		assertTrue(pick.isShowing());
		((Spinner) pick.findViewById(R.id.spin_money)).setSelection(1);
		idle(0);
		pick.findViewById(R.id.btn_dialog_pick_confirm).performClick();
		idle(800);
		assertEquals(1, list(chat, R.id.ptr_conv_msg).getCount());
		assertEquals(0, list(old, R.id.ptr_conv_msg).getCount());
		// Only the second user got the 2 元: 300 - 200 leaves 100, the first user stays at 0, the
		// second has 200, and the old chat gained no row.
		assertEquals(Arrays.asList(100, 0, 200), Arrays.asList(me.balance, first.balance, second.balance));
	}

	@Test
	public void anotherUsersProfileShowsHimSaysHelloAndOpensTheChat() throws Exception {
		State.User peer = signedIn("pm-profile-peer");
		synchronized (State.class) {
			peer.nickname = "阿美";
			// Gender 2 is shown as 女, and province and city are joined with a space.
			peer.gender = 2;
			peer.age = 23;
			peer.province = "广东";
			peer.city = "深圳";
			peer.signature = "爱生活";
			peer.album[0] = "http://static.example/img/album_a.png";
		}
		signedIn("pm-profile-me");
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, profileOf(peer)).setup().get();
		idle(800);
		assertTrue(visibleTexts(detail).containsAll(Arrays.asList("阿美", "爱生活", "女", "23", "广东 深圳", "打招呼")));
		assertEquals("http://static.example/img/album_a.png",
				((LocalNetworkImageView) detail.findViewById(R.id.img_user_album_1)).getImageURL());
		// On someone else's profile the age field is not editable.
		assertEquals(false, detail.findViewById(R.id.tv_user_age).isEnabled());
		detail.findViewById(R.id.img_user_album_1).performClick();
		// Tapping an album picture passes its url to the next screen as url_to_load.
		assertEquals("http://static.example/img/album_a.png", next().getStringExtra("url_to_load"));

		// The hello button sends a type 1 message with a fixed greeting to the peer's mailbox.
		detail.findViewById(R.id.btn_user_hello).performClick();
		idle(800);
		assertEquals("打招呼成功", ShadowToast.getTextOfLatestToast());
		JSONObject hello = mailbox(peer).getJSONObject(0);
		assertEquals("你好，很高兴认识你！", hello.getString("content"));
		assertEquals(1, hello.getInt("type"));

		int[] buttons = {R.id.btn_user_send_msg, R.id.btn_user_send_lm};
		for (int i = 0; i < 2; i++) {
			detail.findViewById(buttons[i]).performClick();
			Intent chat = next();
			assertEquals(UserConversationActivity.class.getName(), chat.getComponent().getClassName());
			// The message button opens the chat with MSG_TYPE 2 and the red packet button with 3.
			assertEquals(2 + i, chat.getIntExtra("MSG_TYPE", 0));
		}
	}

	@Test
	public void ownProfileIsEditedAndSavedAndComesBackInTheConfig() throws Exception {
		State.User me = signedIn("pm-self");
		// TYPE_VIEW 1 with the user's own open id opens the profile for editing: the browse
		// buttons are hidden and btn_user_send_msg becomes the save button.
		Intent own = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("TYPE_VIEW", 1)
				.putExtra("USER_ID", me.openId);
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class, own).setup().get();
		idle(800);
		assertEquals(View.GONE, detail.findViewById(R.id.ll_btn_browse).getVisibility());
		assertEquals("提交保存", text(detail.getWindow().getDecorView(), R.id.btn_user_send_msg));
		((EditText) detail.findViewById(R.id.tv_user_age)).setText("28");
		((EditText) detail.findViewById(R.id.tv_user_signature)).setText("天天好运");

		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content resolver returns the 1x1 PNG for this uri, which is the picture the gallery
		// hands back.
		shadowOf(detail.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(PNG));
		detail.findViewById(R.id.img_user_album_2).performClick();
		// Item 1 of the album menu picks from the gallery, which starts ACTION_GET_CONTENT for a
		// result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pickIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
		shadowOf(detail).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(photo));
		LocalNetworkImageView album2 = (LocalNetworkImageView) detail.findViewById(R.id.img_user_album_2);
		// Giving the view a size lets it show the picture, and a bitmap width of 1 shows it is the
		// 1x1 PNG.
		album2.requestLayout();
		album2.layout(0, 0, 60, 60);
		assertEquals(1, ((BitmapDrawable) album2.getDrawable()).getBitmap().getWidth());

		// Saving needs the longer idle. Config then holds age 28, the signature and an album 2
		// url, while album 1, never set, stays empty.
		detail.findViewById(R.id.btn_user_send_msg).performClick();
		idle(1500);
		Config config = Config.getInstance();
		assertEquals(28, config.user_age);
		assertEquals("天天好运", config.user_signature);
		assertTrue(config.user_album_2s.length() > 0);
		assertEquals("", config.user_album_1s);

		// A new screen reads the saved values back, including the album 2 url.
		detail = Robolectric.buildActivity(UserDetailActivity.class, own).setup().get();
		idle(800);
		assertEquals("28", ((EditText) detail.findViewById(R.id.tv_user_age)).getText().toString());
		assertEquals("天天好运", ((EditText) detail.findViewById(R.id.tv_user_signature)).getText().toString());
		assertEquals(config.user_album_2s, ((LocalNetworkImageView) detail.findViewById(R.id.img_user_album_2)).getImageURL());
	}

	/** The phone's media store, which Android asks for the uri of a file handed to the camera. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Answers a media store call by wrapping the given path as a file uri under EXTRA_STREAM.
		 * The camera test registers this provider under MediaStore.AUTHORITY, so that call gets
		 * this answer.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * The remaining provider operations do nothing and return null, 0 or true.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void aPhotoTakenWhileTheScreenWasRecreatedShowsInTheAlbum() throws Exception {
		State.User me = signedIn("pm-camera");
		// External storage is marked mounted so that the screen can give the camera a file on it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		Intent own = new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class).putExtra("TYPE_VIEW", 1)
				.putExtra("USER_ID", me.openId);
		ActivityController<UserDetailActivity> c = Robolectric.buildActivity(UserDetailActivity.class, own).setup();
		idle(800);
		c.get().findViewById(R.id.img_user_album_3).performClick();
		// Item 0 of the album menu starts the camera with EXTRA_OUTPUT naming the file the photo
		// goes to.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A name that external storage (FAT) takes: no colons.
		assertFalse(output.getLastPathSegment().contains(":"));
		// Writing the PNG to that path does the camera's part.
		try (OutputStream out = new FileOutputStream(output.getPath())) {
			out.write(PNG);
		}

		// The screen is recreated before the result arrives, so it must still know the output file
		// afterwards. The result carries null data, as a camera that wrote to EXTRA_OUTPUT may
		// return.
		c.recreate();
		idle(800);
		shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
		LocalNetworkImageView album3 = (LocalNetworkImageView) c.get().findViewById(R.id.img_user_album_3);
		album3.requestLayout();
		album3.layout(0, 0, 60, 60);
		assertEquals(1, ((BitmapDrawable) album3.getDrawable()).getBitmap().getWidth());
	}
}
