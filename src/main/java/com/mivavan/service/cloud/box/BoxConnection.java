package com.mivavan.service.cloud.box;

import android.content.Context;
import android.support.v7.ah;
import android.support.v7.aj;
import android.support.v7.al;
import android.support.v7.aw;
import android.support.v7.ax;
import android.support.v7.ay;

import com.mivavan.service.cloud.CloudEntry;
import com.mivavan.service.cloud.db.SyncDatabase;

import java.io.IOException;

public class BoxConnection  {
	private static final String KEY = "YOUR_BOX_API_KEY";
	private BoxAuthentication mAuthentication;

	/** A connection with the Box account that SyncDatabase stores. */
	public BoxConnection(Context context) {
		mAuthentication = (BoxAuthentication) SyncDatabase.getInstance(context)
				.getAuthentication(BoxAuthentication.SERVICE);
	}
	
	public static String getTicket() throws IOException {
        ax ticketInfo = ah.a(KEY);

        // Any status other than get_ticket_ok becomes an IOException carrying that status.
        if (!ticketInfo.a().equals("get_ticket_ok")) {
            throw new IOException("Error: " + ticketInfo.a());
        }
        return ticketInfo.b();
	}
	
	public static al getAccessToken(String ticket) throws IOException {
		ay authToken = ah.a(
                KEY, ticket);
        String status = authToken.a();
        al userInfo = authToken.b();
        
        if (status.equals("get_auth_token_ok") && userInfo != null) {
        	return userInfo;
        } else if (status.equals("error_unknown_http_response_code")){
        	throw new IOException("error_unknown_http_response_code");
        }
    	throw new IOException("Error: " + authToken.a());
	}
	
	/**
	 * parent must be a numeric folder id, or Long.parseLong throws NumberFormatException; the
	 * returned entry's path is the new folder's id.
	 */
	public CloudEntry createFolder(String parent, String name) throws IOException {
		aw createInfo = ah.a(KEY,
				mAuthentication.getAccessToken(), Long.parseLong(parent), name, true);
		if (!createInfo.a().equals("create_ok")) {
			throw new IOException("Error: " + createInfo.a());
		}
		
		aj info = createInfo.b();
		CloudEntry entry = new CloudEntry();
		entry.name = info.b();
		entry.path = String.valueOf(info.a());
		entry.parent = parent;
		
		return entry;
		
	}
	
	public String getToken() {
		return mAuthentication.getAccessToken();
	}
	

   
}
