/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * One login of the stand-in: a retailer or a distributor, loaded from stubs/data.properties or created by
 * GPRSService.asmx/RegisterCustomer.
 */
package backend;

public class Account {
    public String userName;          // what the app sends as uid
    public String password;          // what the app sends as pwd
    public String type;              // RETAILER or DISTRIBUTOR (CheckUserCategory)
    public String name;              // shop or person name
    public String id;                // ID of ValidateLoginCredentials and DoFrameHeader
    public String rid;               // RID: sent back as rid/RID, RETAILERID in the distributor's lists
    public String pin;               // transaction PIN, sent by the app as tpass/TPass
    public double mainBalance;
    public double specialBalance;
    public String distributor = "";  // RID of a retailer's distributor
    public String webRefId = "";     // FetchWebReferenceID answer, the DID of DisPaymentCollection
    public double commission;        // percent added to a stock transfer (FetchPrimaryCommission)
    public double outstanding;       // what a retailer owes its distributor for stock taken on credit
    public String contactNo = "";
    public String transactionNo = "";
    public String careNo1 = "";      // DoFecthCustomerCareNos NO1
    public String careNo2 = "";      // DoFecthCustomerCareNos NO2
    public String scroller = "";     // ROV
    public boolean moneyTransferEligible;
    public String moneyUser = "";    // money-transfer credentials (USERNAME/USERID, RID, PASSWORD)
    public String moneyRid = "";
    public String moneyPassword = "";

    /** MAIN or SPECIAL balance. */
    public double balance(String balanceType) {
        return "SPECIAL".equals(balanceType) ? specialBalance : mainBalance;
    }

    void setBalance(String balanceType, double value) {
        if ("SPECIAL".equals(balanceType)) {
            specialBalance = value;
        } else {
            mainBalance = value;
        }
    }
}
