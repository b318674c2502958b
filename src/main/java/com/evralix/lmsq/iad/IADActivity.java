/*
 * Hosts a WebView that shows the URL passed in the launching intent, or a random page from
 * LmsqMockAPI.getRandomIAD when that extra is empty. initBeforeLayout reads the URL.
 * initAfterLayout configures the WebView's settings and three handlers. A title handler fills the
 * header. A download handler saves files as timestamped .apk files and passes them to
 * ApplicationUtil.installApp. A URL handler keeps http(s) pages in the WebView and hands other
 * schemes to external activities. The WebView is resumed and paused with the activity, and the
 * system back key walks WebView history instead of closing the screen.
 */
package com.evralix.lmsq.iad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.evralix.lmsq.R;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.base.BaseActivity;
import com.evralix.lmsq.utils.ApplicationUtil;

import java.io.File;
import java.net.URISyntaxException;

public class IADActivity extends BaseActivity {
    private static final String TAG = IADActivity.class.getSimpleName();

    @BindView(R.id.iad_webview)
    WebView webContent;

    @BindView(R.id.iad_title)
    TextView webTitle;

    /**
     * Replaced in initBeforeLayout by the EXTRA_URL extra.
     */
    private String strUrl = "";

    public static void enter(Context context, String strUrl){
        if(context == null) return;
        Intent intent = new Intent(context, IADActivity.class);
        intent.putExtra("EXTRA_URL", strUrl);
        // NEW_TASK lets callers start this from a non-activity context, such as an application or
        // service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeLayout(Bundle savedInstanceState) {
        super.initBeforeLayout(savedInstanceState);
        strUrl = getIntent().getStringExtra("EXTRA_URL");
    }

    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();
        final WebSettings settings = webContent.getSettings();
        // JavaScript, automatic pop-up windows and DOM storage are enabled for loaded pages. A
        // wide viewport with overview mode scales pages to fit the screen width.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        webContent.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles starting with http look like URLs rather than page titles, so a fixed
                // string resource is shown instead.
                if(title.startsWith("http")){
                    webTitle.setText(R.string.title_detail);
                }else{
                    webTitle.setText(title);
                }
            }
        });
        webContent.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download, whatever its type, is saved in the external storage root, named
                // with the current time in milliseconds, for example 12345.apk, so successive
                // downloads get distinct names.
                FileDownloader.getImpl().create(url)
                        .setPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".apk")
                        .setListener(new FileDownloadListener() {
                            @Override
                            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void started(BaseDownloadTask task) {
                                super.started(task);
                                // A short toast tells the user the download has begun.
                                Toast.makeText(IADActivity.this, "下载中，请稍候...", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                // Progress is only logged here, using the same truncated percent
                                // as the ad page; for example, 300 of 1200 bytes logs 25.
                                int progress = (int) ((soFarBytes / (double)totalBytes) * 100);
                                Log.i(TAG, "progress:" + progress);
                            }

                            @Override
                            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            }

                            @Override
                            protected void completed(BaseDownloadTask task) {
                                Log.i(TAG, "stored in:" + task.getTargetFilePath());
                                // The finished file is handed to the installer helper using its
                                // stored path.
                                ApplicationUtil.installApp(task.getTargetFilePath(), IADActivity.this);
                            }

                            @Override
                            protected void error(BaseDownloadTask task, Throwable e) {
                            }

                            @Override
                            protected void warn(BaseDownloadTask task) {
                            }
                        }).start();
            }
        });
        webContent.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Web links stay in this WebView; returning true tells the WebView the load has
                // been handled.
                if(url.startsWith("http:") || url.startsWith("https:") ) {
                    view.loadUrl(url);
                    return true;
                }
                Intent intent;
                try {
                    // Other schemes, such as intent: URIs, are parsed into an Intent. A URI that
                    // fails to parse returns false, which leaves the WebView to load it itself.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Log.e(TAG, "URISyntaxException: " + e.getLocalizedMessage());
                    return false;
                }
                // Adding BROWSABLE and clearing the component and selector means only activities
                // that accept browsable links can match, not a component named inside the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                    startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "ActivityNotFoundException: " + e.getLocalizedMessage());
                }
                return false;
            }
        });
        // An empty URL falls back to a random page.
        if(!"".equals(strUrl)){
            webContent.loadUrl(strUrl);
        }else{
            webContent.loadUrl(LmsqMockAPI.getRandomIAD());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarding the lifecycle lets the WebView pause and resume its page processing along
        // with the activity.
        webContent.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webContent.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity. When no history is left, it clears the history and
        // loads another random page, so only the iad_back button closes this screen.
        if(webContent.canGoBack()){
            webContent.goBack();
        }else {
            webContent.clearHistory();
            webContent.loadUrl(LmsqMockAPI.getRandomIAD());
        }
    }

    /**
     * The header's back button is the only control that closes the screen.
     */
    @OnClick(R.id.iad_back)
    public void onBackClick(){
        finish();
    }

    @Override
    protected int getContentView() {
        // Layout resource for this screen.
        return R.layout.iad_act;
    }
}
