/*
 * A stand-in for the company's warehouse server (the DataSnap REST service the scanner app
 * zhwl.com.haosenapp talks to), which cannot be had here. It is written from the app's callers
 * (AppNet, LoginActivity, SelectVendorDialog, InDepotMain, SaleOutMain, TransferQuery,
 * TransferOutAndIn, MorePopView, SettingsDialog, ServerPrint, UpdateManager) and answers only what
 * they ask, from the records in data/seed.json and what the requests bring. Nothing is saved back:
 * every start begins from the seed.
 *
 *   GET  /datasnap/rest/ws/gethostinfo/{URL-encoded JSON}   handshake: where to send the calls
 *   POST /datasnap/rest/TServerMethods1/{Method}            calls, the request JSON as the body
 *   GET  /update/{file}                                     files of data/update/ (version.json, APK)
 *
 * Every reply body is {"result":["<JSON text>", true|false]}; on false the text holds strMsg.
 * The licence answer (EmpLogin's cValidity) is always 0: a licence server stand-in always refuses.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WarehouseServer {
    /** The URL path the handshake hands out; the app calls "http://host:port/" + this + Method. */
    static final String URL_PATH = "datasnap/rest/TServerMethods1/";
    static final String HANDSHAKE = "/datasnap/rest/ws/gethostinfo/";
    static final ZoneOffset CHINA = ZoneOffset.ofHours(8);
    static final String[] RULE_FIELDS = {"cTLen", "cBcIndex", "cBcLen", "cYIndex", "cYLen", "cYType",
            "cMIndex", "cMLen", "cMType", "cDIndex", "cDLen", "cBIndex", "cBLen", "cSIndex", "cSLen"};
    static final String[] UNIT_FIELDS = {"cId", "cName", "cFullName", "cTel", "cLinkMan", "cLinkTel", "cLogId"};
    static final String[] GOODS_FIELDS = {"cGId", "cGName", "cGNum", "cWPrice", "cBPrice", "cBasicUnit",
            "cBigUnit", "cContent", "cModel", "cColor", "cSize", "cStyleId", "cBigBarcode", "iType"};

    private final HttpServer http;
    private final Path dataDir;
    private final List<JSONObject> companies, employees, depots, units, goods, applies, outs;
    private final Set<String> disabledMachines = new HashSet<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();          // strCompToken -> employee
    private final Map<String, List<JSONObject>> received = new HashMap<>();  // method -> request bodies
    private final List<JSONObject> bills = new ArrayList<>();                // AddInDepot, AddOutDepot, AddDeployIn
    private final List<JSONObject> printQueue = new ArrayList<>();           // AddPrintTask
    private final Set<String> usedIds = new HashSet<>();
    private int sequence;

    private WarehouseServer(HttpServer http, Path dataDir, JSONObject seed) throws Exception {
        this.http = http;
        this.dataDir = dataDir;
        companies = list(seed, "companies");
        employees = list(seed, "employees");
        depots = list(seed, "depots");
        units = list(seed, "units");
        goods = list(seed, "goods");
        applies = list(seed, "deployApplies");
        outs = list(seed, "deployOuts");
        JSONArray disabled = seed.optJSONArray("disabledMachines");
        for (int i = 0; disabled != null && i < disabled.length(); i++) disabledMachines.add(disabled.getString(i));
        for (JSONObject o : applies) usedIds.add(o.getString("cId"));
        for (JSONObject o : outs) usedIds.add(o.getString("cId"));
    }

    /** Binds 127.0.0.1 (port 0: any free port), loads dataDir/seed.json and starts serving. */
    public static WarehouseServer start(int port, Path dataDir) {
        try {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(dataDir.resolve("seed.json")), StandardCharsets.UTF_8));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            WarehouseServer server = new WarehouseServer(http, dataDir, seed);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (Exception e) {
            throw new IllegalStateException("bad seed data in " + dataDir + ": " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The request bodies received for a method ("gethostinfo" for the handshake), in order. */
    public synchronized List<JSONObject> received(String method) {
        return new ArrayList<>(received.getOrDefault(method, new ArrayList<>()));
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 2815;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
        WarehouseServer server = start(port, data);
        System.out.println("Warehouse server stand-in listening on http://127.0.0.1:" + server.getPort()
                + "/ (handshake " + HANDSHAKE + ", calls /" + URL_PATH + ", data " + data.toAbsolutePath() + ")");
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getRawPath();
            String verb = ex.getRequestMethod();
            byte[] in = ex.getRequestBody().readAllBytes();
            if (verb.equals("GET") && path.startsWith(HANDSHAKE)) {
                String json = URLDecoder.decode(path.substring(HANDSHAKE.length()), StandardCharsets.UTF_8);
                out = utf8(handshake(ex, json));
            } else if (verb.equals("POST") && path.startsWith("/" + URL_PATH) && path.length() > URL_PATH.length() + 1) {
                out = utf8(call(path.substring(URL_PATH.length() + 1), new String(in, StandardCharsets.UTF_8)));
            } else if (verb.equals("GET") && path.startsWith("/update/") && updateFile(path) != null) {
                Path file = updateFile(path);
                out = Files.readAllBytes(file);
                type = file.toString().endsWith(".json") ? type
                        : file.toString().endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            } else {
                status = 404;
                out = utf8("not found: " + verb + " " + path);
                type = "text/plain; charset=utf-8";
            }
        } catch (Exception e) {
            status = 500;
            out = utf8("stand-in error: " + e);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Path updateFile(String path) {
        String name = URLDecoder.decode(path.substring("/update/".length()), StandardCharsets.UTF_8);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) return null;
        Path file = dataDir.resolve("update").resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    private synchronized String handshake(HttpExchange ex, String json) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(json);
        } catch (Exception e) {
            return fail("握手请求格式错误");
        }
        record("gethostinfo", req);
        String compNo = req.has("CompID") ? req.optString("CompID") : req.optString("strCompNo");
        if (find(companies, "cCompNo", compNo) == null) return fail("公司编号 " + compNo + " 不存在");
        // The address and port the request came in on, as the caller named them (Host header).
        String host = ex.getLocalAddress().getAddress().getHostAddress();
        int port = ex.getLocalAddress().getPort();
        String hostHeader = ex.getRequestHeaders().getFirst("Host");
        if (hostHeader != null && !hostHeader.isEmpty() && !hostHeader.startsWith("[")) {
            int colon = hostHeader.lastIndexOf(':');
            host = colon < 0 ? hostHeader : hostHeader.substring(0, colon);
            if (colon >= 0) port = Integer.parseInt(hostHeader.substring(colon + 1));
        }
        JSONObject answer = new JSONObject();
        answer.put("strHost", host);
        answer.put("iPort", port);
        answer.put("iHttpPort", port);
        answer.put("strURL", URL_PATH);
        return ok(answer);
    }

    private synchronized String call(String method, String body) throws Exception {
        JSONObject req;
        try {
            req = new JSONObject(body.trim().isEmpty() ? "{}" : body);
        } catch (Exception e) {
            return fail("请求格式错误");
        }
        record(method, req);
        if (!method.equals("EmpLogin") && !tokens.containsKey(req.optString("strCompToken"))) return fail("登录超时");
        switch (method) {
            case "EmpLogin": return empLogin(req);
            case "GetDepotList": return depotList(req);
            case "GetRelatedUnitListEx": return unitList(req);
            case "AddCust": return addCust(req);
            case "GetSplitRuleDetailByRU": return rulesByUnit(req);
            case "GetSplitRuleDetailByGoods": return rulesByGoods(req);
            case "GetGdsList": return goodsList(req);
            case "GetGdsListSingle": return goodsByCode(req);
            case "AddInDepot": return addBill(req, "RK", method);
            case "AddOutDepot": return addBill(req, "XS", method);
            case "GetDeployApplyList": return orderList(req, applies, false);
            case "GetDeployOutList": return orderList(req, outs, true);
            case "GetDeployOut": return deployOut(req);
            case "AddDeployOut": return addDeployOut(req);
            case "AddDeployIn": return addDeployIn(req);
            case "AddPrintTask": return addPrintTask(req);
            default: return fail("未知的方法: " + method);
        }
    }

    // ------------------------------------------------------------------ methods

    private String empLogin(JSONObject req) throws Exception {
        if (find(companies, "cCompNo", req.optString("strCompNo")) == null) return fail("公司编号不存在");
        JSONObject emp = find(employees, "cLoginNo", req.optString("strLoginNo"));
        if (emp == null) return fail("用户 " + req.optString("strLoginNo") + " 不存在");
        if (!emp.optString("cPwd").equals(req.optString("strPwd"))) return fail("密码错误");
        if (disabledMachines.contains(req.optString("strMachineCode"))) return fail("设备已停用");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, emp);
        JSONObject user = new JSONObject();
        for (String f : new String[]{"cId", "cName", "cDepId", "cRoleId", "cLogicCode"}) user.put(f, emp.optString(f));
        // Days of licence left. A licence server stand-in always refuses: fixed at 0, whatever the
        // seed, the date or the request say.
        user.put("cValidity", 0);
        user.put("cSRVTime", "/Date(" + System.currentTimeMillis() + "+0800)/");
        JSONObject answer = new JSONObject();
        answer.put("strCompToken", token);
        answer.put("jsonLoginUser", user);
        return ok(answer);
    }

    private String depotList(JSONObject req) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject d : depots) {
            String dep = req.optString("strDepId");
            if ((dep.isEmpty() || dep.equals(d.optString("cDepId"))) && matches(d, req.optString("strCondition"), "cId", "cName")) {
                rows.put(pick(d, "cId", "cName"));
            }
        }
        return ok(new JSONObject().put("jsonDepots", rows));
    }

    private String unitList(JSONObject req) throws Exception {
        String cond = req.optString("strCondition");
        if (cond.equals("HZ")) cond = "";
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject u : units) {
            if (u.optInt("iRUType") == req.optInt("iRUType") && matches(u, cond, "cId", "cName", "cFullName", "cLinkMan", "cTel")) {
                rows.add(pick(u, UNIT_FIELDS));
            }
        }
        return ok(page(rows, req, "jsonRUs"));
    }

    private String addCust(JSONObject req) throws Exception {
        JSONObject cust = req.optJSONObject("jsonCust");
        if (cust == null || cust.optString("cCName").trim().isEmpty()) return fail("单位名称不能为空");
        int type = cust.optInt("iCustType", 2);
        String prefix = type == 1 ? "KH-" : "GYS-";
        String id;
        int n = 0;
        do id = String.format("%s%03d", prefix, ++n); while (find(units, "cId", id) != null);
        JSONObject unit = new JSONObject();
        unit.put("cId", id);
        unit.put("iRUType", type);
        unit.put("cName", cust.optString("cCName"));
        unit.put("cFullName", cust.optString("cCFullName", cust.optString("cCName")));
        unit.put("cTel", cust.optString("cCTel"));
        unit.put("cLinkMan", cust.optString("cLinkMan"));
        unit.put("cLinkTel", cust.optString("cLinkTel"));
        unit.put("cLogId", cust.optString("cShipingNo"));
        unit.put("cAddress", cust.optString("cAddress"));
        unit.put("cSplitCount", 0);
        units.add(unit);
        return ok(new JSONObject().put("strId", id));
    }

    private String rulesByUnit(JSONObject req) throws Exception {
        JSONObject unit = find(units, "cId", req.optString("strRUId"));
        if (unit == null) return fail("往来单位 " + req.optString("strRUId") + " 不存在");
        JSONObject answer = new JSONObject();
        answer.put("cSplitCount", unit.optInt("cSplitCount"));
        answer.put("jsonDetail", unit.optInt("cSplitCount") == 0 ? new JSONArray() : rules(unit, req.optInt("iLen")));
        return ok(answer);
    }

    private String rulesByGoods(JSONObject req) throws Exception {
        JSONObject g = find(goods, "cGId", req.optString("strGId"));
        if (g == null) return fail("商品 " + req.optString("strGId") + " 不存在");
        return ok(new JSONObject().put("jsonDetail", rules(g, req.optInt("iLen"))));
    }

    /** Inbound search: the condition is contained in the goods id, name, number or barcode. */
    private String goodsList(JSONObject req) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods) {
            if (matches(g, req.optString("strCondition"), "cGId", "cGName", "cGNum", "cBigBarcode")) rows.add(pick(g, GOODS_FIELDS));
        }
        return ok(page(rows, req, "jsonGds"));
    }

    /**
     * Scan lookup: the goods whose barcode is the whole code, or, when the code is longer, whose
     * split rule for the code's length (cTLen) cuts out a barcode part equal to the goods' barcode.
     */
    private String goodsByCode(JSONObject req) throws Exception {
        String code = req.optString("strCondition").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods) {
            String barcode = g.optString("cBigBarcode");
            boolean hit = !code.isEmpty() && code.equals(barcode);
            JSONArray rules = g.optJSONArray("rules");
            for (int i = 0; !hit && code.length() > barcode.length() && rules != null && i < rules.length(); i++) {
                JSONObject r = rules.getJSONObject(i);
                int from = r.optInt("cBcIndex") - 1, to = from + r.optInt("cBcLen");
                hit = r.optInt("cTLen") == code.length() && r.optInt("cBcLen") > 0 && from >= 0 && to <= code.length()
                        && code.substring(from, to).equals(barcode);
            }
            if (hit) rows.add(pick(g, GOODS_FIELDS));
        }
        return ok(page(rows, req, "jsonGds"));
    }

    private String addBill(JSONObject req, String prefix, String method) throws Exception {
        if (emptyBill(req) != null) return emptyBill(req);
        String id = newId(prefix);
        bills.add(new JSONObject().put("strId", id).put("method", method)
                .put("jsonHead", req.getJSONObject("jsonHead")).put("jsonDetail", req.getJSONArray("jsonDetail")));
        return ok(new JSONObject().put("strId", id));
    }

    /** The refusal of a bill without a head or without lines; null for a whole one. */
    private static String emptyBill(JSONObject req) throws Exception {
        if (req.optJSONObject("jsonHead") == null) return fail("单据表头为空");
        JSONArray lines = req.optJSONArray("jsonDetail");
        return lines == null || lines.length() == 0 ? fail("单据明细为空") : null;
    }

    /** Transfer applications or transfer-out orders: by order number, depots and status, paged. */
    private String orderList(JSONObject req, List<JSONObject> orders, boolean outOrders) throws Exception {
        String outDepot = req.optString("strOutDepotId"), inDepot = req.optString("strInDepotId");
        int status = req.optInt("iOrderStatus", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject o : orders) {
            if (!matches(o, req.optString("strCondition"), "cId")) continue;
            if (!outDepot.isEmpty() && !outDepot.equals(o.optString("cOutDepotId"))) continue;
            if (!inDepot.isEmpty() && !inDepot.equals(o.optString("cInDepotId"))) continue;
            if (status >= 0 && status != o.optInt("cOrderStatus")) continue;
            JSONObject row = pick(o, "cId", "cOutDepotId", "cInDepotId", "cMkUserId", "cVerifyId", "cNote");
            row.put("cOrderDt", date(o.opt("cOrderDt")));
            row.put("cVerifyDt", date(o.opt("cVerifyDt")));
            row.put("cOutDepotName", name(depots, "cId", o.optString("cOutDepotId")));
            row.put("cInDepotName", name(depots, "cId", o.optString("cInDepotId")));
            row.put("cMkUserName", name(employees, "cId", o.optString("cMkUserId")));
            row.put("cVerifyName", name(employees, "cId", o.optString("cVerifyId")));
            row.put("cOrderStatus", o.optInt("cOrderStatus"));
            row.put("cCallNum", o.optInt("cCallNum"));
            if (outOrders) {
                row.put("cInspectionId", o.optString("cInspectionId"));
                row.put("cInspectionName", name(employees, "cId", o.optString("cInspectionId")));
                row.put("cApplyId", o.optString("cApplyId"));
            }
            rows.add(row);
        }
        return ok(page(rows, req, "jsonOrders"));
    }

    private String deployOut(JSONObject req) throws Exception {
        JSONObject order = find(outs, "cId", req.optString("strId"));
        if (order == null) return fail("调拨出库单 " + req.optString("strId") + " 不存在");
        JSONArray lines = order.optJSONArray("lines"), rows = new JSONArray();
        for (int i = 0; lines != null && i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject g = find(goods, "cGId", line.optString("cGId"));
            JSONObject row = pick(line, "cGId", "c1stBarcode", "c2ndBarcode", "cBatch", "cNote");
            for (String f : new String[]{"cGName", "cGNum", "cModel", "cBasicUnit"}) row.put(f, g == null ? "" : g.optString(f));
            row.put("iType", g == null ? 0 : g.optInt("iType"));
            row.put("cMFGDate", date(line.opt("cMFGDate")));
            row.put("cEXPDate", date(line.opt("cEXPDate")));
            row.put("cReqNum", numberText(line.opt("cReqNum")));
            JSONArray serials = line.optJSONArray("jsonSerial"), sent = new JSONArray();
            for (int s = 0; serials != null && s < serials.length(); s++) sent.put(pick(serials.getJSONObject(s), "cSN", "cBarcode"));
            row.put("jsonSerial", sent);
            rows.put(row);
        }
        return ok(new JSONObject().put("jsonDetail", rows));
    }

    /** Creates a transfer-out order from the sent lines; an application named in cApplyId counts one more send-out. */
    private String addDeployOut(JSONObject req) throws Exception {
        if (emptyBill(req) != null) return emptyBill(req);
        JSONObject head = req.getJSONObject("jsonHead");
        JSONObject apply = null;
        if (!head.optString("cApplyId").isEmpty()) {
            apply = find(applies, "cId", head.optString("cApplyId"));
            if (apply == null) return fail("调拨申请单 " + head.optString("cApplyId") + " 不存在");
            if (apply.optInt("cOrderStatus") < 2) return fail("调拨申请单未审核");
        }
        String id = newId("DC");
        JSONObject order = pick(head, "cOutDepotId", "cInDepotId", "cMkUserId", "cVerifyId", "cVerifyDt", "cInspectionId", "cApplyId");
        order.put("cId", id);
        order.put("cOrderDt", head.has("cOrderDt") ? head.opt("cOrderDt") : "/Date(" + System.currentTimeMillis() + "+0800)/");
        order.put("cOrderStatus", head.optInt("cOrderStatus", 2));
        order.put("cNote", apply == null ? "" : apply.optString("cNote"));
        order.put("cCallNum", 0);
        order.put("lines", req.getJSONArray("jsonDetail"));
        outs.add(order);
        if (apply != null) apply.put("cCallNum", apply.optInt("cCallNum") + 1);
        return ok(new JSONObject().put("strId", id));
    }

    /** Stores the transfer-in and marks the transfer-out order named in cDeployOutId received. */
    private String addDeployIn(JSONObject req) throws Exception {
        if (emptyBill(req) != null) return emptyBill(req);
        JSONObject head = req.getJSONObject("jsonHead");
        JSONObject out = null;
        if (!head.optString("cDeployOutId").isEmpty()) {
            out = find(outs, "cId", head.optString("cDeployOutId"));
            if (out == null) return fail("调拨出库单 " + head.optString("cDeployOutId") + " 不存在");
            if (out.optInt("cOrderStatus") < 2) return fail("调拨出库单未审核");
        }
        String result = addBill(req, "DR", "AddDeployIn");
        String id = bills.get(bills.size() - 1).getString("strId");
        if (out != null) {
            out.put("cCallNum", out.optInt("cCallNum") + 1);
            out.put("cDeployInId", id);
        }
        return result;
    }

    private String addPrintTask(JSONObject req) throws Exception {
        JSONArray tasks = req.optJSONArray("jsonTaskDetail");
        if (tasks == null || tasks.length() == 0) return fail("没有打印任务");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            String id = newId("PT");
            JSONObject task = pick(tasks.getJSONObject(i), "cFunId", "cBillId", "cDepId", "cDepotId", "cEmplId");
            printQueue.add(task.put("cTaskId", id).put("cStatus", "queued"));
            ids.put(id);
        }
        return ok(new JSONObject().put("jsonTaskIds", ids));
    }

    // ------------------------------------------------------------------ helpers

    private static String ok(JSONObject answer) throws Exception {
        return new JSONObject().put("result", new JSONArray().put(answer.toString()).put(true)).toString();
    }

    private static String fail(String msg) throws Exception {
        String text = new JSONObject().put("strMsg", msg).toString();
        return new JSONObject().put("result", new JSONArray().put(text).put(false)).toString();
    }

    private void record(String method, JSONObject req) {
        received.computeIfAbsent(method, k -> new ArrayList<>()).add(req);
    }

    /** The rows of page iPageNum (from 1) of iPerPageRow rows, with the true totals. */
    private static JSONObject page(List<JSONObject> rows, JSONObject req, String key) throws Exception {
        int per = req.optInt("iPerPageRow"), num = Math.max(1, req.optInt("iPageNum", 1));
        if (per <= 0) per = Math.max(1, rows.size());
        JSONArray shown = new JSONArray();
        for (int i = (num - 1) * per; i < Math.min(rows.size(), num * per); i++) shown.put(rows.get(i));
        return new JSONObject().put("iRowCount", rows.size()).put("iPageCount", (rows.size() + per - 1) / per).put(key, shown);
    }

    private static JSONArray rules(JSONObject owner, int length) throws Exception {
        JSONArray all = owner.optJSONArray("rules"), rows = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i), row = new JSONObject();
            if (length > 0 && r.optInt("cTLen") != length) continue;
            for (String f : RULE_FIELDS) row.put(f, r.optInt(f));
            rows.put(row);
        }
        return rows;
    }

    private static boolean matches(JSONObject o, String condition, String... fields) {
        String c = condition == null ? "" : condition.trim().toLowerCase();
        if (c.isEmpty()) return true;
        for (String f : fields) if (o.optString(f).toLowerCase().contains(c)) return true;
        return false;
    }

    /** A new object with the given fields of o, "" where o has none. */
    private static JSONObject pick(JSONObject o, String... fields) throws Exception {
        JSONObject row = new JSONObject();
        for (String f : fields) row.put(f, o.has(f) ? o.get(f) : "");
        return row;
    }

    private static JSONObject find(List<JSONObject> rows, String field, String value) {
        for (JSONObject o : rows) if (o.optString(field).equals(value)) return o;
        return null;
    }

    private static String name(List<JSONObject> rows, String field, String value) {
        JSONObject o = find(rows, field, value);
        return o == null ? "" : o.optString("cName");
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray array = seed.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) rows.add(array.getJSONObject(i));
        return rows;
    }

    /** A seed date 'yyyy-MM-dd[ HH:mm[:ss]]' (+08:00) as "/Date(ms+0800)/"; anything else stays as it is. */
    static String date(Object value) {
        String s = value == null ? "" : value.toString().trim();
        if (s.isEmpty() || s.startsWith("/Date(")) return s;
        try {
            LocalDateTime t = s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.replace(' ', 'T'));
            return "/Date(" + t.toInstant(CHINA).toEpochMilli() + "+0800)/";
        } catch (RuntimeException notADate) {
            return s;
        }
    }

    /** A quantity as number text: 48 -> "48", 1.5 -> "1.5". */
    static String numberText(Object value) {
        if (!(value instanceof Number)) return value == null || value.toString().isEmpty() ? "0" : value.toString();
        double d = ((Number) value).doubleValue();
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private String newId(String prefix) {
        String day = LocalDate.now(CHINA).format(DateTimeFormatter.ofPattern("yyMMdd"));
        String id;
        do id = prefix + day + String.format("%04d", ++sequence); while (!usedIds.add(id));
        return id;
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
