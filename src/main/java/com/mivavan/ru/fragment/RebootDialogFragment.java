package com.mivavan.ru.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mivavan.ru.Logging;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.CommandCapture;
import com.welrevan.RootCleaner.R;

/** Offers to reboot, through root, so that a new system app is taken up. */
public class RebootDialogFragment extends BaseDialogFragment {

	public static void showRebootDialog(FragmentManager fm) {
		new RebootDialogFragment().show(fm, RebootDialogFragment.class.getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.reboot)
				.setMessage(R.string.reboot_message)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This runs on its own thread because getShell and waitForFinish block. A
						// failure is only logged, and the user gets no message.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									RootTools.getShell(true).add(new CommandCapture(0, "reboot")).waitForFinish();
								} catch (Exception e) {
									Logging.e(e);
								}
							}
						}).start();
					}
				})
				.setNegativeButton(R.string.no, null)
				.create();
	}
}
