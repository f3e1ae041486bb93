/*
 * Stand-in for the Box v1 SDK (its short names ah, aj, al, aw, ax, ay) and its server (not
 * served). Sign-in is plain: a ticket that was handed out gets a token. Tickets, tokens and
 * folders live in a local folder named by the system property cloud.stub.dir (default: the
 * temporary folder's cloud-stub), under "box". When that folder can't be used the calls answer
 * error_unknown_http_response_code, as for a failed request.
 */
package android.support.v7;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class ah {

    private static File store(String part) throws IOException {
        File folder = new File(new File(System.getProperty("cloud.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "cloud-stub").getPath()), "box"), part);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("no storage at " + folder);
        }
        return folder;
    }

    /** get_ticket: a new login ticket. */
    public static synchronized ax a(String apiKey) {
        try {
            String ticket = UUID.randomUUID().toString().replace("-", "");
            new File(store("tickets"), ticket).createNewFile();
            return new ax("get_ticket_ok", ticket);
        } catch (IOException e) {
            return new ax("error_unknown_http_response_code", null);
        }
    }

    /** get_auth_token: the token of the user who signed in with the ticket. */
    public static synchronized ay a(String apiKey, String ticket) {
        try {
            if (ticket == null || !new File(store("tickets"), ticket).isFile()) {
                return new ay("not_logged_in", null);
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            String login = System.getProperty("user.name");
            Files.write(new File(store("tokens"), token).toPath(), login.getBytes(StandardCharsets.UTF_8));
            return new ay("get_auth_token_ok", new al(token, login));
        } catch (IOException e) {
            return new ay("error_unknown_http_response_code", null);
        }
    }

    /** create_folder: a folder named name in the folder parentId (0 is the root). */
    public static synchronized aw a(String apiKey, String token, long parentId, String name, boolean share) {
        try {
            if (token == null || !new File(store("tokens"), token).isFile()) {
                return new aw("not_logged_in", null);
            }
            File folders = store("folders");
            if (parentId != 0 && !new File(folders, String.valueOf(parentId)).isFile()) {
                return new aw("e_no_parent_folder", null);
            }
            long id = 1;
            for (String existing : folders.list()) {
                String[] folder = new String(Files.readAllBytes(new File(folders, existing).toPath()),
                        StandardCharsets.UTF_8).split("\n", 2);
                if (Long.parseLong(folder[0]) == parentId && folder[1].equals(name)) {
                    return new aw("s_folder_exists", new aj(Long.parseLong(existing), name));
                }
                id = Math.max(id, Long.parseLong(existing) + 1);
            }
            Files.write(new File(folders, String.valueOf(id)).toPath(),
                    (parentId + "\n" + name).getBytes(StandardCharsets.UTF_8));
            return new aw("create_ok", new aj(id, name));
        } catch (IOException e) {
            return new aw("error_unknown_http_response_code", null);
        }
    }
}
