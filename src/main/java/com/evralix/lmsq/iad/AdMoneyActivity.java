/*
 * Presents a promoted app taken from the global AppConfig's admoney entry: its name as the page
 * title and its poster image. Tapping the poster or the progress label downloads and installs its
 * APK. initBeforeLayout loads the config and finishes the activity when there is none.
 * initAfterLayout fills in the title and poster. onAdmoneyAction creates and starts a
 * FileDownloader task, whose listener updates the progress label and hands the finished file to
 * ApplicationUtil.installApp.
 */
package com.evralix.lmsq.iad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.evralix.lmsq.R;
import com.evralix.lmsq.api.GlobalConfigManager;
import com.evralix.lmsq.api.bean.AppConfig;
import com.evralix.lmsq.base.BaseActivity;
import com.evralix.lmsq.utils.ApplicationUtil;

import java.io.File;

public class AdMoneyActivity extends BaseActivity{
    private static final String TAG = AdMoneyActivity.class.getSimpleName();

    @BindView(R.id.page_title)
    TextView mTitle;

    @BindView(R.id.admoney_poster)
    ImageView adPoster;

    @BindView(R.id.admoney_progress)
    TextView adProgress;

    /**
     * Set in initBeforeLayout; initAfterLayout and the click handler both read its admoney fields.
     */
    private AppConfig appConfig;

    /**
     * A null context is ignored, so callers need no check of their own.
     */
    public static void enter(Context context){
        if(context == null) return;
        Intent intent = new Intent(context, AdMoneyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeLayout(Bundle savedInstanceState) {
        super.initBeforeLayout(savedInstanceState);
        appConfig = GlobalConfigManager.get().getAppConfig();
        // Without a config there is nothing to show, so the screen closes.
        if(appConfig == null){
            finish();
        }
    }

    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();
        mTitle.setText(appConfig.admoney.name);
        Glide.with(this).load(appConfig.admoney.poster).into(adPoster);
    }

    @OnClick({R.id.page_back, R.id.admoney_poster, R.id.admoney_progress})
    public void onAdmoneyAction(final View view){
        // The back view, the poster and the progress label all route here; the view id selects the
        // action.
        if(view.getId() == R.id.page_back){
            finish();
        }else if(view.getId() == R.id.admoney_poster || view.getId() == R.id.admoney_progress){
            // The APK is saved in the external storage root, named after the package. For example,
            // a pkg of demo.app gives <external root>/demo.app.apk, so every tap targets the same
            // file.
            FileDownloader.getImpl().create(appConfig.admoney.apk)
                    .setPath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appConfig.admoney.pkg + ".apk")
                    .setListener(new FileDownloadListener() {
                        // The pending, paused, error and warn callbacks are left empty; only
                        // progress and completed change the screen.
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            // Percent from bytes: 512000 of 2048000 gives 0.25 * 100 = 25. The int
                            // cast truncates, so 99.9 shows as 99.
                            int progress = (int) ((soFarBytes / (double)totalBytes) * 100);
                            Log.i(TAG, "progress:" + progress);
                            adProgress.setText("下载中" + progress + "%");
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            Log.i(TAG, "stored in:" + task.getTargetFilePath());
                            // The label switches to the install prompt, then installation starts
                            // from the saved file path.
                            adProgress.setText("立即安装");
                            ApplicationUtil.installApp(task.getTargetFilePath(), AdMoneyActivity.this);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {
                        }
                    }).start();
        }
    }

    @Override
    protected int getContentView() {
        // Layout resource for this screen.
        return R.layout.admoney_act;
    }
}
