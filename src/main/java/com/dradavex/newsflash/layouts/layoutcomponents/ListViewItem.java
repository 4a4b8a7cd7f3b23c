/*
 * A cell that builds its own view when given the context to create it in.
 */
package com.dradavex.newsflash.layouts.layoutcomponents;

import android.content.Context;
import android.view.View;

/**
 * One cell of a ListViewAdapter.
 */
public interface ListViewItem {
    View getView(Context context);
}
