/*
 * Shows the help page in a WebView under a fixed title. enter starts the screen from any non-null
 * context. initAfterLayout sets the title, turns on JavaScript and image loading, and installs a
 * client that keeps web links in the view and sends other schemes out as intents. It then loads
 * the help URL. The back button returns through onBackPressed.
 */
package com.evralix.lmsq.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.base.BaseActivity;

import java.net.URISyntaxException;

public class HelpActivity extends BaseActivity {
    @BindView(R.id.page_title)
    TextView mTitle;
    @BindView(R.id.help_webview)
    WebView mWebContent;


    public static void enter(Context context) {
        // A null context makes enter do nothing, so no activity is started.
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();
        mTitle.setText("抢红包教程");
        WebSettings webSettings = mWebContent.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        // The chrome client only passes the page title on to the default handling, so the fixed
        // title set above stays on screen.
        mWebContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay inside this WebView: it loads the URL, and returning true keeps the
                // WebView from loading it a second time.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    return true;
                }

                // Non-web schemes are handed to other apps as intents
                Intent intent;

                try {
                    // URI_INTENT_SCHEME parses intent: URIs together with their extras, and it
                    // also accepts plain URIs such as mailto or tel.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException ex) {
                    Log.e(TAG, "URISyntaxException: " + ex.getLocalizedMessage());
                    // Returning false lets the WebView try to load the unparsable URL itself.
                    return false;
                }

                // Clearing the component and the selector, and asking for a browsable activity, means
                // only the action and data pick the target app, never a class named in the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);

                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                    // When no app can take the intent, returning false hands the URL back to the
                    // WebView.
                    return false;
                }
            }

        });
        // The help URL is loaded last, so the settings and clients above already apply to the
        // first page.
        mWebContent.loadUrl(LmsqMockAPI.APP_HELP);
    }

    @OnClick(R.id.page_back)
    public void onPageBack() {
        onBackPressed();
    }

    private static final String TAG = HelpActivity.class.getSimpleName();

    @Override
    protected int getContentView() {
        return R.layout.help_act;
    }
}
