/*
 * Reports taps and long presses on RecyclerView rows with the row view and its adapter position.
 * Touches are only observed, never consumed, so the rows still get them.
 */
package com.galrezo.pdftojpg.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // findChildViewUnder returns null for a tap between rows or below the last one,
                // and that case becomes NO_POSITION.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // getChildAdapterPosition can also give NO_POSITION, for a row whose adapter
                // position is not yet known. The check below then skips the callback rather than
                // passing a bad index.
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(child, position);
                }
                // The result only reaches gestureDetector.onTouchEvent, and onInterceptTouchEvent
                // ignores it.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The same row lookup as a tap, so a long press between rows or on a row without a
                // position reports nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemLongClick(child, position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        gestureDetector.onTouchEvent(e);
        return false;
    }

    /**
     * Because onInterceptTouchEvent always returns false, the RecyclerView never sends this
     * listener follow-up events, so this method can stay empty.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    /**
     * Nothing is kept between gestures, so a child asking the list not to intercept needs no
     * handling here.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
