/*
 * Binds the entrance row's title and bonus text views to the view holder's fields and clears them
 * again on unbind. The constructor must run first, and a second unbind throws because the target
 * reference is already null.
 */
package com.evralix.lmsq.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evralix.lmsq.R;

public class EntranceAdapter$EntranceViewHolder_ViewBinding implements Unbinder {
    private EntranceAdapter.EntranceViewHolder target;

    @UiThread
    public EntranceAdapter$EntranceViewHolder_ViewBinding(EntranceAdapter.EntranceViewHolder target, View source) {
        this.target = target;

        target.title = Utils.findRequiredViewAsType(source, R.id.entrance_item_title, "field 'title'", TextView.class);
        target.bonus = Utils.findRequiredViewAsType(source, R.id.entrance_item_bonus, "field 'bonus'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EntranceAdapter.EntranceViewHolder target = this.target;
        // A null target marks an earlier unbind, so a repeated call fails instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.title = null;
        target.bonus = null;
    }
}
