/*
 * Base class for dialog fragments whose subclasses supply a layout, set up its views, adjust the
 * window and handle Back. The framework first calls onCreateDialog, which builds an untitled
 * dialog and routes the Back key to onDialogBack. It then calls onCreateView, which inflates
 * getLayoutResource, and onViewCreated, which calls initUI once the view exists. onStart runs
 * after the dialog window exists and passes its attributes through getWindowLayoutParams.
 * findViewById works only while getView is non-null, from onCreateView until the view is
 * destroyed.
 */
package com;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutResource();

    protected abstract void initUI();

    /**
     * Receives the window's current attributes, and whatever it returns is set back on the window,
     * so a subclass may edit and return the same object.
     */
    protected abstract WindowManager.LayoutParams getWindowLayoutParams(WindowManager.LayoutParams params);

    protected abstract void onDialogBack();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, while the dialog has no content yet, so the window is built without a
        // title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning false for other keys leaves them to the dialog's normal handling.
                if (keyCode != KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                // Back is consumed on both down and up by returning true, so the dialog is not
                // cancelled by default, and onDialogBack runs only on ACTION_UP, once per press.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onDialogBack();
                }
                return true;
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(getLayoutResource(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setAttributes(getWindowLayoutParams(window.getAttributes()));
    }

    /**
     * Gives null if no view has that id, and throws ClassCastException if the view is not of the
     * given type.
     */
    protected <T extends View> T findViewById(int id, Class<T> type) {
        return type.cast(getView().findViewById(id));
    }
}
