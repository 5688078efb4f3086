/*
 * Callback for a tap on a list item, with the tapped view and its position.
 */
package com.galrezo.pdftojpg.interfaces;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position);
}
