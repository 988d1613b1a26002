// Part of the shop API stand-in: categories, products, specs, combos, images.
package shopapi;

class ProductJobs {

    static void register(ShopServer s) {
    }
}
