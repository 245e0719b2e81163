/* Part of the stub server (see StubServer): its Observation actions. */
package com.zaldeza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class ObservationActions {
    private static final String[] LOOKUPS = {"site", "obssite", "reportedby", "obsstatus", "typeofobservation",
            "relevantHSS", "obseriskpriority", "actionstatus"};

    private ObservationActions() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        try {
            for (JSONObject row : st.table("observations")) {
                fill(st, row);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (String table : LOOKUPS) {
            s.on(table, req -> idNames(st.table(table)));
        }
        s.on("zone", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject z : st.table("zone")) {
                out.put(z.getString("name"));
            }
            return out;
        });
        s.on("actionrequiredby", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject u : st.table("users")) {
                out.put(new JSONObject().put("id", u.getString("id")).put("email", u.optString("email"))
                        .put("first_name", u.optString("first_name")).put("middle_name", u.optString("middle_name"))
                        .put("last_name", u.optString("last_name")));
            }
            return out;
        });
        s.on("toplocation", req -> {
            List<String> siteIds = ids(req.p("obsid"));
            JSONArray out = new JSONArray();
            for (JSONObject t : st.table("toplocation")) {
                if (siteIds.contains(t.getString("siteid"))) {
                    out.put(new JSONObject().put("id", t.getString("id")).put("title", t.getString("title")));
                }
            }
            return out;
        });
        s.on("observationsubtype", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : st.table("observationsubtype")) {
                if (t.getString("typeId").equals(req.p("typeId"))) {
                    out.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name")));
                }
            }
            return out;
        });
        s.on("exactloaction", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : st.table("exactloaction")) {
                if (t.getString("toplocid").equals(req.p("toplocid"))) {
                    out.put(new JSONObject().put("id", t.getString("id")).put("text", t.getString("text")));
                }
            }
            return out;
        });
        s.on("obslisting", req -> {
            JSONArray out = new JSONArray();
            List<JSONObject> rows = new ArrayList<>(st.table("observations"));
            Collections.reverse(rows);
            for (JSONObject row : rows) {
                fill(st, row);
                if (!"1".equals(req.p("escalator")) || escalated(st, row)) {
                    out.put(row);
                }
            }
            return new JSONObject().put("allobslist", out);
        });
        s.on("dashboardobslisting", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject row : st.table("observations")) {
                fill(st, row);
                if (!closed(row) && ids(row.getString("action_requirebyid")).contains(req.p("user_id"))) {
                    out.put(row);
                }
            }
            return new JSONObject().put("allobslist", out);
        });
        s.on("createobs", req -> save(st, req, null));
        s.on("editobs", req -> {
            JSONObject row = st.byId("observations", req.p("edithazId").isEmpty() ? req.p("hid") : req.p("edithazId"));
            return row == null ? StubServer.status("0", "Observation not found") : save(st, req, row);
        });
        s.on("createaction", req -> createAction(st, req));
    }

    private static JSONArray idNames(List<JSONObject> rows) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) {
            out.put(new JSONObject().put("id", r.getString("id")).put("name", r.getString("name")));
        }
        return out;
    }

    /** The non-empty ids of a comma list, in order, without repeats. */
    private static List<String> ids(String list) {
        Set<String> out = new LinkedHashSet<>();
        for (String id : list.split(",")) {
            if (!id.trim().isEmpty() && !"null".equals(id.trim())) {
                out.add(id.trim());
            }
        }
        return new ArrayList<>(out);
    }

    private static String clean(String v) {
        return v == null || "null".equals(v.trim()) ? "" : v.trim();
    }

    /** A date as yyyy-MM-dd from the shapes the app sends (y-M-d, d . M . y, d.M.y); other text as is. */
    static String date(String v) {
        v = clean(v);
        for (String pattern : new String[]{"y-M-d", "d . M . y", "d.M.y"}) {
            SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
            in.setLenient(false);
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(in.parse(v));
            } catch (ParseException e) {
                // try the next shape
            }
        }
        return v;
    }

    /** Days from a yyyy-MM-dd date to today, 0 when it is not past or not a date. */
    static int daysPast(Store st, String due) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date d = f.parse(due);
            long days = TimeUnit.MILLISECONDS.toDays(f.parse(st.today()).getTime() - d.getTime());
            return days > 0 ? (int) days : 0;
        } catch (ParseException e) {
            return 0;
        }
    }

    private static boolean closed(JSONObject row) throws JSONException {
        return "Closed".equalsIgnoreCase(row.getString("status"));
    }

    private static boolean escalated(Store st, JSONObject row) throws JSONException {
        return !closed(row) && daysPast(st, row.getString("target_date")) > 0;
    }

    private static String lookupText(Store st, String table, String id, String key) {
        JSONObject row = st.byId(table, id);
        return row == null ? "" : row.optString(key);
    }

    /** Sets every display key of an observation row from its ids, so the row has the listing's full shape. */
    private static void fill(Store st, JSONObject row) throws JSONException {
        String[] plain = {"id", "hazard_id", "siteid", "obssiteid", "top_locationid", "exactLocationid", "zoneNumid",
                "reported_by", "reported_userid", "reported_contractor", "date_identified", "date_added", "statusid",
                "action_requirebyid", "actionTaken", "hazard_typeid", "hazard_subtypeid", "others", "fpeid",
                "description", "priorityid", "login_user", "target_date", "othertoplocation", "verification",
                "ack_status", "ackComments"};
        for (String key : plain) {
            row.put(key, clean(row.optString(key)));
        }
        if (row.getString("ack_status").isEmpty()) {
            row.put("ack_status", "0");
        }
        row.put("site", st.name("site", row.getString("siteid")));
        row.put("obssite", st.name("obssite", row.getString("obssiteid")));
        String top = lookupText(st, "toplocation", row.getString("top_locationid"), "title");
        row.put("top_location", top.isEmpty() ? row.getString("othertoplocation") : top);
        String exact = lookupText(st, "exactloaction", row.getString("exactLocationid"), "text");
        row.put("exact_location", exact).put("exactLocation", exact);
        row.put("zoneNum", row.getString("zoneNumid"));
        row.put("reported_user", st.userName(row.getString("reported_userid")));
        row.put("status", st.name("obsstatus", row.getString("statusid")));
        List<String> names = new ArrayList<>();
        for (String id : ids(row.getString("action_requirebyid"))) {
            names.add(st.userName(id));
        }
        row.put("action_requireby", String.join(", ", names));
        row.put("hazard_type", st.name("typeofobservation", row.getString("hazard_typeid")));
        row.put("hazard_subtype", st.name("observationsubtype", row.getString("hazard_subtypeid")));
        row.put("fpe", st.name("relevantHSS", row.getString("fpeid")));
        row.put("priority", st.name("obseriskpriority", row.getString("priorityid")));
        JSONObject creator = st.byId("users", row.getString("login_user"));
        row.put("first_name", creator == null ? "" : creator.optString("first_name"));
        row.put("middle_name", creator == null ? "" : creator.optString("middle_name"));
        row.put("last_name", creator == null ? "" : creator.optString("last_name"));
        row.put("haztargetdate", row.getString("target_date"));
        row.put("escldays", String.valueOf(closed(row) ? 0 : daysPast(st, row.getString("target_date"))));
        if (!row.has("filecntimpidoc")) {
            row.put("filecntimpidoc", new JSONArray());
        }
    }

    /** createobs (row null) and editobs: the same fields, ids resolved to names by fill. */
    private static JSONObject save(Store st, Req req, JSONObject row) throws JSONException {
        String user = clean(req.p("user_id"));
        if (st.byId("users", user) == null) {
            return StubServer.status("0", "Unknown user");
        }
        if (clean(req.p("hazardDescription")).isEmpty()) {
            return StubServer.status("0", "Please enter description of observation");
        }
        List<String> people = ids(req.p("action_user"));
        if (people.isEmpty()) {
            return StubServer.status("0", "Please select further action required by");
        }
        boolean create = row == null;
        List<String> before = create ? new ArrayList<>() : ids(row.getString("action_requirebyid"));
        if (create) {
            String id = st.nextId("observations");
            row = new JSONObject().put("id", id).put("hazard_id", "OBS-" + id).put("login_user", user)
                    .put("date_added", date(req.p("reported_date")).isEmpty() ? st.today() : date(req.p("reported_date")))
                    .put("verification", "");
        } else {
            row.put("verification", clean(req.p("verification")));
        }
        String status = clean(req.p("hazardStatus"));
        if (st.byId("obsstatus", status) == null) {
            status = st.table("obsstatus").get(0).getString("id");
        }
        String obssite = clean(req.p("obssite"));
        row.put("siteid", clean(req.p("hazardSite"))).put("obssiteid", obssite)
                .put("top_locationid", "5".equals(obssite) ? "" : clean(req.p("toplocation")))
                .put("othertoplocation", "5".equals(obssite) ? clean(req.p("othertoplocation")) : "")
                .put("exactLocationid", clean(req.p("exact_location"))).put("zoneNumid", clean(req.p("zoneNum")))
                .put("reported_by", clean(req.p("reported_by"))).put("reported_userid", clean(req.p("roported_user")))
                .put("reported_contractor", clean(req.p("hard_thirdparty")))
                .put("date_identified", date(req.p("identified_date"))).put("statusid", status)
                .put("action_requirebyid", String.join(",", people)).put("actionTaken", clean(req.p("actionTaken")))
                .put("hazard_typeid", clean(req.p("hazard_type"))).put("hazard_subtypeid", clean(req.p("hazard_subtype")))
                .put("others", clean(req.p("others"))).put("fpeid", clean(req.p("hazard_fpe")))
                .put("description", clean(req.p("hazardDescription"))).put("priorityid", clean(req.p("priority")))
                .put("target_date", date(req.p("target_date")));
        Req.Upload upload = req.file("filecntimpidoc");
        if (upload != null) {
            String fullpath = st.saveUpload(upload);
            row.put("filecntimpidoc", new JSONArray().put(new JSONObject().put("id", st.nextId("obsfiles"))
                    .put("hazard_id", row.getString("hazard_id")).put("document", upload.filename)
                    .put("user_id", user).put("fullpath", fullpath)));
        }
        fill(st, row);
        if (create) {
            st.table("observations").add(row);
        }
        for (String person : people) {
            if (!before.contains(person)) {
                st.addInbox(person, user, "2", "Observation", row.getString("hazard_id"), row.getString("id"),
                        row.getString("target_date"), row.getString("description"));
            }
        }
        return StubServer.status("1", create ? "Observation " + row.getString("hazard_id") + " created successfully"
                : "Observation " + row.getString("hazard_id") + " updated successfully");
    }

    /** createaction for an observation (type "0") or a learning (type "3"): one row of table "actions". */
    private static JSONObject createAction(Store st, Req req) throws JSONException {
        String type = "3".equals(req.p("type")) ? "3" : "0";
        String code = clean(req.p("hazardId"));
        boolean known = false;
        for (JSONObject r : st.table("0".equals(type) ? "observations" : "learnings")) {
            known |= code.equals(r.optString("0".equals(type) ? "hazard_id" : "learning_id"));
        }
        String user = clean(req.p("user_id"));
        String assignee = clean(req.p("assignedto"));
        if (!known) {
            return StubServer.status("0", ("0".equals(type) ? "Observation " : "Learning ") + code + " not found");
        } else if (clean(req.p("actiondescription")).isEmpty()) {
            return StubServer.status("0", "Please Enter Action description");
        } else if (st.byId("users", assignee) == null) {
            return StubServer.status("0", "Please select Action Assignto");
        } else if (date(req.p("due_date")).isEmpty()) {
            return StubServer.status("0", "Please select DueDate");
        }
        String status = clean(req.p("actionStatus"));
        if (st.byId("actionstatus", status) == null) {
            status = st.table("actionstatus").get(0).getString("id");
        }
        String id = st.nextId("actions");
        String due = date(req.p("due_date"));
        String created = date(req.p("created_date"));
        String typeText = clean(req.p("actiontype_text")).isEmpty() ? ("0".equals(type) ? "Observation" : "Learning")
                : clean(req.p("actiontype_text"));
        JSONArray docs = new JSONArray();
        Req.Upload upload = req.file("actiondoc");
        if (upload != null) {
            String fullpath = st.saveUpload(upload);
            boolean image = Arrays.asList("png", "jpg", "jpeg").contains(
                    upload.filename.substring(upload.filename.lastIndexOf('.') + 1).toLowerCase(Locale.US));
            docs.put(new JSONObject().put("id", st.nextId("actionfiles")).put("action_id", id)
                    .put("document", upload.filename).put("user_id", user).put("delete_status", "0")
                    .put("fullpath", fullpath).put("imgicon", image ? fullpath : ""));
        }
        boolean completed = "Completed".equalsIgnoreCase(st.name("actionstatus", status));
        JSONObject row = new JSONObject().put("id", id).put("type", type).put("action_id", "ACT-" + id)
                .put("hazard_id", code).put("action_completed_comment", clean(req.p("actioncompleted")))
                .put("completed_date", completed ? st.today() : "")
                .put("action_desc", clean(req.p("actiondescription"))).put("action_owner", user)
                .put("assign_to", assignee).put("created_on", created.isEmpty() ? st.today() : created)
                .put("due_date", due).put("status", status).put("action_type", clean(req.p("actionType")))
                .put("user_id", user).put("ack_status", "0").put("ackComments", "").put("mode", type)
                .put("comments", clean(req.p("actioncomments"))).put("user_name", st.userName(user))
                .put("action_type_name", typeText).put("assign_to_name", st.userName(assignee))
                .put("status_name", st.name("actionstatus", status)).put("actype", typeText)
                .put("escldays", completed ? 0 : daysPast(st, due)).put("capafilecntimpidoc", docs);
        st.table("actions").add(row);
        st.addInbox(assignee, user, "4", "Action", row.getString("action_id"), id, due, row.getString("action_desc"));
        return StubServer.status("1", "Action " + row.getString("action_id") + " created successfully");
    }
}
