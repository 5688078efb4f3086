/*
 * Single no-argument callback, BackScreen, invoked by whichever code holds the implementer.
 */
package com.galrezo.pdftojpg.utils;

public interface adBackScreenListener {
    void BackScreen();
}
