package com.mivavan.ru.fragment;

import android.widget.Toast;

import com.mivavan.ru.ApkFileItem;
import com.mivavan.ru.AppMan;
import com.welrevan.RootCleaner.R;

import org.dalritro.rootapps.utils.AsyncTaskCompat;

/**
 * Deletes the given APK files in the background and returns how many were actually removed. Failed
 * deletes are skipped silently.
 */
class InstallerFragment$ApkFileTask extends AsyncTaskCompat<ApkFileItem, ApkFileItem, Integer> {
    final InstallerFragment mFragment;

    InstallerFragment$ApkFileTask(InstallerFragment fragment) {
        mFragment = fragment;
    }

    @Override
    protected Integer doInBackground(ApkFileItem... params) {
        int count = 0;
        for (ApkFileItem item : params) {
            boolean deleted = item.getFile().delete();

            if (deleted) {
                publishProgress(item);
                count++;
            }
        }
        return count;
    }

    /**
     * The toast is wrapped in a try because the fragment may be detached, which makes getString
     * throw.
     */
    protected void onPostExecute(Integer result) {
        try {
            Toast.makeText(
                    mFragment.mContext,
                    mFragment.getString(R.string.file_deleted_, result),
                    Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Runs on the UI thread once per deleted file. It drops the item from AppMan and subtracts its
     * size if it was counted as selected.
     */
    protected void onProgressUpdate(ApkFileItem... values) {
        try {
            ApkFileItem item = values[0];
            AppMan.get(mFragment.mContext).removeApkFile(item);

            //make new count
            if (item.isChecked) {
                mFragment.mSelectedSize -= item.getSize();
            }
            mFragment.notifyDataChanged();
        } catch (Throwable e) {
        }
    }

}
