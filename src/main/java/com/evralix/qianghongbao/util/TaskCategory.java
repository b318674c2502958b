package com.evralix.qianghongbao.util;

/**
 * A news category from the config's category_list. Only its id is used (to query the news wall).
 */
public class TaskCategory {
	private final int mId;

	/**
	 * The id is stored as given; nothing checks that the category exists.
	 */
	public TaskCategory(int id, String name) {
		mId = id;
	}

	public int getmId() {
		return mId;
	}
}
