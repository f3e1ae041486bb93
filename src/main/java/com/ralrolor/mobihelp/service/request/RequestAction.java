package com.ralrolor.mobihelp.service.request;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrolor.mobihelp.MobihelpConfig;
import com.ralrolor.mobihelp.MobihelpUtil;
import com.ralrolor.mobihelp.activity.TicketLoader;
import com.ralrolor.mobihelp.service.MobihelpError;
import com.ralrolor.mobihelp.service.MobihelpException;
import com.ralrolor.mobihelp.service.RequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Mobihelp's request action: carries out one request against the support desk (MobihelpConfig's domain). A
 * new ticket and the queued ones are sent; the desk's tickets are fetched. Without a network or
 * desk the request fails with RequestException and the tickets stay queued; the desk's refusal
 * of the app fails with MobihelpException.
 */
public class RequestAction {
    public static final String ACTION_DONE = "com.ralrolor.mobihelp.actions.RequestDone";
    private final Context context;
    private final ServiceRequest request;

    RequestAction(Context context, ServiceRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * Dispatches by type; an unknown type does nothing.
     */
    public void execute() throws RequestException, MobihelpException {
        SQLiteDatabase db = TicketLoader.getDatabase(context);
        if (request.type == ServiceRequest.FETCH_TICKETS) {
            fetch(db);
        } else if (request.type == ServiceRequest.CREATE_TICKET) {
            // Only this row and only while it is still pending, so a ticket already sent is not
            // sent again.
            send(db, "pending=1 AND _id=?", new String[] { String.valueOf(request.ticketId) });
        } else if (request.type == ServiceRequest.RESEND) {
            // Every pending row, oldest first by _id.
            send(db, "pending=1", null);
        }
    }

    /** Tells the screens that the request is done; only this app can hear it. */
    public void broadcastDone(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_DONE));
    }

    private void send(SQLiteDatabase db, String where, String[] args) throws RequestException, MobihelpException {
        // Columns are read by position: 0 is _id, 1 description, 2 created.
        Cursor cursor = db.query(TicketLoader.TABLE, new String[] { "_id", "description", "created" }, where, args, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                // Each ticket is sent and marked before the next; when one fails, those before it
                // stay sent and the rest stay pending.
                JSONObject ticket = new JSONObject(call("POST", "description=" + encode(cursor.getString(1))
                        + "&created=" + cursor.getLong(2) + "&email=" + encode(MobihelpConfig.INSTANCE.getEmail())));
                ContentValues sent = new ContentValues();
                // The desk's id is kept so that a later fetch recognises the ticket and does not
                // insert it twice.
                sent.put("ticket_id", ticket.getString("id"));
                sent.put("pending", 0);
                db.update(TicketLoader.TABLE, sent, "_id=?", new String[] { cursor.getString(0) });
            }
        } catch (JSONException e) {
            throw new RequestException(e.getMessage());
        } finally {
            cursor.close();
        }
    }

    private void fetch(SQLiteDatabase db) throws RequestException, MobihelpException {
        try {
            JSONArray tickets = new JSONArray(call("GET", null));
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject ticket = tickets.getJSONObject(i);
                // A ticket already stored under the desk's id is skipped.
                Cursor known = db.query(TicketLoader.TABLE, new String[] { "_id" }, "ticket_id=?",
                        new String[] { ticket.getString("id") }, null, null, null);
                if (known.getCount() == 0) {
                    ContentValues row = new ContentValues();
                    row.put("ticket_id", ticket.getString("id"));
                    row.put("description", ticket.getString("description"));
                    row.put("created", ticket.getLong("created"));
                    row.put("pending", 0);
                    db.insert(TicketLoader.TABLE, null, row);
                }
                known.close();
            }
        } catch (JSONException e) {
            throw new RequestException(e.getMessage());
        }
    }

    private String call(String method, String form) throws RequestException, MobihelpException {
        // Checked before any connection, so an offline request fails at once and the tickets stay
        // queued.
        if (!MobihelpUtil.isNetworkAvailable(context, false)) {
            throw new RequestException("No network");
        }
        if (MobihelpConfig.INSTANCE.getDomain().isEmpty()) {
            throw new RequestException("No support desk is set");
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(MobihelpConfig.INSTANCE.getDomain() + "/api/tickets?app_id="
                    + encode(MobihelpConfig.INSTANCE.getAppId())).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-App-Secret", MobihelpConfig.INSTANCE.getAppSecret());
            // Ten seconds to connect and ten seconds for each read.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // From 400 up the body comes from the error stream; when that is null, read gives an
            // empty string.
            String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            // Only a 403 with a known code becomes MobihelpException; any other 403, or one whose
            // body is not JSON, ends as RequestException.
            if (status == 403) {
                MobihelpError error = MobihelpError.fromCode(new JSONObject(body).optString("error"));
                if (error != null) {
                    throw new MobihelpException(error);
                }
            }
            // A 3xx counts as a failure too.
            if (status >= 300) {
                throw new RequestException("The desk answered " + status);
            }
            return body;
        } catch (IOException e) {
            throw new RequestException(e.getMessage());
        } catch (JSONException e) {
            throw new RequestException(e.getMessage());
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // The bytes are decoded as a whole, so a character split across two reads stays intact.
        return bytes.toString("UTF-8");
    }

    private static String encode(String value) throws RequestException {
        try {
            // Null becomes an empty value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            throw new RequestException(e.getMessage());
        }
    }
}
