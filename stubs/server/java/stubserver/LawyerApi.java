// Stand-in for the app's own server: the endpoints under www.site-two.example/app/lawyer/ and
// /tencent/createOrder, each computed from the StubServer state and the request.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

final class LawyerApi {
    private static final int PAGE = 10;
    private static final String[] ORDER_STATES = {"已完成", "待结算", "客户支付中", "已取消", "待服务", "待接单"};
    private static final String[] CARD = {"intro", "telephone", "mailbox", "weChat", "age", "educationBckground",
            "foreignLnguage", "ancestralHmeAddress"};
    private static final String[] REGISTER_OPTIONAL = {"ancestralHmeAddress", "educationBckground", "foreignLnguage",
            "societyPost", "telephone", "mailbox", "weChat", "chargingSandard", "counselSandard", "intro"};
    private static final String[] QUALIFICATION = {"license", "lawyerAccount", "lawyerCardNumber", "lawyerPlaceAccount",
            "lawyerPlaceCardNumber"};

    private final StubServer s;
    private final Random random = new Random();
    private KeyPair rsa;

    LawyerApi(StubServer s) {
        this.s = s;
    }

    /** Creates or replaces the chat stand-in's account; the chat password is the same MD5 as the app's. */
    static void chatAccount(String user, String md5) throws Exception {
        com.easemob.chat.EMChatManager.getInstance().createAccountOnServer(user, md5);
    }

    /** tencent/createOrder, or the app/lawyer endpoint of that name: every non-private method taking only a request. */
    JSONObject call(String name, StubServer.Req r) throws Exception {
        if (name.equals("tencent/createOrder")) {
            return wechatPay(r);
        }
        Method m;
        try {
            m = LawyerApi.class.getDeclaredMethod(name, StubServer.Req.class);
        } catch (NoSuchMethodException e) {
            return null;
        }
        if (Modifier.isPrivate(m.getModifiers())) {
            return null;
        }
        try {
            return (JSONObject) m.invoke(this, r);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }

    // ---- helpers

    private static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("code", 0).put("message", message);
    }

    private static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("code", 1).put("message", message);
    }

    private JSONObject lawyer(String phone) {
        return s.find("lawyers", "phone", phone);
    }

    private String name(String phone) {
        JSONObject l = lawyer(phone);
        return l == null ? "" : l.optString("lawyerName");
    }

    private static String date(long ms, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
    }

    private static String time(long ms) {
        return date(ms, "yyyy-MM-dd HH:mm");
    }

    private static Long millis(String v) {
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal money(String v) {
        try {
            BigDecimal m = new BigDecimal(v);
            return m.signum() > 0 && m.scale() <= 2 ? m : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String plain(BigDecimal m) {
        return m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
    }

    /** Sorts by a long field, newest (largest) first unless ascending. */
    private static List<JSONObject> sorted(List<JSONObject> l, final String key, boolean ascending) {
        Comparator<JSONObject> c = Comparator.comparingLong(o -> o.optLong(key));
        Collections.sort(l, ascending ? c : Collections.reverseOrder(c));
        return l;
    }

    private static List<JSONObject> page(List<JSONObject> l, int pageIndex) {
        int from = Math.min(l.size(), (pageIndex - 1) * PAGE);
        return l.subList(from, Math.min(l.size(), from + PAGE));
    }

    private List<JSONObject> where(String key, String field, String value) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : s.list(key)) {
            if (o.optString(field).equals(value)) {
                l.add(o);
            }
        }
        return l;
    }

    /** The rows of where() that the user has not hidden (deleted from view). */
    private List<JSONObject> shown(String key, String field, String value) {
        List<JSONObject> l = where(key, field, value);
        l.removeIf(o -> o.optBoolean("hidden"));
        return l;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; i < a.length(); i++) {
            if (v.equals(a.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static void removeValue(JSONArray a, String v) {
        for (int i = a.length() - 1; i >= 0; i--) {
            if (v.equals(a.optString(i))) {
                a.remove(i);
            }
        }
    }

    private static JSONArray array(JSONObject o, String key) throws JSONException {
        if (!o.has(key)) {
            o.put(key, new JSONArray());
        }
        return o.getJSONArray(key);
    }

    /** A millisecond id not used yet by the given array (posts and schedules are keyed by their add time). */
    private String newMillisId(String key) {
        long t = System.currentTimeMillis();
        while (s.find(key, "addDateMillis", String.valueOf(t)) != null) {
            t++;
        }
        return String.valueOf(t);
    }

    // ---- account

    JSONObject getVerificationCode(StubServer.Req r) throws JSONException {
        String phone = r.get("phone");
        String type = r.get("type");
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if ("1".equals(type) && lawyer(phone) != null) {
            return fail("该手机号已注册");
        }
        if ("2".equals(type) && lawyer(phone) == null) {
            return fail("该手机号未注册");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail("验证码类型错误");
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        s.codes.put(phone, code);
        JSONObject o = ok("验证码已发送");
        if ("2".equals(type)) {
            o.put("ranmonByNumStr", code);
        }
        return o;
    }

    private JSONObject profile(JSONObject o, JSONObject l) throws JSONException {
        return o.put("phone", l.getString("phone")).put("lawyerName", l.optString("lawyerName"))
                .put("headPortraitsUrl", l.optString("headPortraitsUrl")).put("rank", l.optInt("rank", 1))
                .put("isTrraceOrder", l.optString("isTrraceOrder", "1"));
    }

    JSONObject lawyerRegister(StubServer.Req r) throws Exception {
        String phone = r.get("phone");
        for (String k : new String[]{"phone", "password", "surname", "name", "lawyerPlaceName", "professionAddress",
                "beGoodAtCannelName"}) {
            if (r.get(k).isEmpty()) {
                return fail("请填写完整的注册信息");
            }
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("请输入正确的手机号");
        }
        if (lawyer(phone) != null) {
            return fail("该手机号已注册");
        }
        String code = s.codes.get(phone);
        if (code == null || !code.equals(r.get("checkCode"))) {
            return fail("验证码错误");
        }
        if (!contains(s.db.getJSONArray("channels"), r.get("beGoodAtCannelName"))) {
            return fail("请选择擅长领域");
        }
        JSONObject l = new JSONObject().put("phone", phone).put("password", r.get("password"))
                .put("lawyerName", r.get("surname") + r.get("name")).put("headPortraitsUrl", s.db.getString("defaultHead"))
                .put("rank", 1).put("state", 1).put("isTrraceOrder", "0".equals(r.get("isTrraceOrder")) ? "0" : "1")
                .put("lawyerPlaceName", r.get("lawyerPlaceName")).put("professionAddress", r.get("professionAddress"))
                .put("beGoodAtCannelName", r.get("beGoodAtCannelName")).put("age", "")
                .put("allBalance", "0").put("allIncome", "0").put("allExpenditure", "0").put("attentions", new JSONArray());
        for (String k : REGISTER_OPTIONAL) {
            l.put(k, r.get(k));
        }
        chatAccount(phone, r.get("password"));
        s.db.getJSONArray("lawyers").put(l);
        s.codes.remove(phone);
        return profile(ok("注册成功"), l);
    }

    JSONObject login(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("phone"));
        if (l == null || !l.getString("password").equalsIgnoreCase(r.get("password"))) {
            return fail("手机号或密码错误");
        }
        int unread = 0;
        for (JSONObject n : where("news", "phone", l.getString("phone"))) {
            if (!n.optBoolean("hidden") && n.optInt("isRead") != 0) {
                unread++;
            }
        }
        int open = 0;
        for (JSONObject o : where("orders", "lawyerPhone", l.getString("phone"))) {
            int st = o.getInt("stateFigure");
            if (st == 1 || st == 2 || st == 4) {
                open++;
            }
        }
        return profile(ok("登录成功"), l).put("unreadNews", unread).put("orderNumber", String.valueOf(open));
    }

    JSONObject lawyerForgetPwd(StubServer.Req r) throws Exception {
        String phone = r.get("phone");
        JSONObject l = lawyer(phone);
        if (l == null) {
            return fail("该手机号未注册");
        }
        String code = s.codes.get(phone);
        if (code == null || !code.equals(r.get("checkCode"))) {
            return fail("验证码错误");
        }
        if (r.get("newPwd").isEmpty()) {
            return fail("请输入新密码");
        }
        chatAccount(phone, r.get("newPwd"));
        l.put("password", r.get("newPwd"));
        s.codes.remove(phone);
        return profile(ok("密码已重置"), l);
    }

    private int serviceTimes(String phone) throws JSONException {
        int n = 0;
        for (JSONObject o : where("orders", "lawyerPhone", phone)) {
            n += o.getInt("stateFigure") == 0 ? 1 : 0;
        }
        return n;
    }

    private double stars(String phone) {
        List<JSONObject> l = where("evaluations", "lawyerPhone", phone);
        double sum = 0;
        for (JSONObject e : l) {
            sum += e.optDouble("star", 0);
        }
        return l.isEmpty() ? 0 : Math.round(sum * 10 / l.size()) / 10.0;
    }

    JSONObject getLawyerDetails(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("律师不存在");
        }
        int years = 0;
        if (l.has("professionalDate")) {
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(l.getLong("professionalDate"));
            Calendar now = Calendar.getInstance();
            years = now.get(Calendar.YEAR) - from.get(Calendar.YEAR)
                    - (now.get(Calendar.DAY_OF_YEAR) < from.get(Calendar.DAY_OF_YEAR) ? 1 : 0);
        }
        return profile(ok("获取成功"), l).put("beGoodAtCannelName", l.optString("beGoodAtCannelName"))
                .put("lawyerPlaceName", l.optString("lawyerPlaceName"))
                .put("serviceTimes", String.valueOf(serviceTimes(l.getString("phone"))))
                .put("professionalAgeLimit", Math.max(0, years)).put("starlevel", stars(l.getString("phone")));
    }

    JSONObject lawyerGetOffWork(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("laPhone"));
        if (l == null) {
            return fail("请先登录");
        }
        l.put("state", 1);
        return ok("已下班");
    }

    /** Sent by the location service while the lawyer works: records the position and marks the lawyer on duty. */
    JSONObject uploadPosition(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("phone"));
        if (l == null) {
            return fail("请先登录");
        }
        try {
            double lat = Double.parseDouble(r.get("latitude"));
            double lon = Double.parseDouble(r.get("longitude"));
            if (Math.abs(lat) > 1e-6 && Math.abs(lon) > 1e-6 && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) {
                l.put("latitude", lat).put("longitude", lon).put("address", r.get("address"));
            }
        } catch (NumberFormatException e) {
            return fail("位置格式错误");
        }
        l.put("state", 0);
        return ok("位置已上传");
    }

    JSONObject homePage(StubServer.Req r) throws JSONException {
        JSONArray banners = new JSONArray();
        JSONArray urls = s.db.getJSONArray("banners");
        for (int i = 0; i < urls.length(); i++) {
            banners.put(new JSONObject().put("bannerUrl", urls.getString(i)));
        }
        JSONObject l = lawyer(r.get("lawyerPhone"));
        return ok("").put("bannerList", banners).put("lawyerCount", s.db.getJSONArray("lawyers").length())
                .put("orderCount", s.db.getJSONArray("orders").length()).put("userCount", s.db.getJSONArray("users").length())
                .put("state", l == null ? 1 : l.optInt("state", 1));
    }

    JSONObject getChannelList(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray names = s.db.getJSONArray("channels");
        for (int i = 0; i < names.length(); i++) {
            a.put(new JSONObject().put("channelName", names.getString(i)));
        }
        return ok("").put("channelList", a);
    }

    JSONObject feedback(StubServer.Req r) throws JSONException {
        if (r.get("content").isEmpty()) {
            return fail("请输入反馈内容");
        }
        s.db.getJSONArray("feedbacks").put(new JSONObject().put("phone", r.get("phone")).put("content", r.get("content"))
                .put("addDate", System.currentTimeMillis()));
        return ok("感谢您的反馈");
    }

    // ---- lawyer circle

    private JSONArray pictures(JSONObject post) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray p = array(post, "pictures");
        for (int i = 0; i < p.length(); i++) {
            JSONObject o = p.getJSONObject(i);
            a.put(new JSONObject().put("url", o.getString("url")).put("width", o.optInt("width")).put("height", o.optInt("height")));
        }
        return a;
    }

    private JSONArray comments(JSONObject post) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray c = array(post, "comments");
        for (int i = 0; i < c.length(); i++) {
            JSONObject o = c.getJSONObject(i);
            a.put(new JSONObject().put("lawyerName", name(o.getString("lawyerPhone")))
                    .put("lawyerPhone", o.getString("lawyerPhone")).put("content", o.getString("content")));
        }
        return a;
    }

    private JSONArray favours(JSONObject post) throws JSONException {
        JSONArray a = new JSONArray();
        JSONArray f = array(post, "favours");
        for (int i = 0; i < f.length(); i++) {
            a.put(new JSONObject().put("lawyerName", name(f.getString(i))));
        }
        return a;
    }

    private int isPraise(JSONObject post, String phone) throws JSONException {
        return contains(array(post, "favours"), phone) ? 0 : 1;
    }

    JSONObject lawyerCircle(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : page(sorted(s.list("posts"), "addDate", false), r.page("pageIndex"))) {
            String phone = p.getString("lawyerPhone");
            JSONObject l = lawyer(phone);
            a.put(new JSONObject().put("addDateMillis", p.getString("addDateMillis")).put("addDate", p.getLong("addDate"))
                    .put("lawyerName", name(phone)).put("lawyerPhone", phone).put("content", p.optString("content"))
                    .put("headPortraitsUrl", l == null ? "" : l.optString("headPortraitsUrl"))
                    .put("isPraise", isPraise(p, r.get("laPhone"))).put("lawyerCirclePictureList", pictures(p))
                    .put("lawyerCircleCommentList", comments(p)).put("lawyerFavourList", favours(p)));
        }
        return ok("").put("sysDate", System.currentTimeMillis()).put("lawyerCircleList", a);
    }

    JSONObject favour(StubServer.Req r) throws JSONException {
        String phone = r.get("laPhone");
        JSONObject p = s.find("posts", "addDateMillis", r.get("addDateMillis"));
        if (lawyer(phone) == null) {
            return fail("请先登录");
        }
        if (p == null) {
            return fail("该动态已删除");
        }
        JSONArray f = array(p, "favours");
        boolean liked = contains(f, phone);
        if (liked) {
            removeValue(f, phone);
        } else {
            f.put(phone);
        }
        return ok(liked ? "已取消点赞" : "点赞成功").put("isPraise", isPraise(p, phone)).put("praiseLawyers", favours(p));
    }

    JSONObject lawyerComment(StubServer.Req r) throws JSONException {
        String phone = r.get("laPhone");
        JSONObject p = s.find("posts", "addDateMillis", r.get("addDateMillis"));
        if (lawyer(phone) == null) {
            return fail("请先登录");
        }
        if (p == null) {
            return fail("该动态已删除");
        }
        if (r.get("content").isEmpty()) {
            return fail("请输入评论内容");
        }
        array(p, "comments").put(new JSONObject().put("lawyerPhone", phone).put("content", r.get("content")));
        return ok("评论成功").put("lawyerCircleCommentList", comments(p));
    }

    private JSONArray storeImages(List<StubServer.Part> parts, String urlKey) throws JSONException {
        JSONArray a = new JSONArray();
        for (StubServer.Part part : parts) {
            int[] size = StubServer.size(part.data);
            a.put(new JSONObject().put(urlKey, s.store(part)).put("width", size[0]).put("height", size[1]));
        }
        return a;
    }

    JSONObject publishComment(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("laPhone"));
        List<StubServer.Part> parts = r.files("params[]");
        if (l == null) {
            return fail("请先登录");
        }
        if (l.optInt("rank", 1) < 2) {
            return fail("请先完成资格认证");
        }
        if (parts == null) {
            return fail("图片上传失败");
        }
        if (r.get("content").isEmpty() && parts.isEmpty()) {
            return fail("请输入内容或选择图片");
        }
        String id = newMillisId("posts");
        s.db.getJSONArray("posts").put(new JSONObject().put("addDateMillis", id).put("addDate", Long.parseLong(id))
                .put("lawyerPhone", l.getString("phone")).put("content", r.get("content"))
                .put("pictures", storeImages(parts, "url")).put("comments", new JSONArray()).put("favours", new JSONArray()));
        return ok("发布成功");
    }

    JSONObject myComments(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject p : page(sorted(where("posts", "lawyerPhone", r.get("lawyerPhone")), "addDate", false), r.page("pageIndex"))) {
            a.put(new JSONObject().put("id", p.getString("addDateMillis")).put("addDate", p.getLong("addDate"))
                    .put("content", p.optString("content")).put("lawyerCirclePictures", pictures(p)));
        }
        return ok("").put("systemDate", System.currentTimeMillis()).put("myComments", a);
    }

    JSONObject myCommentDetails(StubServer.Req r) throws JSONException {
        JSONObject p = s.find("posts", "addDateMillis", r.get("addDateMillis"));
        if (p == null) {
            return fail("该动态已删除");
        }
        JSONObject l = lawyer(p.getString("lawyerPhone"));
        return ok("").put("systemDate", System.currentTimeMillis()).put("addDate", p.getLong("addDate"))
                .put("lawyerName", name(p.getString("lawyerPhone"))).put("content", p.optString("content"))
                .put("headPortraitsUrl", l == null ? "" : l.optString("headPortraitsUrl"))
                .put("isPraise", isPraise(p, r.get("lawyerPhone"))).put("lawyerCirclePictures", pictures(p))
                .put("lawyerCircleCommentList", comments(p)).put("lawyerFavourList", favours(p));
    }

    JSONObject deleteMyComment(StubServer.Req r) throws JSONException {
        JSONObject p = s.find("posts", "addDateMillis", r.get("addDateMillis"));
        if (p == null) {
            return fail("该动态已删除");
        }
        if (!p.getString("lawyerPhone").equals(r.get("lawyerPhone"))) {
            return fail("只能删除自己的动态");
        }
        s.remove("posts", p);
        return ok("删除成功");
    }

    // ---- cooperative cases

    JSONObject getCollaborativeList(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject c : page(sorted(s.list("cases"), "addDate", false), r.page("pageIndex"))) {
            a.put(new JSONObject().put("id", c.getString("id")).put("title", c.getString("title"))
                    .put("validityDate", date(c.getLong("validityDate"), "yyyy-MM-dd")).put("price", c.getString("price"))
                    .put("transactArea", c.getString("transactArea")));
        }
        return ok("").put("getCollaborativeList", a);
    }

    JSONObject getCollaborativeById(StubServer.Req r) throws JSONException {
        JSONObject c = s.find("cases", "id", r.get("id"));
        if (c == null) {
            return fail("该案件不存在");
        }
        return ok("").put("title", c.getString("title")).put("price", c.getString("price"))
                .put("addDate", date(c.getLong("addDate"), "yyyy-MM-dd"))
                .put("validityDate", date(c.getLong("validityDate"), "yyyy-MM-dd"))
                .put("transactArea", c.getString("transactArea")).put("lawyerName", c.getString("lawyerName"))
                .put("lawyerPhone", c.getString("lawyerPhone")).put("specification", c.optString("specification"));
    }

    JSONObject publishCollaborative(StubServer.Req r) throws JSONException {
        Long validity = millis(r.get("validityDate"));
        String price = r.get("price");
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (r.get("title").isEmpty() || r.get("transactArea").isEmpty() || r.get("lawyerName").isEmpty()
                || r.get("lawyerPhone").isEmpty()) {
            return fail("请填写完整的案件信息");
        }
        if (!"协商".equals(price) && money(price) == null) {
            return fail("价格格式不正确");
        }
        if (validity == null || validity < today.getTimeInMillis()) {
            return fail("有效期不能早于今天");
        }
        s.db.getJSONArray("cases").put(new JSONObject().put("id", String.valueOf(s.next())).put("title", r.get("title"))
                .put("price", price).put("validityDate", validity).put("transactArea", r.get("transactArea"))
                .put("lawyerName", r.get("lawyerName")).put("lawyerPhone", r.get("lawyerPhone"))
                .put("specification", r.get("specification")).put("addDate", System.currentTimeMillis()));
        return ok("发布成功");
    }

    // ---- lawyer card

    JSONObject visitingCardhomepage(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("律师不存在");
        }
        JSONObject o = ok("");
        for (String k : CARD) {
            o.put(k, l.optString(k));
        }
        JSONObject viewer = lawyer(r.get("lawyerAttentionPhone"));
        return o.put("beGoodAtCannelName", l.optString("beGoodAtCannelName"))
                .put("isAttention", viewer != null && contains(array(viewer, "attentions"), l.getString("phone")) ? 0 : 1);
    }

    JSONObject myAttentions(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("律师不存在");
        }
        JSONArray phones = array(l, "attentions");
        List<JSONObject> followed = new ArrayList<>();
        for (int i = phones.length() - 1; i >= 0; i--) {
            JSONObject f = lawyer(phones.getString(i));
            if (f != null) {
                followed.add(f);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject f : page(followed, r.page("pageIndex"))) {
            a.put(new JSONObject().put("phone", f.getString("phone")).put("lawyerName", f.optString("lawyerName"))
                    .put("headPortraitsUrl", f.optString("headPortraitsUrl")).put("beGoodAtCannelName", f.optString("beGoodAtCannelName")));
        }
        return ok("").put("myAttentions", a);
    }

    JSONObject lawyerAttentionOrCancel(StubServer.Req r) throws JSONException {
        JSONObject follower = lawyer(r.get("lawyerAttentionPhone"));
        String target = r.get("attentionLawyerPhone");
        if (follower == null) {
            return fail("请先登录");
        }
        if (lawyer(target) == null) {
            return fail("律师不存在");
        }
        if (target.equals(follower.getString("phone"))) {
            return fail("不能关注自己");
        }
        JSONArray a = array(follower, "attentions");
        if (contains(a, target)) {
            removeValue(a, target);
            return ok("已取消关注").put("isAttention", 1);
        }
        a.put(target);
        return ok("关注成功").put("isAttention", 0);
    }

    JSONObject updateLawyerInfo(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("请先登录");
        }
        if (!r.get("age").isEmpty() && !r.get("age").matches("\\d{1,3}")) {
            return fail("年龄格式不正确");
        }
        for (String k : CARD) {
            if (r.p.containsKey(k)) {
                l.put(k, r.get(k));
            }
        }
        return ok("保存成功");
    }

    JSONObject getEvaluate(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject e : page(sorted(where("evaluations", "lawyerPhone", r.get("laPhone")), "evaluateDate", false), r.page("pageIndex"))) {
            a.put(new JSONObject().put("content", e.getString("content")).put("evaluateDate", time(e.getLong("evaluateDate"))));
        }
        return ok("").put("evaluateList", a);
    }

    JSONObject lawyerComplain(StubServer.Req r) throws JSONException {
        String by = r.get("byLawyerPhone");
        if (lawyer(r.get("lawyerPhone")) == null) {
            return fail("请先登录");
        }
        if (lawyer(by) == null) {
            return fail("律师不存在");
        }
        if (by.equals(r.get("lawyerPhone"))) {
            return fail("不能举报自己");
        }
        if (r.get("reason").isEmpty()) {
            return fail("请选择举报原因");
        }
        s.db.getJSONArray("complaints").put(new JSONObject().put("lawyerPhone", r.get("lawyerPhone")).put("byLawyerPhone", by)
                .put("reason", r.get("reason")).put("addDate", System.currentTimeMillis()));
        return ok("举报成功，我们会尽快处理");
    }

    // ---- orders

    private JSONObject user(String phone) {
        JSONObject u = s.find("users", "phone", phone);
        return u == null ? new JSONObject() : u;
    }

    /** The order if it belongs to the lawyer and is in the given state, else null. */
    private JSONObject ownOrder(StubServer.Req r, int state) throws JSONException {
        JSONObject o = s.find("orders", "number", r.get("number"));
        return o != null && o.getString("lawyerPhone").equals(r.get("laPhone")) && o.getInt("stateFigure") == state ? o : null;
    }

    JSONObject lawyerReceiveOrder(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        JSONObject o = s.find("orders", "number", r.get("orderNumber"));
        if (l == null) {
            return fail("请先登录");
        }
        if (l.optInt("rank", 1) < 2) {
            return fail("请先完成资格认证");
        }
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getInt("stateFigure") != 5) {
            return fail("该订单已被接");
        }
        o.put("lawyerPhone", l.getString("phone")).put("stateFigure", 4);
        JSONObject u = user(o.getString("userPhone"));
        return ok("接单成功").put("domain", o.getString("domain")).put("userPhone", o.getString("userPhone"))
                .put("headPortraitsUrl", u.optString("headPortraitsUrl"));
    }

    JSONObject lawyerAffirmServe(StubServer.Req r) throws JSONException {
        JSONObject o = ownOrder(r, 4);
        if (o == null) {
            return fail("订单不存在或不能确认服务");
        }
        o.put("stateFigure", 1);
        return ok("已确认服务");
    }

    JSONObject lawyerCancelOrder(StubServer.Req r) throws JSONException {
        JSONObject o = ownOrder(r, 4);
        if (r.get("cancelReason").isEmpty()) {
            return fail("请输入取消原因");
        }
        if (o == null) {
            return fail("订单不存在或不能取消");
        }
        o.put("stateFigure", 3).put("cancelReason", r.get("cancelReason"));
        return ok("订单已取消");
    }

    JSONObject getOrders(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : page(sorted(shown("orders", "lawyerPhone", r.get("laPhone")), "addDate", false), r.page("pageIndex"))) {
            a.put(new JSONObject().put("number", o.getString("number")).put("userName", user(o.getString("userPhone")).optString("userName"))
                    .put("addDate", time(o.getLong("addDate"))).put("state", ORDER_STATES[o.getInt("stateFigure")]));
        }
        return ok("").put("orders", a);
    }

    JSONObject updateOrderIsShowByNumber(StubServer.Req r) throws JSONException {
        JSONObject o = s.find("orders", "number", r.get("number"));
        if (o == null) {
            return fail("订单不存在");
        }
        if (o.getInt("stateFigure") != 0 && o.getInt("stateFigure") != 3) {
            return fail("订单未完成，不能删除");
        }
        o.put("hidden", true);
        return ok("删除成功");
    }

    JSONObject getOrderByNumber(StubServer.Req r) throws JSONException {
        JSONObject o = s.find("orders", "number", r.get("number"));
        if (o == null) {
            return fail("订单不存在");
        }
        JSONObject u = user(o.getString("userPhone"));
        return ok("").put("userPhone", o.getString("userPhone")).put("userName", u.optString("userName"))
                .put("headPortraitsUrl", u.optString("headPortraitsUrl")).put("domain", o.getString("domain"))
                .put("addDate", time(o.getLong("addDate"))).put("orderPlaceName", o.getString("orderPlaceName"))
                .put("orderStateFigure", o.getInt("stateFigure"));
    }

    JSONObject orderSettleAccounts(StubServer.Req r) throws JSONException {
        JSONObject o = ownOrder(r, 1);
        BigDecimal m = money(r.get("money"));
        String type = r.get("type");
        if (o == null) {
            return fail("订单不存在或不能结算");
        }
        if (r.get("orderType").isEmpty()) {
            return fail("请选择结算类型");
        }
        if (m == null || m.compareTo(new BigDecimal("9999999")) > 0) {
            return fail("金额应在0.01到9999999之间");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return fail("请选择结算方式");
        }
        o.put("orderType", r.get("orderType")).put("money", plain(m)).put("settleType", type)
                .put("stateFigure", "1".equals(type) ? 0 : 2);
        return ok("1".equals(type) ? "结算成功" : "已发起结算，等待客户支付");
    }

    // ---- certification and payment

    private String price(int level) throws JSONException {
        return s.db.getJSONObject("prices").getString(level == 2 ? "zgrz" : level == 3 ? "zyrz" : "jyrz");
    }

    /** A paid trade of this lawyer for the given level that no form has used yet. */
    private JSONObject paidTrade(String phone, int level, String tradeNum) throws JSONException {
        JSONObject t = s.db.getJSONObject("trades").optJSONObject(tradeNum);
        return t != null && t.getString("phone").equals(phone) && t.getInt("identify") == level
                && t.optBoolean("paid") && !t.optBoolean("used") ? t : null;
    }

    JSONObject getRankMoneyAndIsPay(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("请先登录");
        }
        int rank = l.optInt("rank", 1);
        String paid = "";
        JSONObject trades = s.db.getJSONObject("trades");
        for (java.util.Iterator<String> it = trades.keys(); it.hasNext(); ) {
            String num = it.next();
            if (paidTrade(l.getString("phone"), rank + 1, num) != null) {
                paid = num;
            }
        }
        int identify = l.optBoolean("reviewing") ? 2 : paid.isEmpty() ? 3 : 1;
        JSONObject prices = s.db.getJSONObject("prices");
        return ok("").put("zgrz", prices.getString("zgrz")).put("zyrz", prices.getString("zyrz"))
                .put("jyrz", prices.getString("jyrz")).put("rank", rank).put("identify", identify).put("alipayTradeNum", paid);
    }

    JSONObject getTradeNum(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("lawyerPhone"));
        if (l == null) {
            return fail("请先登录");
        }
        int rank = l.optInt("rank", 1);
        if (rank >= 4) {
            return fail("您已完成所有认证");
        }
        if (l.optBoolean("reviewing")) {
            return fail("认证资料审核中");
        }
        if (!String.valueOf(rank + 1).equals(r.get("identify"))) {
            return fail("认证等级不符");
        }
        String num = date(System.currentTimeMillis(), "yyyyMMddHHmmss") + s.next();
        s.db.getJSONObject("trades").put(num, new JSONObject().put("tradeNum", num).put("phone", l.getString("phone"))
                .put("identify", rank + 1).put("money", price(rank + 1)).put("paid", false).put("used", false));
        return ok("").put("tradeNum", num);
    }

    JSONObject qualificationAuthentication(StubServer.Req r) throws JSONException {
        String phone = r.get("laPhone");
        JSONObject l = lawyer(phone);
        List<StubServer.Part> parts = r.files("params[]");
        Long since = millis(r.get("professionalDate"));
        if (l == null) {
            return fail("请先登录");
        }
        if (l.optInt("rank", 1) != 1 || l.optBoolean("reviewing")) {
            return fail("当前不能提交资格认证");
        }
        JSONObject t = paidTrade(phone, 2, r.get("payNumber"));
        if (t == null) {
            return fail("请先支付资格认证费用");
        }
        for (String k : QUALIFICATION) {
            if (r.get(k).isEmpty()) {
                return fail("请填写完整的认证信息");
            }
        }
        if (since == null || since > System.currentTimeMillis()) {
            return fail("执业时间不正确");
        }
        if (parts == null || parts.size() != 2) {
            return fail("请上传头像和执业证");
        }
        JSONObject app = new JSONObject().put("kind", "qualification").put("phone", phone).put("tradeNum", t.getString("tradeNum"))
                .put("professionalDate", since).put("headImage", s.store(parts.get(0))).put("licenseImage", s.store(parts.get(1)));
        for (String k : QUALIFICATION) {
            app.put(k, r.get(k));
        }
        s.db.getJSONArray("applications").put(app);
        t.put("used", true);
        l.put("reviewing", true);
        return ok("提交成功，请等待审核");
    }

    JSONObject professionalAccreditation(StubServer.Req r) throws JSONException {
        String phone = r.get("laPhone");
        JSONObject l = lawyer(phone);
        String names = r.get("beGoodAtCannelName");
        if (l == null) {
            return fail("请先登录");
        }
        String[] list = names.split(",");
        if (names.isEmpty() || list.length > 3) {
            return fail("请选择1到3个擅长领域");
        }
        for (String n : list) {
            if (!contains(s.db.getJSONArray("channels"), n)) {
                return fail("擅长领域不存在：" + n);
            }
        }
        if (r.get("payNumber").isEmpty() && l.optInt("rank", 1) >= 3) {
            l.put("beGoodAtCannelName", names);
            return ok("擅长领域已修改");
        }
        if (l.optInt("rank", 1) != 2 || l.optBoolean("reviewing")) {
            return fail("当前不能提交专业认证");
        }
        JSONObject t = paidTrade(phone, 3, r.get("payNumber"));
        if (t == null) {
            return fail("请先支付专业认证费用");
        }
        s.db.getJSONArray("applications").put(new JSONObject().put("kind", "professional").put("phone", phone)
                .put("tradeNum", t.getString("tradeNum")).put("beGoodAtCannelName", names));
        t.put("used", true);
        l.put("reviewing", true);
        return ok("提交成功，请等待审核");
    }

    /** The unpaid trade an order string may be made for, else null. */
    private JSONObject unpaidTrade(String num) throws JSONException {
        JSONObject t = s.db.getJSONObject("trades").optJSONObject(num);
        return t == null || t.optBoolean("paid") ? null : t;
    }

    JSONObject payDemoActivity(StubServer.Req r) throws Exception {
        JSONObject t = unpaidTrade(r.get("out_trade_no"));
        BigDecimal price = money(r.get("price"));
        if (t == null) {
            return fail("交易不存在或已支付");
        }
        if (price == null || price.compareTo(new BigDecimal(t.getString("money"))) != 0) {
            return fail("支付金额不符");
        }
        JSONObject pay = s.db.getJSONObject("pay");
        String info = "partner=\"" + pay.getString("partner") + "\"&seller_id=\"" + pay.getString("seller")
                + "\"&out_trade_no=\"" + t.getString("tradeNum") + "\"&subject=\"" + r.get("subject") + "\"&body=\""
                + r.get("body") + "\"&total_fee=\"" + plain(price) + "\"&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        // The RSA key pair is generated here on the first call and kept only in this object, so
        // the sign added to payInfo cannot be checked against any merchant key that Alipay holds,
        // and a real Alipay client would reject it; a real server signs with the private key it
        // has registered with Alipay.
        if (rsa == null) {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            rsa = g.generateKeyPair();
        }
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(rsa.getPrivate());
        sig.update(info.getBytes(StandardCharsets.UTF_8));
        String sign = java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(sig.sign()), "UTF-8");
        return ok("").put("payInfo", info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
    }

    private JSONObject wechatPay(StubServer.Req r) throws Exception {
        JSONObject t = unpaidTrade(r.get("out_trade_no"));
        if (t == null) {
            return fail("交易不存在或已支付");
        }
        long fee;
        try {
            fee = Long.parseLong(r.get("total_fee"));
        } catch (NumberFormatException e) {
            return fail("支付金额不符");
        }
        long expected = new BigDecimal(t.getString("money")).movePointRight(2).longValue();
        if (Math.abs(fee - expected) > 1) {
            return fail("支付金额不符");
        }
        JSONObject pay = s.db.getJSONObject("pay");
        // This prepay id is built locally from the time and a counter. In WeChat Pay's app flow,
        // the prepay id is issued by WeChat's unified order API, so the WeChat SDK cannot complete
        // a real payment with this one.
        String prepay = "wx" + date(System.currentTimeMillis(), "yyyyMMddHHmmss") + s.next();
        String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String stamp = String.valueOf(System.currentTimeMillis() / 1000);
        String text = "appid=" + pay.getString("wxAppId") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                + pay.getString("wxMchId") + "&prepayid=" + prepay + "&timestamp=" + stamp + "&key=" + pay.getString("wxKey");
        StringBuilder sign = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sign.append(String.format(Locale.ROOT, "%02X", b));
        }
        t.put("prepayid", prepay);
        return ok("").put("return_data", new JSONObject().put("appid", pay.getString("wxAppId"))
                .put("partnerid", pay.getString("wxMchId")).put("prepayid", prepay).put("package", "Sign=WXPay")
                .put("noncestr", nonce).put("timestamp", stamp).put("sign", sign.toString()));
    }

    // ---- schedules

    private JSONObject ownSchedule(StubServer.Req r) throws JSONException {
        JSONObject o = s.find("schedules", "addDateMillis", r.get("addDateMillis"));
        return o != null && o.getString("laPhone").equals(r.get("laPhone")) ? o : null;
    }

    JSONObject addSchedule(StubServer.Req r) throws JSONException {
        return saveSchedule(r, null);
    }

    /** Adds a schedule (o null) or updates o, with its new images. */
    private JSONObject saveSchedule(StubServer.Req r, JSONObject o) throws JSONException {
        Long due = millis(r.get("dateDue"));
        List<StubServer.Part> parts = r.files("params[]");
        if (lawyer(r.get("laPhone")) == null) {
            return fail("请先登录");
        }
        if (due == null) {
            return fail("请选择日程时间");
        }
        if (!contains(s.db.getJSONArray("proceedings"), r.get("proceeding"))) {
            return fail("请选择日程类型");
        }
        if (parts == null) {
            return fail("图片上传失败");
        }
        if (o == null) {
            String id = newMillisId("schedules");
            o = new JSONObject().put("addDateMillis", id).put("addDate", Long.parseLong(id)).put("laPhone", r.get("laPhone"))
                    .put("pictures", new JSONArray());
            s.db.getJSONArray("schedules").put(o);
        }
        o.put("dateDue", due).put("address", r.get("address")).put("proceeding", r.get("proceeding")).put("remark", r.get("remark"));
        for (StubServer.Part part : parts) {
            String url = s.store(part);
            array(o, "pictures").put(new JSONObject().put("id", String.valueOf(s.next())).put("pictureUrl", url)
                    .put("compressPictureUrl", url));
        }
        return ok(r.get("addDateMillis").isEmpty() ? "添加成功" : "修改成功");
    }

    JSONObject updateSchedule(StubServer.Req r) throws JSONException {
        JSONObject o = ownSchedule(r);
        if (o == null) {
            return fail("日程不存在");
        }
        JSONArray pics = array(o, "pictures");
        for (String id : r.get("deleteImageIdParams[]").split(",")) {
            for (int i = pics.length() - 1; i >= 0; i--) {
                if (pics.getJSONObject(i).getString("id").equals(id)) {
                    pics.remove(i);
                }
            }
        }
        return saveSchedule(r, o);
    }

    JSONObject lawyerSchedule(StubServer.Req r) throws JSONException {
        if (lawyer(r.get("laPhone")) == null) {
            return fail("请先登录");
        }
        String key = r.get("key");
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : where("schedules", "laPhone", r.get("laPhone"))) {
            if (key.isEmpty() || "不限".equals(key) || key.equals(o.getString("proceeding"))) {
                l.add(o);
            }
        }
        JSONArray a = new JSONArray();
        for (JSONObject o : page(sorted(l, "dateDue", !"2".equals(r.get("order"))), r.page("pageIndex"))) {
            a.put(new JSONObject().put("addDateMillis", o.getString("addDateMillis")).put("dateDue", time(o.getLong("dateDue")))
                    .put("address", o.optString("address")).put("proceeding", o.getString("proceeding")));
        }
        return ok("").put("lawyerScheduleList", a);
    }

    JSONObject scheduleDetails(StubServer.Req r) throws JSONException {
        JSONObject o = ownSchedule(r);
        if (o == null) {
            return fail("日程不存在");
        }
        JSONArray pics = new JSONArray();
        JSONArray p = array(o, "pictures");
        for (int i = 0; i < p.length(); i++) {
            JSONObject pic = p.getJSONObject(i);
            pics.put(new JSONObject().put("id", pic.getString("id")).put("pictureUrl", pic.getString("pictureUrl"))
                    .put("compressPictureUrl", pic.optString("compressPictureUrl", pic.getString("pictureUrl"))));
        }
        return ok("").put("address", o.optString("address")).put("remark", o.optString("remark"))
                .put("proceeding", o.getString("proceeding")).put("dateDue", o.getLong("dateDue")).put("pictureUrlList", pics);
    }

    JSONObject compileSchedule(StubServer.Req r) throws JSONException {
        JSONObject o = ownSchedule(r);
        if (o == null) {
            return fail("日程不存在");
        }
        s.remove("schedules", o);
        return ok("删除成功");
    }

    JSONObject deleteLawyerScheduleImage(StubServer.Req r) throws JSONException {
        for (JSONObject o : where("schedules", "laPhone", r.get("lawyerPhone"))) {
            JSONArray pics = array(o, "pictures");
            for (int i = 0; i < pics.length(); i++) {
                if (pics.getJSONObject(i).getString("id").equals(r.get("id"))) {
                    pics.remove(i);
                    return ok("删除成功");
                }
            }
        }
        return fail("图片不存在");
    }

    // ---- account and messages

    JSONObject myAccount(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("laPhone"));
        if (l == null) {
            return fail("请先登录");
        }
        return ok("").put("allBalance", new BigDecimal(l.optString("allBalance", "0")).doubleValue())
                .put("allIncome", l.optString("allIncome", "0")).put("allExpenditure", l.optString("allExpenditure", "0"));
    }

    JSONObject bankCardNumber(StubServer.Req r) throws JSONException {
        JSONObject l = lawyer(r.get("laPhone"));
        BigDecimal m = money(r.get("money"));
        if (l == null) {
            return fail("请先登录");
        }
        if (r.get("cardholderName").isEmpty() || !r.get("bankCardNumber").matches("\\d{12,19}")) {
            return fail("请填写正确的持卡人和银行卡号");
        }
        if (m == null) {
            return fail("请输入正确的提现金额");
        }
        BigDecimal balance = new BigDecimal(l.optString("allBalance", "0"));
        if (m.compareTo(balance) > 0) {
            return fail("提现金额不能超过账户余额");
        }
        l.put("allBalance", plain(balance.subtract(m)))
                .put("allExpenditure", plain(new BigDecimal(l.optString("allExpenditure", "0")).add(m)));
        s.db.getJSONArray("withdrawals").put(new JSONObject().put("phone", l.getString("phone")).put("money", plain(m))
                .put("cardholderName", r.get("cardholderName")).put("bankCardNumber", r.get("bankCardNumber"))
                .put("addDate", System.currentTimeMillis()));
        return ok("提现申请已提交");
    }

    JSONObject getNews(StubServer.Req r) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject n : page(sorted(shown("news", "phone", r.get("laPhone")), "publishDate", false), r.page("pageIndex"))) {
            a.put(new JSONObject().put("id", n.getString("id")).put("publishDate", time(n.getLong("publishDate")))
                    .put("content", n.getString("content")).put("isRead", n.optInt("isRead")));
        }
        return ok("").put("newList", a);
    }

    JSONObject updateNewsIsRead(StubServer.Req r) throws JSONException {
        JSONObject n = s.find("news", "id", r.get("id"));
        if (n == null || n.optBoolean("hidden")) {
            return fail("消息不存在");
        }
        n.put("isRead", 0);
        return ok("");
    }

    JSONObject updateNewIsShowById(StubServer.Req r) throws JSONException {
        JSONObject n = s.find("news", "id", r.get("id"));
        if (n == null || n.optBoolean("hidden")) {
            return fail("消息不存在");
        }
        n.put("hidden", true);
        return ok("删除成功");
    }
}
