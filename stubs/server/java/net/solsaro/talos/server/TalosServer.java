// Stands in for the company's Talos server (which can't be had): a small working HTTP server on 127.0.0.1
// that answers the app's endpoints (R.string.i_*) from /server/talos.json and serves the static files under /server/.
package net.solsaro.talos.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import net.solsaro.talos.server.TalosData.Line;
import net.solsaro.talos.server.TalosData.Ring;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TalosServer {

    /** A request: parameters of query and form body (names lower-cased), the signed-in user (or null). */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        String user, token;
        String p(String name) { String v = params.get(name.toLowerCase()); return v == null ? "" : v.trim(); }
    }

    interface Route { JSONObject answer(Req r) throws Exception; }

    @SuppressWarnings("serial")
    static final class Fail extends Exception { Fail(String msg) { super(msg); } }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final TalosData data;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();    // token -> user id
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private TalosServer(int port) throws Exception {
        data = new TalosData(LocalDateTime.now());
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1:port (the app's ServerUrl port is 18080). */
    public static TalosServer start(int port) {
        try {
            return new TalosServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("Talos stand-in server could not start on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** Stops serving and frees the port; calling it again does nothing. */
    public synchronized void stop() {
        if (pool.isShutdown()) return;
        http.stop(0);
        pool.shutdownNow();
    }

    // ------------------------------------------------------------------ plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            if ((path.startsWith("download/") || path.startsWith("app/")) && !path.contains("..")) {
                try (InputStream in = TalosServer.class.getResourceAsStream("/server/" + path)) {
                    if (in == null) { send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8)); return; }
                    send(ex, 200, type(path), in.readAllBytes());
                }
                return;
            }
            Route route = routes.get(path.toLowerCase());
            if (route == null) { send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8)); return; }
            Req r = new Req();
            parse(ex.getRequestURI().getRawQuery(), r.params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod()))
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.params);
            r.token = ex.getRequestHeaders().getFirst("Authorization");
            if ((r.token == null || r.token.isEmpty()) && !r.p("token").isEmpty()) r.token = r.p("token"); // pages fetch with {url, token}
            r.user = r.token == null ? null : tokens.get(r.token.trim());
            String reply;
            try { reply = answer(path, route, r).toString(); }
            catch (Exception e) { reply = "{\"success\":false,\"msg\":\"服务器异常\"}"; }
            send(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** api/* needs a known token; a Fail or an unexpected error becomes {"success":false,"msg":…}. */
    private static JSONObject answer(String path, Route route, Req r) throws JSONException {
        if (path.toLowerCase().startsWith("api/") && r.user == null) return new JSONObject().put("code", 401).put("msg", "未登录");
        try { return route.answer(r); }
        catch (Fail f) { return fail(f.getMessage()); }
        catch (Exception e) { return fail("服务器异常：" + e); }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static String type(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".png") ? "image/png" : p.endsWith(".pdf") ? "application/pdf" : p.endsWith(".jpg") ? "image/jpeg"
                : p.endsWith(".html") ? "text/html; charset=utf-8" : p.endsWith(".js") ? "application/javascript" : "application/octet-stream";
    }

    private static void parse(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static JSONObject ok(Object data) throws JSONException { return new JSONObject().put("success", true).put("Data", data); }
    static JSONObject fail(String msg) throws JSONException { return new JSONObject().put("success", false).put("msg", msg); }

    private String newToken(String userId) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        tokens.put(sb.toString(), userId);
        return sb.toString();
    }

    private Line line(Req r, String name) throws Exception {
        Line l = data.lines.get(r.p(name));
        if (l == null || !data.maySee(r.user, l.project)) throw new Fail("线路不存在：" + r.p(name));
        return l;
    }

    private JSONObject section(Req r) throws Exception {
        JSONObject s = data.sections.get(r.p("sectionId"));
        if (s == null || !data.maySee(r.user, data.projects.get(s.getString("projectId")))) throw new Fail("区间不存在：" + r.p("sectionId"));
        return s;
    }

    private String userParam(Req r, String name) throws Exception {
        String u = r.p(name).isEmpty() ? r.user : r.p(name);
        if (!data.users.containsKey(u)) throw new Fail("用户不存在：" + u);
        return u;
    }

    private static int integer(Req r, String name) throws Fail {
        try { return Integer.parseInt(r.p(name)); } catch (NumberFormatException e) { throw new Fail(name + " 不是整数：" + r.p(name)); }
    }

    private static LocalDateTime date(Req r, String name, boolean end) throws Fail {
        LocalDateTime d = TalosData.parseDate(r.p(name), end);
        if (d == null) throw new Fail(name + " 日期不合法：" + r.p(name));
        return d;
    }

    private static <T> List<T> nonEmpty(List<T> list) throws Fail {
        if (list.isEmpty()) throw new Fail("所选范围内没有数据");
        return list;
    }

    private List<Ring> ringRange(Req r, Line l) throws Fail {
        int a = integer(r, "startRing"), b = integer(r, "endRing");
        if (a > b) throw new Fail("起始环号大于结束环号");
        return nonEmpty(l.byRing(a, b));
    }

    private List<Ring> timeRange(Req r, Line l, String from, String to) throws Fail {
        LocalDateTime a = date(r, from, false), b = date(r, to, true);
        if (a.isAfter(b)) throw new Fail("开始时间晚于结束时间");
        return nonEmpty(l.byTime(a, b));
    }

    // ------------------------------------------------------------------ endpoints

    private void routes() throws JSONException {
        routes.put("open/update/getloginbackground", r -> ok(new JSONObject().put("Name", data.root.getString("loginBackground"))));
        routes.put("open/appdata/islogin", r -> r.user != null ? new JSONObject().put("success", true).put("Data", r.user) : fail("未登录"));
        routes.put("open/member/login", r -> {
            for (JSONObject u : data.users.values())
                if (u.getString("loginName").equals(r.p("LoginName")) && u.getString("password").equals(r.params.getOrDefault("password", "")))
                    return ok(new JSONObject().put("Token", newToken(u.getString("id"))).put("Id", u.getString("id")));
            return fail("用户名或密码错误");
        });
        routes.put("api/changepassword", r -> {
            JSONObject u = data.users.get(r.user);
            if (!r.p("Id").isEmpty() && !r.p("Id").equals(r.user) || !r.p("LoginName").isEmpty() && !r.p("LoginName").equals(u.getString("loginName")))
                return fail("用户信息不符");
            if (!u.getString("password").equals(r.params.getOrDefault("oldpassword", ""))) return fail("原密码错误");
            String np = r.params.getOrDefault("password", "");
            if (np.trim().isEmpty()) return fail("新密码不能为空");
            u.put("password", np);
            tokens.values().removeIf(id -> id.equals(r.user));
            return ok(new JSONObject().put("Token", newToken(r.user)));
        });
        routes.put("api/app/getnewversion", r -> ok(data.root.getJSONObject("newVersion")));

        routes.put("api/main/overview/getgriddata", r -> {
            String user = userParam(r, "userid"), state = r.p("lineState").isEmpty() ? "99" : r.p("lineState");
            JSONArray out = new JSONArray();
            for (Line l : data.lines.values())
                if (data.maySee(user, l.project) && ("99".equals(state) || l.state.equals(state))) out.put(overviewItem(l, user));
            return ok(out);
        });
        routes.put("api/main/loadprojects", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : data.projectsOf(r.user))
                out.put(new JSONObject().put("X", p.getDouble("X")).put("Y", p.getDouble("Y")).put("Name", p.getString("name")));
            return ok(out);
        });
        routes.put("api/main/loadstations", r -> {
            JSONArray out = new JSONArray(), st = data.root.getJSONArray("stations");
            for (int i = 0; i < st.length(); i++) {
                JSONObject s = st.getJSONObject(i);
                if (!data.maySee(r.user, data.projects.get(s.getString("projectId")))) continue;
                out.put(new JSONObject().put("StationName", s.getString("name")).put("Coordinates", xy(s.getJSONArray("corners"), 0)));
            }
            return ok(out);
        });
        routes.put("api/main/loadsections", r -> {
            String user = userParam(r, "userId");
            JSONArray out = new JSONArray();
            for (JSONObject p : data.projectsOf(user))
                for (JSONObject s : data.sectionsOf(p.getString("id"))) {
                    JSONArray ls = new JSONArray();
                    for (Line l : data.linesOf(s.getString("id"))) {
                        JSONObject last = l.lastData(LocalDateTime.now());
                        ls.put(new JSONObject().put("Name", p.getString("name") + "-" + s.getString("name") + "-" + l.side())
                                .put("Coordinates", xy(alongRoute(s.getJSONArray("route"), l.total), "左线".equals(l.side()) ? -0.00015 : 0.00015))
                                .put("Color", l.hasData() ? l.j.getString("color") : "#CCCCCC")
                                .put("CurrentLink", (l.hasData() ? String.valueOf(l.ringNum()) : "") + "/" + l.total)
                                .put("time", last == null ? "" : last.getString("Datetime"))
                                .put("PropelStatus", "2".equals(l.state) ? "贯通" : l.workState()[1])
                                .put("CommunicationStatus", "0".equals(l.state) ? "" : l.j.getString("comm")));
                    }
                    out.put(new JSONObject().put("Name", s.getString("name")).put("Lines", ls));
                }
            return ok(out);
        });
        routes.put("api/main/getallperformance", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : data.projectsOf(r.user)) {
                int built = 0, total = 0, n = 0; int[] states = new int[3];
                for (Line l : data.lines.values())
                    if (l.project == p) { n++; total += l.total; states[Integer.parseInt(l.state)]++; if (l.hasData()) built += l.ringNum() - ("1".equals(l.state) ? 1 : 0); }
                out.put(new JSONObject().put("Id", p.getString("id")).put("Name", p.getString("name")).put("Color", "#" + p.getString("color"))
                        .put("X", p.getDouble("X")).put("Y", p.getDouble("Y")).put("Lines", n).put("RingBuilt", built).put("RingTotal", total)
                        .put("Percent", TalosData.fmt(total == 0 ? 0 : 100.0 * built / total, 1))
                        .put("Tunnelling", states[1]).put("BrokenThrough", states[2]).put("NotStarted", states[0]));
            }
            return out.length() == 0 ? fail("暂无业绩数据") : ok(out);
        });
        routes.put("api/main/getproject", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : data.projectsOf(userParam(r, "userid"))) {
                boolean working = false;
                for (Line l : data.lines.values()) working |= l.project == p && "1".equals(l.state);
                out.put(new JSONObject().put("id", p.getString("id")).put("color", p.getString("color")).put("flag", working ? "1" : "0")
                        .put("text", p.getString("name")).put("url", p.getString("url")));
            }
            return ok(out);
        });
        routes.put("api/main/getsection", r -> {
            JSONObject p = data.projects.get(r.p("projectId"));
            if (p == null || !data.maySee(userParam(r, "userid"), p)) return fail("项目不存在：" + r.p("projectId"));
            JSONArray out = new JSONArray();
            for (JSONObject s : data.sectionsOf(p.getString("id"))) {
                JSONArray ls = new JSONArray();
                for (Line l : data.linesOf(s.getString("id")))
                    ls.put(new JSONObject().put("id", l.id).put("text", l.j.getString("text")).put("flag", l.j.getString("text").substring(2))
                            .put("color", l.hasData() ? l.j.getString("color") : "#CCCCCC").put("state", l.state).put("hasData", l.hasData() ? 1 : 0));
                out.put(new JSONObject().put("id", s.getString("id")).put("flag", p.getString("id")).put("text", s.getString("name"))
                        .put("url", s.getString("url")).put("line", ls));
            }
            return ok(out);
        });
        routes.put("api/datamonitordetail/gettbmlastdata", r -> {
            JSONObject o = line(r, "lineid").lastData(LocalDateTime.now());
            return o == null ? fail("该线路暂无盾构数据") : ok(o);
        });
        routes.put("api/getpointsbysectionid", r -> ok(sectionProgress(section(r), false)));
        routes.put("api/getpoumianpointsbysectionid", r -> ok(sectionProgress(section(r), true)));
        routes.put("api/getlistbysectionid", r -> {
            String sid = section(r).getString("id");
            JSONArray out = new JSONArray(), st = data.root.getJSONArray("settlement");
            for (int i = 0; i < st.length(); i++)
                if (st.getJSONObject(i).getString("sectionId").equals(sid))
                    out.put(new JSONObject().put("id", st.getJSONObject(i).getString("id")).put("name", st.getJSONObject(i).getString("name")));
            return ok(new JSONObject().put("ST", out));
        });
        routes.put("api/getmonitordatabyname", r -> {
            JSONArray st = data.root.getJSONArray("settlement");
            for (int i = 0; i < st.length(); i++) {
                JSONObject p = st.getJSONObject(i);
                if (!p.getString("name").equals(r.p("name"))) continue;
                if (!data.maySee(r.user, data.projects.get(data.sections.get(p.getString("sectionId")).getString("projectId")))) break;
                JSONArray dates = new JSONArray(), values = new JSONArray();
                LocalDate today = LocalDate.now(), day = data.start.toLocalDate().plusDays(p.getInt("startDay"));
                for (int n = 0; !day.isAfter(today); day = day.plusDays(1), n++) {
                    dates.put(day.format(TalosData.D));
                    values.put(Double.parseDouble(TalosData.fmt(p.getDouble("v0") + p.getDouble("rate") * n + 0.15 * Math.sin(n * 1.3 + i), 2)));
                }
                return ok(new JSONObject().put("name", p.getString("name")).put("unit", "mm")
                        .put("section", data.sections.get(p.getString("sectionId")).getString("name")).put("dates", dates).put("values", values));
            }
            return fail("沉降点不存在：" + r.p("name"));
        });
        routes.put("api/getanalysistbmparamdata", r -> {
            line(r, "lineId");
            return ok(new JSONObject().put("ImgUrl", data.root.getString("cutterImage"))
                    .put("paramType", data.root.getJSONArray("paramTypes")).put("fieldItem", data.root.getJSONArray("fieldItems")));
        });
        routes.put("api/gettbmanalysisdata", r -> {
            Line l = line(r, "lineId");
            List<Ring> rs = "1".equals(r.p("tp")) ? timeRange(r, l, "startDate", "endDate") : ringRange(r, l);
            JSONObject out = new JSONObject().put("left", analysisSide(l, r.p("left"), rs)).put("right", analysisSide(l, r.p("right"), rs));
            if (out.getJSONArray("left").length() + out.getJSONArray("right").length() == 0) return fail("参数不能为空");
            JSONArray rings = new JSONArray(), times = new JSONArray();
            for (Ring g : rs) { rings.put(g.no); times.put(g.end.format(TalosData.DT)); }
            return ok(out.put("tp", "1".equals(r.p("tp")) ? "1" : "0").put("rings", rings).put("times", times));
        });
        routes.put("api/gettbmlimit", r -> ok(new JSONObject().put("Settings", new JSONArray(data.limitsOf(line(r, "lineId").id)))));
        routes.put("api/gettbmoffset", r -> {
            Line l = line(r, "lineid");
            List<Ring> rs = nonEmpty(l.byRing(integer(r, "ringNum") - 9, integer(r, "ringNum")));
            JSONArray out = new JSONArray();
            for (Ring g : rs) out.put(new JSONObject().put("Ring", String.valueOf(g.no)).put("H", l.val("OffH", g.no)).put("V", l.val("OffV", g.no)));
            return ok(out);
        });
        routes.put("api/gettbmplan", r -> {
            Line l = line(r, "lineid");
            double m;
            try { m = Double.parseDouble(r.p("mileage")); } catch (NumberFormatException e) { return fail("里程不合法：" + r.p("mileage")); }
            JSONObject plan = l.j.optJSONObject("plan");
            double front = plan == null ? 0 : plan.getDouble("FrontLen"), back = plan == null ? 0 : plan.getDouble("BackLen");
            double step = plan == null ? 0 : plan.getDouble("step");
            JSONArray pts = new JSONArray();
            for (double[] p : l.plan())
                if (p[0] >= m - front - back - step && p[0] <= m + front + step)
                    pts.put(new JSONObject().put("Mileage", p[0]).put("Coordinate_X", Double.parseDouble(TalosData.fmt(p[1], 3)))
                            .put("Coordinate_Y", Double.parseDouble(TalosData.fmt(p[2], 3))).put("Coordinate_Z", Double.parseDouble(TalosData.fmt(p[3], 3))));
            return ok(new JSONObject().put("PlanData", pts).put("FrontLen", front).put("BackLen", back));
        });
        routes.put("api/gettbmmaterialconsumptiondata", r -> {
            Line l = line(r, "lineId");
            String col = r.p("columnName").toUpperCase(), type = r.p("tbmType").isEmpty() ? l.j.getString("TbmType") : r.p("tbmType");
            JSONObject names = data.root.getJSONObject("materials").optJSONObject(type);
            if (names == null || !names.has(col)) return fail("材料不存在：" + col);
            JSONArray rings = new JSONArray(), values = new JSONArray();
            double sum = 0;
            for (Ring g : ringRange(r, l)) { rings.put(g.no); double v = l.num(col, g.no); values.put(v); sum += v; }
            return ok(new JSONObject().put("name", names.getJSONArray(col).getString(0)).put("unit", names.getJSONArray(col).getString(1))
                    .put("columnName", col).put("rings", rings).put("values", values).put("total", Double.parseDouble(TalosData.fmt(sum, 2))));
        });
        routes.put("api/gettbmprocessdata", r -> {
            Line l = line(r, "lineId");
            LocalDate a = date(r, "startDate", false).toLocalDate(), b = date(r, "endDate", true).toLocalDate();
            if (a.isAfter(b)) return fail("开始日期晚于结束日期");
            nonEmpty(l.byTime(a.atStartOfDay(), b.plusDays(1).atStartOfDay().minusNanos(1)));
            JSONArray days = new JSONArray(), counts = new JSONArray();
            for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
                days.put(d.format(TalosData.D));
                counts.put(l.byTime(d.atStartOfDay(), d.plusDays(1).atStartOfDay().minusNanos(1)).size());
            }
            return ok(new JSONObject().put("dates", days).put("rings", counts).put("ringNum", l.ringNum()).put("ringTotal", l.total));
        });
        routes.put("api/gettbmtimestatisticsdata", r -> {
            Line l = line(r, "lineId");
            JSONArray rings = new JSONArray(), minutes = new JSONArray(), rows = new JSONArray();
            for (Ring g : ringRange(r, l)) {
                rings.put(g.no); minutes.put(g.minutes());
                rows.put(new JSONObject().put("Ring", g.no).put("Begin", g.begin.format(TalosData.DT)).put("End", g.end.format(TalosData.DT)).put("Minutes", g.minutes()));
            }
            return ok(new JSONObject().put("rings", rings).put("minutes", minutes).put("rows", rows));
        });
        routes.put("api/getreportgriddata", r -> {
            Line l = line(r, "lineId");
            String rep = r.p("reportId");
            if (!rep.equals("10") && !rep.equals("20") && !rep.equals("30")) return fail("报表类型不存在：" + rep);
            Map<String, List<Ring>> groups = new LinkedHashMap<>();
            for (Ring g : timeRange(r, l, "startDate", "endDate")) {
                LocalDate d = g.end.toLocalDate();
                String key = rep.equals("10") ? d.format(TalosData.D)
                        : rep.equals("20") ? d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).format(TalosData.D) + "~" + d.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).format(TalosData.D)
                        : d.format(TalosData.D).substring(0, 7);
                groups.computeIfAbsent(key, k -> new ArrayList<>()).add(g);
            }
            JSONArray out = new JSONArray();
            for (Map.Entry<String, List<Ring>> e : groups.entrySet()) {
                List<Ring> gs = e.getValue();
                double[] m = new double[4]; long minutes = 0;
                String[] cols = {"D000", "H000", "I000", "G000"};
                for (Ring g : gs) { minutes += g.minutes(); for (int i = 0; i < 4; i++) m[i] += l.num(cols[i], g.no); }
                JSONObject row = new JSONObject().put("Period", e.getKey()).put("RingBegin", gs.get(0).no).put("RingEnd", gs.get(gs.size() - 1).no)
                        .put("Rings", gs.size()).put("Minutes", minutes).put("Length", TalosData.fmt(gs.size() * l.j.getDouble("ringWidth"), 1));
                for (int i = 0; i < 4; i++) row.put(cols[i], TalosData.fmt(m[i], 2));
                out.put(row);
            }
            return ok(out);
        });
        routes.put("api/gettbmwaringparam", r -> {
            Line l = line(r, "lineId");
            JSONArray out = new JSONArray(), ws = data.root.getJSONArray("warningParams");
            for (int i = 0; i < ws.length(); i++)
                if (!l.missing.contains(ws.getJSONObject(i).getString("code")))
                    out.put(new JSONObject().put("id", ws.getJSONObject(i).getString("id")).put("name", ws.getJSONObject(i).getString("name")));
            return ok(new JSONObject().put("fieldItem", out));
        });
        routes.put("api/getwarningdata", r -> {
            Line l = line(r, "lineId");
            String item = r.p("item").isEmpty() ? "0" : r.p("item");
            List<JSONObject> params = new ArrayList<>();
            JSONArray ws = data.root.getJSONArray("warningParams");
            for (int i = 0; i < ws.length(); i++)
                if (("0".equals(item) || ws.getJSONObject(i).getString("id").equals(item)) && !l.missing.contains(ws.getJSONObject(i).getString("code")))
                    params.add(ws.getJSONObject(i));
            if (params.isEmpty()) return fail("预警参数不存在：" + item);
            List<Ring> rs = timeRange(r, l, "begin", "end");
            JSONArray out = new JSONArray();
            for (int k = rs.size() - 1; k >= 0; k--)
                for (JSONObject p : params) {
                    Ring g = rs.get(k);
                    String v = l.val(p.getString("code"), g.no);
                    if (TalosData.beyond(p.getString("yMin"), Double.parseDouble(v), -1) || TalosData.beyond(p.getString("yMax"), Double.parseDouble(v), 1))
                        out.put(new JSONObject().put("name", p.getString("name")).put("val", v).put("dt", g.end.format(TalosData.DT)).put("ring", String.valueOf(g.no))
                                .put("rMax", p.getString("rMax")).put("rMin", p.getString("rMin")).put("yMin", p.getString("yMin")).put("yMax", p.getString("yMax")));
                }
            return ok(out);
        });
    }

    /** One row of the overview grid (E6). */
    private JSONObject overviewItem(Line l, String user) throws JSONException {
        JSONObject last = l.lastData(LocalDateTime.now());
        String[] ws = l.workState();
        List<JSONObject> limits = data.limitsOf(l.id);
        int ring = l.ringNum();
        JSONObject o = new JSONObject().put("Id", l.id).put("CnvtColor", l.commColor()).put("BgColor", ws[2]).put("CityId", l.project.getString("city"))
                .put("LineCode", l.j.getString("text")).put("LineName", l.side()).put("LineStateCode", l.state)
                .put("LineStateName", "1".equals(l.state) ? "掘进中" : "2".equals(l.state) ? "贯通" : "未开工")
                .put("StateBgColor", "1".equals(l.state) ? "#008000" : "2".equals(l.state) ? "#0000FF" : "#999999")
                .put("ProjectName", l.project.getString("name")).put("SectionName", l.section.getString("name"))
                .put("RingNum", String.valueOf(ring)).put("RingTotal", String.valueOf(l.total)).put("UserId", user)
                .put("TransfersDate", last == null ? "" : last.getString("Datetime")).put("WorkStateCode", ws[0]).put("WorkStateName", ws[1]);
        boolean abnormal = "1".equals(l.state) && !"正常".equals(l.j.getString("comm"));
        for (String k : new String[]{"B001", "B002", "B004", "B006", "J411", "J412", "J421", "J422"}) o.put(k, last == null ? "" : last.getString(k));
        for (String k : new String[]{"J411", "J412", "J421", "J422"}) {
            String c = TalosData.limitColor(limits, k, o.getString(k), ring);
            o.put(k + "Color", c);
            abnormal |= "2".equals(c);
        }
        double sum = 0, max = -Double.MAX_VALUE, min = Double.MAX_VALUE; int n = 0;
        for (String k : TalosData.expand("A001-A009")) {
            String v = last == null ? "" : last.getString(k);
            if (v.isEmpty()) continue;
            double d = Double.parseDouble(v); sum += d; n++; max = Math.max(max, d); min = Math.min(min, d);
        }
        o.put("EarthAvg", n == 0 ? "" : TalosData.fmt(sum / n, 2)).put("EarthMax", n == 0 ? "" : TalosData.fmt(max, 2)).put("EarthMin", n == 0 ? "" : TalosData.fmt(min, 2));
        String[] grout = {"D102", "D104", "D106", "D108"};
        for (int i = 0; i < 4; i++) o.put("Grouting" + (char) ('A' + i), last == null ? "" : last.getString(grout[i]));
        o.put("GroutingTotal", last == null ? "" : last.getString("D000")).put("IsAbnormal", abnormal);
        JSONArray tl = new JSONArray();
        for (JSONObject s : limits) {
            JSONObject f = null; JSONArray fi = data.root.getJSONArray("fieldItems");
            for (int i = 0; i < fi.length(); i++) if (fi.getJSONObject(i).getString("code").equals(s.getString("Item"))) f = fi.getJSONObject(i);
            tl.put(new JSONObject().put("LineId", l.id).put("SectionName", l.section.getString("name")).put("AtEnd", s.getInt("EndRing") >= l.total)
                    .put("BeginRing", s.getInt("BeginRing")).put("EndRing", s.getInt("EndRing")).put("CityId", l.project.getString("city"))
                    .put("FieldCode", s.getString("Item")).put("FieldId", f == null ? "" : f.getString("id")).put("FieldName", f == null ? s.getString("Item") : f.getString("name"))
                    .put("LineCode", l.j.getString("text")).put("LineFlag", l.j.getString("text").substring(2)).put("LineName", l.side())
                    .put("ProjectId", l.project.getString("id")).put("ProjectName", l.project.getString("name")).put("ProvinceId", l.project.getString("province"))
                    .put("RedMax", s.getString("RMax")).put("RedMin", s.getString("RMin")).put("YellowMax", s.getString("YMax")).put("YellowMin", s.getString("YMin")));
        }
        return o.put("TbmLimitList", tl);
    }

    /** Progress of a section's lines; with the profile (plan vertices: mileage and depth) when asked. */
    private JSONObject sectionProgress(JSONObject s, boolean profile) throws JSONException {
        JSONArray ls = new JSONArray();
        for (Line l : data.linesOf(s.getString("id"))) {
            int built = l.hasData() ? l.ringNum() - ("1".equals(l.state) ? 1 : 0) : 0;
            JSONObject o = new JSONObject().put("id", l.id).put("text", l.j.getString("text")).put("name", l.side()).put("state", l.state)
                    .put("color", l.hasData() ? l.j.getString("color") : "#CCCCCC").put("ringNum", built).put("ringTotal", l.total)
                    .put("percent", TalosData.fmt(100.0 * built / l.total, 1))
                    .put("startMileage", l.mileage(0)).put("endMileage", l.mileage(l.total)).put("currentMileage", Double.parseDouble(TalosData.fmt(l.mileage(built), 2)));
            if (profile) {
                JSONArray pts = new JSONArray();
                JSONObject plan = l.j.optJSONObject("plan");
                JSONArray v = plan == null ? new JSONArray() : plan.getJSONArray("vertices");
                for (int i = 0; i < v.length(); i++) pts.put(new JSONObject().put("Mileage", v.getJSONArray(i).getDouble(0)).put("Z", v.getJSONArray(i).getDouble(3)));
                o.put("profile", pts);
            }
            ls.put(o);
        }
        return new JSONObject().put("sectionId", s.getString("id")).put("name", s.getString("name")).put("lines", ls);
    }

    private JSONArray analysisSide(Line l, String ids, List<Ring> rs) throws JSONException {
        JSONArray out = new JSONArray(), fi = data.root.getJSONArray("fieldItems");
        for (String id : ids.split(","))
            for (int i = 0; i < fi.length(); i++) {
                JSONObject f = fi.getJSONObject(i);
                if (!f.getString("id").equals(id.trim()) || l.missing.contains(f.getString("code"))) continue;
                JSONArray vals = new JSONArray();
                for (Ring g : rs) vals.put(l.num(f.getString("code"), g.no));
                out.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name")).put("code", f.getString("code")).put("values", vals));
            }
        return out;
    }

    /** n points evenly spaced along the route, one per ring (the app draws the first CurrentLink of them as built). */
    private static JSONArray alongRoute(JSONArray route, int n) throws JSONException {
        double[] at = new double[route.length()];
        for (int i = 1; i < at.length; i++)
            at[i] = at[i - 1] + Math.hypot(route.getJSONArray(i).getDouble(0) - route.getJSONArray(i - 1).getDouble(0),
                    route.getJSONArray(i).getDouble(1) - route.getJSONArray(i - 1).getDouble(1));
        JSONArray out = new JSONArray();
        for (int k = 0, i = 0; k < n; k++) {
            double d = n == 1 ? 0 : at[at.length - 1] * k / (n - 1);
            while (i < at.length - 2 && at[i + 1] < d) i++;
            double f = at[i + 1] == at[i] ? 0 : (d - at[i]) / (at[i + 1] - at[i]);
            JSONArray a = route.getJSONArray(i), b = route.getJSONArray(i + 1);
            out.put(new JSONArray().put(Double.parseDouble(TalosData.fmt(TalosData.lerp(a, b, 0, f), 6))).put(TalosData.lerp(a, b, 1, f)));
        }
        return out;
    }

    private static JSONArray xy(JSONArray pairs, double dy) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < pairs.length(); i++)
            out.put(new JSONObject().put("x", pairs.getJSONArray(i).getDouble(0)).put("y", Double.parseDouble(TalosData.fmt(pairs.getJSONArray(i).getDouble(1) + dy, 6))));
        return out;
    }
}
