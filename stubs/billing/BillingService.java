// Stand-in for the app store's billing service: it owns no purchase unless a test's own call
// records one, and refuses to consume an order it does not own.
package billing;

import java.util.HashSet;
import java.util.Set;

public class BillingService {

    private static final Set<String> owned = new HashSet<>();

    public static synchronized void recordPurchase(String orderId, String sku) {
        owned.add(orderId + "/" + sku);
    }

    public static synchronized boolean consume(String orderId, String sku) {
        return owned.remove(orderId + "/" + sku);
    }
}
