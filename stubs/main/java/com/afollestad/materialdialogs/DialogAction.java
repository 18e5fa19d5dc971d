// Stand-in for material-dialogs' DialogAction (not served from Maven Central): the button a callback reports.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE
}
