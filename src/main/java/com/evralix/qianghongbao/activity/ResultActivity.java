/*
 * Shows the outcome of one red-packet opening attempt, choosing a success or failure layout from
 * the result extra and logging an analytics event for it. The time shown is picked at random as
 * 100 or 200 ms rather than measured. A countdown chained through the Handler closes the screen
 * after about six seconds unless a touch stops it first. The close button also finishes, and the
 * profile button opens ProfileActivity. onNewIntent redraws the layout for a newer result without
 * restarting the countdown.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.PreUtils;

import java.text.DecimalFormat;
import java.util.Random;

public class ResultActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "[LM-ResultActivity]";
    private ImageButton btnGoProfile; 
    /**
     * Set by the first touch; once it is true, postCountdown neither reschedules nor finishes.
     */
    private boolean timer_stop = false;
    /**
     * Bound by whichever load method ran last, since each layout has its own auto-close label.
     */
    TextView tv_timer ;
    private Handler handler;
    /**
     * Holds the latest outcome so that button clicks log the matching analytics event.
     */
    private boolean openSucceeded=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
        L.i("hongbao","result activity create ...");
	    super.onCreate(savedInstanceState);
        handler = new Handler();
	    final boolean result = this.getIntent().getBooleanExtra("result", false);
        openSucceeded=result;
        if(result){
        	MobclickAgent.onEvent(this, "c9");
        }else{
        	MobclickAgent.onEvent(this, "c10");
        }
        final String who = this.getIntent().getStringExtra("who");
        final float money = this.getIntent().getFloatExtra("money", 0);
        Random r = new Random(System.currentTimeMillis());
        // nextInt(2) gives 0 or 1, so the duration is 100 or 200 ms, shown as 0.1 or 0.2 seconds.
        final long duration = (r.nextInt(2)+1)*100;    
        L.i(TAG,"ResultActivity:"+who+"-"+money+"-"+duration+"-"+result);     
        if(result){
            loadSuccessData(who,money,duration);
        }else{
            loadFailureData(duration);
        }
        postCountdown(5);
    }
	/**
	 * Each step waits one second, schedules the next step and then shows its own value. Called
	 * with 5, the label reads 5 at 1 s and counts down to 0 at 6 s, when the call with -1 finishes
	 * the activity.
	 */
	private void postCountdown(final int timer){
		 if(!timer_stop )
		  if(timer < 0){
			  finish();
		  }else{
			  handler.postDelayed(	new Runnable() {
				@Override
				public void run() {
					postCountdown(timer-1);
					tv_timer.setText("最小化"+timer+"秒");
				}
			},1000 );	  
		  }
	}
	
    private void loadSuccessData(String who,float money,long duration){
        L.i(TAG,"loadSuccessData:"+who+"-"+money+"-"+duration);     
        setContentView(R.layout.layout_result_success);
        DecimalFormat decimalFormat = new DecimalFormat("##0.00"); ;   
        findViewById(R.id.btn_go_profile).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        tv_timer =(TextView)findViewById(R.id.txt_auto_close);  
        TextView tv_money = (TextView) findViewById(R.id.txt_money);
	    tv_money.setText(decimalFormat.format(money));  
        TextView tv = (TextView) findViewById(R.id.txt_result);
        // Seconds as text, e.g. 100 ms gives "0.1".
        String time = ""+((float)duration)/1000;
        Spannable span = new SpannableString("用时"+time+"秒,击败了全国90%的人");
        // Indices 2 to 3 plus the time length cover the number and the 秒 after it, e.g. 2..6 over
        // "0.1秒".
        span.setSpan(new AbsoluteSizeSpan(24,true),2,3+time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xFFFF8600), 2, 3+time.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);  
        TextView tv_result2 = (TextView) findViewById(R.id.txt_result2);
        // These totals come from the same preferences that ProfileActivity reads.
        SharedPreferences lmPreference = new PreUtils(this,"lucky_money_settings").sharedPreferences();
        int count = lmPreference.getInt("lucky_money_open_succeed", 0);
        float totalMoney = lmPreference.getFloat("lucky_money_total_succeed", 0F);  
        tv_result2.setText("已累计帮您抢到红包"+(count)+"个,"+decimalFormat.format(totalMoney)+"元");
    }

    private void loadFailureData(long duration){
        L.i(TAG,"loadFailureData:duration");     
        setContentView(R.layout.layout_result_failure);   
        tv_timer =(TextView)findViewById(R.id.txt_auto_close); 
        TextView tv = (TextView) findViewById(R.id.txt_result_time);
        String time = ""+((float)duration)/1000;
        Spannable span = new SpannableString("用时"+time+"秒");
        // Here the span ends at the time length plus 2, covering only the number, e.g. 2..5 over
        // "0.1".
        span.setSpan(new AbsoluteSizeSpan(24,true),2,time.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(0xFFFF8600), 2, time.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(span);    
        findViewById(R.id.btn_close).setOnClickListener(this);
        findViewById(R.id.btn_go_profile).setOnClickListener(this);
    }
   
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
	    final boolean result = intent.getBooleanExtra("result", false);
        openSucceeded=result;
        final String who = intent.getStringExtra("who");
        final float money = intent.getFloatExtra("money", 0);
        Random r = new Random(System.currentTimeMillis());
        final long duration = (r.nextInt(2)+1)*100;    
        L.i(TAG,"ResultActivity:"+who+"-"+money+"-"+duration+"-"+result);     
        if(result){
            loadSuccessData(who,money,duration);
        }else{
            loadFailureData(duration);
        }
    }

    @Override
    public void onClick(View view) {
      if(view.getId() == R.id.btn_close){
	      if(openSucceeded){
	    	  MobclickAgent.onEvent(this, "c15");
	      }else{
	    	  MobclickAgent.onEvent(this, "c16");
	      }
          finish();
      } else if(view.getId() == R.id.btn_go_profile){
          if(openSucceeded){
	    	  MobclickAgent.onEvent(this, "d15-11");
          }else{
        	  MobclickAgent.onEvent(this, "d15-12");
          }
          Intent intent = new Intent(this, ProfileActivity.class); 
          startActivity(intent); 
      }
    }
    
    /**
     * Returns the current epoch milliseconds, prefixed by type when type is non-null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) { 
		// Any touch anywhere stops the countdown and hides its label before normal dispatch; a
		// step already posted still runs but goes no further.
		timer_stop=true;	
		tv_timer.setVisibility(View.GONE);
		return super.dispatchTouchEvent(ev);
	}
}
