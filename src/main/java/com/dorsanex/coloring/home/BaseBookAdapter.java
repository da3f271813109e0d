/*
 * Shared base for RecyclerView adapters over books: subclasses get the creating context and the
 * BookLibrary singleton through protected fields, both set once in the constructor.
 */
package com.dorsanex.coloring.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.dorsanex.coloring.library.BookLibrary;

/**
 * Adapter base over the books of the library.
 */
public abstract class BaseBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected BookLibrary library;

    public BaseBookAdapter(Context context) {
        this.context = context;
        this.library = BookLibrary.getInstance();
    }
}
