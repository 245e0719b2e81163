/*
 * Part of the stub server (see StubServer): its Learning actions. Learnings live in the table
 * "learnings", each row in the shape lrnlisting answers it. A learning's action users are the
 * heads of its applicable sites (the "head" user id of each applicablesites row).
 */
package com.zaldeza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

final class LearningActions {
    private static final String TABLE = "learnings";
    private static final String LISTED = "dd.MM.yyyy";

    private LearningActions() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.on("referenceOBSID", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : st.table("observations")) {
                out.put(new JSONObject().put("id", o.optString("id")).put("hazard_id", o.optString("hazard_id"))
                        .put("description", o.optString("description")));
            }
            return out;
        });
        s.on("referencelearningtype", req -> names(st.table("referencelearningtype"), null));
        s.on("referencelearningsubtype", req -> names(st.table("referencelearningsubtype"), req.p("typeId")));
        s.on("lrngriskpriority", req -> names(st.table("lrngriskpriority"), null));
        s.on("lrngstatus", req -> names(st.table("lrngstatus"), null));
        s.on("applicablesites", req -> names(st.table("applicablesites"), null));
        s.on("lrnlisting", req -> listing(st, row -> !"1".equals(req.p("escalator")) || overdue(st, row)));
        s.on("dashboardlrnlisting", req -> listing(st, row -> !closed(row)
                && ids(row.optString("action_userid")).contains(req.p("user_id"))));
        s.on("createlrning", req -> save(st, req));
    }

    private interface RowFilter {
        boolean keep(JSONObject row);
    }

    private static JSONArray names(List<JSONObject> rows, String typeId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject r : rows) {
            if (typeId == null || typeId.equals(r.optString("typeId"))) {
                out.put(new JSONObject().put("id", r.optString("id")).put("name", r.optString("name")));
            }
        }
        return out;
    }

    private static JSONObject listing(Store st, RowFilter filter) throws JSONException {
        JSONArray rows = new JSONArray();
        List<JSONObject> all = st.table(TABLE);
        for (int i = all.size() - 1; i >= 0; i--) {
            JSONObject row = all.get(i);
            if (!"1".equals(row.optString("deleteStatus")) && filter.keep(row)) {
                boolean late = overdue(st, row);
                row.put("overdue_date", late ? row.optString("target_date") : "");
                row.put("escldays", late ? String.valueOf(daysLate(st, row)) : "0");
                rows.put(row);
            }
        }
        return new JSONObject().put("totalCount", String.valueOf(rows.length())).put("PortalActivity", rows);
    }

    private static boolean closed(JSONObject row) {
        return "Closed".equalsIgnoreCase(row.optString("learningStatus"));
    }

    private static boolean overdue(Store st, JSONObject row) {
        return !closed(row) && daysLate(st, row) > 0;
    }

    private static long daysLate(Store st, JSONObject row) {
        Date target = parse(row.optString("target_date"));
        Date today = parse(st.today());
        return target == null ? 0 : Math.round((today.getTime() - target.getTime()) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** Reads the dates the app sends or lists: yyyy-MM-dd, d-M-yyyy, dd.MM.yyyy, "d . M . yyyy". */
    static Date parse(String text) {
        String t = text.replace(" ", "");
        String pattern = t.matches("\\d{4}-\\d{1,2}-\\d{1,2}") ? "yyyy-M-d"
                : t.matches("\\d{1,2}-\\d{1,2}-\\d{4}") ? "d-M-yyyy"
                : t.matches("\\d{1,2}\\.\\d{1,2}\\.\\d{4}") ? "d.M.yyyy" : null;
        if (pattern == null) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
            f.setLenient(false);
            return f.parse(t);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String listed(String text) {
        Date d = parse(text);
        return d == null ? "" : new SimpleDateFormat(LISTED, Locale.US).format(d);
    }

    private static String clean(String v) {
        return "null".equals(v) ? "" : v.trim();
    }

    private static List<String> ids(String commaList) {
        List<String> out = new ArrayList<>();
        for (String id : commaList.split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    private static String join(List<String> parts) {
        return String.join(",", parts);
    }

    private static JSONObject save(Store st, Req req) throws JSONException {
        String aid = clean(req.p("aid"));
        JSONObject row = aid.isEmpty() ? null : st.byId(TABLE, aid);
        if (!aid.isEmpty() && row == null) {
            return StubServer.status("0", "Learning not found");
        }
        String description = clean(req.p("description"));
        String priority = clean(req.p("priority"));
        List<String> siteIds = ids(clean(req.p("aplsite")));
        String targetDate = listed(clean(req.p("target_date")));
        String statusId = clean(req.p("learningStatus"));
        if (statusId.isEmpty() && row == null && !st.table("lrngstatus").isEmpty()) {
            statusId = st.table("lrngstatus").get(0).optString("id");
        }
        if (statusId.isEmpty() && row != null) {
            statusId = row.optString("learningStatusid");
        }
        String status = st.name("lrngstatus", statusId);
        String comment = clean(req.p("comment"));
        if (description.isEmpty()) {
            return StubServer.status("0", "Description can't be blank");
        } else if (priority.isEmpty() || st.byId("lrngriskpriority", priority) == null) {
            return StubServer.status("0", "Please select Priority");
        } else if (siteIds.isEmpty()) {
            return StubServer.status("0", "Please select Applicable Sites");
        } else if (targetDate.isEmpty()) {
            return StubServer.status("0", "Please set a valid Target Date");
        } else if (status.isEmpty()) {
            return StubServer.status("0", "Please select Status");
        } else if ("Closed".equalsIgnoreCase(status) && comment.isEmpty()) {
            return StubServer.status("0", "Please enter comment");
        }
        String userId = clean(req.p("user_id"));
        boolean created = row == null;
        List<String> oldUsers = new ArrayList<>();
        if (created) {
            String id = st.nextId(TABLE);
            row = new JSONObject().put("id", id).put("learning_id", "LRN-" + id).put("login_user", userId)
                    .put("ack_status", "0").put("ackComments", "").put("deleteStatus", "0")
                    .put("actiondoc", new JSONArray()).put("actdata", new JSONArray());
            st.table(TABLE).add(row);
        } else {
            oldUsers = ids(row.optString("action_userid"));
        }
        String refObsId = clean(req.p("refobsid"));
        JSONObject obs = refObsId.isEmpty() ? null : st.byId("observations", refObsId);
        String typeId = clean(req.p("learning_type"));
        String subTypeId = clean(req.p("learning_subtype"));
        String fpeId = clean(req.p("learning_fpe"));
        List<String> siteNames = new ArrayList<>();
        Set<String> users = new LinkedHashSet<>();
        for (String site : siteIds) {
            siteNames.add(st.name("applicablesites", site));
            JSONObject siteRow = st.byId("applicablesites", site);
            if (siteRow != null && !siteRow.optString("head").isEmpty()) {
                users.add(siteRow.optString("head"));
            }
        }
        List<String> userNames = new ArrayList<>();
        for (String u : users) {
            userNames.add(st.userName(u));
        }
        List<String> locIds = ids(clean(req.p("toplocation")));
        List<String> locTitles = new ArrayList<>();
        for (String loc : locIds) {
            JSONObject l = st.byId("toplocation", loc);
            locTitles.add(l == null ? "" : l.optString("title"));
        }
        String postDate = listed(clean(req.p("idpost_date")));
        row.put("description", description)
                .put("refobsid", obs == null ? "" : refObsId)
                .put("refobstext", obs == null ? "" : obs.optString("hazard_id") + "-" + obs.optString("description"))
                .put("learning_type", st.name("referencelearningtype", typeId)).put("learning_typeid", typeId)
                .put("learning_subtype", st.name("referencelearningsubtype", subTypeId)).put("learning_subtypeid", subTypeId)
                .put("learning_fpe", st.name("relevantHSS", fpeId)).put("learning_fpeid", fpeId)
                .put("idpost_date", postDate.isEmpty() && created ? listed(st.today()) : postDate.isEmpty() ? row.optString("idpost_date") : postDate)
                .put("priority", st.name("lrngriskpriority", priority)).put("priorityid", priority)
                .put("aplsite", join(siteNames)).put("aplsiteid", join(siteIds))
                .put("toplocation", join(locTitles)).put("toplocationid", join(locIds))
                .put("action_user", join(userNames)).put("action_requireby", join(userNames))
                .put("action_userid", join(new ArrayList<>(users)))
                .put("target_date", targetDate).put("overdue_date", "").put("escldays", "0")
                .put("learningStatus", status).put("learningStatusid", statusId).put("comment", comment);
        if (!req.p("actionDetails").isEmpty()) {
            saveActions(st, row, new JSONArray(req.p("actionDetails")));
        }
        String url = st.saveUpload(req.file("actiondoc"));
        if (url != null) {
            JSONArray docs = new JSONArray().put(new JSONObject().put("id", st.nextId("actiondoc"))
                    .put("learning_id", row.getString("id")).put("document", req.file("actiondoc").filename)
                    .put("user_id", userId).put("fullpath", url));
            JSONArray old = row.getJSONArray("actiondoc");
            for (int i = 0; i < old.length(); i++) {
                docs.put(old.get(i));
            }
            row.put("actiondoc", docs);
        }
        for (String u : users) {
            if (!oldUsers.contains(u)) {
                st.addInbox(u, userId, "6", "Learning", row.getString("learning_id"), row.getString("id"), targetDate, description);
            }
        }
        return StubServer.status("1", created ? "Learning created successfully" : "Learning updated successfully");
    }

    /** Create sends {rqaction, acttarget} each; edit adds {id, insert_id}. A cleared slot with an id removes it. */
    private static void saveActions(Store st, JSONObject row, JSONArray details) throws JSONException {
        JSONArray acts = row.getJSONArray("actdata");
        for (int i = 0; i < details.length(); i++) {
            JSONObject d = details.getJSONObject(i);
            String id = clean(d.optString("id"));
            String text = clean(d.optString("rqaction"));
            String target = clean(d.optString("acttarget"));
            int at = -1;
            for (int j = 0; j < acts.length() && !id.isEmpty(); j++) {
                if (id.equals(acts.getJSONObject(j).optString("id"))) {
                    at = j;
                }
            }
            if (at >= 0 && text.isEmpty() && target.isEmpty()) {
                acts.remove(at);
            } else if (at >= 0) {
                acts.getJSONObject(at).put("rqaction", text).put("acttarget", target);
            } else if (!text.isEmpty() || !target.isEmpty()) {
                acts.put(new JSONObject().put("id", st.nextId("actdata")).put("insert_id", row.getString("id"))
                        .put("rqaction", text).put("acttarget", target));
            }
        }
    }
}
