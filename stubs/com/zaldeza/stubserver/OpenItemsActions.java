/*
 * Part of the stub server (see StubServer): its OpenItems actions. A user's open actions are the
 * rows of "actions" assigned to them whose status is not "Completed"; their inbox is the rows of
 * "inbox" sent to them that they have not acknowledged (read_status "0").
 */
package com.zaldeza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OpenItemsActions {
    private OpenItemsActions() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("inboxmsg", req -> {
            JSONArray out = new JSONArray();
            List<JSONObject> rows = new ArrayList<>(st.table("inbox"));
            Collections.reverse(rows);
            for (JSONObject row : rows) {
                if (row.getString("user_id").equals(req.p("user_id")) && "0".equals(row.getString("read_status"))) {
                    out.put(row);
                }
            }
            return out;
        });
        s.on("dashboardactlisting", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject row : st.table("actions")) {
                if (row.getString("assign_to").equals(req.p("user_id")) && !completed(row)) {
                    row.put("escldays", ObservationActions.daysPast(st, row.getString("due_date")));
                    out.put(row);
                }
            }
            return new JSONObject().put("PortalActivity", out);
        });
        s.on("inboxack", req -> {
            JSONObject msg = message(st, req);
            String comments = req.p("comments").trim();
            if (msg == null) {
                return StubServer.status("0", "Message not found");
            } else if (comments.isEmpty()) {
                return StubServer.status("0", "Comments can't be blank");
            }
            msg.put("read_status", "1");
            String table = "2".equals(msg.getString("type")) ? "observations" : "4".equals(msg.getString("type")) ? "actions"
                    : "6".equals(msg.getString("type")) ? "learnings" : null;
            JSONObject source = table == null ? null : st.byId(table, msg.getString("source_id"));
            if (source != null) {
                source.put("ack_status", "1").put("ackComments", comments);
            }
            return StubServer.status("1", "Message acknowledged successfully");
        });
        s.on("inboxforward", req -> {
            JSONObject msg = message(st, req);
            String to = req.p("forward_to");
            String comments = req.p("comments").trim();
            if (msg == null) {
                return StubServer.status("0", "Message not found");
            } else if (st.byId("users", to) == null) {
                return StubServer.status("0", "Please select a name from the list");
            }
            String text = msg.getString("message");
            st.addInbox(to, req.p("user_id"), msg.getString("type"), msg.getString("txt"), msg.getString("hazard_id"),
                    msg.getString("source_id"), msg.getString("due_date"), comments.isEmpty() ? text : text + " - " + comments);
            return StubServer.status("1", "Message forwarded to " + st.userName(to));
        });
        s.on("editaction", req -> {
            JSONObject row = st.byId("actions", req.p("id"));
            String status = req.p("status");
            String comments = req.p("comments").trim();
            if (row == null || !row.getString("assign_to").equals(req.p("user_id"))) {
                return StubServer.status("0", "Action not found");
            } else if (st.byId("actionstatus", status) == null) {
                return StubServer.status("0", "Please select Action status");
            } else if (comments.isEmpty()) {
                return StubServer.status("0", "Comments can't be blank");
            }
            row.put("status", status).put("status_name", st.name("actionstatus", status))
                    .put("action_completed_comment", comments);
            boolean done = completed(row);
            row.put("completed_date", done ? st.today() : "")
                    .put("escldays", done ? 0 : ObservationActions.daysPast(st, row.getString("due_date")));
            return StubServer.status("1", "Action " + row.getString("action_id") + " updated successfully");
        });
    }

    private static boolean completed(JSONObject action) throws JSONException {
        return "Completed".equalsIgnoreCase(action.getString("status_name"));
    }

    /** The inbox row named by id, when it was sent to user_id. */
    private static JSONObject message(Store st, Req req) throws JSONException {
        JSONObject msg = st.byId("inbox", req.p("id"));
        return msg == null || !msg.getString("user_id").equals(req.p("user_id")) ? null : msg;
    }
}
