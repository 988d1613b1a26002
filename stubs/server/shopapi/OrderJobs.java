// Part of the shop API stand-in: table areas, tables, taking an order, table orders.
package shopapi;

class OrderJobs {

    static void register(ShopServer s) {
    }
}
