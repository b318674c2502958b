/*
 * Activity that only runs BaseActivity's setup and sets no layout of its own.
 */
package com.evralix.qianghongbao.activity;

import android.os.Bundle;

public class AccountProfileActivity extends BaseActivity {

	private static final String TAG = "[LM-Profile]";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
