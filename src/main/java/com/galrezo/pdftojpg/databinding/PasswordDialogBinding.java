/*
 * Binding for password_dialog: the password field and the OK and Cancel buttons.
 */
package com.galrezo.pdftojpg.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.galrezo.pdftojpg.R;

/**
 * Holds the password dialog's views, looked up once in the constructor; any field is null if the
 * root lacks that id.
 */
public class PasswordDialogBinding extends ViewDataBinding {
    public final LinearLayout llOk;
    public final LinearLayout llCancel;
    /**
     * The password field; callers read the entered text from it.
     */
    public final EditText password;

    public PasswordDialogBinding(View root) {
        super(root);
        llOk = root.findViewById(R.id.llOk);
        llCancel = root.findViewById(R.id.llCancel);
        password = root.findViewById(R.id.password);
    }

    /**
     * Creates a new binding on each call; nothing is cached on the view.
     */
    public static PasswordDialogBinding bind(View root) {
        return new PasswordDialogBinding(root);
    }
}
