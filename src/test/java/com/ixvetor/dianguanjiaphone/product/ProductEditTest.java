/*
 * Exercises the product screens end to end against the server through AppTestSupport.post. The
 * tests cover filling the product form with its spec and option dialogs and a photo upload,
 * editing and deleting a product opened from the product list, building a combo from selected
 * parts, and the best-seller ranking. Fragments receive picker results through onActivityResult,
 * called by hand with the result of a picker activity built separately, since Robolectric does not
 * pass results between activities itself. Each test makes its own category and product names with
 * a nanoTime suffix, and reads saved state back through the server's list and info calls.
 */
package com.ixvetor.dianguanjiaphone.product;

import static com.ixvetor.dianguanjiaphone.AppTestSupport.post;
import static com.ixvetor.dianguanjiaphone.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.ClassifyManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.HotProductActivity;
import com.ixvetor.dianguanjiaphone.activity.NewProductDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.ProductManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.SelectProductActivity;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Adding, editing and deleting products (specs, options, photo), combos, and the best sellers. */
@RunWith(RobolectricTestRunner.class)
public class ProductEditTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token from the per-test login, sent with every server call below.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void productWithTwoSpecsOptionsAndPhotoIsSaved() throws Exception {
        String type = newCategory();
        AppCompatActivity screen = Robolectric.buildActivity(NewProductDetailActivity.class).setup().get();
        // The product editor is the screen's first fragment, and its root view holds every form
        // field.
        Fragment editor = screen.getSupportFragmentManager().getFragments().get(0);
        View form = editor.getView();
        pickCategory(screen, editor, form, type);
        fillBasics(form, "");
        addSpec(form, "大份", "38");
        form.findViewById(R.id.tv_add_specification).performClick();
        // Reopening the add-spec dialog after one spec must show an empty name field; the "."
        // price typed next is never confirmed.
        assertEquals("", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.price)).setText(".");
        addSpec(form, "小份", "22");
        form.findViewById(R.id.rl_nature).performClick();
        Dialog nature = ShadowDialog.getLatestDialog();
        ((TextView) nature.findViewById(R.id.et_type_name)).setText("辣度");
        ((TextView) nature.findViewById(R.id.et_name)).setText("微辣，特辣");
        // The two options go in as one string with a full-width comma, and the saved group keeps
        // them in order, so index 1 under 辣度 is 特辣.
        nature.findViewById(R.id.tv_confirm).performClick();

        form.findViewById(R.id.tv_save).performClick();
        // The name given to fillBasics was empty, so the first save must be refused with the
        // name-required toast.
        waitUntil(() -> "商品名称不能为空".equals(ShadowToast.getTextOfLatestToast()));

        File photo = File.createTempFile("dish", ".png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(photo.toPath(), bytes);
        // Hands the editor an image-picker result by hand, with request code 2, result code 11 and
        // the file path under "url"; the upload then reports success by toast.
        editor.onActivityResult(2, 11, new Intent().putExtra("url", photo.getPath()));
        waitUntil(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // nanoTime modulo 100000 gives at most five digits, so a rerun will not match an older
        // product with the same name.
        String name = "水煮鱼" + System.nanoTime() % 100000;
        ((TextView) form.findViewById(R.id.et_product_name)).setText(name);
        form.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "添加商品成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject saved = product(type, name);
        assertEquals("2", saved.get("product_type").getAsString());
        JsonArray specs = saved.getAsJsonArray("specifications");
        // The ternary turns a wrong spec count into a readable mismatch instead of an index
        // exception; two specs must come back in entry order with prices 38 and 22.
        assertEquals("大份 38 22", specs.size() == 2 ? "大份 " + price(specs, 0) + " " + price(specs, 1) : "");
        assertEquals("特辣", saved.getAsJsonObject("natures").getAsJsonArray("辣度").get(1).getAsJsonObject().get("value").getAsString());
        String url = saved.get("img_url").getAsString();
        Request get = new Request.Builder().url(url).build();
        // Downloads the uploaded image with the app's own HTTP client and compares it byte for
        // byte with the file written above.
        assertArrayEquals(bytes, HttpUtils.getClient().newCall(get).execute().body().bytes());
    }

    @Test
    public void productOpenedFromTheListIsEditedThenDeleted() throws Exception {
        String type = newCategory();
        String id = newProduct(type, "酸菜鱼");
        Intent open = openFromList(type);
        AppCompatActivity screen = Robolectric.buildActivity(NewProductDetailActivity.class, open).setup().get();
        View form = screen.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("酸菜鱼", ((TextView) form.findViewById(R.id.et_product_name)).getText().toString());

        ((TextView) form.findViewById(R.id.et_product_name)).setText("老坛酸菜鱼");
        form.findViewById(R.id.tv_save).performClick();
        // In edit mode success shows as result code 11 rather than a toast, so the test waits on
        // the result code.
        waitUntil(() -> shadowOf(screen).getResultCode() == 11);
        assertEquals("老坛酸菜鱼", info(id).getAsJsonObject("data").get("name").getAsString());

        // A second screen is opened from the list so the delete acts on the product as last saved.
        AppCompatActivity again = Robolectric.buildActivity(NewProductDetailActivity.class, openFromList(type)).setup().get();
        again.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> "商品已删除".equals(ShadowToast.getTextOfLatestToast()));
        // After deletion the info call answers with code -1, and the product is the last entry in
        // shop 1's deleted list.
        assertEquals("-1", info(id).get("code").getAsString());
        JsonArray deleted = post("ixvetor.product.deleted.list.get", "access_token", token, "body[shop_id]", "1").getAsJsonArray("data");
        assertEquals(id, deleted.get(deleted.size() - 1).getAsJsonObject().get("product_id").getAsString());
    }

    @Test
    public void comboIsSavedWithItsParts() throws Exception {
        String type = newCategory();
        String part = newProduct(type, "米饭");
        Activity select = Robolectric.buildActivity(SelectProductActivity.class).setup().get();
        ListView types = select.findViewById(R.id.rl_type);
        ListView products = select.findViewById(R.id.rl_product);
        // The selector loads after it starts; the wait ends once products arrive or the empty view
        // shows, so the category tap finds the list filled.
        waitUntil(() -> products.getAdapter().getCount() > 0 || select.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        types.performItemClick(null, typeRow(types, type), 0);
        // Besides the single product of the new category, the wait also needs the refresh layout
        // visible before rows are tapped.
        waitUntil(() -> products.getAdapter().getCount() == 1 && ((ProductBean) products.getAdapter().getItem(0)).getType_id().equals(type)
                && select.findViewById(R.id.sl_refresh).getVisibility() == View.VISIBLE);
        products.getAdapter().getView(0, null, products).findViewById(R.id.im_add).performClick();
        // Each tap on the add icon of a freshly built row raises the part's count by one, which
        // gives the 2 checked on the combo form.
        products.getAdapter().getView(0, null, products).findViewById(R.id.im_add).performClick();
        select.findViewById(R.id.btn_conform).performClick();
        // Confirming finishes the selector with result code 110; its result intent is handed to
        // the combo form below.
        assertEquals(110, shadowOf(select).getResultCode());

        AppCompatActivity screen = Robolectric.buildActivity(NewProductDetailActivity.class).setup().get();
        screen.findViewById(R.id.ll_set_product).performClick();
        // Idling lets the tab switch's fragment transaction run, so the combo fragment exists at
        // index 1.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment combo = screen.getSupportFragmentManager().getFragments().get(1);
        View form = combo.getView();
        pickCategory(screen, combo, form, type);
        // Request code 100 with result 110 delivers the selection as if the selector had returned
        // it.
        combo.onActivityResult(100, 110, shadowOf(select).getResultIntent());
        ListView parts = form.findViewById(R.id.lv_product);
        assertEquals("2", ((TextView) parts.getAdapter().getView(0, null, parts).findViewById(R.id.tv_count)).getText().toString());
        String name = "午餐套餐" + System.nanoTime() % 100000;
        fillBasics(form, name);
        addSpec(form, "份", "30");
        form.findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "添加商品成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject saved = product(type, name);
        // A combo comes back as product_type 3, with one combos entry holding the part's id, count
        // 2 and name.
        assertEquals("3", saved.get("product_type").getAsString());
        JsonObject item = saved.getAsJsonArray("combos").get(0).getAsJsonObject();
        assertEquals(part + " 2 米饭", item.get("child_product_id").getAsString() + " "
                + item.get("product_number").getAsString() + " " + item.get("product_name").getAsString());
    }

    @Test
    public void bestSellersAreRankedFromTodaysOrders() throws Exception {
        String type = newCategory();
        String most = newProduct(type, "爆款" + System.nanoTime() % 100000);
        String less = newProduct(type, "次款" + System.nanoTime() % 100000);
        // 300 for one product against 400 twice for the other gives totals of 300 and 800, so the
        // second product ranks first with sales 800 and the first ranks second.
        order(less, 300);
        order(most, 400);
        order(most, 400);
        Activity screen = Robolectric.buildActivity(HotProductActivity.class).setup().get();
        waitUntil(() -> ((TextView) screen.findViewById(R.id.tv_one)).getText().toString().startsWith("爆款"));
        assertEquals("销售量：800", ((TextView) screen.findViewById(R.id.tv_one_num)).getText().toString());
        assertEquals(info(less).getAsJsonObject("data").get("name").getAsString(),
                ((TextView) screen.findViewById(R.id.tv_two)).getText().toString());
    }

    /**
     * Places an order of num units of the product's first spec at 28 each; order_total and
     * order_pay are num * 28, so 400 units gives 11200.
     */
    private JsonObject order(String productId, int num) throws Exception {
        JsonObject p = info(productId).getAsJsonObject("data");
        JsonObject spec = p.getAsJsonArray("specifications").get(0).getAsJsonObject();
        String line = "[{\"id\":\"" + productId + "\",\"name\":\"" + p.get("name").getAsString() + "\",\"product_type\":\"1\",\"num\":\""
                + num + "\",\"price\":\"28\",\"specification_id\":\"" + spec.get("id").getAsString() + "\",\"specification_name\":\"份\"}]";
        return post("ixvetor.order.add", "access_token", token, "shop_id", "1", "type", "2", "products", line,
                "order_total", "" + num * 28, "order_pay", "" + num * 28);
    }

    /**
     * Opens the category picker from the form's type row, waits until the category is listed, taps
     * it, and passes the picker's result code and intent to the fragment under request code 0.
     */
    private void pickCategory(AppCompatActivity screen, Fragment editor, View form, String typeId) throws Exception {
        form.findViewById(R.id.rl_type).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(ClassifyManagerActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lv_manager);
        waitUntil(() -> typeRow(list, typeId) >= 0);
        list.performItemClick(null, typeRow(list, typeId), 0);
        editor.onActivityResult(0, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /**
     * Fills name, unit, box count, box price and waiter profit; an empty name is allowed so a save
     * can be checked for refusal.
     */
    private static void fillBasics(View form, String name) {
        ((TextView) form.findViewById(R.id.et_product_name)).setText(name);
        ((TextView) form.findViewById(R.id.tv_product_unit)).setText("份");
        ((TextView) form.findViewById(R.id.tv_box_num)).setText("1");
        ((TextView) form.findViewById(R.id.tv_box_price)).setText("1");
        ((TextView) form.findViewById(R.id.tv_waiter_profit)).setText("0");
    }

    /**
     * Opens the add-spec dialog and confirms it with the given name and price and a stock of -1;
     * each call opens a new dialog.
     */
    private static void addSpec(View form, String name, String price) {
        form.findViewById(R.id.tv_add_specification).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.name)).setText(name);
        ((TextView) dialog.findViewById(R.id.price)).setText(price);
        ((TextView) dialog.findViewById(R.id.stock)).setText("-1");
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** The edit intent ProductManagerActivity sends for the category's first product. */
    private Intent openFromList(String typeId) throws Exception {
        Activity list = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        ListView types = list.findViewById(R.id.rl_type);
        ListView products = list.findViewById(R.id.rl_product);
        waitUntil(() -> products.getAdapter().getCount() > 0 || list.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
        types.performItemClick(null, typeRow(types, typeId), 0);
        // Waiting for exactly one product of this category means the tap hits the product the
        // caller created, so callers create only one product in it.
        waitUntil(() -> products.getAdapter().getCount() == 1
                && ((ProductBean) products.getAdapter().getItem(0)).getType_id().equals(typeId));
        products.getAdapter().getView(0, null, products).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    /**
     * Adds a category with a numeric suffix, then finds its id by scanning the whole category list
     * for that exact name; no match throws AssertionError carrying the name.
     */
    private String newCategory() throws Exception {
        String name = "类" + System.nanoTime() % 100000;
        post("ixvetor.product.type.add", "access_token", token, "name", name);
        for (JsonElement e : post("ixvetor.product.type.list", "access_token", token).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject().get("type_id").getAsString();
        }
        throw new AssertionError(name);
    }

    /**
     * Creates an active product with one spec named 份, priced 28 with vip price 26 and score 28,
     * and returns the id the server assigns.
     */
    private String newProduct(String typeId, String name) throws Exception {
        return post("ixvetor.product.add", "access_token", token, "type_id", typeId, "name", name, "status", "1",
                "specifications", "[{\"name\":\"份\",\"price\":\"28\",\"vip_price\":\"26\",\"score\":\"28\",\"stock\":\"-1\"}]")
                .get("product_id").getAsString();
    }

    /**
     * Scans the category's products for an exact name match and throws AssertionError carrying the
     * name when none is found.
     */
    private JsonObject product(String typeId, String name) throws Exception {
        for (JsonElement e : post("ixvetor.product.list.get", "access_token", token, "type_id", typeId).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        throw new AssertionError(name);
    }

    private JsonObject info(String id) throws Exception {
        return post("ixvetor.product.info.get", "access_token", token, "product_id", id);
    }

    private static String price(JsonArray specs, int i) {
        return specs.get(i).getAsJsonObject().get("price").getAsString();
    }

    /**
     * Returns the position of the row whose category id equals typeId, or -1 when it is absent;
     * the waits treat -1 as not loaded yet.
     */
    private static int typeRow(ListView list, String typeId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ProductFirstTypeBean) list.getAdapter().getItem(i)).type_id.equals(typeId)) return i;
        }
        return -1;
    }
}
