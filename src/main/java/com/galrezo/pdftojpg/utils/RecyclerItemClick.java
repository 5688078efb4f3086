/*
 * Callbacks for tapping or long-pressing a list item, identified by its position.
 */
package com.galrezo.pdftojpg.utils;

public interface RecyclerItemClick {
    void onClickPos(int position);

    void longCLick(int position);
}
