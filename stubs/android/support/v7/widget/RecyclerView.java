// Stand-in for recyclerview-v7's android.support.v7.widget.RecyclerView: a FrameLayout hosting a
// vertical ListView whose rows come from the RecyclerView.Adapter (a row view keeps its ViewHolder
// in its tag, so rows are reused as ListView recycles them).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Unlike the library's RecyclerView, which is a ViewGroup that lays out and recycles its children
 * through its LayoutManager, this stub is a FrameLayout that hands the rows to a ListView.
 */
public class RecyclerView extends FrameLayout {

    public abstract static class Adapter<VH extends ViewHolder> {
        private BaseAdapter host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            if (host != null) {
                host.notifyDataSetChanged();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    private final ListView list;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setDivider(null);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The hosted list is always vertical, which is all LinearLayoutManager stands for here. */
    public void setLayoutManager(LayoutManager layout) {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setAdapter(final Adapter adapter) {
        if (adapter == null) {
            list.setAdapter(null);
            return;
        }
        adapter.host = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Every row is created with view type 0, and this Adapter has no getItemViewType,
                // unlike the library's, which RecyclerView asks for each position's type.
                ViewHolder holder = convertView == null
                        ? adapter.onCreateViewHolder(parent, 0) : (ViewHolder) convertView.getTag();
                holder.itemView.setTag(holder);
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        list.setAdapter(adapter.host);
    }

    public void scrollToPosition(int position) {
        list.setSelection(position);
    }
}
