/*
 * Shows the user's red-packet statistics and the list of opened packets. onCreate reads running
 * totals from the lucky_money_settings preferences to fill the stat labels and to compute the
 * success ratio drawn by a circular progress drawable. It then loads opened records from
 * DatabaseHelper into listMoneyRecords, which the inner adapter reads directly. onResume replays a
 * one-second animation that grows the ring from 0 to that ratio while shifting its color from red
 * to green. Both header images open VIPHomeActivity, and goBack closes the screen.
 */
package com.evralix.qianghongbao.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.DatabaseHelper;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.PreUtils;
import com.evralix.qianghongbao.util.Record;
import com.evralix.qianghongbao.widget.CircularProgressDrawable;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProfileActivity extends Activity {
	private static final String TAG = "[LM-Profile]";
	/**
	 * Shared by all rows to format record timestamps, taken as epoch milliseconds, as local date
	 * and time.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private ImageView btnProfileLeft;
	private ImageView btnProfileRight;
	private ImageView imgProgress;
	private ListView lvMoneyRecords;
	private TextView labelPageTitle;
	private LuckyMoneyRecordsAdapter listMoneyRecordsAdapter;

	/**
	 * Replaced wholesale by reloadMoneyRecords; the adapter reads whichever list this field holds
	 * at the time.
	 */
	private ArrayList<Record> listMoneyRecords = new ArrayList<Record>();
	private DatabaseHelper dbHelper = new DatabaseHelper(this);

	private TextView tvProfileStat2;
	private TextView tvProfileStat3;
	private TextView tvProfileStat4;
	private TextView tvProfileStat5;
	
	CircularProgressDrawable drawProgress;
	/**
	 * Success ratio in 0..1, set once in onCreate and used as the animation's end value.
	 */
	private float progressNew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile);
		lvMoneyRecords = (ListView) findViewById(R.id.list_lucky_money_records);
		labelPageTitle = (TextView) findViewById(R.id.tv_page_title);
		labelPageTitle.setText("抢到的红包记录");
		tvProfileStat2 = (TextView) findViewById(R.id.text_stat_2);
		tvProfileStat3 = (TextView) findViewById(R.id.text_stat_3);
		btnProfileLeft = (ImageView) findViewById(R.id.btn_profile_left);
		btnProfileRight = (ImageView) findViewById(R.id.btn_profile_right);
		
		// One shared listener, so both header images lead to the same VIP screen.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intentVip = new Intent(ProfileActivity.this, VIPHomeActivity.class);
				startActivity(intentVip);
			}
		};
		
		btnProfileLeft.setOnClickListener(listener);
		btnProfileRight.setOnClickListener(listener);
		tvProfileStat4 = (TextView) findViewById(R.id.text_stat_4);
		tvProfileStat5 = (TextView) findViewById(R.id.text_stat_5);
		// 创建进度条
		drawProgress = new CircularProgressDrawable.Builder()
            .setRingWidth(1)
            .setOutlineColor(0xFFFD271D)
            .setRingColor(0xFF07A5FF)
            .setCenterColor(0xFFFF8400)
            .create();
		imgProgress = (ImageView) findViewById(R.id.img_progress);
		imgProgress.setImageDrawable(drawProgress);
		
		SharedPreferences lmPreference = PreUtils.getPreUtils(this,
				"lucky_money_settings").sharedPreferences();
		float totalMoney = lmPreference.getFloat("lucky_money_total_succeed", 0F);
		int totalMoneyOpen = lmPreference.getInt("lucky_money_open_succeed", 0);
		int totalMoneyFailure = lmPreference.getInt("lucky_money_open_failure", 0);
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		tvProfileStat2.setText(decimalFormat.format(totalMoney));
		// Detections count both outcomes, e.g. 3 opened plus 1 failed shows 4.
		tvProfileStat3.setText("探测红包" + (totalMoneyOpen + totalMoneyFailure) + "次");
		tvProfileStat4.setText("成功抢到" + totalMoneyOpen + "次");
		// The average-time label is fixed text chosen by VIP type, not a measured value.
		if (Config.getInstance().user_vip_type > 0) {
			tvProfileStat5.setText("平均用时0.1秒");	
		} else {
			tvProfileStat5.setText("平均用时0.2秒");
		}
		// The ring shows the success ratio, e.g. 3 opened and 1 failed gives 0.75; none yet gives 0.
		progressNew = totalMoneyOpen == 0 ? 0 : (float)totalMoneyOpen/(totalMoneyOpen + totalMoneyFailure);
        // Sets the resting value so the ring is drawn at the ratio even before the animation runs.
        drawProgress.setProgress(progressNew);
		// Records must be loaded before the adapter is attached, since getCount reads the list's
		// size.
		reloadMoneyRecords();
		listMoneyRecordsAdapter = new LuckyMoneyRecordsAdapter(this);
		lvMoneyRecords.setAdapter(listMoneyRecordsAdapter);
	}

	@Override
    protected void onResume() {
		super.onResume();
		// A new animator set is built on each resume, so the ring sweeps up from 0 again every
		// time the screen returns.
		prepareProgressAnimation().start();
	}
	
	public void goBack(View view) {
		finish();
	}

	/**
     * 生成圆形的属性动画
     */
    private Animator prepareProgressAnimation() {
    	L.i(TAG, "progress : " + progressNew);
        AnimatorSet animation = new AnimatorSet();
        // Animates the drawable's progress property from 0 to progressNew over 1000 ms, easing in
        // and out.
        ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawProgress, CircularProgressDrawable.PROGRESS_PROPERTY, 0f, progressNew); 
        progressAnimation.setDuration(1000); 
        progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        // 颜色变换
        ObjectAnimator colorAnimator = ObjectAnimator.ofInt(drawProgress,
                CircularProgressDrawable.RING_COLOR_PROPERTY,
                getResources().getColor(android.R.color.holo_red_dark),
                getResources().getColor(android.R.color.holo_green_light));
        // ArgbEvaluator blends each color channel separately; without it ofInt would interpolate
        // the packed ints as plain numbers and pass through unrelated colors.
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.setDuration(1000);
        animation.playTogether(progressAnimation, colorAnimator);
        return animation;
    }

	/**
	 * 加载所有抢到的红包数据
	 */
	private void reloadMoneyRecords() {
		// Hands the filter and order text to DatabaseHelper: records whose statusOpen is 1,
		// ordered by tsOpen.
		listMoneyRecords = dbHelper.getAllRecordsAsArray(" statusOpen == 1", " tsOpen ");
	}

	/**
	 * 适配器
	 */
	private class LuckyMoneyRecordsAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public LuckyMoneyRecordsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listMoneyRecords.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Record; getView indexes listMoneyRecords
			// directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated rows are reused when the list recycles them, and their child views are
			// looked up again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.layout_item_lucky_money, null);
			}
			TextView tvWho = (TextView) convertView.findViewById(R.id.text_who);
			TextView tvMoney = (TextView) convertView.findViewById(R.id.text_money);
			TextView tvTimeStamp = (TextView) convertView.findViewById(R.id.text_time);

			Record record = listMoneyRecords.get(position);
			tvWho.setText(record.who);
			tvTimeStamp.setText(sdf.format(new Date(record.timestamp)));
			L.i(TAG, "Record:" + record.who + "-" + record.timestamp + "-" + record.money
					+ "-" + sdf.format(new Date(record.timestamp)));
			DecimalFormat decimalFormat = new DecimalFormat("##0.00"); 
			String strMoney = decimalFormat.format(record.money);
			// Amount and unit share one spannable string, but the size and color spans cover only
			// the digits, e.g. in "12.50元" only "12.50" is enlarged to 28dp and colored.
			Spannable span = new SpannableString(strMoney + "元");
			span.setSpan(new AbsoluteSizeSpan(28, true), 0, strMoney.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xFFFF8400), 0, strMoney.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvMoney.setText(span);
			return convertView;
		}

	}
}
