// Part of the shop API stand-in: members, cards, groups, balance and points.
package shopapi;

class MemberJobs {

    static void register(ShopServer s) {
    }
}
