/*
 * Shows a web page inside an activity with a back button and a header title. The page address and
 * a title code both come from the launching intent. The title code picks the header text, the
 * option button is hidden, and the page loads with JavaScript turned on.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public class GeneralWebviewActivity extends Activity {
	
	/**
	 * These are the codes accepted in the "title" extra. The switch in onCreate maps several codes
	 * to one shared string resource.
	 */
	public static final int TITLE_NIUNIU_HELP = 0;
	public static final int TITLE_YYSC_HELP = 1;
	public static final int TITLE_MS_HELP = 2;
	public static final int TITLE_BRAND_TITLE = 3;
	public static final int TITLE_YYSC_GOODS_DETAIL = 17;
	public static final int TITLE_MS_GOODS_DETAIL = 18;
	public static final int TITLE_NEWS_DETAIL = 33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_general_webview);
		
		ImageButton btnPageBack = (ImageButton)findViewById(R.id.btn_page_back);
		btnPageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GeneralWebviewActivity.this.finish();
			}
		});

		TextView tvPageTitle = (TextView)findViewById(R.id.tv_page_title);
		ImageButton btnPageOption = (ImageButton)findViewById(R.id.btn_page_option);
		btnPageOption.setVisibility(View.GONE);
		
		String url = getIntent().getStringExtra("url_to_load");
		// When the extra is missing, the default of 1 selects the help title. A code outside the
		// switch, such as 3, leaves the title text as the layout defines it.
		int title = getIntent().getIntExtra("title", 1);
		switch(title){
		case TITLE_NIUNIU_HELP:
		case TITLE_YYSC_HELP:
		case TITLE_MS_HELP:
			tvPageTitle.setText(R.string.yysc_title_help);
			break;
		case TITLE_YYSC_GOODS_DETAIL:
		case TITLE_MS_GOODS_DETAIL:
			tvPageTitle.setText(R.string.yysc_title_goods_detail);
			break;
		case TITLE_NEWS_DETAIL:
			tvPageTitle.setText("新闻详情");
			break;
		}
		
		WebView wvGeneral = (WebView)findViewById(R.id.webview_general);
		WebSettings webSettings = wvGeneral.getSettings();
		webSettings.setJavaScriptEnabled(true);

		wvGeneral.setWebChromeClient(new WebChromeClient() {});
		
		wvGeneral.loadUrl(url);
	}
}
