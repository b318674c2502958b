/*
 * Screen that asks for a mobile number, saves it under USER_MOBILE in the shared preferences, then
 * shows a web page loaded with that number in a WebView. The WebView keeps http and https links
 * inside itself and hands other schemes to the system as browsable intents. The page title follows
 * the web page's own title. Leaving by the back key or the back button reloads the page, sets
 * RESULT_OK and finishes, so the caller always gets an OK result.
 */
package com.evralix.lmsq.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.evralix.lmsq.R;
import com.evralix.lmsq.base.BaseActivity;
import com.evralix.lmsq.base.BaseApplication;
import com.evralix.lmsq.utils.StringUtil;

import java.net.URISyntaxException;

public class CailingActivity extends BaseActivity {
    private static final String TAG = CailingActivity.class.getSimpleName();

    @BindView(R.id.page_title)
    TextView mPageTitle;
    @BindView(R.id.ad_webview)
    WebView mWebContent;
    @BindView(R.id.et_mobile)
    TextInputEditText mEtMobile;
    @BindView(R.id.group_input)
    ViewGroup mMobileInput;

    private String strUrl;

    public static void enter(Context context) {
        // A null context is ignored rather than causing a crash.
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, CailingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initAfterLayout() {
        // Uses the bound view fields, which are only set once the view binding has run.
        super.initAfterLayout();

        mPageTitle.setText("抖音最火彩铃");

        WebSettings webSettings = mWebContent.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        mWebContent.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Replaces the fixed title set above as soon as the page reports its own title.
                mPageTitle.setText(title);
            }
        });

        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any scheme other than http or https, for example tel: or an intent: URI, is
                // turned into an Intent and sent to the system instead of loaded in the WebView.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    Intent intent;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    } catch (final URISyntaxException e) {
                        Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                        // Returning false hands the URL back to the WebView to load itself; the
                        // same happens below when no activity handles the intent.
                        return false;
                    }
                    // Adding BROWSABLE and clearing the component and selector limits the intent
                    // to activities that accept browsable links, instead of a component named
                    // inside the URI.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    try {
                        startActivity(intent);
                        return true;
                    } catch (final ActivityNotFoundException e) {
                        Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                        return false;
                    }
                } else {
                    // http and https stay in this WebView; returning true tells it the load was
                    // handled here.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        // Prefills the input with a number saved by an earlier confirm; the empty default means
        // nothing was saved.
        String mobile = BaseApplication.get("USER_MOBILE", "");

        if (!"".equals(mobile) && StringUtil.isValidMobile(mobile)) {
            mEtMobile.setText(mobile);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up events of the back key, so the WebView never steps back
        // through its history. onBackPressed runs only on the up event, so one press finishes the
        // screen once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the WebView's own processing together with the activity; onResume below undoes
        // it.
        mWebContent.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWebContent.onResume();
    }

    @Override
    public void onBackPressed() {
        // Same exit path as naviBack: reload, RESULT_OK, finish.
        mWebContent.reload();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.page_back)
    public void naviBack() {
        mWebContent.reload();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.mobile_input_confirm)
    public void mobileConfirm() {
        // Input that StringUtil.isValidMobile refuses leaves the input group visible and shows a
        // toast instead.
        String mobile = mEtMobile.getEditableText().toString();
        if (StringUtil.isValidMobile(mobile)) {
            // Saved before loading, so CailingResultDialog can later read the same number from
            // USER_MOBILE.
            BaseApplication.set("USER_MOBILE", mobile);
            mWebContent.loadUrl("http://m.ym1998.com:88/YOUR_APP_ID?mobile=" + mobile + "&name=沙漠骆驼&author=展展与罗罗");
            // Swaps the input group for the WebView; nothing here shows the input again for this
            // activity instance.
            mMobileInput.setVisibility(View.GONE);
            mWebContent.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.cailing_act;
    }
}
