package com.melsatra.insta360.editor.utils.recyclerview;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One kind of row of an {@link AcrobatAdapter}: its layout, which data it shows, how it binds.
 */
public abstract class AcrobatItem<T> {

    /** Called with the row's data and holder when the row is clicked; null = not clickable. */
    public Function2<T, AcrobatAdapter.AcroViewHolder<T>, Unit> click;

    public abstract int getResId();

    /** Whether this kind shows the data at pos; the first kind that does is used. */
    public boolean isMeetData(T d, int pos) {
        return true;
    }

    public void onViewCreate(ViewGroup parent, View view, AcrobatAdapter.AcroViewHolder<T> viewHolder) {
    }

    public abstract void showItem(T d, int pos, View view);

    /** A partial bind; by default a full one. */
    public void showItem(T d, int pos, View view, List<Object> payloads) {
        showItem(d, pos, view);
    }
}
