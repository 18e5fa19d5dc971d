// Stand-in for support-v4's ContextCompat (not in the r7 jar served): hands on to the Context's own method.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
