/*
 * Checks that the general web page screen loads the `url_to_load` extra and takes its title from
 * an int `title` extra, for every title its callers pass. It also checks that JavaScript is on,
 * the option button is hidden, and back finishes the screen.
 */
package com.evralix.qianghongbao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evralix.qianghongbao.AppTest;
import com.evralix.qianghongbao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GeneralWebviewActivityTest extends AppTest {

	@Test
	public void eachCallersPageLoadsItsUrlUnderItsTitleAndBackCloses() {
		// title extras as the callers pass them: seckill help, goods detail, news, and none (the mall help)
		int[] titles = {2, 17, 33, -1};
		String[] shown = {"帮助", "商品详情", "新闻详情", "帮助"};
		for (int i = 0; i < titles.length; i++) {
			// Each pass uses its own URL, so the last loaded URL can't be left over from an
			// earlier pass.
			String url = "http://help.example/page-" + i + ".html";
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), GeneralWebviewActivity.class)
					.putExtra("url_to_load", url);
			if (titles[i] >= 0)
				intent.putExtra("title", titles[i]);
			GeneralWebviewActivity page = Robolectric.buildActivity(GeneralWebviewActivity.class, intent).setup().get();
			WebView web = (WebView) page.findViewById(R.id.webview_general);
			assertEquals(shown[i], ((TextView) page.findViewById(R.id.tv_page_title)).getText().toString());
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
			assertTrue(web.getSettings().getJavaScriptEnabled());
			assertEquals(View.GONE, page.findViewById(R.id.btn_page_option).getVisibility());
			page.findViewById(R.id.btn_page_back).performClick();
			assertTrue(page.isFinishing());
		}
	}
}
