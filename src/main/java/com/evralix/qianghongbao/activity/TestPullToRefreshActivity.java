/*
 * Shows layout_test_pulltorefresh and nothing else; it keeps no state and handles no input of its
 * own.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evralix.qianghongbao.R;

public class TestPullToRefreshActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_test_pulltorefresh);
	}
}
