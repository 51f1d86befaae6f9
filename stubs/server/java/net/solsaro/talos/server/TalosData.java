// Stands in for the company's Talos server (which can't be had): the data of /server/talos.json and the
// ring records, live values and plan points derived from it. Dates in the file are day offsets from the start.
package net.solsaro.talos.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class TalosData {
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final DateTimeFormatter D = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** One built ring: number, begin and end. */
    static final class Ring {
        final int no; final LocalDateTime begin, end;
        Ring(int no, LocalDateTime begin, LocalDateTime end) { this.no = no; this.begin = begin; this.end = end; }
        long minutes() { return ChronoUnit.MINUTES.between(begin, end); }
    }

    /** A tunnel line (one TBM) with its derived ring records. */
    final class Line {
        final JSONObject j; final String id, state; final int idx, total;
        final JSONObject section, project;
        final List<Ring> rings = new ArrayList<>();   // completed rings, oldest first
        final Set<String> missing;
        Line(JSONObject j, int idx) throws Exception {
            this.j = j; this.idx = idx; id = j.getString("id"); state = j.getString("state");
            total = j.getInt("RingTotal");
            section = sections.get(j.getString("sectionId"));
            project = projects.get(section.getString("projectId"));
            missing = new TreeSet<>(expand(j.optString("missing", "")));
            JSONObject r = j.optJSONObject("rings");
            if (r == null) return;
            double avg = 1440.0 / r.getDouble("perDay");
            LocalDateTime t = start.toLocalDate().plusDays(r.getInt("startDay")).atTime(7, 30);
            for (int no = r.getInt("first"); no <= total; no++) {
                LocalDateTime e = t.plusMinutes(Math.round(avg * (1 + 0.35 * wave("dur", no))));
                if (e.isAfter(start)) break;
                rings.add(new Ring(no, t, e));
                t = e.plusMinutes(Math.round(avg * 0.05));
            }
        }
        boolean hasData() { return !rings.isEmpty(); }
        String side() throws JSONException { return j.getString("text").substring(2).equals("L") ? "左线" : "右线"; }
        /** Ring shown as current: the one being built while tunnelling, else the last one. */
        int ringNum() { return rings.isEmpty() ? 0 : rings.get(rings.size() - 1).no + ("1".equals(state) ? 1 : 0); }
        double wave(String key, double pos) {
            int h = key.hashCode() * 0x9E3779B1; h ^= h >>> 15; h *= 0x85EBCA6B; h ^= h >>> 13;   // spread similar keys
            double ph = (h & 0xffff) / 65536.0 * 2 * Math.PI;
            return 0.7 * Math.sin(pos * 0.29 + ph + idx * 1.7) + 0.3 * Math.sin(pos * 0.071 + 2 * ph + idx);
        }
        /** Value of a field (last-data key, "OffH"/"OffV") at a ring position, "" for a missing sensor. */
        String val(String key, double pos) {
            if (missing.contains(key)) return "";
            Object[] f = key.startsWith("Off") ? offsets.get(key.substring(3)) : fields.get(key);
            return f == null ? "" : fmt((Double) f[0] + (Double) f[1] * wave(key, pos), (Integer) f[2]);
        }
        double num(String key, double pos) { String v = val(key, pos); return v.isEmpty() ? 0 : Double.parseDouble(v); }
        List<Ring> byRing(int from, int to) {
            List<Ring> out = new ArrayList<>();
            for (Ring g : rings) if (g.no >= from && g.no <= to) out.add(g);
            return out;
        }
        List<Ring> byTime(LocalDateTime from, LocalDateTime to) {
            List<Ring> out = new ArrayList<>();
            for (Ring g : rings) if (!g.end.isBefore(from) && !g.end.isAfter(to)) out.add(g);
            return out;
        }
        String[] workState() throws JSONException {
            if ("2".equals(state)) return new String[]{"0", "已贯通", "#0000FF"};
            if ("0".equals(state)) return new String[]{"0", "未开工", "#999999"};
            JSONArray w = root.getJSONObject("workStates").getJSONArray(j.getString("work"));
            return new String[]{j.getString("work"), w.getString(0), w.getString(1)};
        }
        String commColor() throws JSONException { return "0".equals(state) ? "#999999" : "正常".equals(j.getString("comm")) ? "#008000" : "#FF0000"; }

        /** The machine's latest record (all keys the pages read), or null without data. */
        JSONObject lastData(LocalDateTime now) throws JSONException {
            if (rings.isEmpty()) return null;
            Ring last = rings.get(rings.size() - 1);
            int no = ringNum();
            double frac = "1".equals(state) ? Math.min(0.99, Math.max(0, ChronoUnit.SECONDS.between(last.end, now) / (60.0 * 1440 / j.getJSONObject("rings").getDouble("perDay")))) : 0;
            JSONObject o = new JSONObject();
            for (String k : fields.keySet()) o.put(k, val(k, no + frac));
            String[] ws = workState();
            if (!"1".equals(ws[0])) { o.put("B001", "0"); o.put("B002", "0"); }
            o.put("LineId", id).put("RingNum", no).put("TotalRing", String.valueOf(total))
                    .put("TbmName", j.getString("TbmName")).put("TbmType", j.getString("TbmType"))
                    .put("WorkStateCode", ws[0]).put("WorkStateName", ws[1]).put("WorkStateColor", ws[2])
                    .put("CnvtColor", commColor())
                    .put("Datetime", ("1".equals(state) ? now : last.end).format(DT))
                    .put("J001", fmt(mileage(no + frac), 2));
            return o;
        }
        double mileage(double ring) throws JSONException { return j.getDouble("mileage0") + ring * j.getDouble("ringWidth"); }
        /** All plan points (every 'step' metres between the vertices), empty without a plan. */
        List<double[]> plan() throws JSONException {
            List<double[]> pts = new ArrayList<>();
            JSONObject p = j.optJSONObject("plan");
            if (p == null) return pts;
            JSONArray v = p.getJSONArray("vertices");
            double step = p.getDouble("step");
            for (int i = 0; i + 1 < v.length(); i++) {
                JSONArray a = v.getJSONArray(i), b = v.getJSONArray(i + 1);
                double m0 = a.getDouble(0), m1 = b.getDouble(0);
                for (double m = m0; m < m1 - 1e-6 || (i + 2 == v.length() && m <= m1 + 1e-6); m += step) {
                    double f = (m - m0) / (m1 - m0);
                    pts.add(new double[]{m, lerp(a, b, 1, f), lerp(a, b, 2, f), lerp(a, b, 3, f)});
                }
            }
            return pts;
        }
    }

    final JSONObject root;
    final LocalDateTime start;
    final Map<String, JSONObject> users = new LinkedHashMap<>(), projects = new LinkedHashMap<>(), sections = new LinkedHashMap<>();
    final Map<String, Line> lines = new LinkedHashMap<>();
    final Map<String, Object[]> fields = new LinkedHashMap<>(), offsets = new LinkedHashMap<>();

    TalosData(LocalDateTime start) throws Exception {
        this.start = start;
        try (InputStream in = TalosServer.class.getResourceAsStream("/server/talos.json")) {
            if (in == null) throw new IllegalStateException("/server/talos.json is not on the classpath");
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            root = new JSONObject(buf.toString(StandardCharsets.UTF_8));
        }
        index("users", users); index("projects", projects); index("sections", sections);
        JSONArray fs = root.getJSONArray("fields");
        for (int i = 0; i < fs.length(); i++) {
            JSONArray f = fs.getJSONArray(i);
            for (String k : expand(f.getString(0))) fields.put(k, new Object[]{f.getDouble(1), f.getDouble(2), f.getInt(3)});
        }
        JSONObject of = root.getJSONObject("offsets");
        for (String k : new String[]{"H", "V"}) {
            JSONArray f = of.getJSONArray(k);
            offsets.put(k, new Object[]{f.getDouble(0), f.getDouble(1), f.getInt(2)});
        }
        JSONArray ls = root.getJSONArray("lines");
        for (int i = 0; i < ls.length(); i++) { Line l = new Line(ls.getJSONObject(i), i); lines.put(l.id, l); }
    }

    private void index(String key, Map<String, JSONObject> into) throws JSONException {
        JSONArray a = root.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) into.put(a.getJSONObject(i).getString("id"), a.getJSONObject(i));
    }

    /** "C001-C008,A009" to the single keys. */
    static List<String> expand(String spec) {
        List<String> out = new ArrayList<>();
        for (String part : spec.split(",")) {
            part = part.trim();
            if (part.isEmpty()) continue;
            int dash = part.indexOf('-');
            if (dash < 0) { out.add(part); continue; }
            String a = part.substring(0, dash), b = part.substring(dash + 1);
            int p = 0;
            while (p < a.length() && !Character.isDigit(a.charAt(p))) p++;
            String pre = a.substring(0, p);
            int w = a.length() - p;
            for (int n = Integer.parseInt(a.substring(p)); n <= Integer.parseInt(b.substring(p)); n++)
                out.add(pre + String.format("%0" + w + "d", n));
        }
        return out;
    }

    static String fmt(double v, int dec) {
        return new BigDecimal(v).setScale(dec, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    static double lerp(JSONArray a, JSONArray b, int i, double f) throws JSONException { return a.getDouble(i) + (b.getDouble(i) - a.getDouble(i)) * f; }

    /** Parses "yyyy-MM-dd HH:mm", "yyyy-MM-dd" or "yyyy-M-d[ H:m]"; a bare date at the end of a range means the whole day. */
    static LocalDateTime parseDate(String s, boolean endOfRange) {
        if (s == null) return null;
        String[] p = s.trim().split("[^0-9]+");
        try {
            if (p.length < 3 || p[0].isEmpty()) return null;
            LocalDate d = LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
            if (p.length < 5) return endOfRange ? d.atTime(LocalTime.MAX) : d.atStartOfDay();
            return d.atTime(Integer.parseInt(p[3]), Integer.parseInt(p[4]), endOfRange ? 59 : 0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    boolean maySee(String userId, JSONObject project) throws JSONException {
        JSONArray u = project.getJSONArray("users");
        for (int i = 0; i < u.length(); i++) if (u.getString(i).equals(userId)) return true;
        return false;
    }

    List<JSONObject> projectsOf(String userId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : projects.values()) if (maySee(userId, p)) out.add(p);
        return out;
    }

    List<JSONObject> sectionsOf(String projectId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : sections.values()) if (s.getString("projectId").equals(projectId)) out.add(s);
        return out;
    }

    List<Line> linesOf(String sectionId) throws JSONException {
        List<Line> out = new ArrayList<>();
        for (Line l : lines.values()) if (l.section.getString("id").equals(sectionId)) out.add(l);
        return out;
    }

    /** Limit settings of a line, in the shape GetTbmLimit sends. */
    List<JSONObject> limitsOf(String lineId) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = root.getJSONArray("limits");
        for (int i = 0; i < a.length(); i++) {
            JSONObject s = a.getJSONObject(i);
            JSONArray ls = s.getJSONArray("lines");
            for (int k = 0; k < ls.length(); k++)
                if (ls.getString(k).equals(lineId))
                    out.add(new JSONObject().put("Item", s.getString("Item")).put("BeginRing", s.getInt("BeginRing"))
                            .put("EndRing", s.getInt("EndRing")).put("RMin", s.getString("RMin")).put("RMax", s.getString("RMax"))
                            .put("YMin", s.getString("YMin")).put("YMax", s.getString("YMax")));
        }
        return out;
    }

    /** "2" red, "1" yellow, "" inside: the first limit of the item that holds at the ring decides. */
    static String limitColor(List<JSONObject> limits, String item, String value, int ring) throws JSONException {
        if (value.isEmpty()) return "";
        double v = Double.parseDouble(value);
        for (JSONObject s : limits) {
            if (!s.getString("Item").equals(item) || ring < s.getInt("BeginRing") || ring > s.getInt("EndRing")) continue;
            if (beyond(s.getString("RMin"), v, -1) || beyond(s.getString("RMax"), v, 1)) return "2";
            if (beyond(s.getString("YMin"), v, -1) || beyond(s.getString("YMax"), v, 1)) return "1";
            return "";
        }
        return "";
    }

    static boolean beyond(String bound, double v, int dir) {
        return !bound.isEmpty() && (dir < 0 ? v <= Double.parseDouble(bound) : v >= Double.parseDouble(bound));
    }
}
