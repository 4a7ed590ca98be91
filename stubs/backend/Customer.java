/*
 * Stand-in for the app's back end (GPRSService.asmx, MoneyTransfer.asmx, DynamicURL.php), for tests and the
 * local start; not the real server.
 *
 * A money-transfer customer (MoneyTransfer.asmx/RegisterCustomer) and the beneficiaries added for it.
 */
package backend;

import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Customer {
    public String mobile;
    public String name;
    public String registeredBy;     // money-transfer user (USERNAME) that registered it
    public LocalDateTime date;
    public final List<Beneficiary> beneficiaries = new CopyOnWriteArrayList<>();

    public Beneficiary beneficiary(String id) {
        for (Beneficiary b : beneficiaries) {
            if (b.id.equals(id)) {
                return b;
            }
        }
        return null;
    }
}
