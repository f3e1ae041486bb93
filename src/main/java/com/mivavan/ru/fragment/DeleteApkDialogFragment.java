package com.mivavan.ru.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mivavan.ru.ApkFileItem;
import com.welrevan.RootCleaner.R;

import java.util.ArrayList;

/** Asks before the selected APK files are deleted. */
public class DeleteApkDialogFragment extends BaseDialogFragment {
	private ArrayList mItems = new ArrayList();
	private Callback mCallback;

	public static void show(FragmentManager fm, ArrayList items, Callback callback) {
		DeleteApkDialogFragment fragment = new DeleteApkDialogFragment();
		// Items and callback are kept only in fields, not in arguments. A recreated fragment
		// therefore has the empty list and no callback.
		fragment.mItems = items;
		fragment.mCallback = callback;
		fragment.show(fm, DeleteApkDialogFragment.class.getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		StringBuilder names = new StringBuilder();
		for (Object item : mItems) {
			// Every item must be an ApkFileItem, since the raw list is cast here.
			names.append("\n").append(((ApkFileItem) item).getFile().getName());
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.delete)
				.setMessage(getString(R.string.delete_apk_files, mItems.size()) + "\n" + names)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog only confirms; the deletion itself is up to the callback.
						if (mCallback != null) {
							mCallback.onOK();
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	/** Told when the user confirms the deletion. */
	public interface Callback {
		void onOK();
	}
}
