// Part of the shop API stand-in: pay types, receipts, order payments, payment records, refunds, coupons.
package shopapi;

class PayJobs {

    static void register(ShopServer s) {
    }
}
