/*
 * Wraps a string stack; each getHistory call pushes another "root" before returning it.
 */
package com.galrezo.pdftojpg.utils;

import java.util.Stack;

public class FolderHistory {
    Stack<String> folderHistory;

    public FolderHistory() {
        folderHistory = new Stack<>();
    }

    public Stack<String> getHistory() {
        folderHistory.add("root");
        return folderHistory;
    }

}
