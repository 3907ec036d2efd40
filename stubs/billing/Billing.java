/*
 * Stand-in for the app store's billing service, which can't be had here (billing is not
 * rebuilt). GetMoreActivity asks it to buy a product id; it answers unpaid, and only a test's
 * own call to markPaid makes an id paid.
 */
package billing;

import java.util.HashSet;
import java.util.Set;

public class Billing {

    private static final Set<String> paidProductIDs = new HashSet<String>();

    /**
     * Returns whether the product was paid for.
     */
    public static boolean buy(String productID) {
        return paidProductIDs.contains(productID);
    }

    /**
     * For tests only.
     */
    public static void markPaid(String productID) {
        paidProductIDs.add(productID);
    }
}
