package com.mivavan.ru;

import android.content.Context;

import java.io.DataOutputStream;

/**
 * Enables and disables packages through the root shell (su), waiting for it to finish.
 */
public class CmdUtil {
	public CmdUtil(Context context) {
	}

	public void enable(String pkg) {
		run("pm enable " + pkg);
	}

	public void disable(String pkg) {
		run("pm disable " + pkg);
	}

	private void run(String command) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(su.getOutputStream());
			// The exit line ends the su shell, so waitFor returns once the command has run.
			os.writeBytes(command + "\n");
			os.writeBytes("exit\n");
			os.flush();
			su.waitFor();
		} catch (Exception e) {
			// Failures, such as a missing su, are only printed.
			e.printStackTrace();
		}
	}
}
