/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * GPRSService.asmx methods of login, the retailer's jobs (recharge, EB, lists, reports, complaints) and the
 * own stock transfer. Parameter names are spelled as the app's callers spell them.
 */
package backend;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static backend.StubServer.air;
import static backend.StubServer.amount;
import static backend.StubServer.change;
import static backend.StubServer.date;
import static backend.StubServer.digits;
import static backend.StubServer.money;
import static backend.StubServer.newestFirst;
import static backend.StubServer.pinMatches;
import static backend.StubServer.shown;
import static backend.StubServer.str;
import static backend.StubServer.table;
import static backend.StubServer.tag;
import static backend.StubServer.xml;

class RetailerService {
    static final String BAD_LOGIN = "FAILED: INVALID USER NAME OR PASSWORD";

    /** One product the Recharge method sells, by the msp code the app sends. */
    static class Operator {
        final String name;          // network name shown in the lists
        final String type;          // MOBILE, POSTPAID or DTH
        final String balanceType;   // MAIN, or SPECIAL for the "special" variants
        final int minLength;        // of the number
        final int maxLength;

        Operator(String name, String type, String balanceType, int minLength, int maxLength) {
            this.name = name;
            this.type = type;
            this.balanceType = balanceType;
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
    }

    static final Map<String, Operator> OPERATORS = new HashMap<>();

    private static void op(String msp, String name, String type, String balanceType, int min, int max) {
        OPERATORS.put(msp, new Operator(name, type, balanceType, min, max));
    }

    static {
        // RechargeActivity.checkoperator (prepaid, normal/special), DTHRechargeActivity.checkoperator and
        // its customer-id lengths, RechargeActivity with activity=postpaid
        op("01", "AIRTEL", "MOBILE", "MAIN", 10, 10);
        op("02", "AIRCEL", "MOBILE", "MAIN", 10, 10);
        op("03", "VODAFONE", "MOBILE", "MAIN", 10, 10);
        op("04", "RELIANCE", "MOBILE", "MAIN", 10, 10);
        op("05", "BSNL", "MOBILE", "MAIN", 10, 10);
        op("06", "BSNL", "MOBILE", "SPECIAL", 10, 10);
        op("07", "DOCOMO", "MOBILE", "SPECIAL", 10, 10);
        op("08", "DOCOMO", "MOBILE", "MAIN", 10, 10);
        op("09", "IDEA", "MOBILE", "MAIN", 10, 10);
        op("10", "MTS", "MOBILE", "MAIN", 10, 10);
        op("11", "UNINOR", "MOBILE", "MAIN", 10, 10);
        op("12", "UNINOR", "MOBILE", "SPECIAL", 10, 10);
        op("15", "JIO", "MOBILE", "MAIN", 10, 10);
        op("31", "SRILANKA AIRTEL", "MOBILE", "MAIN", 10, 10);
        op("32", "MOBITEL", "MOBILE", "MAIN", 10, 10);
        op("33", "DIALOG", "MOBILE", "MAIN", 10, 10);
        op("34", "ETISALAT", "MOBILE", "MAIN", 10, 10);
        op("35", "HUTCH", "MOBILE", "MAIN", 10, 10);
        op("16", "SUN DIRECT", "DTH", "MAIN", 11, 11);
        op("17", "AIRTEL DTH", "DTH", "MAIN", 10, 10);
        op("18", "TATA SKY", "DTH", "MAIN", 10, 10);
        op("19", "BIG TV", "DTH", "MAIN", 12, 12);
        op("20", "DISH TV", "DTH", "MAIN", 11, 11);
        op("21", "VIDEOCON", "DTH", "MAIN", 7, 9);
        op("22", "AIRTEL POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("23", "AIRCEL POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("24", "VODAFONE POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("25", "RELIANCE POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("26", "BSNL POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("27", "DOCOMO POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("28", "IDEA POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("29", "MTS POSTPAID", "POSTPAID", "MAIN", 10, 10);
        op("30", "UNINOR POSTPAID", "POSTPAID", "MAIN", 10, 10);
    }

    private final StubServer s;

    RetailerService(StubServer s) {
        this.s = s;
    }

    /** The answer of that GPRSService.asmx method, or null when it is not one of these. */
    String call(String method, Map<String, String> q) {
        switch (method) {
            case "ValidateLoginCredentials": return validateLogin(q);
            case "CheckUserCategory": return checkUserCategory(q);
            case "DoFrameHeader": return frameHeader(q);
            case "ROV": return scroller(q);
            case "DoFecthCustomerCareNos": return customerCareNumbers(q);
            case "DoFetchRecentTransactions": return recentTransactions(q);
            case "Recharge": return recharge(q);
            case "EBRequest": return ebRequest(q);
            case "EBStatus": return ebStatus(q);
            case "EBList": return ebList(q);
            case "TransactionList": return transactionList(q);
            case "TransactionStatus": return transactionStatus(q);
            case "PurchaseReport": return purchaseReport(q);
            case "DailyReport": return dailyReport(q);
            case "FetchTransactionDetail": return fetchTransactionDetail(q);
            case "BookComplaint": return bookComplaint(q);
            case "ComplaintList": return complaintList(q);
            case "OWNStockTransfer": return ownStockTransfer(q);
            default: return null;
        }
    }

    // LoginActivity: uid, pwd -> AIR/RESULT (FAILED on a bad login), ID, NAME, RID, TPASS
    private String validateLogin(Map<String, String> q) {
        Account a = s.login(q, "uid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        return xml("<AIR>" + tag("RESULT", "SUCCESS") + tag("ID", a.id) + tag("NAME", a.name) + tag("RID", a.rid)
                + tag("TPASS", a.pin) + "</AIR>");
    }

    // LoginActivity: uid, pwd, rid -> AIR/RESULT RETAILER or DISTRIBUTOR
    private String checkUserCategory(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        return air(a == null ? BAD_LOGIN : a.type);
    }

    // ArtActivity: uid, pwd -> AIR/ID, MAIN, SPECIAL
    private String frameHeader(Map<String, String> q) {
        Account a = s.login(q, "uid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        return xml("<AIR>" + tag("ID", a.id) + tag("MAIN", money(a.mainBalance))
                + tag("SPECIAL", money(a.specialBalance)) + "</AIR>");
    }

    // RetailerMenuActivity, DistributorMenu: uid, pwd, RID -> AIR/RESULT scroller text
    private String scroller(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        return air(a == null ? BAD_LOGIN : a.scroller);
    }

    // RetailerMenuActivity: uid, pwd, RID -> RESULT/NO1, NO2
    private String customerCareNumbers(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        return table("<RESULT>" + tag("NO1", a.careNo1) + tag("NO2", a.careNo2) + "</RESULT>");
    }

    // RetailerMenuActivity, RechargeActivity, DTHNetwork, DTHRechargeActivity, SelectNetworkDthActivity:
    // uid, pwd, RID, sType (0 mobile and postpaid, 1 DTH, empty all), sMSP (network, may be cut at a space)
    // -> one AIR/RESULT "text$STATUS#text$STATUS#"
    private String recentTransactions(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air("INVALID USER$FAILED");
        }
        String type = str(q.get("sType")).trim();
        String network = str(q.get("sMSP")).trim().toUpperCase();
        StringBuilder b = new StringBuilder();
        int count = 0;
        for (Transaction r : newestFirst(s.transactions, "")) {
            boolean typeMatches = type.equals("0") ? r.type.equals("MOBILE") || r.type.equals("POSTPAID")
                    : type.equals("1") ? r.type.equals("DTH") : r.isSale();
            if (count < 10 && r.user.equals(a.rid) && r.isSale() && typeMatches && r.operator.startsWith(network)) {
                b.append(r.operator).append(' ').append(r.number).append(" Rs.").append(money(r.amount))
                        .append('$').append(r.status).append('#');
                count++;
            }
        }
        return air(b.length() == 0 ? "No recent transactions" : b.toString());
    }

    // RechargeActivity, DTHRechargeActivity: uid, pwd, RID, mno, amount, msp, altno, tpass, rqtime
    // -> AIR/RESULT shown as it is by RechargeSuccessDialog / SuccessDialog
    private String recharge(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        if (!pinMatches(a, q.get("tpass"))) {
            return air("FAILED: INVALID PIN");
        }
        Operator op = OPERATORS.get(str(q.get("msp")));
        if (op == null) {
            return air("FAILED: INVALID OPERATOR");
        }
        String number = str(q.get("mno")).trim();
        if (!digits(number, op.minLength, op.maxLength)) {
            return air("FAILED: INVALID " + (op.type.equals("DTH") ? "CUSTOMER ID" : "MOBILE NUMBER") + " FOR " + op.name);
        }
        double amount = amount(q.get("amount"));
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        Transaction r = s.newTransaction(a, op.type);
        r.number = number;
        r.operator = op.name;
        r.msp = str(q.get("msp"));
        r.amount = amount;
        boolean ok = s.debit(r, a, op.balanceType, amount);
        if (ok && op.balanceType.equals("SPECIAL")) {
            r.remarks = "SPECIAL RECHARGE";
        }
        s.transactions.add(r);
        if (!ok) {
            return air("FAILED: " + r.remarks + ", Ref No " + r.refNo);
        }
        return air("SUCCESS: " + op.name + " " + number + " Rs." + money(amount) + ", Ref No " + r.refNo + ", "
                + (op.balanceType.equals("SPECIAL") ? "Special" : "Main") + " Balance Rs." + money(r.balanceAfter));
    }

    // ElectricityRequest: uid, pwd, RID, ConsumerNo, Amount, Mobileno, CustomerName, tpass -> AIR/RESULT
    private String ebRequest(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        if (!pinMatches(a, q.get("tpass"))) {
            return air("FAILED: INVALID PIN");
        }
        String serviceNo = str(q.get("ConsumerNo")).trim();
        double amount = amount(q.get("Amount"));
        if (serviceNo.isEmpty()) {
            return air("FAILED: INVALID SERVICE NUMBER");
        }
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        Transaction r = s.newTransaction(a, "EB");
        r.number = serviceNo;
        r.operator = "EB";
        r.amount = amount;
        r.name = str(q.get("CustomerName")).trim();
        r.contactNo = str(q.get("Mobileno")).trim();
        boolean ok = s.debit(r, a, "MAIN", amount);
        if (ok) {
            r.remarks = "EB BILL PAID FOR " + r.name;
        }
        s.transactions.add(r);
        if (!ok) {
            return air("FAILED: " + r.remarks + ", Ref No " + r.refNo);
        }
        return air("SUCCESS: EB bill of service no " + serviceNo + " Rs." + money(amount) + " paid, Ref No "
                + r.refNo + ", Balance Rs." + money(r.balanceAfter));
    }

    // EbMenu: uid, pwd, rid, ServiceNo -> AIR/SERVICENO, NAME, AMOUNT, STATUS, REFNO, REMARKS (latest payment)
    private String ebStatus(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        String serviceNo = str(q.get("ServiceNo")).trim();
        for (Transaction r : newestFirst(s.transactions, "")) {
            if (r.user.equals(a.rid) && r.type.equals("EB") && r.number.equals(serviceNo)) {
                return xml("<AIR>" + tag("SERVICENO", r.number) + tag("NAME", r.name) + tag("AMOUNT", money(r.amount))
                        + tag("STATUS", r.status) + tag("REFNO", r.refNo) + tag("REMARKS", r.remarks) + "</AIR>");
            }
        }
        // EbMenu shows whatever AIR holds (its "no record" branch can't be reached), so say it in the fields
        return xml("<AIR>" + tag("SERVICENO", serviceNo) + tag("STATUS", "NOT FOUND")
                + tag("REMARKS", "No Transaction Found") + "</AIR>");
    }

    // EBList: uid, pwd, rid, Nos -> TR/SERVICENO, DATETIME, AMOUNT, STATUS, REFNO, REMARKS
    private String ebList(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        List<Transaction> mine = new ArrayList<>();
        for (Transaction r : s.transactions) {
            if (r.user.equals(a.rid) && r.type.equals("EB")) {
                mine.add(r);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(mine, q.get("Nos"))) {
            rows.add("<TR>" + tag("SERVICENO", r.number) + tag("DATETIME", shown(r.date)) + tag("AMOUNT", money(r.amount))
                    + tag("STATUS", r.status) + tag("REFNO", r.refNo) + tag("REMARKS", r.remarks) + "</TR>");
        }
        return table(rows);
    }

    // GetList, TransactionStatus: uid, pwd, rid, Nos, MobileNo (empty: all)
    // -> TR/DATETIME, NETWORK, MOBILENO, AMOUNT, STATUS, BALANCE, TRANSACTIONID, REMARKS
    private String transactionList(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        String mobile = str(q.get("MobileNo")).trim();
        List<Transaction> mine = new ArrayList<>();
        for (Transaction r : s.transactions) {
            if (r.user.equals(a.rid) && r.isSale() && (mobile.isEmpty() || r.number.equals(mobile))) {
                mine.add(r);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(mine, q.get("Nos"))) {
            rows.add(transactionRow(r, ""));
        }
        return table(rows);
    }

    /** One TR of a sale as GetListAdapter and DisTransactionListAdapter read it. */
    static String transactionRow(Transaction r, String extra) {
        return "<TR>" + tag("DATETIME", shown(r.date)) + extra + tag("NETWORK", r.operator) + tag("MOBILENO", r.number)
                + tag("AMOUNT", money(r.amount)) + tag("STATUS", r.status) + tag("BALANCE", money(r.balanceAfter))
                + tag("TRANSACTIONID", r.refNo) + tag("REMARKS", r.remarks) + "</TR>";
    }

    // TransactionStatus.loadtTransactionsStatus (not started by the app): uid, pwd, RID, MobileNo
    // -> AIR/DATETIME, AMOUNT, TRANID, REASON per transaction to that number
    private String transactionStatus(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        String mobile = str(q.get("MobileNo")).trim();
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(s.transactions, "")) {
            if (rows.size() < 10 && r.user.equals(a.rid) && r.isSale() && r.number.equals(mobile)) {
                rows.add("<AIR>" + tag("DATETIME", shown(r.date)) + tag("AMOUNT", money(r.amount)) + tag("TRANID", r.refNo)
                        + tag("REASON", r.remarks.isEmpty() ? r.status : r.status + " " + r.remarks) + "</AIR>");
            }
        }
        return table(rows);
    }

    // TransactionReport: uid, pwd, rid, FDate, TDate (dd/MM/yyyy) -> TR/DATETIME, AMOUNT of the stock received
    private String purchaseReport(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        LocalDate from = date(q.get("FDate"), "dd/MM/yyyy");
        LocalDate to = date(q.get("TDate"), "dd/MM/yyyy");
        if (from == null || to == null) {
            return air("FAILED: DATES MUST BE dd/MM/yyyy");
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : s.transactions) {
            LocalDate day = r.date.toLocalDate();
            if (r.type.equals("STOCK TRANSFER") && a.rid.equals(r.receiver) && r.status.equals("SUCCESS")
                    && !day.isBefore(from) && !day.isAfter(to)) {
                rows.add("<TR>" + tag("DATETIME", shown(r.date)) + tag("AMOUNT", money(r.receiverAfter - r.receiverBefore))
                        + "</TR>");
            }
        }
        return table(rows);
    }

    // DayReport: uid, pwd, RID, TDate (ddMMyyyy), AcType (0 main, 1 special)
    // -> RESULT/DATETIME, OPENINGBAL, PURCHASE, SALES, TRANSFERS, CLBAL of that day and balance
    private String dailyReport(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        LocalDate day = date(q.get("TDate"), "ddMMyyyy");
        String acType = str(q.get("AcType")).trim();
        if (day == null || !(acType.equals("0") || acType.equals("1"))) {
            return air("FAILED: TDate MUST BE ddMMyyyy AND AcType 0 OR 1");
        }
        String balanceType = acType.equals("1") ? "SPECIAL" : "MAIN";
        double opening = a.balance(balanceType);
        double closing = a.balance(balanceType);
        double purchase = 0;
        double sales = 0;
        double transfers = 0;
        for (Transaction r : s.transactions) {
            double d = change(r, a.rid, balanceType);
            LocalDate recordDay = r.date.toLocalDate();
            if (!recordDay.isBefore(day)) {
                opening -= d;
            }
            if (recordDay.isAfter(day)) {
                closing -= d;
            }
            if (recordDay.equals(day)) {
                if (a.rid.equals(r.receiver) && balanceType.equals(r.receiverBalanceType)) {
                    purchase += r.receiverAfter - r.receiverBefore;
                }
                if (a.rid.equals(r.user) && balanceType.equals(r.balanceType)) {
                    double taken = r.balanceBefore - r.balanceAfter;
                    if (r.isSale()) {
                        sales += taken;
                    } else {
                        transfers += taken;
                    }
                }
            }
        }
        return xml("<AIR><RESULT>" + tag("DATETIME", day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")))
                + tag("OPENINGBAL", money(opening)) + tag("PURCHASE", money(purchase)) + tag("SALES", money(sales))
                + tag("TRANSFERS", money(transfers)) + tag("CLBAL", money(closing)) + "</RESULT></AIR>");
    }

    // BookingCompliants: uid, pwd, rid, TranDate (dd/MM/yyyy), ReferenceNo (the mobile number typed), Amount
    // -> TR/REFNO, DATETIME, MSP, MOBILENO, AMOUNT, STATUS, TID, REMARKS
    private String fetchTransactionDetail(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        LocalDate day = date(q.get("TranDate"), "dd/MM/yyyy");
        String number = str(q.get("ReferenceNo")).trim();
        double amount = amount(q.get("Amount"));
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(s.transactions, "")) {
            boolean sameNumber = r.number.equals(number) || String.valueOf(r.refNo).equals(number);
            if (r.user.equals(a.rid) && r.isSale() && sameNumber && r.date.toLocalDate().equals(day)
                    && Math.abs(r.amount - amount) < 0.005) {
                rows.add("<TR>" + tag("REFNO", r.refNo) + tag("DATETIME", shown(r.date)) + tag("MSP", r.operator)
                        + tag("MOBILENO", r.number) + tag("AMOUNT", money(r.amount)) + tag("STATUS", r.status)
                        + tag("TID", "TID" + r.refNo) + tag("REMARKS", r.remarks) + "</TR>");
            }
        }
        return table(rows);
    }

    // BookingCompliants: uid, pwd, RID, Category, ReferenceNo, MobileNo, Amount, MSP, ComplaintContent
    // -> RESULT/RESULT (the app reads the first RESULT's inner RESULT)
    private String bookComplaint(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return complaintAnswer(BAD_LOGIN);
        }
        String ref = str(q.get("ReferenceNo")).trim();
        Transaction found = null;
        for (Transaction r : s.transactions) {
            if (r.user.equals(a.rid) && String.valueOf(r.refNo).equals(ref)) {
                found = r;
            }
        }
        if (found == null) {
            return complaintAnswer("FAILED: NO TRANSACTION WITH REF NO " + ref);
        }
        String content = str(q.get("ComplaintContent")).trim();
        if (content.isEmpty()) {
            return complaintAnswer("FAILED: COMPLAINT TEXT IS EMPTY");
        }
        for (Complaint c : s.complaints) {
            if (c.refNo == found.refNo) {
                return complaintAnswer("FAILED: COMPLAINT " + c.id + " ALREADY BOOKED FOR REF NO " + ref);
            }
        }
        Complaint c = new Complaint();
        c.id = s.newComplaintId();
        c.date = LocalDateTime.now();
        c.user = a.rid;
        c.category = str(q.get("Category"));
        c.refNo = found.refNo;
        c.mobileNo = found.number;
        c.amount = found.amount;
        c.msp = found.operator;
        c.content = content;
        s.complaints.add(c);
        return complaintAnswer("SUCCESS: COMPLAINT " + c.id + " BOOKED FOR REF NO " + ref);
    }

    private static String complaintAnswer(String result) {
        return xml("<RESULT>" + tag("RESULT", result) + "</RESULT>");
    }

    // BookingList: uid, pwd, rid, Nos -> TR rows read by GetListAdapter
    private String complaintList(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        List<Complaint> mine = new ArrayList<>();
        for (Complaint c : s.complaints) {
            if (c.user.equals(a.rid)) {
                mine.add(c);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Complaint c : newestFirst(mine, q.get("Nos"))) {
            rows.add("<TR>" + tag("DATETIME", shown(c.date)) + tag("NETWORK", c.msp) + tag("MOBILENO", c.mobileNo)
                    + tag("AMOUNT", money(c.amount)) + tag("STATUS", c.status) + tag("BALANCE", "")
                    + tag("TRANSACTIONID", c.refNo) + tag("REMARKS", "Complaint " + c.id + ": " + c.content) + "</TR>");
        }
        return table(rows);
    }

    // TransferActivity: uid, pwd, rid, DID (the own RID), RawAmount, TPass
    // -> AIR/RESULT containing SUCCESS; moves the amount from the own special balance to the main balance
    private String ownStockTransfer(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(BAD_LOGIN);
        }
        if (!pinMatches(a, q.get("TPass"))) {
            return air("FAILED: INVALID PIN");
        }
        if (!a.rid.equals(str(q.get("DID")).trim())) {
            return air("FAILED: DID MUST BE YOUR OWN ID");
        }
        double amount = amount(q.get("RawAmount"));
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        Transaction r = s.move(a, "OWN TRANSFER", "SPECIAL", "MAIN", amount);
        if (!"SUCCESS".equals(r.status)) {
            return air("FAILED: " + r.remarks);
        }
        return air("SUCCESS: Rs." + money(amount) + " moved from special to main balance, Ref No " + r.refNo
                + ", Main Rs." + money(a.mainBalance) + ", Special Rs." + money(a.specialBalance));
    }
}
