// Stand-in for recyclerview-v7's LinearLayoutManager (not served from Maven Central): the RecyclerView stand-in always lays its rows out as a vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    /**
     * The context is ignored, and, unlike recyclerview's class, this one lays nothing out itself.
     */
    public LinearLayoutManager(Context context) {
    }
}
