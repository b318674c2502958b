// Stand-in for the discontinued Umeng feedback SDK's com.umeng.fb.FeedbackAgent: there is no
// feedback service; opening feedback only shows a short "意见反馈" toast.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
        Toast.makeText(context, "意见反馈", Toast.LENGTH_SHORT).show();
    }
}
