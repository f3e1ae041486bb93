package com.mivavan.ru.fragment;

import android.support.v4.app.DialogFragment;

/** A dialog of the app manager. */
public class BaseDialogFragment extends DialogFragment {
}
