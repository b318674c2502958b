/*
 * SQLite store for private conversations in conversation.db, version 1, with two tables linked by
 * open_id. Writes add a conversation once per open_id, append messages and mark one message paid.
 * Reads build conversation summaries from SQL_CONVERSATIONS, which joins each conversation to its
 * newest message, and list one peer's messages oldest first. Each query closes its cursor in a
 * finally block, and resetDatabase empties both tables without dropping them.
 */
package com.evralix.qianghongbao.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Private messages: one "conversations" row per peer and the "messages" of all conversations.
 * Times are epoch milliseconds.
 */
public class ConvDBHelper extends SQLiteOpenHelper {

	/** Each conversation with its latest message; a conversation without one reads as read. */
	private static final String SQL_CONVERSATIONS = "SELECT c.open_id, c.nick, c.head,"
			+ " IFNULL(m.ts_sent, c.ts) AS t, IFNULL(m.status, 1), IFNULL(m.content, '')"
			+ " FROM conversations c LEFT JOIN messages m ON m._id = (SELECT _id FROM messages"
			+ " WHERE open_id = c.open_id ORDER BY ts_sent DESC, _id DESC LIMIT 1)";

	public ConvDBHelper(Context context) {
		super(context, "conversation.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// open_id is the primary key, which is what lets CONFLICT_IGNORE in
		// insertIfNotExistConversation skip a second insert for the same peer.
		db.execSQL("CREATE TABLE conversations (open_id TEXT PRIMARY KEY, nick TEXT, gender INTEGER,"
				+ " head TEXT, ts INTEGER)");
		db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, open_id TEXT,"
				+ " type INTEGER, money INTEGER, direction INTEGER, content TEXT, status INTEGER,"
				+ " ts_sent INTEGER, ts_received INTEGER, ts_read INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Newest conversation first.
	 */
	public List<UserConversationBean> getAllConversationAsArray() {
		// t is the newest message's ts_sent, or the conversation's own ts when it has no messages,
		// so an empty conversation sorts by its ts.
		return queryConversations(SQL_CONVERSATIONS + " ORDER BY t DESC", null);
	}

	/**
	 * Oldest message first.
	 */
	public List<ConvMsgBean> getConvMsgAsArrayByOpenId(String openId) {
		List<ConvMsgBean> msgs = new ArrayList<ConvMsgBean>();
		Cursor c = getReadableDatabase().query("messages",
				new String[] {"_id", "type", "money", "direction", "content", "status", "ts_sent"},
				"open_id = ?", new String[] {openId}, null, null, "ts_sent, _id");
		try {
			while (c.moveToNext()) {
				msgs.add(new ConvMsgBean(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3),
						c.getString(4), c.getInt(5), c.getLong(6)));
			}
		} finally {
			c.close();
		}
		return msgs;
	}

	/**
	 * An existing conversation is kept as it is. Returns the stored conversation, or null if it
	 * could not be stored.
	 */
	public UserConversationBean insertIfNotExistConversation(String openId, String nick, int gender,
			String urlHead, long ts) {
		ContentValues values = new ContentValues();
		values.put("open_id", openId);
		values.put("nick", nick);
		values.put("gender", gender);
		values.put("head", urlHead);
		values.put("ts", ts);
		// With CONFLICT_IGNORE, an existing row keeps its nick, gender, head and ts, and the new
		// values are dropped without an error.
		getWritableDatabase().insertWithOnConflict("conversations", null, values, SQLiteDatabase.CONFLICT_IGNORE);
		// Reads back through the same summary query, so the result carries the latest message and
		// not just the stored row.
		List<UserConversationBean> found = queryConversations(SQL_CONVERSATIONS + " WHERE c.open_id = ?",
				new String[] {openId});
		return found.isEmpty() ? null : found.get(0);
	}

	public void addConvMessage(String openId, int type, int money, int direction, String content,
			int status, long tsSent, long tsReceived, long tsRead) {
		ContentValues values = new ContentValues();
		values.put("open_id", openId);
		values.put("type", type);
		values.put("money", money);
		values.put("direction", direction);
		values.put("content", content);
		values.put("status", status);
		values.put("ts_sent", tsSent);
		values.put("ts_received", tsReceived);
		values.put("ts_read", tsRead);
		getWritableDatabase().insert("messages", null, values);
	}

	/**
	 * Marks the message paid / received (status 1) and read now.
	 */
	public void payForMessage(int msgId) {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		values.put("ts_read", System.currentTimeMillis());
		// Sets the status and read time whatever the current status is; an unknown msgId updates
		// zero rows.
		getWritableDatabase().update("messages", values, "_id = ?", new String[] {Integer.toString(msgId)});
	}

	public void resetDatabase() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("messages", null, null);
		db.delete("conversations", null, null);
	}

	private List<UserConversationBean> queryConversations(String sql, String[] args) {
		List<UserConversationBean> list = new ArrayList<UserConversationBean>();
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		try {
			while (c.moveToNext()) {
				// Column positions follow the SELECT list of SQL_CONVERSATIONS: open_id, nick,
				// head, t, status, content.
				list.add(new UserConversationBean(c.getString(0), c.getString(1), c.getString(2),
						c.getLong(3), c.getInt(4), c.getString(5)));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
