// Part of the shop API stand-in: cashiers and statistics.
package shopapi;

class StaffStatsJobs {

    static void register(ShopServer s) {
    }
}
