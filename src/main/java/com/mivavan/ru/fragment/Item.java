/*
 * Row holder caching the name and size views for AdapterListApp rows.
 */
package com.mivavan.ru.fragment;

import android.widget.TextView;

class Item {
    final AdapterListApp adapter;
    public TextView mName;
    public TextView mSize;
    Item(AdapterListApp adapterListApp) {
        adapter = adapterListApp;
    }

}
