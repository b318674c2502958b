/*
 * Base activity whose onCreate copies the app's preferences, a preferences editor, the shared
 * image loader and the Config singleton into protected fields, so subclasses must call
 * super.onCreate before using any of them.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.volley.toolbox.ImageLoader;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.util.Config;

public class BaseActivity extends Activity {

	protected Context gContext;
	protected SharedPreferences gPref;
	/**
	 * Obtained once per activity; writes through it take effect only after commit or apply on this
	 * same editor.
	 */
	protected SharedPreferences.Editor gEditor;
	protected ImageLoader gImgLoader;
	protected Config gConfig;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		gContext = this;
		gPref = QianghongbaoApp.getInstance().getSharedPreferences();
		gEditor = QianghongbaoApp.getInstance().getSharedPreferencesEditor();
		gImgLoader = QianghongbaoApp.getInstance().getVolleyImageLoader();
		gConfig = Config.getInstance();
	}

	
	
}
