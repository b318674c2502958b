/*
 * Shows a fixed list of home entrance rows, each with a title and a bonus amount, and reports a
 * tapped row to a listener. The constructor fills the list, and getItemCount gives its size to the
 * RecyclerView. Holders are created with their views bound through ButterKnife, then
 * onBindViewHolder fills each holder and routes its click to the listener.
 */
package com.evralix.lmsq.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evralix.lmsq.R;
import com.evralix.lmsq.api.bean.HomeEntrance;

import java.util.ArrayList;
import java.util.List;

public class EntranceAdapter extends RecyclerView.Adapter<EntranceAdapter.EntranceViewHolder>{
    private List<HomeEntrance> entrances = new ArrayList<HomeEntrance>();
    private HomeEntranceListener _listener;

    public EntranceAdapter(HomeEntranceListener listener) {
        if (listener != null) {
            _listener = listener;
        }

        // Four entrances are built from the arguments 0, 1, 2 and 4. The list is not changed
        // anywhere else here, so getItemCount returns 4.
        entrances.add(new HomeEntrance(0));
        entrances.add(new HomeEntrance(1));
        entrances.add(new HomeEntrance(2));
        entrances.add(new HomeEntrance(4));
    }

    @Override
    public EntranceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_lmentrance_item, parent,false);
        return new EntranceViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final EntranceViewHolder holder, int position) {
        final HomeEntrance entrance = entrances.get(position);
        holder.title.setText(entrance.getTitle());
        // The bonus gets the 元 suffix, so a bonus of 5 reads "5元".
        holder.bonus.setText(entrance.getBonus() + "元");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener given to the constructor leaves _listener null, and taps are
                // then ignored.
                if (null != _listener) {
                    _listener.selectEntrance(entrance);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entrances.size();
    }

    static class EntranceViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.entrance_item_title)
        TextView title;
        @BindView(R.id.entrance_item_bonus)
        TextView bonus;

        public EntranceViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface HomeEntranceListener {
        void selectEntrance(HomeEntrance entrance);
    }
}
