// Stand-in for the app's own back end (not served here): the PHP server under /MST1/ and the
// backup upload under /medservicetracker/ that com.valrivik.utils.Const points at.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the app's own back end, which cannot be had: the PHP server under /MST1/ (login,
 * registration, backups and their file list, sync queries, medicine ids, notification e-mail and
 * SMS, SMS verification, sharing, PHC and medicine reports) and the backup upload under
 * /medservicetracker/, that com.valrivik.utils.Const points at. Every answer is computed from what
 * the app sent and what was stored before. Nothing leaves this machine: e-mail and SMS are written
 * to dataDir/outbox. Private state lives in dataDir/store; every other GET is a file of dataDir
 * (userFile backups and shared CSVs, made reports, and the static pharmacy files, Excel template
 * and apk/mst_version.json put there by whoever runs it).
 * Run: java stubserver.StubServer [port] [dataDir]   (see README.md)
 */
public class StubServer {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private File data, store, outbox;

    public static void main(String[] args) throws Exception {
        StubServer s = new StubServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File(args.length > 1 ? args[1] : "data"));
        System.out.println("Stub server at http://localhost:" + s.getPort() + " (data " + s.data.getAbsolutePath()
                + "); run the app with -Dvalrivik.server=http://localhost:" + s.getPort());
        Thread.currentThread().join();
    }

    /** Starts on the loopback interface; port 0 takes a free port (see getPort). */
    public void start(int port, File dataDir) throws IOException {
        data = dataDir;
        store = new File(dataDir, "store");
        outbox = new File(dataDir, "outbox");
        store.mkdirs();
        outbox.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---------------------------------------------------------------- HTTP

    static final class Req {
        final Map<String, String> p = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new LinkedHashMap<>();
        byte[] body = new byte[0];
        String host;

        String get(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }
    }

    static final class Reply {
        final int code;
        final Map<String, Object> json;

        Reply(int code, Map<String, Object> json) {
            this.code = code;
            this.json = json;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code;
        try {
            if (path.endsWith(".php")) {
                Req r = parse(ex);
                Reply reply = route(path, r);
                code = reply == null ? 404 : reply.code;
                send(ex, code, "application/json; charset=utf-8",
                        Docs.json(reply == null ? Docs.map("status", "0", "message", "Not found") : reply.json).getBytes(StandardCharsets.UTF_8));
            } else {
                code = serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.host = ex.getRequestHeaders().getFirst("Host");
        if (r.host == null) r.host = "localhost:" + getPort();
        try (InputStream in = ex.getRequestBody()) {
            r.body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            Docs.parseMultipart(r.body, semi < 0 ? boundary : boundary.substring(0, semi), r.p, r.files, r.fileNames);
        } else if (!type.startsWith("application/json")) {
            parseForm(new String(r.body, StandardCharsets.UTF_8), r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int serveFile(HttpExchange ex, String path) throws IOException {
        File f = new File(data, path);
        String first = path.replaceFirst("^/+", "").split("/")[0];
        if (path.contains("..") || first.equals("store") || first.equals("outbox") || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return 404;
        }
        String type = path.endsWith(".json") ? "application/json; charset=utf-8" : path.endsWith(".csv") ? "text/csv; charset=utf-8"
                : path.endsWith(".pdf") ? "application/pdf" : path.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
        return 200;
    }

    private Reply route(String path, Req r) throws IOException {
        switch (path) {
            case "/MST1/admin/wsregistration.php": return ok(register(r));
            case "/MST1/admin/wslogin.php": return ok(login(r));
            case "/MST1/admin/wsforgotpassword.php": return ok(forgotPassword(r));
            case "/MST1/admin/wsgetfilelist.php": return ok(fileList(r));
            case "/MST1/admin/wsuploadfile.php": return ok(uploadBase64(r));
            case "/medservicetracker/apptransact/upload_file.php": return uploadMultipart(r);
            case "/MST1/admin/wsupdatequery.php": return ok(updateQuery(r));
            case "/MST1/admin/wsgetquery.php": return ok(getQuery(r));
            case "/MST1/admin/wsaddeditmedicin.php": return ok(medIds(r));
            case "/MST1/admin/emailnotification.php": return ok(mail(r, false));
            case "/MST1/admin/emailnotification_taken.php": return ok(mail(r, true));
            case "/MST1/sms/send.php": return ok(sms(r));
            case "/MST1/sms/start_verification.php": return ok(startVerification(r));
            case "/MST1/sms/verify_code.php": return ok(verifyCode(r));
            case "/MST1/admin/process_share_invitation.php": return ok(shareInvitation(r));
            case "/MST1/admin/remove_sharing_access.php": return ok(removeAccess(r));
            case "/MST1/admin/get_shared_category.php": return ok(sharedCategory(r));
            case "/MST1/admin/TCPDF/examples/generate_print_phc.php": return ok(printPhc(r));
            case "/MST1/admin/TCPDF/examples/generate_pdf.php": return ok(medicineReport(r, false));
            case "/MST1/admin/generate_excel.php": return ok(medicineReport(r, true));
            case "/scripts/validate.php": return ok(validatePackage(r));
            default: return null;
        }
    }

    private static Reply ok(Map<String, Object> json) {
        return new Reply(200, json);
    }

    // ---------------------------------------------------------------- accounts: Registration, Login, ForgotPassword

    private Properties account(String id) throws IOException {
        File f = new File(store, "accounts/" + id + ".properties");
        return id.matches("\\d+") && f.isFile() ? load(f) : null;
    }

    private Properties accountByEmail(String email) throws IOException {
        File[] all = new File(store, "accounts").listFiles();
        if (all != null) for (File f : all) {
            Properties a = load(f);
            if (a.getProperty("email").equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    /** email, password (and an optional user_name): status 1 = made (info.id/email), 2 = e-mail taken, 0 = missing. */
    private Map<String, Object> register(Req r) throws IOException {
        if (r.get("email").isEmpty() || r.get("password").isEmpty()) return Docs.map("status", "0", "message", "E-mail and password are required");
        if (accountByEmail(r.get("email")) != null) return Docs.map("status", "2", "message", "E-mail already registered");
        Properties a = new Properties();
        a.setProperty("id", String.valueOf(nextId("account")));
        a.setProperty("email", r.get("email"));
        a.setProperty("password", r.get("password"));
        a.setProperty("user_name", r.get("user_name"));
        a.setProperty("created_date", now());
        save(a, new File(store, "accounts/" + a.getProperty("id") + ".properties"));
        return Docs.map("status", "1", "message", "Registered", "info", Docs.map("id", a.getProperty("id"), "email", a.getProperty("email")));
    }

    /** status 1 = logged in (info from the account and its newest backup), 0 = wrong password, 2 = no such user. */
    private Map<String, Object> login(Req r) throws IOException {
        if (r.get("email").isEmpty()) return Docs.map("status", "0", "message", "E-mail is required");
        Properties a = accountByEmail(r.get("email"));
        if (a == null) return Docs.map("status", "2", "message", "Invalid User");
        if (!a.getProperty("password").equals(r.get("password"))) return Docs.map("status", "0", "message", "Login Failed");
        List<Map<String, Object>> files = backups(r, a.getProperty("id"));
        Map<String, Object> last = files.isEmpty() ? Docs.map("file", "", "created_date", "", "back_type", "") : files.get(0);
        return Docs.map("status", "1", "info", Docs.map("id", a.getProperty("id"), "email", a.getProperty("email"),
                "back_type", last.get("back_type"), "datetime", last.get("created_date"), "file", last.get("file"),
                "status", files.isEmpty() ? "No" : "Yes"));
    }

    /** email: status 1 = a new password was set and mailed to the outbox, 2 = no such user. */
    private Map<String, Object> forgotPassword(Req r) throws IOException {
        Properties a = accountByEmail(r.get("email"));
        if (a == null) return Docs.map("status", "2", "message", "Invalid User");
        String password = String.format("%08d", random.nextInt(100000000));
        a.setProperty("password", password);
        save(a, new File(store, "accounts/" + a.getProperty("id") + ".properties"));
        toOutbox("mail", "To: " + a.getProperty("email") + "\nSubject: Your new password\n\npassword: " + password + "\n");
        return Docs.map("status", "1", "message", "A new password was sent to " + a.getProperty("email"));
    }

    // ---------------------------------------------------------------- backups: uploads at login and by ServiceWcaServerBackup, ImportServerFile's list

    /** The user's backups, newest first; file is the URL the app downloads it from. */
    private List<Map<String, Object>> backups(Req r, String uid) throws IOException {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String[] row : rows("backups.tsv")) {
            if (!row[1].equals(uid)) continue;
            out.add(0, Docs.map("id", row[0], "uid", row[1], "file", "http://" + r.host + "/MST1/userFile/" + uid + "/" + enc(row[2]).replace("+", "%20"),
                    "created_date", row[3], "back_type", row[2].contains("auto") ? "auto" : "manual"));
        }
        return out;
    }

    private Map<String, Object> fileList(Req r) throws IOException {
        if (r.get("uid").isEmpty()) return Docs.map("status", "0", "message", "uid is required");
        if (account(r.get("uid")) == null) return Docs.map("status", "2", "message", "User Not Found");
        return Docs.map("status", "1", "info", backups(r, r.get("uid")));
    }

    /** Keeps bytes as userFile/uid/name (a new upload under the same name replaces the old one). */
    private String storeBackup(String uid, String name, byte[] bytes) throws IOException {
        name = new File(name).getName();
        File f = new File(data, "MST1/userFile/" + uid + "/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        List<String[]> keep = new ArrayList<>();
        for (String[] row : rows("backups.tsv")) if (!(row[1].equals(uid) && row[2].equals(name))) keep.add(row);
        keep.add(new String[]{String.valueOf(nextId("backup")), uid, name, now()});
        writeRows("backups.tsv", keep);
        return name;
    }

    private Map<String, Object> uploadBase64(Req r) throws IOException {
        if (account(r.get("uid")) == null || r.get("file").isEmpty() || new File(r.get("filename")).getName().isEmpty())
            return Docs.map("status", "0", "message", "uid, file and filename are required");
        storeBackup(r.get("uid"), r.get("filename"), Base64.getMimeDecoder().decode(r.get("file")));
        return Docs.map("status", "1", "message", "File uploaded");
    }

    private Reply uploadMultipart(Req r) throws IOException {
        byte[] file = r.files.get("file");
        String name = r.fileNames.getOrDefault("file", r.get("backuptext"));
        if (account(r.get("uid")) == null || file == null || new File(name).getName().isEmpty())
            return new Reply(400, Docs.map("status", "0", "message", "uid and file are required"));
        name = storeBackup(r.get("uid"), name, file);
        return ok(Docs.map("status", "1", "message", "File uploaded", "file", name, "timestamp", r.get("timestamp")));
    }

    // ---------------------------------------------------------------- sync queries (Login and TimeTaken fetch them) and medicine ids

    /** uid, query, did (the sending device): stores the query for the user's other devices. */
    private Map<String, Object> updateQuery(Req r) throws IOException {
        if (account(r.get("uid")) == null) return Docs.map("status", "2", "message", "User Not Found", "currentdate", now());
        if (r.get("query").isEmpty()) return Docs.map("status", "0", "message", "query is required", "currentdate", now());
        List<String[]> all = rows("queries.tsv");
        String id = String.valueOf(nextId("query"));
        all.add(new String[]{id, r.get("uid"), r.get("did"), now(), r.get("query")});
        writeRows("queries.tsv", all);
        return Docs.map("status", "1", "id", id, "currentdate", now());
    }

    /** Queries of uid stored after datetime (all when empty) and not sent by device did: 1 = some, 3 = none, 2 = no user. */
    private Map<String, Object> getQuery(Req r) throws IOException {
        String current = now();
        if (account(r.get("uid")) == null) return Docs.map("status", "2", "message", "User Not Found", "currentdate", current);
        List<Object> info = new ArrayList<>();
        for (String[] row : rows("queries.tsv")) {
            if (row[1].equals(r.get("uid")) && row[3].compareTo(r.get("datetime")) > 0 && (r.get("did").isEmpty() || !row[2].equals(r.get("did"))))
                info.add(Docs.map("id", row[0], "uid", row[1], "query", row[4], "created_date", row[3]));
        }
        return Docs.map("status", info.isEmpty() ? "3" : "1", "info", info, "currentdate", current);
    }

    /** Next Medicine/User/Test ids for uid: one past both the highest id sent and the highest id given out. */
    private Map<String, Object> medIds(Req r) throws IOException {
        String uid = r.get("uid");
        if (account(uid) == null) return Docs.map("status", "0", "message", "User Not Found", "mid", "", "user_id", "", "test_id", "");
        File f = new File(store, "ids.properties");
        Properties ids = load(f);
        Map<String, Object> out = Docs.map("status", "1");
        for (String k : new String[]{"mid", "user_id", "test_id"}) {
            long next = Math.max(Long.parseLong(ids.getProperty(uid + "." + k, "0")), r.get(k).matches("\\d+") ? Long.parseLong(r.get(k)) : 0) + 1;
            ids.setProperty(uid + "." + k, String.valueOf(next));
            out.put(k, String.valueOf(next));
        }
        save(ids, f);
        return out;
    }

    // ---------------------------------------------------------------- e-mail and SMS: the reminder publishers, SmsNotification's number check

    private File toOutbox(String kind, String text) throws IOException {
        File f = new File(outbox, String.format("%05d-%s.txt", nextId("outbox"), kind));
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String fields(Req r, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String k : keys) if (r.p.containsKey(k)) b.append(k).append(": ").append(r.p.get(k)).append('\n');
        return b.toString();
    }

    private Map<String, Object> mail(Req r, boolean taken) throws IOException {
        if (r.get("email").isEmpty()) return Docs.map("status", "0", "message", "email is required");
        String kind = r.get("ismissed");
        String subject = taken ? "Medicines taken today" : kind.equals("missedsched") ? "Missed medicine schedule"
                : kind.equals("endsched") ? "End of day medicine report" : "Medicine reminder";
        toOutbox("mail", "To: " + r.get("email") + "\nSubject: " + subject + " for " + r.get("username") + "\n\n"
                + fields(r, "time", "medicines", "vitalrecord", "ismissed", "username"));
        return Docs.map("status", "1", "message", "E-mail queued");
    }

    private Map<String, Object> sms(Req r) throws IOException {
        if (r.get("number").isEmpty()) return Docs.map("status", "0", "message", "number is required");
        toOutbox("sms", "To: " + r.get("number") + "\n\n" + fields(r, "mode", "username", "time", "medicines"));
        return Docs.map("status", "1", "message", "SMS queued");
    }

    private Map<String, Object> startVerification(Req r) throws IOException {
        if (r.get("number").length() < 5) return Docs.map("is_success", "0", "message", "A phone number is required");
        String code = String.format("%06d", random.nextInt(1000000));
        File f = new File(store, "sms_codes.properties");
        Properties codes = load(f);
        codes.setProperty(r.get("number"), code);
        save(codes, f);
        toOutbox("sms", "To: " + r.get("number") + "\n\nYour verification code is " + code + "\n");
        return Docs.map("is_success", "1", "message", "Verification code sent to " + r.get("number"));
    }

    private Map<String, Object> verifyCode(Req r) throws IOException {
        File f = new File(store, "sms_codes.properties");
        Properties codes = load(f);
        String code = codes.getProperty(r.get("number"));
        if (code == null || !code.equals(r.get("code"))) return Docs.map("is_success", "0", "message", "Invalid verification code");
        codes.remove(r.get("number"));
        save(codes, f);
        return Docs.map("is_success", "1", "message", "Your number " + r.get("number") + " has been verified");
    }

    // ---------------------------------------------------------------- purchases: the billing helpers' package check

    /** checkpackage=yes, userid, package: records the user's bought package in store/packages.properties. */
    private Map<String, Object> validatePackage(Req r) throws IOException {
        if (!r.get("checkpackage").equals("yes") || r.get("userid").isEmpty()) return Docs.map("status", "0", "message", "userid is required");
        File f = new File(store, "packages.properties");
        Properties packages = load(f);
        packages.setProperty(r.get("userid"), r.get("package"));
        save(packages, f);
        return Docs.map("status", "1", "message", "Package recorded");
    }

    // ---------------------------------------------------------------- sharing: SharePage's invitations, shared categories and removed access

    private File shareDir(String sharerId, String email) {
        return new File(store, "shares/" + sharerId + "/" + enc(email.trim().toLowerCase()));
    }

    /** Keeps the invitation and the CSVs sent (Base64 in X_image, name in X_file) for the invited e-mail. */
    private Map<String, Object> shareInvitation(Req r) throws IOException {
        Properties sharer = account(r.get("sharer_id"));
        if (sharer == null) return Docs.map("is_success", "0", "message", "Please login to remote server first.");
        if (r.get("email").isEmpty() || r.get("code").isEmpty()) return Docs.map("is_success", "0", "message", "E-mail and code are required");
        if (r.get("email").equalsIgnoreCase(sharer.getProperty("email"))) return Docs.map("is_success", "0", "message", "You cannot use your own email.");
        File dir = shareDir(r.get("sharer_id"), r.get("email"));
        Docs.delete(dir);
        dir.mkdirs();
        Properties inv = new Properties();
        for (String k : new String[]{"sharer_id", "sharer_email", "sharer_user_name", "email", "code", "date_invited",
                "formatted_date_invited", "ostype", "phc_data", "summary_data", "vitals_data"}) inv.setProperty(k, r.get(k));
        int stored = 0;
        for (Map.Entry<String, String> e : r.p.entrySet()) {
            if (!e.getKey().endsWith("_image")) continue;
            String prefix = e.getKey().substring(0, e.getKey().length() - 6);
            String category = prefix.split("_")[0];
            String name = new File(r.get(prefix + "_file")).getName();
            if (!"1".equals(r.get(category + "_data")) || name.isEmpty()) continue;
            File f = new File(dir, category + "/" + name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), Base64.getMimeDecoder().decode(e.getValue().trim()));
            stored++;
        }
        save(inv, new File(dir, "invite.properties"));
        if ("yes".equalsIgnoreCase(r.get("send_email")))
            toOutbox("mail", "To: " + r.get("email") + "\nSubject: " + r.get("sharer_user_name") + " shared health data with you\n\n"
                    + r.get("sharer_user_name") + " (" + r.get("sharer_email") + ") shares data with you. Open Share in the app, enter "
                    + r.get("sharer_email") + " and the code " + r.get("code") + ".\n");
        return Docs.map("is_success", "1", "message", "Invitation sent (" + stored + " files)");
    }

    private Map<String, Object> removeAccess(Req r) throws IOException {
        File dir = shareDir(r.get("sharer_id"), r.get("email"));
        if (r.get("sharer_id").isEmpty() || !dir.isDirectory()) return Docs.map("is_success", "0", "message", "No sharing found for this email");
        Docs.delete(dir);
        Properties to = accountByEmail(r.get("email"));
        if (to != null) Docs.delete(new File(data, "MST1/userFile/" + to.getProperty("id") + "/shared_files/" + r.get("sharer_id")));
        return Docs.map("is_success", "1", "message", "Access removed");
    }

    /** sharer_id is the asking (logged-in) user, email the sharer's; on success the category's CSVs are put under userFile/. */
    private Map<String, Object> sharedCategory(Req r) throws IOException {
        Properties me = account(r.get("sharer_id"));
        if (me == null) return Docs.map("is_success", "0", "message", "Please login to remote server first.");
        Properties owner = accountByEmail(r.get("email"));
        File dir = owner == null ? null : shareDir(owner.getProperty("id"), me.getProperty("email"));
        if (dir == null || !new File(dir, "invite.properties").isFile()) return Docs.map("is_success", "0", "message", "Nothing is shared with you by " + r.get("email"));
        Properties inv = load(new File(dir, "invite.properties"));
        String category = r.get("category");
        if (!inv.getProperty("code").equals(r.get("code"))) return Docs.map("is_success", "0", "message", "Invalid code");
        if (!category.matches("phc|summary|vitals") || !"1".equals(inv.getProperty(category + "_data")))
            return Docs.map("is_success", "0", "message", "This category is not shared with you");
        File target = new File(data, "MST1/userFile/" + me.getProperty("id") + "/shared_files/" + owner.getProperty("id") + "/" + category);
        Docs.delete(target);
        target.mkdirs();
        File[] csvs = new File(dir, category).listFiles();
        if (csvs != null) for (File f : csvs) Files.copy(f.toPath(), new File(target, f.getName()).toPath());
        return Docs.map("is_success", "1", "message", "Shared data found", "sharer_id", owner.getProperty("id"), "shared_to_id", me.getProperty("id"),
                "category", category, "sharer_user_name", inv.getProperty("sharer_user_name"));
    }

    // ---------------------------------------------------------------- reports: the Public Health Card print, TimeTaken's PDF and Excel reports

    /** Every X_file CSV sent (unless X_data is 0) becomes a section of userPrint/printPHC.pdf. */
    private Map<String, Object> printPhc(Req r) throws IOException {
        List<String> lines = new ArrayList<>();
        lines.add("# Public Health Card");
        lines.add("Printed " + now());
        for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
            if (!e.getKey().endsWith("_file")) continue;
            String prefix = e.getKey().substring(0, e.getKey().length() - 5);
            if ("0".equals(r.get(prefix + "_data"))) continue;
            lines.add("");
            lines.add("# " + Docs.title(prefix.replaceFirst("^phc_", "")));
            List<String[]> csv = Docs.parseCsv(new String(e.getValue(), StandardCharsets.UTF_8));
            for (int i = 1; i < csv.size(); i++) {
                StringBuilder b = new StringBuilder();
                for (int c = 0; c < csv.get(i).length; c++)
                    b.append(c > 0 ? "; " : "").append(c < csv.get(0).length ? csv.get(0)[c] : "").append(": ").append(csv.get(i)[c]);
                lines.add(b.toString());
            }
            if (csv.size() < 2) lines.add("(no records)");
        }
        File out = new File(data, "MST1/admin/TCPDF/examples/userPrint/printPHC.pdf");
        Docs.writePdf(out, lines);
        return Docs.map("status", "1", "file", "http://" + r.host + "/MST1/admin/TCPDF/examples/userPrint/printPHC.pdf");
    }

    /** Body {"json":{"currentDate","millisec","data":[{medicine_name,dose_amount,dose_quantity,scheduled_amount}]}}. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> medicineReport(Req r, boolean excel) throws IOException {
        Object parsed = Docs.parseJson(new String(r.body, StandardCharsets.UTF_8));
        Map<String, Object> json = parsed instanceof Map ? (Map<String, Object>) ((Map<String, Object>) parsed).get("json") : null;
        String millis = json == null ? "" : String.valueOf(json.get("millisec"));
        if (!millis.matches("\\d+")) return Docs.map("status", "0", "message", "json.millisec is required");
        List<String[]> table = new ArrayList<>();
        table.add(new String[]{"Medicine", "Dose", "Quantity", "Scheduled"});
        Object list = json.get("data");
        if (list instanceof List) for (Object o : (List<Object>) list) {
            Map<String, Object> m = (Map<String, Object>) o;
            table.add(new String[]{Docs.str(m.get("medicine_name")), Docs.str(m.get("dose_amount")), Docs.str(m.get("dose_quantity")), Docs.str(m.get("scheduled_amount"))});
        }
        String title = "Scheduled medicines " + Docs.str(json.get("currentDate"));
        String path = excel ? "/MST1/admin/reports/medicine_report_" + millis + ".xlsx" : "/MST1/admin/TCPDF/examples/reports/medicine_report_" + millis + ".pdf";
        if (excel) {
            table.add(0, new String[]{title});
            Docs.writeXlsx(new File(data, path), table);
        } else {
            List<String> lines = new ArrayList<>();
            lines.add("# " + title);
            for (String[] row : table) lines.add(String.format("%-40.40s %-12.12s %-10.10s %-10.10s", (Object[]) row));
            if (table.size() == 1) lines.add("(no medicines scheduled)");
            Docs.writePdf(new File(data, path), lines);
        }
        return Docs.map("status", "1", "file", "http://" + r.host + path);
    }

    // ---------------------------------------------------------------- storage

    private static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    private static void save(Properties p, File f) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }

    private long nextId(String key) throws IOException {
        File f = new File(store, "counters.properties");
        Properties c = load(f);
        long id = Long.parseLong(c.getProperty(key, "0")) + 1;
        c.setProperty(key, String.valueOf(id));
        save(c, f);
        return id;
    }

    /** A table file: one row a line, fields URL-encoded and tab-separated. */
    private List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        File f = new File(store, name);
        if (f.isFile()) for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            for (int i = 0; i < cells.length; i++) cells[i] = URLDecoder.decode(cells[i], StandardCharsets.UTF_8);
            out.add(cells);
        }
        return out;
    }

    private void writeRows(String name, List<String[]> rows) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) b.append(i > 0 ? "\t" : "").append(enc(row[i]));
            b.append('\n');
        }
        Files.write(new File(store, name).toPath(), b.toString().getBytes(StandardCharsets.UTF_8));
    }
}
