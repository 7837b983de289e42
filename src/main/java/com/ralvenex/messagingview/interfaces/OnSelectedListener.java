/*
 * Generic selection callback that reports an item and whether it is now selected.
 */
package com.ralvenex.messagingview.interfaces;

public interface OnSelectedListener<T> {
    void onSelected(T item, boolean isSelected);
}
