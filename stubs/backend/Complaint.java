/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * A complaint booked with GPRSService.asmx/BookComplaint about one recorded transaction.
 */
package backend;

import java.time.LocalDateTime;

public class Complaint {
    public int id;
    public LocalDateTime date;
    public String user;         // RID of the account that booked it
    public String category;     // the app sends its user type
    public long refNo;          // the transaction complained about
    public String mobileNo;
    public double amount;
    public String msp;          // network
    public String content;
    public String status = "OPEN";
}
