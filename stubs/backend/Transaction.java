/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * One recorded job: a recharge (MOBILE, POSTPAID, DTH), an EB payment, a money transfer, a stock, own or
 * special transfer, or a payment collection. Every list and report of the stand-in is computed from these.
 */
package backend;

import java.time.LocalDateTime;

public class Transaction {
    public long refNo;                  // REFNO / TRANSACTIONID
    public LocalDateTime date;
    public String user;                 // RID of the account that made it
    public String type;                 // MOBILE, POSTPAID, DTH, EB, MONEY TRANSFER, STOCK TRANSFER,
                                        // OWN TRANSFER, SPECIAL TRANSFER, PAYMENT COLLECTION
    public String number = "";          // mobile no, DTH id, EB service no, customer mobile, or the retailer's RID
    public String operator = "";        // network shown in the lists (AIRTEL, SUN DIRECT, EB, MONEY TRANSFER ...)
    public String msp = "";             // operator code as sent
    public double amount;
    public double charges;              // money-transfer charges, taken with the amount
    public String status;               // SUCCESS or FAILED
    public String remarks = "";
    public String balanceType;          // MAIN or SPECIAL: the balance of `user` it used (null: none)
    public double balanceBefore;
    public double balanceAfter;
    public String receiver;             // RID credited by a transfer (null: none)
    public String receiverBalanceType;
    public double receiverBefore;
    public double receiverAfter;
    public String paymentStatus = "";   // stock transfer: PAID or CREDIT
    public double outstandingBefore;    // the retailer's outstanding (stock transfer on credit, collection)
    public double outstandingAfter;
    public String name = "";            // EB customer or beneficiary name
    public String contactNo = "";       // EB customer's mobile
    public String accountNo = "";       // money transfer
    public String ifsc = "";
    public String beneficiaryId = "";
    public String urid = "";

    public boolean isSale() {
        return type.equals("MOBILE") || type.equals("POSTPAID") || type.equals("DTH") || type.equals("EB")
                || type.equals("MONEY TRANSFER");
    }

    public boolean isTransfer() {
        return type.equals("STOCK TRANSFER") || type.equals("OWN TRANSFER") || type.equals("SPECIAL TRANSFER");
    }
}
