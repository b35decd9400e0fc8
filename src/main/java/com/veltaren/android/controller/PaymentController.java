/*
 * Turns a false result from BillingService.consume into an IllegalStateException naming the order
 * and SKU, so callers see either success or an exception.
 */
package com.veltaren.android.controller;

import billing.BillingService;

public class PaymentController {

    /**
     * Consumes a store order; the store's refusal is thrown.
     */
    public void consume(String orderId, String sku) {
        if (!BillingService.consume(orderId, sku)) {
            throw new IllegalStateException("Order " + orderId + " for " + sku + " is not owned");
        }
    }
}
