/*
 * Callback pair for a two-button dialog; confirming passes one boolean flag.
 */
package com.galrezo.pdftojpg.utils;

public interface AdsTwoButtonDialogListener {
    void onOk(boolean paramBoolean);

    void onCancel();
}
