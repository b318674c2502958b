/*
 * Connects ShakeLMActivity's eleven view fields and its back button to views in the layout, and
 * reverses this on unbind. The constructor looks up every view and hooks the back view to
 * pageBack. unbind nulls each field, detaches the click listener, and may run only once.
 */
package com.evralix.lmsq.lmportal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class ShakeLMActivity_ViewBinding implements Unbinder {
  private ShakeLMActivity target;

  private View pageBackView;

  @UiThread
  public ShakeLMActivity_ViewBinding(ShakeLMActivity target) {
    // The one-argument form searches the activity's decor view, which holds the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShakeLMActivity_ViewBinding(final ShakeLMActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id or the view is not of the named type. The
    // quoted string names the field in that error.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'mTitle'", TextView.class);
    target.vgHandUp = Utils.findRequiredViewAsType(source, R.id.rl_shake_hand_up, "field 'vgHandUp'", ViewGroup.class);
    target.imgSeparatorUp = Utils.findRequiredViewAsType(source, R.id.img_shake_seperator_up, "field 'imgSeparatorUp'", ImageView.class);
    target.imgSeparatorDown = Utils.findRequiredViewAsType(source, R.id.img_shake_seperator_down, "field 'imgSeparatorDown'", ImageView.class);
    target.vgHandDown = Utils.findRequiredViewAsType(source, R.id.rl_shake_hand_down, "field 'vgHandDown'", ViewGroup.class);
    target.mShakeTitle = Utils.findRequiredViewAsType(source, R.id.shake_title, "field 'mShakeTitle'", TextView.class);
    target.mLuckyTitle = Utils.findRequiredViewAsType(source, R.id.shake_lucky_title, "field 'mLuckyTitle'", TextView.class);
    target.mLuckyHead = Utils.findRequiredViewAsType(source, R.id.shake_lucky_head, "field 'mLuckyHead'", AppCompatImageView.class);
    target.mLuckyNick = Utils.findRequiredViewAsType(source, R.id.shake_lucky_name, "field 'mLuckyNick'", TextView.class);
    target.mLuckyDetail = Utils.findRequiredViewAsType(source, R.id.shake_lucky_detail, "field 'mLuckyDetail'", TextView.class);
    target.mLuckyGoods = Utils.findRequiredViewAsType(source, R.id.shake_lucky_goods, "field 'mLuckyGoods'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.page_back, "method 'pageBack'");
    pageBackView = view;
    // Butter Knife's DebouncingOnClickListener ignores clicks that come in quick succession, so a
    // fast double tap runs pageBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pageBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ShakeLMActivity target = this.target;
    // Unbinding twice throws rather than clearing the fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once the fields are nulled, any use of a view after unbind fails with a NullPointerException
    // instead of touching a stale view.
    target.mTitle = null;
    target.vgHandUp = null;
    target.imgSeparatorUp = null;
    target.imgSeparatorDown = null;
    target.vgHandDown = null;
    target.mShakeTitle = null;
    target.mLuckyTitle = null;
    target.mLuckyHead = null;
    target.mLuckyNick = null;
    target.mLuckyDetail = null;
    target.mLuckyGoods = null;

    // The listener is removed because it holds the activity as its target.
    pageBackView.setOnClickListener(null);
    pageBackView = null;
  }
}
