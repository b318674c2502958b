// Stand-in for recyclerview-v7's android.support.v7.widget.LinearLayoutManager: the vertical list
// that the stand-in RecyclerView always is.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Always vertical; recyclerview-v7's also offers other orientations.
     */
    public LinearLayoutManager(Context context) {
    }
}
