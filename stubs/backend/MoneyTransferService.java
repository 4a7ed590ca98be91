/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * Money transfer: the GPRSService.asmx methods around it (credentials, eligibility, charges, balance check,
 * transfer, list) and MoneyTransfer.asmx (customers and beneficiaries), which the app calls with the
 * money-transfer credentials (USERNAME/USERID, RID, PASSWORD) instead of its login.
 */
package backend;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.StubServer.air;
import static backend.StubServer.amount;
import static backend.StubServer.digits;
import static backend.StubServer.money;
import static backend.StubServer.newestFirst;
import static backend.StubServer.round;
import static backend.StubServer.shown;
import static backend.StubServer.str;
import static backend.StubServer.table;
import static backend.StubServer.tag;
import static backend.StubServer.xml;

class MoneyTransferService {
    static final String NOT_REGISTERED = "Mobile number not registered";

    private final StubServer s;

    MoneyTransferService(StubServer s) {
        this.s = s;
    }

    /** The answer of that GPRSService.asmx method, or null when it is not one of these. */
    String callGprs(String method, Map<String, String> q) {
        switch (method) {
            case "ValidateRCPandaCredentials": return appCredentials(q);
            case "MoneyTransferCredentials": return userCredentials(q);
            case "MONEYTRANSFERELIGIBLE": return eligible(q);
            case "MoneyTransferCharges": return charges(q);
            case "ValidateMoneyTransferBalance": return validateBalance(q);
            case "InitiateMoneyTransfer": return initiate(q);
            case "TransferMoney": return transfer(q);
            case "MoneyTransferList": return transferList(q);
            default: return null;
        }
    }

    /** The answer of that MoneyTransfer.asmx method, or null when it is not one of these. */
    String callMoneyTransfer(String method, Map<String, String> q) {
        switch (method) {
            case "CustomerList": return customerList(q);
            case "RegisterCustomer": return registerCustomer(q);
            case "AddBeneficiary": return addBeneficiary(q);
            case "VerifyBeneficiary": return verifyBeneficiary(q);
            default: return null;
        }
    }

    // ---- GPRSService.asmx ----------------------------------------------------------------------------

    // CustomerBeneficiaryDetailsActivity, at http://203.0.113.10:3795/: MLID (the app id)
    // -> RESULT/USERNAME, RID, PASSWORD: the money-transfer credentials of the app's money-transfer account
    private String appCredentials(Map<String, String> q) {
        Account a = s.accounts.get(s.appMoneyUser);
        if (!s.appId.equals(q.get("MLID")) || a == null || !a.moneyTransferEligible) {
            return air("FAILED");
        }
        return table("<RESULT>" + tag("USERNAME", a.moneyUser) + tag("RID", a.moneyRid)
                + tag("PASSWORD", a.moneyPassword) + "</RESULT>");
    }

    // MoneyTransferHome: uid, pwd -> RESULT/USERID, RID, PASSWORD, or RESULT/RESULT FAILED. The app reads
    // every RESULT element in turn, so a nested status RESULT next to the fields would blank them again:
    // a success has the fields in a single RESULT.
    private String userCredentials(Map<String, String> q) {
        Account a = s.login(q, "uid");
        if (a == null || !a.moneyTransferEligible || a.moneyUser.isEmpty()) {
            return table("<RESULT>" + tag("RESULT", "FAILED") + "</RESULT>");
        }
        return table("<RESULT>" + tag("USERID", a.moneyUser) + tag("RID", a.moneyRid)
                + tag("PASSWORD", a.moneyPassword) + "</RESULT>");
    }

    // RetailerMenuActivity: uid, pwd, RID -> AIR/RESULT TRUE or FALSE (the account's flag)
    private String eligible(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        return air(a != null && a.moneyTransferEligible ? "TRUE" : "FALSE");
    }

    /** Charges of a transfer of that amount: chargePercent of it, at least minCharge. */
    double chargesFor(double amount) {
        return round(Math.max(s.minCharge, amount * s.chargePercent / 100));
    }

    // MoneyTransferActivity: Amount, rid, pwd, uid -> RESULT/CHARGES
    private String charges(Map<String, String> q) {
        Account a = s.login(q, "uid", "rid");
        if (a == null) {
            return air(RetailerService.BAD_LOGIN);
        }
        double amount = amount(q.get("Amount"));
        if (amount <= 0) {
            return air("FAILED: INVALID AMOUNT");
        }
        return table("<RESULT>" + tag("AMOUNT", money(amount))
                + tag("CHARGES", money(chargesFor(amount))) + "</RESULT>");
    }

    // MoneyTransferActivity: uid, pwd, RID, Amount (amount + charges) -> AIR/RESULT TRUE when the main
    // balance covers it, else FALSE
    private String validateBalance(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID");
        double amount = amount(q.get("Amount"));
        return air(a != null && amount > 0 && a.mainBalance + 0.001 >= amount ? "TRUE" : "FALSE");
    }

    // MoneyTransferActivity: CustomerMobileNo, Amount, AdminCharges, RetailerCharges, BFID, AccountNo,
    // AccountName, IFSCCode, URID, rid, UID, pwd -> AIR/RESULT TRUE when TransferMoney would go through
    private String initiate(Map<String, String> q) {
        Account a = s.login(q, "UID", "rid");
        double amount = amount(q.get("Amount"));
        boolean ok = a != null && problem(a, q) == null && a.mainBalance + 0.001 >= amount + chargesFor(amount);
        return air(ok ? "TRUE" : "FALSE");
    }

    /** Why the transfer asked for can't be made (the balance apart), or null. */
    private String problem(Account a, Map<String, String> q) {
        if (!a.moneyTransferEligible) {
            return "NOT ELIGIBLE FOR MONEY TRANSFER";
        }
        Customer c = s.customer(str(q.get("CustomerMobileNo")).trim());
        if (c == null) {
            return NOT_REGISTERED.toUpperCase();
        }
        Beneficiary b = c.beneficiary(str(q.get("BFID")).trim());
        if (b == null || !b.verified) {
            return "BENEFICIARY NOT FOUND OR NOT VERIFIED";
        }
        String accountNo = str(q.get("AccountNo")).trim();
        if (!accountNo.isEmpty() && !accountNo.equals(b.accountNo)) {
            return "ACCOUNT NUMBER DOES NOT MATCH THE BENEFICIARY";
        }
        double amount = amount(q.get("Amount"));
        if (amount < s.minTransfer || amount > s.maxTransfer) {
            return "AMOUNT MUST BE " + money(s.minTransfer) + " TO " + money(s.maxTransfer);
        }
        return null;
    }

    // MoneyTransferActivity: as InitiateMoneyTransfer -> RESULT/STATUS (SUCCESS or FAILED), REFNO, ACCOUNTNO,
    // AMOUNT; takes amount + charges (computed here) from the main balance
    private String transfer(Map<String, String> q) {
        Account a = s.login(q, "UID", "rid");
        if (a == null) {
            return transferAnswer("FAILED", "", str(q.get("AccountNo")), str(q.get("Amount")), RetailerService.BAD_LOGIN);
        }
        String problem = problem(a, q);
        if (problem != null) {
            return transferAnswer("FAILED", "", str(q.get("AccountNo")), str(q.get("Amount")), problem);
        }
        Customer c = s.customer(str(q.get("CustomerMobileNo")).trim());
        Beneficiary b = c.beneficiary(str(q.get("BFID")).trim());
        double amount = amount(q.get("Amount"));
        Transaction r = s.newTransaction(a, "MONEY TRANSFER");
        r.number = c.mobile;
        r.operator = "MONEY TRANSFER";
        r.amount = amount;
        r.charges = chargesFor(amount);
        r.name = b.name;
        r.accountNo = b.accountNo;
        r.ifsc = b.ifsc;
        r.beneficiaryId = b.id;
        r.urid = str(q.get("URID"));
        boolean ok = s.debit(r, a, "MAIN", amount + r.charges);
        if (ok) {
            r.remarks = "TO " + b.name + " " + b.ifsc + ", CHARGES Rs." + money(r.charges);
        }
        s.transactions.add(r);
        return transferAnswer(r.status, String.valueOf(r.refNo), r.accountNo, money(amount), r.remarks);
    }

    private static String transferAnswer(String status, String refNo, String accountNo, String amount, String remarks) {
        return table("<RESULT>" + tag("STATUS", status) + tag("REFNO", refNo)
                + tag("ACCOUNTNO", accountNo) + tag("AMOUNT", amount) + tag("REMARKS", remarks) + "</RESULT>");
    }

    // CustomerBeneficiaryDetailsActivity (RID, Nos=5), MoneyTransferListAcivity (rid, Nos): uid, pwd
    // -> TR/DATETIME, MOBILENO, ACCOUNTNO, AMOUNT, STATUS, BALANCE, TRANSACTIONID, REMARKS
    private String transferList(Map<String, String> q) {
        Account a = s.login(q, "uid", "RID", "rid");
        if (a == null) {
            return air(RetailerService.BAD_LOGIN);
        }
        List<Transaction> mine = new ArrayList<>();
        for (Transaction r : s.transactions) {
            if (r.user.equals(a.rid) && r.type.equals("MONEY TRANSFER")) {
                mine.add(r);
            }
        }
        List<String> rows = new ArrayList<>();
        for (Transaction r : newestFirst(mine, q.get("Nos"))) {
            rows.add("<TR>" + tag("DATETIME", shown(r.date)) + tag("MOBILENO", r.number) + tag("ACCOUNTNO", r.accountNo)
                    + tag("AMOUNT", money(r.amount)) + tag("STATUS", r.status) + tag("BALANCE", money(r.balanceAfter))
                    + tag("TRANSACTIONID", r.refNo) + tag("REMARKS", r.remarks) + "</TR>");
        }
        return table(rows);
    }

    // ---- MoneyTransfer.asmx --------------------------------------------------------------------------

    /** The account whose money-transfer credentials these are, or null. */
    private Account moneyLogin(Map<String, String> q, String uidName) {
        String uid = str(q.get(uidName));
        for (Account a : s.accounts.values()) {
            if (!a.moneyUser.isEmpty() && a.moneyUser.equals(uid) && a.moneyPassword.equals(q.get("pwd"))
                    && a.moneyRid.equals(q.get("rid"))) {
                return a;
            }
        }
        return null;
    }

    /** data/error_code and resText, then any more elements inside data. */
    private static String data(String errorCode, String resText, String more) {
        return xml("<Response><data>" + tag("error_code", errorCode) + tag("resText", resText) + more
                + "</data></Response>");
    }

    /** The answer for credentials that are wrong or not eligible, or null when they are fine. */
    private String refusal(Account a) {
        if (a == null) {
            return data("401", "Invalid credentials", "");
        }
        if (!a.moneyTransferEligible) {
            return xml("<Response><AIR>" + tag("RESULT", "NOT ELIGIBLE") + "</AIR><data>" + tag("error_code", "110")
                    + tag("resText", "Not eligible for money transfer") + "</data></Response>");
        }
        return null;
    }

    // CustomerBeneficiaryDetailsActivity: CustomerMobileNo, UID, pwd, rid -> data/error_code 200 and the
    // verified beneficiaries as beneficiaryList rows (beneficiaryName, beneficiaryMobileNumber,
    // beneficiaryAccountNumber, ifscCode, beneficiaryId); an unknown number gets error_code 123 and
    // "Mobile number not registered", which opens MoneyAddCustomerActivity
    private String customerList(Map<String, String> q) {
        Account a = moneyLogin(q, "UID");
        String refused = refusal(a);
        if (refused != null) {
            return refused;
        }
        String mobile = str(q.get("CustomerMobileNo")).trim();
        if (!digits(mobile, 10, 10)) {
            return data("122", "Invalid mobile number", "");
        }
        Customer c = s.customer(mobile);
        if (c == null) {
            return data("123", NOT_REGISTERED, "");
        }
        StringBuilder rows = new StringBuilder(tag("customerName", c.name));
        for (Beneficiary b : c.beneficiaries) {
            if (b.verified) {
                rows.append("<beneficiaryList>").append(tag("beneficiaryName", b.name))
                        .append(tag("beneficiaryMobileNumber", b.mobile)).append(tag("beneficiaryAccountNumber", b.accountNo))
                        .append(tag("ifscCode", b.ifsc)).append(tag("beneficiaryId", b.id)).append("</beneficiaryList>");
            }
        }
        return data("200", "Success", rows.toString());
    }

    // MoneyAddCustomerActivity: CustomerMobileNo, CustomerName, uid, rid, pwd -> data/resText
    // "Customer successfully registered", or "Customer already exists" the second time
    private String registerCustomer(Map<String, String> q) {
        Account a = moneyLogin(q, "uid");
        String refused = refusal(a);
        if (refused != null) {
            return refused;
        }
        String mobile = str(q.get("CustomerMobileNo")).trim();
        String name = str(q.get("CustomerName")).trim();
        if (!digits(mobile, 10, 10)) {
            return data("122", "Invalid mobile number", "");
        }
        if (name.isEmpty()) {
            return data("121", "Customer name is required", "");
        }
        if (s.customer(mobile) != null) {
            return data("124", "Customer already exists", "");
        }
        Customer c = new Customer();
        c.mobile = mobile;
        c.name = name;
        c.registeredBy = a.moneyUser;
        c.date = LocalDateTime.now();
        s.customers.add(c);
        return data("200", "Customer successfully registered", "");
    }

    // MoneyCreateBeneficiay: CustomerMobileNo, BFName, BFMobileNumber, BFAccountNo, IFSCCode, uid, rid, pwd
    // -> data/resText "Successfully Added , Verification Pending" and beneficiaryId; the OTP to verify it
    // is kept in the Beneficiary (the real service sends it by SMS)
    private String addBeneficiary(Map<String, String> q) {
        Account a = moneyLogin(q, "uid");
        String refused = refusal(a);
        if (refused != null) {
            return refused;
        }
        Customer c = s.customer(str(q.get("CustomerMobileNo")).trim());
        if (c == null) {
            return data("123", NOT_REGISTERED, "");
        }
        String name = str(q.get("BFName")).trim();
        String mobile = str(q.get("BFMobileNumber")).trim();
        String accountNo = str(q.get("BFAccountNo")).trim();
        String ifsc = str(q.get("IFSCCode")).trim().toUpperCase();
        if (name.isEmpty()) {
            return data("121", "Beneficiary name is required", "");
        }
        if (!digits(mobile, 10, 10)) {
            return data("122", "Invalid beneficiary mobile number", "");
        }
        if (!digits(accountNo, 7, 18)) {
            return data("125", "Invalid Account Number", "");
        }
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return data("126", "Invalid Ifsc Code", "");
        }
        for (Beneficiary old : c.beneficiaries) {
            if (old.verified && old.accountNo.equals(accountNo) && old.ifsc.equals(ifsc)) {
                return data("127", "Beneficiary already exists", tag("beneficiaryId", old.id));
            }
        }
        Beneficiary b = new Beneficiary();
        b.id = s.newBeneficiaryId();
        b.customerMobile = c.mobile;
        b.name = name;
        b.mobile = mobile;
        b.accountNo = accountNo;
        b.ifsc = ifsc;
        b.otp = s.newOtp();
        c.beneficiaries.add(b);
        return data("200", "Successfully Added , Verification Pending", tag("beneficiaryId", b.id));
    }

    // MoneyCreateBeneficiay: CustomerMobileNo, BFID, OTP, uid, rid, pwd -> data/resText "Successfully Verified"
    private String verifyBeneficiary(Map<String, String> q) {
        Account a = moneyLogin(q, "uid");
        String refused = refusal(a);
        if (refused != null) {
            return refused;
        }
        Customer c = s.customer(str(q.get("CustomerMobileNo")).trim());
        if (c == null) {
            return data("123", NOT_REGISTERED, "");
        }
        Beneficiary b = c.beneficiary(str(q.get("BFID")).trim());
        if (b == null) {
            return data("128", "Invalid beneficiary", "");
        }
        if (b.verified) {
            return data("129", "Beneficiary already verified", "");
        }
        if (!b.otp.equals(str(q.get("OTP")).trim())) {
            return data("130", "Invalid OTP", "");
        }
        b.verified = true;
        return data("200", "Successfully Verified", "");
    }
}
