// Stand-in for recyclerview-v7's DividerItemDecoration (not served from Maven Central): only its orientation constant.
package android.support.v7.widget;

import android.widget.LinearLayout;

/**
 * Unlike recyclerview's class, this is no ItemDecoration: it has no constructor and draws no
 * divider.
 */
public class DividerItemDecoration {

    public static final int VERTICAL = LinearLayout.VERTICAL;
}
