/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * GPRSService.asmx methods of the distributor's jobs: its retailers, stock transfer (with web reference and
 * commission), payment collection, outstanding, lists, account creation and the special transfer.
 */
package backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.StubServer.air;
import static backend.StubServer.amount;
import static backend.StubServer.date;
import static backend.StubServer.money;
import static backend.StubServer.newestFirst;
import static backend.StubServer.pinMatches;
import static backend.StubServer.round;
import static backend.StubServer.shown;
import static backend.StubServer.str;
import static backend.StubServer.table;
import static backend.StubServer.tag;
import static backend.StubServer.xml;

class DistributorService {
    static final String BAD_LOGIN = "FAILED: INVALID DISTRIBUTOR LOGIN";

    private final StubServer s;

    DistributorService(StubServer s) {
        this.s = s;
    }

    /** The answer of that GPRSService.asmx method, or null when it is not one of these. */
    String call(String method, Map<String, String> q) {
        switch (method) {
            case "NewRetailerList": return retailerList(q);
            case "FetchWebReferenceID": return webReferenceId(q);
            case "FetchPrimaryCommission": return primaryCommission(q);
            case "StockTransfer": return stockTransfer(q);
            case "DoFetchRecentTransfers": return recentTransfers(q);
            case "DisPaymentCollection": return paymentCollection(q);
            case "DoFetchRecentPayments": return recentPayments(q);
            case "DisCollectionReport": return collectionReport(q);
            case "DisOutstandingList": return outstandingList(q);
            case "DisTransactionList": return transactionList(q);
            case "TransferList": return transferList(q);
            case "RegisterCustomer": return registerRetailer(q);
            case "DisGetAccountMainBalance": return balance(q, "MAIN");
            case "DisGetAccountSpecialBalance": return balance(q, "SPECIAL");
            case "DisSpecialTransfer": return specialTransfer(q);
            default: return null;
        }
    }

    /** The logged-in distributor, or null for a bad login or a retailer. */
    private Account distributor(Map<String, String> q, String... ridNames) {
        Account a = s.login(q, "uid", ridNames);
        return a != null && a.type.equals("DISTRIBUTOR") ? a : null;
    }

    // PaymentTransfer, PaymentCollection, RetailerListactivity: uid, pwd, rid
    // -> TR/RETAILERID, RETAILERNAME, MAINBAL, SPECIALBAL, OUTSTANDING
    private String retailerList(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        List<String> rows = new ArrayList<>();
        for (Account r : s.retailersOf(d)) {
            rows.add("<TR>" + tag("RETAILERID", r.rid) + tag("RETAILERNAME", r.name) + tag("MAINBAL", money(r.mainBalance))
                    + tag("SPECIALBAL", money(r.specialBalance)) + tag("OUTSTANDING", money(r.outstanding)) + "</TR>");
        }
        return table(rows);
    }

    // PaymentTransfer, PaymentCollection: uid, pwd, orid (own RID), rid (the retailer's) -> AIR/RESULT web reference
    private String webReferenceId(Map<String, String> q) {
        Account d = distributor(q, "orid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        Account r = s.retailerOf(d, q.get("rid"));
        // the app puts this answer into its next URL as it is, so a failure is one word
        return air(r == null ? "FAILED" : r.webRefId);
    }

    // PaymentTransfer: uid, pwd, RID, did (web reference) -> AIR/RESULT commission percent. The app turns the
    // answer into a number without a check, so a reference it doesn't know gets 0 (no commission).
    private String primaryCommission(Map<String, String> q) {
        Account d = distributor(q, "RID");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        Account r = byWebReference(d, q.get("did"));
        return air(r == null ? "0" : String.valueOf(r.commission));
    }

    /** The distributor's retailer with that web reference (or, failing that, that RID), or null. */
    private Account byWebReference(Account d, String reference) {
        String ref = str(reference).trim();
        for (Account r : s.retailersOf(d)) {
            if (r.webRefId.equals(ref)) {
                return r;
            }
        }
        return s.retailerOf(d, ref);
    }

    // PaymentTransfer: uid, pwd, rid, DID (retailer), RawAmount, CommAmount (raw + commission), PaymentSatus
    // (PAID or empty), TPass -> AIR/STATUS SUCCESS or FAILED. CommAmount moves from the distributor's main
    // balance to the retailer's; unpaid, RawAmount is added to what the retailer owes.
    private String stockTransfer(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return transferAnswer("FAILED", BAD_LOGIN);
        }
        if (!pinMatches(d, q.get("TPass"))) {
            return transferAnswer("FAILED", "INVALID PIN");
        }
        Account r = s.retailerOf(d, q.get("DID"));
        if (r == null) {
            return transferAnswer("FAILED", "NOT YOUR RETAILER: " + str(q.get("DID")));
        }
        double raw = amount(q.get("RawAmount"));
        double moved = amount(q.get("CommAmount"));
        if (raw <= 0 || moved < raw) {
            return transferAnswer("FAILED", "INVALID AMOUNT");
        }
        boolean paid = "PAID".equals(str(q.get("PaymentSatus")).trim());
        Transaction t = s.newTransaction(d, "STOCK TRANSFER");
        t.number = r.rid;
        t.amount = moved;
        t.paymentStatus = paid ? "PAID" : "CREDIT";
        t.outstandingBefore = r.outstanding;
        boolean ok = s.debit(t, d, "MAIN", moved);
        s.credit(t, r, "MAIN", moved, ok);
        if (ok) {
            if (!paid) {
                r.outstanding = round(r.outstanding + raw);
            }
            t.remarks = "RAW Rs." + money(raw) + " + COMMISSION Rs." + money(moved - raw) + ", " + t.paymentStatus;
        }
        t.outstandingAfter = r.outstanding;
        s.transactions.add(t);
        if (!ok) {
            return transferAnswer("FAILED", t.remarks + ", Ref No " + t.refNo);
        }
        return transferAnswer("SUCCESS", "Rs." + money(moved) + " transferred to " + r.rid + ", Ref No " + t.refNo
                + ", Balance Rs." + money(d.mainBalance));
    }

    private static String transferAnswer(String status, String message) {
        return xml("<AIR>" + tag("STATUS", status) + tag("RESULT", message) + "</AIR>");
    }

    // DistributorMenu, PaymentTransfer: uid, pwd, RID -> one AIR/RESULT "text$STATUS#..." of stock transfers
    private String recentTransfers(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        if (a == null) {
            return air("INVALID USER$FAILED");
        }
        StringBuilder b = new StringBuilder();
        int count = 0;
        for (Transaction r : newestFirst(s.transactions, "")) {
            if (count < 10 && r.type.equals("STOCK TRANSFER") && (r.user.equals(a.rid) || a.rid.equals(r.receiver))) {
                b.append("Rs.").append(money(r.amount))
                        .append(r.user.equals(a.rid) ? " to " + r.receiver : " from " + r.user)
                        .append('$').append(r.status).append('#');
                count++;
            }
        }
        return air(b.length() == 0 ? "No recent transfers" : b.toString());
    }

    // PaymentCollection: uid, pwd, rid, DID (web reference from FetchWebReferenceID), Amount, TDate
    // -> AIR/RESULT containing SUCCESS; lowers what the retailer owes
    private String paymentCollection(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        Account r = byWebReference(d, q.get("DID"));
        if (r == null) {
            return air("FAILED: NOT YOUR RETAILER: " + str(q.get("DID")));
        }
        double amount = amount(q.get("Amount"));
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        if (amount > r.outstanding + 0.001) {
            return air("FAILED: AMOUNT MORE THAN OUTSTANDING Rs." + money(r.outstanding));
        }
        Transaction c = s.newTransaction(d, "PAYMENT COLLECTION");
        c.number = r.rid;
        c.amount = amount;
        c.status = "SUCCESS";
        c.outstandingBefore = r.outstanding;
        r.outstanding = round(r.outstanding - amount);
        c.outstandingAfter = r.outstanding;
        c.remarks = "TDate " + str(q.get("TDate"));
        s.transactions.add(c);
        return air("SUCCESS: Rs." + money(amount) + " collected from " + r.rid + ", Ref No " + c.refNo
                + ", Outstanding Rs." + money(r.outstanding));
    }

    // PaymentCollection: uid, pwd, RID -> one AIR/RESULT "text$STATUS#..." of payment collections
    private String recentPayments(Map<String, String> q) {
        Account d = distributor(q, "RID");
        if (d == null) {
            return air("INVALID USER$FAILED");
        }
        StringBuilder b = new StringBuilder();
        int count = 0;
        for (Transaction r : newestFirst(s.transactions, "")) {
            if (count < 10 && r.type.equals("PAYMENT COLLECTION") && r.user.equals(d.rid)) {
                b.append("Rs.").append(money(r.amount)).append(" from ").append(r.number)
                        .append('$').append(r.status).append('#');
                count++;
            }
        }
        return air(b.length() == 0 ? "No recent payments" : b.toString());
    }

    // PaymentCollectionList: uid, pwd, rid, TDate (ddMMyyyy)
    // -> TR/RETAILERID, RETAILERNAME, AMOUNT, PREVOS, CURRENTOS of that day's collections
    private String collectionReport(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        LocalDate day = date(q.get("TDate"), "ddMMyyyy");
        if (day == null) {
            return air("FAILED: TDate MUST BE ddMMyyyy");
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : s.transactions) {
            if (r.type.equals("PAYMENT COLLECTION") && r.user.equals(d.rid) && r.date.toLocalDate().equals(day)) {
                Account retailer = s.accountByRid(r.number);
                rows.add("<TR>" + tag("RETAILERID", r.number) + tag("RETAILERNAME", retailer == null ? "" : retailer.name)
                        + tag("AMOUNT", money(r.amount)) + tag("PREVOS", money(r.outstandingBefore))
                        + tag("CURRENTOS", money(r.outstandingAfter)) + "</TR>");
            }
        }
        return table(rows);
    }

    // OutstandingList: uid, pwd, rid -> TR/RETAILERID, RETAILERNAME, CURRENTOS of retailers that owe something
    private String outstandingList(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        List<String> rows = new ArrayList<>();
        for (Account r : s.retailersOf(d)) {
            if (Math.abs(r.outstanding) >= 0.005) {
                rows.add("<TR>" + tag("RETAILERID", r.rid) + tag("RETAILERNAME", r.name)
                        + tag("CURRENTOS", money(r.outstanding)) + "</TR>");
            }
        }
        return table(rows);
    }

    // DisTransactionListActivity: uid, pwd, rid, Nos -> TR rows of the retailers' sales, with RETAILERID
    private String transactionList(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        List<Transaction> sales = new ArrayList<>();
        for (Transaction r : s.transactions) {
            Account by = s.accountByRid(r.user);
            if (r.isSale() && by != null && by.distributor.equals(d.rid)) {
                sales.add(r);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(sales, q.get("Nos"))) {
            rows.add(RetailerService.transactionRow(r, tag("RETAILERID", r.user)));
        }
        return table(rows);
    }

    // DistributorTransferList: uid, pwd, rid
    // -> TR/DATETIME, RETAILERID, AMOUNT, CATEGORY (PAID or CREDIT), PREBAL, CURBAL (own main balance)
    private String transferList(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(s.transactions, "")) {
            if (r.type.equals("STOCK TRANSFER") && r.user.equals(d.rid)) {
                rows.add("<TR>" + tag("DATETIME", shown(r.date)) + tag("RETAILERID", r.receiver) + tag("AMOUNT", money(r.amount))
                        + tag("CATEGORY", r.status.equals("SUCCESS") ? r.paymentStatus : "FAILED")
                        + tag("PREBAL", money(r.balanceBefore)) + tag("CURBAL", money(r.balanceAfter)) + "</TR>");
            }
        }
        return table(rows);
    }

    // AccountCreation: uid, pwd, RID, RetailerID, Cperson, ContactNo, TransactionNo, FComm, UserName, Password,
    // TranPassword -> AIR/RESULT SUCCESS; a new retailer of this distributor, with nothing in its balances
    private String registerRetailer(Map<String, String> q) {
        Account d = distributor(q, "RID");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        String rid = str(q.get("RetailerID")).trim();
        String userName = str(q.get("UserName")).trim();
        String password = str(q.get("Password"));
        String shop = str(q.get("Cperson")).trim();
        double commission;
        try {
            commission = Double.parseDouble(str(q.get("FComm")).trim());
        } catch (NumberFormatException e) {
            commission = -1;
        }
        if (rid.isEmpty() || userName.isEmpty() || password.isEmpty() || shop.isEmpty()) {
            return air("FAILED: RetailerID, Cperson, UserName AND Password ARE NEEDED");
        }
        if (commission < 0) {
            return air("FAILED: INVALID FLAT COMMISSION");
        }
        if (s.accounts.containsKey(userName)) {
            return air("FAILED: USER NAME " + userName + " ALREADY EXISTS");
        }
        if (s.accountByRid(rid) != null) {
            return air("FAILED: RETAILER ID " + rid + " ALREADY EXISTS");
        }
        Account a = new Account();
        a.type = "RETAILER";
        a.userName = userName;
        a.password = password;
        a.pin = str(q.get("TranPassword"));
        a.name = shop;
        a.id = rid;
        a.rid = rid;
        a.distributor = d.rid;
        a.webRefId = "W" + rid;
        a.commission = commission;
        a.contactNo = str(q.get("ContactNo")).trim();
        a.transactionNo = str(q.get("TransactionNo")).trim();
        a.careNo1 = d.careNo1;
        a.careNo2 = d.careNo2;
        a.scroller = d.scroller;
        s.accounts.put(userName, a);
        return air("SUCCESS");
    }

    // SpecialTransfer: uid, pwd, rid -> AIR/RESULT the balance
    private String balance(Map<String, String> q, String balanceType) {
        Account d = distributor(q, "rid");
        return air(d == null ? BAD_LOGIN : money(d.balance(balanceType)));
    }

    // SpecialTransfer: uid, pwd, rid, amount -> AIR/RESULT containing TRANS when done; moves the amount from
    // the distributor's main balance to its special balance (no PIN is sent)
    private String specialTransfer(Map<String, String> q) {
        Account d = distributor(q, "rid");
        if (d == null) {
            return air(BAD_LOGIN);
        }
        double amount = amount(q.get("amount"));
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        Transaction r = s.move(d, "SPECIAL TRANSFER", "MAIN", "SPECIAL", amount);
        if (!"SUCCESS".equals(r.status)) {
            return air("FAILED: " + r.remarks);
        }
        return air("TRANSFERRED Rs." + money(amount) + " FROM MAIN TO SPECIAL BALANCE, Ref No " + r.refNo
                + ", Main Rs." + money(d.mainBalance) + ", Special Rs." + money(d.specialBalance));
    }
}
