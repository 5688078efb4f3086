/*
 * Binding for error_dialog: its OK button.
 */
package com.galrezo.pdftojpg.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.galrezo.pdftojpg.R;

/**
 * Holds the error dialog's OK view, found once in the constructor; it is null if the root lacks
 * that id.
 */
public class ErrorDialogBinding extends ViewDataBinding {
    public final LinearLayout llOk;

    public ErrorDialogBinding(View root) {
        super(root);
        llOk = root.findViewById(R.id.llOk);
    }

    /**
     * Creates a new binding on each call.
     */
    public static ErrorDialogBinding bind(View root) {
        return new ErrorDialogBinding(root);
    }
}
