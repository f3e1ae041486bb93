/*
 * Wraps the Box client library calls. The static methods need only the API key and carry out the
 * sign-in steps: getting a ticket, then exchanging it for a user and token. The instance methods
 * use the access token of the Box account that SyncDatabase holds, which is read once in the
 * constructor. Each call checks the returned status string and turns any unexpected status into an
 * IOException.
 */
package com.mivavan.service.cloud.box;

import android.content.Context;

import com.box.androidlib.Box;
import com.box.androidlib.BoxFolder;
import com.box.androidlib.FolderResponse;
import com.box.androidlib.TicketResponse;
import com.box.androidlib.User;
import com.box.androidlib.UserResponse;
import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.db.SyncDatabase;

import java.io.IOException;

public class BoxConnection  {
	private static final String KEY = "YOUR_BOX_API_KEY";
	private BoxAuthentication mAuthentication;

	/** A connection with the Box account that SyncDatabase stores. */
	public BoxConnection(Context context) {
		// This is null when no Box row is stored, because getAuthentication returns null when its
		// query finds nothing.
		mAuthentication = (BoxAuthentication) SyncDatabase.getInstance(context)
				.getAuthentication(BoxAuthentication.SERVICE);
	}
	
	public static String getTicket() throws IOException {
        TicketResponse ticketInfo = Box.getTicket(KEY);

        if (!ticketInfo.getStatus().equals("get_ticket_ok")) {
            throw new IOException("Error: " + ticketInfo.getStatus());
        }
        return ticketInfo.getTicket();
	}
	
	public static User getAccessToken(String ticket) throws IOException {
		UserResponse authToken = Box.getAuthToken(
                KEY, ticket);
        String status = authToken.getStatus();
        User userInfo = authToken.getUser();
        
        // Success needs both the OK status and a non-null user. The unknown-HTTP status is thrown
        // with a bare message so that the caller can match it exactly and retry.
        if (status.equals("get_auth_token_ok") && userInfo != null) {
        	return userInfo;
        } else if (status.equals("error_unknown_http_response_code")){
        	throw new IOException("error_unknown_http_response_code");
        }
    	throw new IOException("Error: " + authToken.getStatus());
	}
	
	public CloudEntry createFolder(String parent, String name) throws IOException {
		FolderResponse createInfo = Box.createFolder(KEY,
				mAuthentication.getAccessToken(), Long.parseLong(parent), name, true);
		if (!createInfo.getStatus().equals("create_ok")) {
			throw new IOException("Error: " + createInfo.getStatus());
		}
		
		BoxFolder info = createInfo.getFolder();
		CloudEntry entry = new CloudEntry();
		entry.name = info.getFolderName();
		// path holds the new folder's numeric id as a string, which later calls pass back as a
		// parent id.
		entry.path = String.valueOf(info.getId());
		entry.parent = parent;
		
		return entry;
		
	}
	
	public String getToken() {
		return mAuthentication.getAccessToken();
	}
	

   
}
