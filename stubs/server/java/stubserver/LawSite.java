// Stand-in for www.site-one.example/law/api.php (regions, fields, lawyers and consultations), computed
// from the "law" part of the StubServer state; every value the app casts to String is a JSON string.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

final class LawSite {
    private static final int PAGE = 10;
    private final StubServer s;

    LawSite(StubServer s) {
        this.s = s;
    }

    String call(String method, StubServer.Req r) throws JSONException {
        switch (method) {
            case "loadProvince": return names(law().getJSONArray("region")).toString();
            case "loadCity": return names(children(law().getJSONArray("region"), r.get("p"), "cities")).toString();
            case "loadDistrict": return names(children(cities(), r.get("c"), "districts")).toString();
            case "loadFields": return law().getJSONArray("fields").toString();
            case "findLawyer": return findLawyer(r).toString();
            case "listConsults": return listConsults(r).toString();
            case "consult": return consult(r.get("id")).toString();
            case "loadLawyer": return loadLawyer(r.get("id")).toString();
            case "estimate": return estimate(r.get("lid")).toString();
            case "saveConsult": return saveConsult(r).toString();
            default: return null;
        }
    }

    private JSONObject law() throws JSONException {
        return s.db.getJSONObject("law");
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.optJSONObject(i));
        }
        return l;
    }

    private static JSONArray names(JSONArray a) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject o : list(a)) {
            out.put(new JSONObject().put("code", o.getString("code")).put("name", o.getString("name")));
        }
        return out;
    }

    private static JSONArray children(JSONArray a, String code, String key) throws JSONException {
        for (JSONObject o : list(a)) {
            if (o.getString("code").equals(code)) {
                return o.getJSONArray(key);
            }
        }
        return new JSONArray();
    }

    private JSONArray cities() throws JSONException {
        JSONArray all = new JSONArray();
        for (JSONObject p : list(law().getJSONArray("region"))) {
            for (JSONObject c : list(p.getJSONArray("cities"))) {
                all.put(c);
            }
        }
        return all;
    }

    private JSONObject lawyer(String id) throws JSONException {
        for (JSONObject l : list(law().getJSONArray("lawyers"))) {
            if (l.getString("id").equals(id)) {
                return l;
            }
        }
        return null;
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("message", message);
    }

    /** A lawyer as the list and detail screens read it: strings only. */
    private JSONObject row(JSONObject l) throws JSONException {
        List<String> names = new ArrayList<>();
        List<String> ids = Arrays.asList(l.getString("fieldIds").split(","));
        for (JSONObject f : list(law().getJSONArray("fields"))) {
            if (ids.contains(f.getString("id"))) {
                names.add(f.getString("name"));
            }
        }
        int answers = 0;
        for (JSONObject c : list(law().getJSONArray("consults"))) {
            answers += c.getString("lid").equals(l.getString("id")) && !c.optString("answer").isEmpty() ? 1 : 0;
        }
        String fields = String.join("、", names);
        return new JSONObject().put("id", l.getString("id")).put("real_name", l.getString("real_name"))
                .put("phone", l.getString("phone")).put("star", l.getString("star")).put("fields", fields).put("field", fields)
                .put("portrait", l.getString("portrait")).put("estimate", l.getString("estimate"))
                .put("answer_count", String.valueOf(answers)).put("description", l.getString("description"));
    }

    private JSONObject findLawyer(StubServer.Req r) throws JSONException {
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject l : list(law().getJSONArray("lawyers"))) {
            if ((r.get("p").isEmpty() || r.get("p").equals(l.getString("p")))
                    && (r.get("c").isEmpty() || r.get("c").equals(l.getString("c")))
                    && (r.get("d").isEmpty() || r.get("d").equals(l.getString("d")))
                    && (r.get("f").isEmpty() || Arrays.asList(l.getString("fieldIds").split(",")).contains(r.get("f")))) {
                hits.add(l);
            }
        }
        JSONArray a = new JSONArray();
        int from = Math.min(hits.size(), (r.page("page") - 1) * PAGE);
        for (JSONObject l : hits.subList(from, Math.min(hits.size(), from + PAGE))) {
            a.put(row(l));
        }
        return new JSONObject().put("count", hits.size()).put("lawyers", a);
    }

    private JSONObject listConsults(StubServer.Req r) throws JSONException {
        String area = r.get("from");
        String q = r.get("q");
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject c : list(law().getJSONArray("consults"))) {
            if ((area.isEmpty() || c.getString("user_from").startsWith(area))
                    && (r.get("lid").isEmpty() || r.get("lid").equals(c.getString("lid")))
                    && (q.isEmpty() || c.getString("title").contains(q) || c.getString("content").contains(q))) {
                hits.add(c);
            }
        }
        JSONArray a = new JSONArray();
        int from = Math.min(hits.size(), (r.page("p") - 1) * PAGE);
        for (JSONObject c : hits.subList(from, Math.min(hits.size(), from + PAGE))) {
            a.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                    .put("content", c.getString("content")).put("post_date", c.getString("post_date"))
                    .put("user_from", c.getString("user_from")).put("status", c.optString("answer").isEmpty() ? "0" : "1"));
        }
        return new JSONObject().put("count", hits.size()).put("consults", a);
    }

    private JSONObject consult(String id) throws JSONException {
        for (JSONObject c : list(law().getJSONArray("consults"))) {
            if (c.getString("id").equals(id)) {
                JSONObject l = lawyer(c.getString("lid"));
                boolean answered = l != null && !c.optString("answer").isEmpty();
                return new JSONObject().put("id", id).put("real_name", c.getString("real_name")).put("phone", c.getString("phone"))
                        .put("user_from", c.getString("user_from")).put("post_date", c.getString("post_date"))
                        .put("title", c.getString("title")).put("content", c.getString("content"))
                        .put("repley_lawyer_name", answered ? l.getString("real_name") : "")
                        .put("answer", answered ? c.getString("answer") : "")
                        .put("repley_date", answered ? c.getString("repley_date") : "");
            }
        }
        return error("咨询不存在");
    }

    private JSONObject loadLawyer(String id) throws JSONException {
        JSONObject l = lawyer(id);
        return l == null ? error("律师不存在") : row(l);
    }

    /** One more good rating; the request names no voter. */
    private JSONObject estimate(String id) throws JSONException {
        JSONObject l = lawyer(id);
        if (l == null) {
            return error("律师不存在");
        }
        l.put("estimate", String.valueOf(Integer.parseInt(l.getString("estimate")) + 1));
        return new JSONObject().put("id", id).put("estimate", l.getString("estimate"));
    }

    /** A new question: title and content required; real_name, phone and lid optional. */
    private JSONObject saveConsult(StubServer.Req r) throws JSONException {
        if (r.get("title").isEmpty() || r.get("content").isEmpty()) {
            return error("请填写标题和内容");
        }
        if (!r.get("lid").isEmpty() && lawyer(r.get("lid")) == null) {
            return error("律师不存在");
        }
        JSONArray consults = law().getJSONArray("consults");
        String id = String.valueOf(s.next());
        JSONObject c = new JSONObject().put("id", id).put("title", r.get("title")).put("content", r.get("content"))
                .put("real_name", r.get("real_name")).put("phone", r.get("phone")).put("user_from", "")
                .put("lid", r.get("lid")).put("answer", "").put("repley_date", "")
                .put("post_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        JSONArray sorted = new JSONArray().put(c);
        for (int i = 0; i < consults.length(); i++) {
            sorted.put(consults.get(i));
        }
        law().put("consults", sorted);
        return new JSONObject().put("id", id);
    }
}
