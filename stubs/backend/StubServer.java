/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * One HTTP server on 127.0.0.1 answers all three: the app's fixed addresses (dynamic-url.example and
 * 203.0.113.10:3795) reach it through http.proxyHost/http.proxyPort, so requests are told apart by their path
 * only. Parameters come from the query (GET or POST). DynamicURL.php answers the server's own address, so
 * every later call comes straight here. The starting data is read from stubs/data.properties (relative to the
 * working directory); everything the jobs change is kept in memory and readable through the public members.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class StubServer {
    static final String DATA_FILE = "stubs/data.properties";
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Everything recorded, oldest first. */
    public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
    public final List<Complaint> complaints = new CopyOnWriteArrayList<>();
    /** Money-transfer customers. */
    public final List<Customer> customers = new CopyOnWriteArrayList<>();

    final Map<String, Account> accounts = new LinkedHashMap<>();   // by user name
    String appId;
    String appMoneyUser;        // user name whose money-transfer credentials ValidateRCPandaCredentials gives
    double chargePercent;
    double minCharge;
    double minTransfer;
    double maxTransfer;

    private long nextRefNo = 100001;
    private int nextComplaintId = 5001;
    private int nextBeneficiaryId = 7001;
    private final Random random = new SecureRandom();
    private final RetailerService retailer = new RetailerService(this);
    private final DistributorService distributor = new DistributorService(this);
    private final MoneyTransferService money = new MoneyTransferService(this);
    private HttpServer http;

    /** Starts on 127.0.0.1:port (0 = a free port) with the data of stubs/data.properties. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.load(DATA_FILE);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The account that logs in as uid, or null. */
    public synchronized Account account(String uid) {
        return accounts.get(uid);
    }

    public synchronized Account accountByRid(String rid) {
        for (Account a : accounts.values()) {
            if (a.rid.equals(rid)) {
                return a;
            }
        }
        return null;
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    /** The money-transfer customer with that mobile number, or null. */
    public Customer customer(String mobile) {
        for (Customer c : customers) {
            if (c.mobile.equals(mobile)) {
                return c;
            }
        }
        return null;
    }

    // ---- starting data -------------------------------------------------------------------------------

    private void load(String file) throws IOException {
        Properties p = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8)) {
            p.load(in);
        }
        appId = p.getProperty("app.id", "");
        appMoneyUser = p.getProperty("app.moneyTransferUser", "");
        chargePercent = number(p.getProperty("moneyTransfer.chargePercent", "1"));
        minCharge = number(p.getProperty("moneyTransfer.minCharge", "10"));
        minTransfer = number(p.getProperty("moneyTransfer.minAmount", "100"));
        maxTransfer = number(p.getProperty("moneyTransfer.maxAmount", "5000"));
        for (String user : p.getProperty("accounts", "").split(",")) {
            user = user.trim();
            if (user.isEmpty()) {
                continue;
            }
            Account a = new Account();
            a.userName = user;
            a.password = p.getProperty(user + ".password", "");
            a.type = p.getProperty(user + ".type", "RETAILER");
            a.name = p.getProperty(user + ".name", user);
            a.id = p.getProperty(user + ".id", "");
            a.rid = p.getProperty(user + ".rid", "");
            a.pin = p.getProperty(user + ".pin", "");
            a.mainBalance = number(p.getProperty(user + ".main", "0"));
            a.specialBalance = number(p.getProperty(user + ".special", "0"));
            a.distributor = p.getProperty(user + ".distributor", "");
            a.webRefId = p.getProperty(user + ".webRefId", "");
            a.commission = number(p.getProperty(user + ".commission", "0"));
            a.outstanding = number(p.getProperty(user + ".outstanding", "0"));
            a.contactNo = p.getProperty(user + ".contactNo", "");
            a.careNo1 = p.getProperty(user + ".careNo1", "");
            a.careNo2 = p.getProperty(user + ".careNo2", "");
            a.scroller = p.getProperty(user + ".scroller", "");
            a.moneyTransferEligible = "TRUE".equalsIgnoreCase(p.getProperty(user + ".moneyTransfer", "FALSE"));
            a.moneyUser = p.getProperty(user + ".moneyUser", "");
            a.moneyRid = p.getProperty(user + ".moneyRid", "");
            a.moneyPassword = p.getProperty(user + ".moneyPassword", "");
            accounts.put(user, a);
        }
    }

    // ---- HTTP ----------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            drain(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            String answer;
            String contentType = "text/xml; charset=utf-8";
            synchronized (this) {
                if (path.equals("/DynamicURL.php")) {
                    answer = dynamicUrl(q);
                    contentType = "text/plain; charset=utf-8";
                } else if (path.startsWith("/GPRSService.asmx/")) {
                    String method = path.substring("/GPRSService.asmx/".length());
                    answer = retailer.call(method, q);
                    if (answer == null) {
                        answer = distributor.call(method, q);
                    }
                    if (answer == null) {
                        answer = money.callGprs(method, q);
                    }
                } else if (path.startsWith("/MoneyTransfer.asmx/")) {
                    answer = money.callMoneyTransfer(path.substring("/MoneyTransfer.asmx/".length()), q);
                } else {
                    answer = null;
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain; charset=utf-8", "No such method: " + path);
            } else {
                send(ex, 200, contentType, answer);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Stand-in error: " + e);
        } finally {
            ex.close();
        }
    }

    /** DynamicURL.php?ID=&ServiceType=APP|MONEY: the base address without the last "/", or "0 results". */
    private String dynamicUrl(Map<String, String> q) {
        String type = str(q.get("ServiceType"));
        if (appId.equals(q.get("ID")) && (type.equals("APP") || type.equals("MONEY"))) {
            return "http://127.0.0.1:" + port();
        }
        return "0 results";
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void drain(InputStream in) throws IOException {
        byte[] buffer = new byte[1024];
        while (in.read(buffer) != -1) {
            // the app sends everything in the query
        }
    }

    /**
     * Parameters of the raw query, URL-decoded ("+" is a space, as URLEncoder writes it); a value that is
     * not valid percent-encoding is taken as it is. The first of a repeated name wins. Names keep their case.
     */
    static Map<String, String> params(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!q.containsKey(name)) {
                q.put(name, value);
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    // ---- helpers shared by the services --------------------------------------------------------------

    /**
     * The account for the uid and pwd parameters (named as the caller spells them), or null. When ridNames
     * are given the code sends a RID too: the first of those names that is present must hold the account's
     * RID, and one must be present.
     */
    Account login(Map<String, String> q, String uidName, String... ridNames) {
        Account a = accounts.get(str(q.get(uidName)));
        if (a == null || !a.password.equals(q.get("pwd"))) {
            return null;
        }
        if (ridNames.length > 0 && !a.rid.equals(first(q, ridNames))) {
            return null;
        }
        return a;
    }

    /** True when the account has no PIN or the PIN sent matches it. */
    static boolean pinMatches(Account a, String sent) {
        return a.pin.isEmpty() || a.pin.equals(sent);
    }

    /** The value of the first of the names that is present, or null. */
    static String first(Map<String, String> q, String... names) {
        for (String name : names) {
            if (q.containsKey(name)) {
                return q.get(name);
            }
        }
        return null;
    }

    /** The retailer with that RID whose distributor is dist, or null. */
    Account retailerOf(Account dist, String rid) {
        Account r = accountByRid(str(rid).trim());
        return r != null && r.type.equals("RETAILER") && r.distributor.equals(dist.rid) ? r : null;
    }

    List<Account> retailersOf(Account dist) {
        List<Account> list = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.type.equals("RETAILER") && a.distributor.equals(dist.rid)) {
                list.add(a);
            }
        }
        return list;
    }

    /** A new transaction of account a, not yet added to `transactions`. */
    Transaction newTransaction(Account a, String type) {
        Transaction r = new Transaction();
        r.refNo = nextRefNo++;
        r.date = LocalDateTime.now();
        r.user = a.rid;
        r.type = type;
        return r;
    }

    /** Takes amount from a's balance; when the balance is short nothing is taken and r is FAILED. */
    boolean debit(Transaction r, Account a, String balanceType, double amount) {
        r.balanceType = balanceType;
        r.balanceBefore = a.balance(balanceType);
        if (r.balanceBefore + 0.001 < amount) {
            r.balanceAfter = r.balanceBefore;
            r.status = "FAILED";
            r.remarks = "INSUFFICIENT " + balanceType + " BALANCE";
            return false;
        }
        a.setBalance(balanceType, round(r.balanceBefore - amount));
        r.balanceAfter = a.balance(balanceType);
        r.status = "SUCCESS";
        return true;
    }

    /** Adds amount to the receiver's balance (when ok), noting both sides in r. */
    void credit(Transaction r, Account to, String balanceType, double amount, boolean ok) {
        r.receiver = to.rid;
        r.receiverBalanceType = balanceType;
        r.receiverBefore = to.balance(balanceType);
        if (ok) {
            to.setBalance(balanceType, round(r.receiverBefore + amount));
        }
        r.receiverAfter = to.balance(balanceType);
    }

    /** Moves amount between two balances of a, recorded as a transaction of that type; FAILED when short. */
    Transaction move(Account a, String type, String from, String to, double amount) {
        Transaction r = newTransaction(a, type);
        r.number = a.rid;
        r.amount = amount;
        boolean ok = debit(r, a, from, amount);
        credit(r, a, to, amount, ok);
        r.remarks = ok ? from + " TO " + to : r.remarks;
        transactions.add(r);
        return r;
    }

    /** How r changed account rid's balance of that type. */
    static double change(Transaction r, String rid, String balanceType) {
        double d = 0;
        if (rid.equals(r.user) && balanceType.equals(r.balanceType)) {
            d += r.balanceAfter - r.balanceBefore;
        }
        if (rid.equals(r.receiver) && balanceType.equals(r.receiverBalanceType)) {
            d += r.receiverAfter - r.receiverBefore;
        }
        return d;
    }

    int newComplaintId() {
        return nextComplaintId++;
    }

    String newBeneficiaryId() {
        return String.valueOf(nextBeneficiaryId++);
    }

    String newOtp() {
        return String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
    }

    /** Newest first, at most Nos rows when Nos is a positive number. */
    static <T> List<T> newestFirst(List<T> list, String nos) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        int limit = Integer.MAX_VALUE;
        try {
            limit = Integer.parseInt(str(nos).trim());
        } catch (NumberFormatException e) {
            // not sent or not a number: all rows
        }
        return limit > 0 && limit < copy.size() ? new ArrayList<>(copy.subList(0, limit)) : copy;
    }

    /** A positive amount, or -1 when the text is not one. */
    static double amount(String text) {
        try {
            double d = Double.parseDouble(str(text).trim());
            return d > 0 && !Double.isInfinite(d) ? round(d) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static double number(String text) {
        return Double.parseDouble(text.trim());
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static String shown(LocalDateTime t) {
        return t.format(SHOWN);
    }

    /** The date in that pattern (e.g. dd/MM/yyyy or ddMMyyyy), or null. */
    static LocalDate date(String text, String pattern) {
        try {
            return LocalDate.parse(str(text).trim(), DateTimeFormatter.ofPattern(pattern));
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(String s) {
        return s == null ? "" : s;
    }

    static boolean digits(String s, int min, int max) {
        return s != null && s.length() >= min && s.length() <= max && s.matches("[0-9]+");
    }

    // ---- XML -----------------------------------------------------------------------------------------

    static String xml(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body;
    }

    static String tag(String name, Object value) {
        String text = value == null ? "" : String.valueOf(value);
        text = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }

    /** &lt;AIR&gt;&lt;RESULT&gt;result&lt;/RESULT&gt;&lt;/AIR&gt; */
    static String air(String result) {
        return xml("<AIR>" + tag("RESULT", result) + "</AIR>");
    }

    /** One element under the root. */
    static String table(String row) {
        return xml("<NewDataSet>" + row + "</NewDataSet>");
    }

    /** The given TR (or other) elements under one root. */
    static String table(List<String> rows) {
        StringBuilder b = new StringBuilder("<NewDataSet>");
        for (String row : rows) {
            b.append(row);
        }
        return xml(b.append("</NewDataSet>").toString());
    }
}
