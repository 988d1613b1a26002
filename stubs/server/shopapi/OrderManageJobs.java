// Part of the shop API stand-in: order management: lists, filters, detail, confirm, finish, send out, cancel, refund, urge, dish returns.
package shopapi;

class OrderManageJobs {

    static void register(ShopServer s) {
    }
}
