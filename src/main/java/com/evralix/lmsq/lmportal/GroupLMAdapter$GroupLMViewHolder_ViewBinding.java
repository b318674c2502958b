/*
 * Fills a list row holder's image and nickname fields from the row view, and clears them on
 * unbind. ButterKnife.bind in GroupLMViewHolder finds this class by the holder's nested class
 * name.
 */
package com.evralix.lmsq.lmportal;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class GroupLMAdapter$GroupLMViewHolder_ViewBinding implements Unbinder {
  private GroupLMAdapter.GroupLMViewHolder target;

  @UiThread
  public GroupLMAdapter$GroupLMViewHolder_ViewBinding(GroupLMAdapter.GroupLMViewHolder target,
      View source) {
    this.target = target;

    // Both lookups fail if the row layout lacks the id or the view has another type.
    target.head = Utils.findRequiredViewAsType(source, R.id.group_lm_head, "field 'head'", AppCompatImageView.class);
    target.nick = Utils.findRequiredViewAsType(source, R.id.group_lm_nick, "field 'nick'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupLMAdapter.GroupLMViewHolder target = this.target;
    // Calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.head = null;
    target.nick = null;
  }
}
