/*
 * Static entry points that other code uses to manage cloud accounts and start syncs. Account data
 * is read from and removed from SyncDatabase. Dropbox sign-in is launched as an activity for
 * result, and a sync is requested by sending a START intent to SyncService.
 */
package com.mivavan.service.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.dropbox.DropboxAuthenticationActivity;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.dropbox.client2.android.AuthActivity;

import java.util.ArrayList;

public class BackupHelper {

    public static void deleteAccount(Context context, String service) {
        if ("DROPBOX".equals(service)) {
            DropboxConnection.unlink(context);
            AuthActivity.a = null;
        }

        // This runs for every service name, so the account row is removed even for services other
        // than Dropbox.
        SyncDatabase.getInstance(context).delete(service);
    }

    public static void startDropboxAuthenActivity(Activity activity, int rq) {
        Intent intent =  new Intent(activity,
                DropboxAuthenticationActivity.class);
        activity.startActivityForResult(intent, rq);
    }

    public static void submitSync(Context context, ArrayList<String> src, String service, int flag) {
        Intent startSync = new Intent(context, SyncService.class);
        startSync.setAction("com.mivavan.service.cloud.START")
                .putExtra("EXTRA_SERVICE", service)
                .putExtra("EXTRA_FLAGS", flag | 0x200)
                .putExtra("EXTRA_SRC_LIST", src);
        context.startService(startSync);
    }

    public static String getAccountName(Context context, String service) {
        // The result is null when no row exists for the service or the database is not open.
        return SyncDatabase.getInstance(context).getUsername(service);
    }

}
