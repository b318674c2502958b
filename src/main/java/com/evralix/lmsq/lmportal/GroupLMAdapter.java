/*
 * Feeds a list of group owners to a RecyclerView, with one row per owner showing an image and a
 * nickname, newest first. The list is the caller's own object, so changes made through addLM are
 * seen by the caller too. A tap on a row is passed to the listener together with the owner bound
 * to that row.
 */
package com.evralix.lmsq.lmportal;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralix.lmsq.R;

import java.util.LinkedList;

public class GroupLMAdapter extends RecyclerView.Adapter<GroupLMAdapter.GroupLMViewHolder> {

    private GroupLMListener _listener;
    private LinkedList<GroupLmOwner> mGroupLMList = new LinkedList<>();

    /**
     * A null listener leaves _listener null, and taps then do nothing.
     */
    public GroupLMAdapter(Context context, LinkedList<GroupLmOwner> list, GroupLMListener listener) {
        if (listener != null) {
            _listener = listener;
        }
        mGroupLMList = list;
    }

    public void addLM(GroupLmOwner owner) {
        // addFirst puts the newest owner at position 0 and shifts the others down by one, so the
        // whole set is redrawn.
        mGroupLMList.addFirst(owner);
        notifyDataSetChanged();
    }

    @Override
    public GroupLMViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.group_lm_item, parent, false);
        return new GroupLMViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupLMViewHolder holder, int position) {
        final GroupLmOwner item = mGroupLMList.get(position);
        // getHead is used as a drawable resource id.
        holder.head.setImageResource(item.getHead());
        holder.nick.setText(item.getNick());
        // The listener is replaced on every bind, so a reused row reports the owner it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_listener != null) {
                    _listener.selectGroupLM(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGroupLMList.size();
    }

    static class GroupLMViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.group_lm_head)
        AppCompatImageView head;
        @BindView(R.id.group_lm_nick)
        TextView nick;

        public GroupLMViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    interface GroupLMListener {
        void selectGroupLM(GroupLmOwner item);
    }
}
