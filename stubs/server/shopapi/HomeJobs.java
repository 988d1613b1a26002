// Part of the shop API stand-in: the home screen: order counts, notices, the new-order poll.
package shopapi;

class HomeJobs {

    static void register(ShopServer s) {
    }
}
