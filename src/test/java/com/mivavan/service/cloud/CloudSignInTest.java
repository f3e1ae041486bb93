package com.mivavan.service.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import com.mivavan.service.cloud.box.BoxAuthentication;
import com.mivavan.service.cloud.box.BoxAuthenticationActivity;
import com.mivavan.service.cloud.box.BoxConnection;
import com.mivavan.service.cloud.db.SyncDatabase;
import com.mivavan.service.cloud.dropbox.DropboxAuthentication;
import com.mivavan.service.cloud.dropbox.DropboxAuthenticationActivity;
import com.mivavan.service.cloud.dropbox.DropboxConnection;
import com.welrevan.RootCleaner.Ui;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProgressDialog;

/**
 * Sign-in tests against a stub service whose files live under the cloud.stub.dir system property.
 * The sign-in activities finish on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSignInTest {

	/**
	 * Result codes are read only after the activity has called finish.
	 */
	private static void untilFinished(final Activity activity) throws Exception {
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/**
	 * Deletes children first, since File.delete fails on a non-empty folder. A missing file has no
	 * children and is skipped.
	 */
	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	@Test
	public void dropboxSignInStoresTheAccountAndItsConnectionMakesFolders() throws Exception {
		DropboxAuthenticationActivity activity = Robolectric.buildActivity(DropboxAuthenticationActivity.class).setup().get();
		untilFinished(activity);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		DropboxAuthentication account = (DropboxAuthentication) SyncDatabase.getInstance(RuntimeEnvironment.getApplication())
				.getAuthentication("DROPBOX");
		// The stub gives the local user name as the account name.
		assertEquals(System.getProperty("user.name"), SyncDatabase.getInstance(RuntimeEnvironment.getApplication()).getUsername("DROPBOX"));
		assertEquals(DropboxConnection.getInstance(activity).getAPI().getSession().getAccessTokenPair().key, account.getAccessKey());
		assertEquals(DropboxConnection.getInstance(activity).getAPI().getSession().getAccessTokenPair().secret, account.getAccessSecret());

		String name = "Backups" + System.nanoTime();
		CloudEntry created = DropboxConnection.getInstance(activity).createFolder("", name);
		assertEquals("/" + name, created.path);
		// The folder is made on disk under the stub's sandbox folder.
		assertTrue(new File(System.getProperty("cloud.stub.dir"), "sandbox/" + name).isDirectory());
		// Asking for the same folder again returns it with the same path and name instead of
		// failing.
		CloudEntry found = DropboxConnection.getInstance(activity).createFolder("", name);
		assertEquals(created.path, found.path);
		assertEquals(name, found.name);
	}

	@Test
	public void boxSignInTakesTheTokenFromTheRedirectCarryingTheTicket() throws Exception {
		// With no ticket to be had, the sign-in closes.
		File tickets = new File(System.getProperty("cloud.stub.dir"), "box/tickets");
		// tickets is replaced by an empty plain file, which leaves the stub with no ticket to
		// give.
		delete(tickets);
		tickets.getParentFile().mkdirs();
		tickets.createNewFile();
		BoxAuthenticationActivity failed = Robolectric.buildActivity(BoxAuthenticationActivity.class).setup().get();
		untilFinished(failed);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
		// The progress dialog is dismissed on the failure path too.
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		// Removing the file lets the next sign-in get a ticket.
		tickets.delete();

		final BoxAuthenticationActivity activity = Robolectric.buildActivity(BoxAuthenticationActivity.class).setup().get();
		final WebView web = (WebView) activity.findViewById(R.id.loginWebView);
		Ui.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		// The ticket is the last path segment of the org_name parameter in the login page's URL.
		String orgName = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("org_name");
		String ticket = orgName.substring(orgName.lastIndexOf('/') + 1);

		// The desk can't hand out tokens for a while: the attempt is retried.
		File tokens = new File(System.getProperty("cloud.stub.dir"), "box/tokens");
		// While tokens is a plain file, no token can be issued. Deleting it later lets a retry
		// succeed.
		delete(tokens);
		tokens.createNewFile();
		// The part after '#' starts with the ticket and a colon.
		String redirect = "https://www.box.com/auth/mivavan_redirect#" + ticket + ":\u2764";
		web.loadUrl(redirect);
		// The client is called directly so that it sees the redirect.
		shadowOf(web).getWebViewClient().onPageStarted(web, redirect, null);
		// 120 rounds of 10 ms looper time plus 5 ms of real sleep give several retries time to
		// fail. The activity must still be open after them.
		for (int i = 0; i < 120; i++) {
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
		assertFalse(activity.isFinishing());
		tokens.delete();
		untilFinished(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		BoxAuthentication account = (BoxAuthentication) SyncDatabase.getInstance(activity).getAuthentication("BOX");
		assertNotNull(account.getAccessToken());
		// The stored token names a file the stub made under box/tokens.
		assertTrue(new File(System.getProperty("cloud.stub.dir"), "box/tokens/" + account.getAccessToken()).isFile());
		assertEquals(System.getProperty("user.name"), SyncDatabase.getInstance(activity).getUsername("BOX"));

		String name = "Backups" + System.nanoTime();
		CloudEntry folder = new BoxConnection(activity).createFolder("0", name);
		assertEquals(name, folder.name);
		// The new folder reports the parent id it was made under.
		assertEquals("0", folder.parent);
	}
}
