/*
 * Stand-in for the Box v1 SDK and its server (not served). Sign-in is plain: a ticket that was handed out gets a token. Tickets, tokens and
 * folders live in a local folder named by the system property cloud.stub.dir (default: the
 * temporary folder's cloud-stub), under "box". When that folder can't be used the calls answer
 * error_unknown_http_response_code, as for a failed request.
 */
package com.box.androidlib;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class Box {

    private static File store(String part) throws IOException {
        File folder = new File(new File(System.getProperty("cloud.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "cloud-stub").getPath()), "box"), part);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("no storage at " + folder);
        }
        return folder;
    }

    /** get_ticket: a new login ticket. */
    public static synchronized TicketResponse getTicket(String apiKey) {
        try {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            new File(store("tickets"), ticket).createNewFile();
            return new TicketResponse("get_ticket_ok", ticket);
        } catch (IOException e) {
            return new TicketResponse("error_unknown_http_response_code", null);
        }
    }

    /** get_auth_token: the token of the user who signed in with the ticket. */
    public static synchronized UserResponse getAuthToken(String apiKey, String ticket) {
        try {
            if (ticket == null || !new File(store("tickets"), ticket).isFile()) {
                return new UserResponse("not_logged_in", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String login = System.getProperty("user.name");
            Files.write(new File(store("tokens"), token).toPath(), login.getBytes(StandardCharsets.UTF_8));
            return new UserResponse("get_auth_token_ok", new User(token, login));
        } catch (IOException e) {
            return new UserResponse("error_unknown_http_response_code", null);
        }
    }

    /** create_folder: a folder named name in the folder parentId (0 is the root). */
    public static synchronized FolderResponse createFolder(String apiKey, String token, long parentId, String name, boolean share) {
        try {
            if (token == null || !new File(store("tokens"), token).isFile()) {
                return new FolderResponse("not_logged_in", null);
            }
            File folders = store("folders");
            if (parentId != 0 && !new File(folders, String.valueOf(parentId)).isFile()) {
                return new FolderResponse("e_no_parent_folder", null);
            }
            long id = 1;
            for (String existing : folders.list()) {
                String[] folder = new String(Files.readAllBytes(new File(folders, existing).toPath()),
                        StandardCharsets.UTF_8).split("\n", 2);
                if (Long.parseLong(folder[0]) == parentId && folder[1].equals(name)) {
                    return new FolderResponse("s_folder_exists", new BoxFolder(Long.parseLong(existing), name));
                }
                id = Math.max(id, Long.parseLong(existing) + 1);
            }
            Files.write(new File(folders, String.valueOf(id)).toPath(),
                    (parentId + "\n" + name).getBytes(StandardCharsets.UTF_8));
            return new FolderResponse("create_ok", new BoxFolder(id, name));
        } catch (IOException e) {
            return new FolderResponse("error_unknown_http_response_code", null);
        }
    }
}
