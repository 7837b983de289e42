/*
 * Supplies what a SimpleCursorAdapter needs for a contact search: a cursor-to-string converter or
 * a conversion column, a filter query provider, a view binder and the source column names. Being
 * Parcelable, an instance can be passed in a Bundle or Intent.
 */
package com.ralvenex.messagingview.interfaces;

import android.os.Parcelable;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import androidx.fragment.app.Fragment;

public interface IActiveContactSearchInitializer extends Parcelable {

    SimpleCursorAdapter.CursorToStringConverter getCursorToStringConverter();
    int getStringConversionColumn();
    FilterQueryProvider getFilterQueryProvider(Fragment fragment);
    SimpleCursorAdapter.ViewBinder getViewBinder(Fragment fragment);
    String[] getFrom();
}
