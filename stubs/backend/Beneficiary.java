/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * A beneficiary added with MoneyTransfer.asmx/AddBeneficiary. It can receive money once VerifyBeneficiary got
 * its OTP; the real service sends the OTP by SMS from iMONEY, here a test reads it from `otp`.
 */
package backend;

public class Beneficiary {
    public String id;               // beneficiaryId / BFID
    public String customerMobile;
    public String name;
    public String mobile;
    public String accountNo;
    public String ifsc;
    public String otp;              // 6 digits
    public boolean verified;

    /** The SMS text the app's SmsBroadcastReceiver expects: it takes the first 6 characters as the OTP. */
    public String smsText() {
        return otp + " is the OTP to add beneficiary " + name + " (iMONEY)";
    }
}
