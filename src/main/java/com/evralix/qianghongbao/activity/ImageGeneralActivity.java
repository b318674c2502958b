/*
 * Shows one image full screen, fetched from the URL in the "url_to_load" extra through Volley's
 * NetworkImageView and the app's shared image loader, and closes when the image is tapped.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

public class ImageGeneralActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String url = getIntent().getStringExtra("url_to_load");
        
        setContentView(R.layout.layout_general_image);
        
        final NetworkImageView img = (NetworkImageView) findViewById(R.id.img_fullscreen);
        // The loading drawable stays in place until the download completes.
        img.setDefaultImageResId(R.drawable.img_bg_loading);
        img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageGeneralActivity.this.finish();
			}
        });
        
        img.setImageUrl(url, QianghongbaoApp.getInstance().getVolleyImageLoader());
    }
}
