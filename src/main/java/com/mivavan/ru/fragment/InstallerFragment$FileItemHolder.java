package com.mivavan.ru.fragment;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder cached as the row view's tag, so views are looked up only once.
 */
public class InstallerFragment$FileItemHolder {
    public CheckBox mCheck;
    public TextView mSize;
    public TextView mState;
    public TextView mName;
    public ImageView mIcon;

}
