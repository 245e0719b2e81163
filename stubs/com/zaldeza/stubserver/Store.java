/* Part of the stub server (see StubServer): its state, seeded from the JSON files in stubs/seed/, all in memory. */
package com.zaldeza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class Store {
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final String filesUrl;
    private int lastId = 1000;

    Store(String filesUrl) throws IOException, JSONException {
        this.filesUrl = filesUrl;
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Paths.get(System.getProperty("stubserver.seed", "stubs/seed")), "*.json")) {
            for (Path path : seeds) {
                JSONObject seed = new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
                for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONArray rows = seed.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) {
                        table(name).add(rows.getJSONObject(i));
                    }
                }
            }
        }
    }

    /** The rows of a table (created empty on first use); callers may add to it. */
    public List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public JSONObject byId(String table, String id) {
        for (JSONObject row : table(table)) {
            if (row.optString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    /** A new id, unique across all tables. */
    public String nextId(String table) {
        return String.valueOf(++lastId);
    }

    /** The "name" of a lookup row, or "" when there is none. */
    public String name(String table, String id) {
        JSONObject row = byId(table, id);
        return row == null ? "" : row.optString("name");
    }

    public String userName(String id) {
        JSONObject u = byId("users", id);
        return u == null ? "" : (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    /**
     * Puts a message in a user's inbox (table "inbox", rows as inboxmsg answers them). Types "2"
     * (an observation), "4" (an action) and "6" (a learning) are assignments of the record whose
     * code is given; "1" is a plain message, e.g. a forwarded one.
     */
    public JSONObject addInbox(String toUser, String sender, String type, String txt, String code,
                               String sourceId, String dueDate, String message) throws JSONException {
        JSONObject to = byId("users", toUser);
        JSONObject from = byId("users", sender);
        JSONObject row = new JSONObject().put("id", nextId("inbox")).put("user_id", toUser)
                .put("sender_id", sender).put("message", message).put("type", type).put("read_status", "0")
                .put("date_added", today()).put("sent_notificationdate", today()).put("source_id", sourceId)
                .put("applicableStatus", "1")
                .put("first_name", to == null ? "" : to.optString("first_name"))
                .put("middle_name", to == null ? "" : to.optString("middle_name"))
                .put("last_name", to == null ? "" : to.optString("last_name"))
                .put("fname", from == null ? "" : from.optString("first_name"))
                .put("mname", from == null ? "" : from.optString("middle_name"))
                .put("lname", from == null ? "" : from.optString("last_name"))
                .put("hazard_id", code).put("hazardId", "2".equals(type) ? sourceId : "")
                .put("learning_id", "6".equals(type) ? code : "").put("med_id", "")
                .put("sender", userName(sender)).put("due_date", dueDate).put("txt", txt);
        table("inbox").add(row);
        return row;
    }

    /** Keeps the upload and returns the URL that serves it back, or null for no upload. */
    public String saveUpload(Req.Upload upload) {
        if (upload == null) {
            return null;
        }
        String name = nextId("files") + "_" + (upload.filename == null ? "file" : upload.filename.replaceAll("[^A-Za-z0-9._-]", "_"));
        files.put(name, upload.data);
        return filesUrl + name;
    }

    byte[] file(String name) {
        return files.get(name);
    }

    public String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
