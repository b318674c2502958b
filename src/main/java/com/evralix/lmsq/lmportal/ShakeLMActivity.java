/*
 * Runs a shake game: a strong accelerometer reading vibrates, plays a sound, splits the background
 * apart and then opens an ad page. Each shake's time is stored through BaseApplication under
 * shake_last_time. For the next ten seconds the sensor stays off while coolingR shows a countdown
 * once a second. onResume picks between listening and counting down, onPause stops both, and every
 * resume or shake refreshes the lucky-winner card from mock data.
 */
package com.evralix.lmsq.lmportal;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.LmsqMockAPI;
import com.evralix.lmsq.api.bean.ShakeLucky;
import com.evralix.lmsq.base.BaseActivity;
import com.evralix.lmsq.base.BaseApplication;
import com.evralix.lmsq.iad.IADActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * <p/>
 * Description: 摇一摇
 */

public class ShakeLMActivity extends BaseActivity implements SensorEventListener {

    private static final String TAG = ShakeLMActivity.class.getSimpleName();

    /**
     * Cooldown between shakes in milliseconds: 10 * 1000 = 10,000, that is ten seconds.
     */
    private static final int SHAKE_DURATION = 10 * 1000;

    @BindView(R.id.page_title)
    TextView mTitle;
    @BindView(R.id.rl_shake_hand_up)
    ViewGroup vgHandUp;
    @BindView(R.id.img_shake_seperator_up)
    ImageView imgSeparatorUp;
    @BindView(R.id.img_shake_seperator_down)
    ImageView imgSeparatorDown;
    @BindView(R.id.rl_shake_hand_down)
    ViewGroup vgHandDown;
    @BindView(R.id.shake_title)
    TextView mShakeTitle;
    @BindView(R.id.shake_lucky_title)
    TextView mLuckyTitle;
    @BindView(R.id.shake_lucky_head)
    AppCompatImageView mLuckyHead;
    @BindView(R.id.shake_lucky_name)
    TextView mLuckyNick;
    @BindView(R.id.shake_lucky_detail)
    TextView mLuckyDetail;
    @BindView(R.id.shake_lucky_goods)
    AppCompatImageView mLuckyGoods;

    private SensorManager sensorManager;
    private SoundPool soundPool;
    /**
     * Sound id returned by SoundPool.load and passed to play in shakeSuccess.
     */
    private int shakeId;
    private Vibrator vibrator;
    /**
     * Neither format is used.
     */
    private DecimalFormat df = new DecimalFormat("##0.00");
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * Handler() binds to the looper of the thread that creates the activity, so coolingR runs
     * there and can touch views.
     */
    private Handler mHandler = new Handler();
    private Runnable coolingR = new Runnable() {
        @Override
        public void run() {
            long lastTime = BaseApplication.get("shake_last_time", 0L);
            // While still cooling, it shows the seconds left and checks again in one second.
            // Example: last shake at t = 0 and now 3,400 ms, so 0 + 10,000 − 3,400 = 6,600 ms
            // remain, shown as 6 seconds.
            if (System.currentTimeMillis() - lastTime < SHAKE_DURATION) {
                refreshTimer(Math.abs(lastTime + SHAKE_DURATION - System.currentTimeMillis()));
                mHandler.postDelayed(this, 1000);
            } else {
                // Once the cooldown is over, the loop stops posting itself and the sensor is
                // listened to again.
                mShakeTitle.setText("用力摇红包");
                sensorManager.registerListener(ShakeLMActivity.this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    };

    public static void enter(Context context) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ShakeLMActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentView() {
        return R.layout.shake_lm_act;
    }

    @Override
    protected void initBeforeLayout(Bundle bundle) {
        super.initBeforeLayout(bundle);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Up to 10 sounds can play at once on the system stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        shakeId = soundPool.load(this, R.raw.shake_sound_male, 0);
    }

    @Override
    protected void initAfterLayout() {
        super.initAfterLayout();

        mTitle.setText(R.string.shake_lm);
    }

    @Override
    protected void onResume() {
        super.onResume();

        long lastTime = BaseApplication.get("shake_last_time", 0L);
        // A stored time of 0, the default, lies far in the past, so the sensor starts at once.
        // Within the cooldown the countdown runs instead and registers the sensor when it ends.
        if (System.currentTimeMillis() - lastTime > SHAKE_DURATION) {
            sensorManager.registerListener(this,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            mHandler.post(coolingR);
        }

        updateBonusLucky();
    }

    private void refreshTimer(long time) {
        // Integer division rounds down, so 999 ms left shows 0.
        mShakeTitle.setText(String.format("摇一摇倒计时:%d秒", time / 1000));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops the countdown and the sensor so nothing fires while the page is hidden. onResume
        // starts whichever one applies again.
        mHandler.removeCallbacks(coolingR);
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the loaded sound, so soundPool must not be used after this.
        soundPool.release();
    }

    @OnClick(R.id.page_back)
    public void pageBack() {
        onBackPressed();
    }

    private void shakeSuccess() {

        // Vibrates for 500 ms, then plays the sound at full volume on both channels, with no loop
        // and at normal rate.
        vibrator.vibrate(500);
        soundPool.play(shakeId, 1, 1, 0, 0, 1);

        // The time is saved before coolingR is posted, so its first run finds the cooldown active.
        // Unregistering stops further readings from the same shake from calling this again.
        BaseApplication.set("shake_last_time", System.currentTimeMillis());
        startShakeAnimation();
        sensorManager.unregisterListener(this);
        mHandler.post(coolingR);
        updateBonusLucky();
    }

    /***
     * 启动分开背景动画
     */
    private void startShakeAnimation() {
        // The separators show while the two halves slide apart. The end of the upper animation
        // hides its separator and opens the ad page, while the end of the lower one only hides its
        // own separator.
        imgSeparatorUp.setVisibility(View.VISIBLE);
        Animation animUp = AnimationUtils.loadAnimation(this, R.anim.anim_view_move_up);
        animUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeparatorUp.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        IADActivity.enter(ShakeLMActivity.this, "https://i.tandehao.com/activities/?appKey=YOUR_APP_KEY&appEntrance=2&business=money&appType=app");
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vgHandUp.startAnimation(animUp);

        imgSeparatorDown.setVisibility(View.VISIBLE);
        Animation animDown = AnimationUtils.loadAnimation(this, R.anim.anim_view_move_down);
        animDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imgSeparatorDown.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vgHandDown.startAnimation(animDown);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }

        float[] values = event.values;
        // DATA_X, DATA_Y and DATA_Z select the three acceleration axes, in m/s².
        float ax = values[SensorManager.DATA_X];
        float ay = values[SensorManager.DATA_Y];
        float az = values[SensorManager.DATA_Z];
        // A reading above 10 on any one axis counts as a shake. Gravity alone gives about 9.8, so
        // a device at rest stays just under the limit.
        if (Math.abs(ax) > 10 || Math.abs(ay) > 10 || Math.abs(az) > 10) {
            shakeSuccess();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void updateBonusLucky() {
        // Called on every resume and after every shake, so the card changes each time.
        ShakeLucky bonusLucky = LmsqMockAPI.getShakeLucky();
        mLuckyTitle.setText(bonusLucky.getTitle());
        mLuckyHead.setImageResource(bonusLucky.getHead());
        mLuckyNick.setText(bonusLucky.getNick());
        mLuckyDetail.setText(bonusLucky.getDetail());
    }
}
