// Part of the shop API stand-in: table areas, tables, orders and their life cycle.
package shopapi;

class OrderJobs {

    static void register(ShopServer s) {
    }
}
