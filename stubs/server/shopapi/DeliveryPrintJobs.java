// Part of the shop API stand-in: couriers, delivery settings, platform binding; the network printer listener on port 9100.
package shopapi;

class DeliveryPrintJobs {

    static void register(ShopServer s) {
    }
}
