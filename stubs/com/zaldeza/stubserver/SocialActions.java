/* Part of the stub server (see StubServer): its Social actions (news, posters, likes, comments, quiz, reward points). */
package com.zaldeza.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SocialActions {
    /** An 8x8 red PNG, served as every seeded poster's image. */
    private static final String POSTER_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4KSSIFTEMLQkAPCE7AVT19lwAAAAASUVORK5CYII=";

    /* Reward points per item of the user's: an observation they created (login_user) 5 while open, 10
     * once "Closed"; an action assigned to them 5 while open, 10 once "Completed"; a like or a comment
     * 1 each; a quiz taken 10. */
    private static final int OPEN_OBS = 5, CLOSED_OBS = 10, OPEN_ACT = 5, CLOSED_ACT = 10, SOCIAL = 1, QUIZ = 10;

    private SocialActions() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        for (JSONObject poster : st.table("posters")) {
            String document = poster.optString("document", "poster.png");
            try {
                poster.put("imagename", st.saveUpload(new Req.Upload(document, Base64.getDecoder().decode(POSTER_PNG))));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        s.on("news", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject n : st.table("news")) {
                out.put(new JSONObject().put("id", n.getString("id")).put("nname", n.getString("nname"))
                        .put("ndesc", n.getString("ndesc")));
            }
            return out;
        });

        s.on("posterlist", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : st.table("posters")) {
                String postId = p.getString("post_id");
                JSONObject doc = new JSONObject().put("id", p.getString("id")).put("post_id", postId)
                        .put("document", p.optString("document")).put("user_id", p.getString("user_id"))
                        .put("delete_status", "0").put("imgicon", "").put("imagename", p.getString("imagename"));
                JSONArray cmts = comments(st, postId);
                out.put(new JSONObject().put("id", p.getString("id")).put("post_id", postId)
                        .put("ptitle", p.getString("ptitle")).put("description", p.getString("description"))
                        .put("user_id", p.getString("user_id")).put("delete_status", p.getString("delete_status"))
                        .put("login_user", p.getString("login_user")).put("date_added", p.getString("date_added"))
                        .put("totalcomment", String.valueOf(cmts.length()))
                        .put("like", like(st, postId, req.p("user_id")) == null ? "0" : "1")
                        .put("totallike", String.valueOf(likes(st, postId)))
                        .put("posterdoc", new JSONArray().put(doc)).put("cmtArray", cmts));
            }
            return out;
        });

        s.on("likefeeds", req -> {
            String postId = req.p("post_id");
            String user = req.p("user_id");
            if (poster(st, postId) == null || user.isEmpty()) {
                return StubServer.status("0", "Unknown post").put("totallike", String.valueOf(likes(st, postId)));
            }
            JSONObject mine = like(st, postId, user);
            if ("1".equals(req.p("type")) && mine == null) {
                st.table("likes").add(new JSONObject().put("id", st.nextId("likes")).put("post_id", postId)
                        .put("user_id", user).put("date_added", st.today()));
            } else if ("0".equals(req.p("type")) && mine != null) {
                st.table("likes").remove(mine);
            }
            return new JSONObject().put("status", "1").put("totallike", String.valueOf(likes(st, postId)));
        });

        s.on("feedcomment", req -> {
            String postId = req.p("post_id");
            String text = req.p("feedcomnt").trim();
            if (poster(st, postId) == null) {
                return StubServer.status("0", "Unknown post");
            }
            if (text.isEmpty()) {
                return StubServer.status("0", "Please write your comment!");
            }
            String user = req.p("user_id");
            st.table("comments").add(new JSONObject().put("id", st.nextId("comments")).put("post_id", postId)
                    .put("feedcomnt", text).put("date_added", st.today()).put("login_user", user)
                    .put("delete_status", "0").put("adddate", st.today())
                    .put("addtime", new SimpleDateFormat("HH:mm", Locale.US).format(new Date()))
                    .put("name", st.userName(user)));
            return new JSONObject().put("status", "1").put("data", comments(st, postId));
        });

        s.on("quizlisting", req -> {
            JSONObject quiz = quiz(st);
            if (quiz == null) {
                return new JSONArray();
            }
            JSONObject taken = result(st, quiz, req.p("user_id"));
            if (taken != null) {
                return new JSONArray().put(new JSONObject().put("alreadyparticipate", "1")
                        .put("totalpercentage", taken.getInt("totalpercentage"))
                        .put("totalrightans", taken.getString("totalrightans"))
                        .put("totalques", taken.getString("totalques")));
            }
            Set<String> users = new HashSet<>();
            for (JSONObject r : st.table("quizresults")) {
                if (r.getString("quiz_id").equals(quiz.getString("quiz_id"))) {
                    users.add(r.getString("user_id"));
                }
            }
            JSONObject out = quizHead(quiz).put("alreadyparticipate", "0")
                    .put("totalparticipate", String.valueOf(users.size()))
                    .put("totalq", String.valueOf(quiz.getJSONArray("quiz").length()))
                    .put("login_user", quiz.getString("login_user")).put("deleteStatus", quiz.getString("deleteStatus"));
            JSONArray qs = new JSONArray();
            for (int i = 0; i < quiz.getJSONArray("quiz").length(); i++) {
                qs.put(question(quiz.getJSONArray("quiz").getJSONObject(i)));
            }
            return new JSONArray().put(out.put("quiz", qs));
        });

        s.on("quizsave", req -> {
            JSONObject quiz = quiz(st);
            String user = req.p("user_id");
            if (quiz == null || user.isEmpty()) {
                return StubServer.status("0", "No quiz to answer");
            }
            if (result(st, quiz, user) != null) {
                return StubServer.status("0", "You have already taken this quiz");
            }
            JSONArray sent = new JSONArray(req.p("qzques").isEmpty() ? "[]" : req.p("qzques"));
            JSONArray questions = quiz.getJSONArray("quiz");
            // Each sent answer counts for the question whose id it carries; an unknown id counts for nothing.
            Map<String, String> sentById = new HashMap<>();
            for (int j = 0; j < sent.length(); j++) {
                sentById.put(sent.getJSONObject(j).optString("id"), sent.getJSONObject(j).optString("radioopt"));
            }
            JSONArray chosen = new JSONArray();
            int right = 0;
            for (int i = 0; i < questions.length(); i++) {
                String opt = sentById.getOrDefault(questions.getJSONObject(i).getString("id"), "");
                chosen.put(opt);
                if (opt.equals(questions.getJSONObject(i).getString("answer"))) {
                    right++;
                }
            }
            int total = questions.length();
            JSONObject row = new JSONObject().put("id", st.nextId("quizresults")).put("quiz_id", quiz.getString("quiz_id"))
                    .put("user_id", user).put("date_added", st.today()).put("answers", chosen)
                    .put("totalpercentage", total == 0 ? 0 : Math.round(right * 100f / total))
                    .put("totalrightans", String.valueOf(right)).put("totalques", String.valueOf(total));
            st.table("quizresults").add(row);
            return new JSONObject().put("status", "1").put("data", new JSONArray().put(new JSONObject()
                    .put("totalpercentage", row.getInt("totalpercentage"))
                    .put("totalrightans", row.getString("totalrightans")).put("totalques", row.getString("totalques"))));
        });

        s.on("quizanslisting", req -> {
            JSONObject quiz = quiz(st);
            if (quiz == null) {
                return new JSONArray();
            }
            JSONObject taken = result(st, quiz, req.p("user_id"));
            JSONArray qs = new JSONArray();
            for (int i = 0; i < quiz.getJSONArray("quiz").length(); i++) {
                String ans = taken == null ? "" : taken.getJSONArray("answers").optString(i, "");
                qs.put(question(quiz.getJSONArray("quiz").getJSONObject(i)).put("userans", ans));
            }
            return new JSONArray().put(quizHead(quiz).put("quiz", qs));
        });

        s.on("rewardpoint", req -> {
            String user = req.p("user_id");
            JSONArray opnobs = new JSONArray(), clsobs = new JSONArray(), actopn = new JSONArray(),
                    actclsd = new JSONArray(), social = new JSONArray(), quizzes = new JSONArray();
            for (JSONObject o : st.table("observations")) {
                if (user.equals(o.optString("login_user"))) {
                    JSONObject item = new JSONObject().put("hazard_id", o.optString("hazard_id"))
                            .put("date_added", o.optString("date_added")).put("description", o.optString("description"));
                    ("Closed".equalsIgnoreCase(o.optString("status")) ? clsobs : opnobs).put(item);
                }
            }
            for (JSONObject a : st.table("actions")) {
                if (user.equals(a.optString("assign_to"))) {
                    if ("Completed".equalsIgnoreCase(a.optString("status_name"))) {
                        actclsd.put(new JSONObject().put("action_id", a.optString("action_id"))
                                .put("completed_date", a.optString("completed_date")).put("action_desc", a.optString("action_desc")));
                    } else {
                        actopn.put(new JSONObject().put("action_id", a.optString("action_id"))
                                .put("created_on", a.optString("created_on")).put("action_desc", a.optString("action_desc")));
                    }
                }
            }
            for (String t : new String[]{"likes", "comments"}) {
                for (JSONObject r : st.table(t)) {
                    if (user.equals(r.optString("likes".equals(t) ? "user_id" : "login_user"))) {
                        JSONObject p = poster(st, r.getString("post_id"));
                        social.put(new JSONObject().put("ptitle", p == null ? "" : p.getString("ptitle"))
                                .put("date_added", r.getString("date_added")));
                    }
                }
            }
            for (JSONObject r : st.table("quizresults")) {
                if (user.equals(r.getString("user_id"))) {
                    JSONObject q = null;
                    for (JSONObject each : st.table("quiz")) {
                        if (each.getString("quiz_id").equals(r.getString("quiz_id"))) {
                            q = each;
                        }
                    }
                    quizzes.put(new JSONObject().put("title", q == null ? "" : q.getString("title"))
                            .put("date_added", r.getString("date_added")));
                }
            }
            int total = opnobs.length() * OPEN_OBS + clsobs.length() * CLOSED_OBS + actopn.length() * OPEN_ACT
                    + actclsd.length() * CLOSED_ACT + social.length() * SOCIAL + quizzes.length() * QUIZ;
            return new JSONObject()
                    .put("tab1", "Observations Open").put("totalopennos", String.valueOf(opnobs.length()))
                    .put("totalopenrp", String.valueOf(opnobs.length() * OPEN_OBS))
                    .put("tab2", "Observations Closed").put("totalclosenos", String.valueOf(clsobs.length()))
                    .put("totalcloserp", String.valueOf(clsobs.length() * CLOSED_OBS))
                    .put("tab3", "Actions Open").put("totalactopennos", String.valueOf(actopn.length()))
                    .put("totalactopenrp", String.valueOf(actopn.length() * OPEN_ACT))
                    .put("tab4", "Actions Closed").put("totalactclosednos", String.valueOf(actclsd.length()))
                    .put("totalactclosedrp", String.valueOf(actclsd.length() * CLOSED_ACT))
                    .put("tab5", "Likes & Comments").put("socialpointsnos", String.valueOf(social.length()))
                    .put("socialpointsrp", String.valueOf(social.length() * SOCIAL))
                    .put("tab6", "Quiz").put("totalquiznos", String.valueOf(quizzes.length()))
                    .put("totalquizrp", String.valueOf(quizzes.length() * QUIZ))
                    .put("totalrewards", String.valueOf(total))
                    .put("opnobs", opnobs).put("clsobs", clsobs).put("actopn", actopn).put("actclsd", actclsd)
                    .put("likecomment", social).put("quizalldata", quizzes);
        });
    }

    private static JSONObject poster(Store st, String postId) {
        for (JSONObject p : st.table("posters")) {
            if (p.optString("post_id").equals(postId)) {
                return p;
            }
        }
        return null;
    }

    private static JSONObject like(Store st, String postId, String user) {
        for (JSONObject l : st.table("likes")) {
            if (l.optString("post_id").equals(postId) && l.optString("user_id").equals(user)) {
                return l;
            }
        }
        return null;
    }

    private static int likes(Store st, String postId) {
        int n = 0;
        for (JSONObject l : st.table("likes")) {
            if (l.optString("post_id").equals(postId)) {
                n++;
            }
        }
        return n;
    }

    /** The post's comments, oldest first, in the shape the app reads. */
    private static JSONArray comments(Store st, String postId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : st.table("comments")) {
            if (c.getString("post_id").equals(postId)) {
                out.put(new JSONObject(c.toString()));
            }
        }
        return out;
    }

    /** The current quiz: the first of the seed table. */
    private static JSONObject quiz(Store st) {
        List<JSONObject> all = st.table("quiz");
        return all.isEmpty() ? null : all.get(0);
    }

    private static JSONObject result(Store st, JSONObject quiz, String user) throws JSONException {
        for (JSONObject r : st.table("quizresults")) {
            if (r.getString("quiz_id").equals(quiz.getString("quiz_id")) && r.getString("user_id").equals(user)) {
                return r;
            }
        }
        return null;
    }

    private static JSONObject quizHead(JSONObject quiz) throws JSONException {
        return new JSONObject().put("quiz_id", quiz.getString("quiz_id")).put("title", quiz.getString("title"))
                .put("startdate", quiz.getString("startdate")).put("enddate", quiz.getString("enddate"));
    }

    private static JSONObject question(JSONObject q) throws JSONException {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String k = it.next();
            out.put(k, q.getString(k));
        }
        return out;
    }
}
