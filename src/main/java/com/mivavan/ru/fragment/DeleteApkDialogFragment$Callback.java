package com.mivavan.ru.fragment;

/** Told when the user confirms the deletion. */
public interface DeleteApkDialogFragment$Callback {
	void onOK();
}
