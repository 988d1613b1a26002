/*
 * Exercises product management screens against the backend under Robolectric. Each test logs in to
 * the seeded shop and makes its own categories and products through AppTestSupport.post. It then
 * drives the screens and checks both the visible rows and what the server returns. Generated names
 * end in System.nanoTime() modulo 100000, so reruns rarely reuse a name. Two tests add an OkHttp
 * interceptor to the shared HttpUtils client to hold back or alter one request, and remove it in
 * finally so later tests get a plain client. Helpers find list rows by name or type_id and read
 * text from row views built fresh from the adapter.
 */
package com.ixvetor.dianguanjiaphone.product;

import static com.ixvetor.dianguanjiaphone.AppTestSupport.post;
import static com.ixvetor.dianguanjiaphone.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.ChooseDeviceActivity;
import com.ixvetor.dianguanjiaphone.activity.ClassifyManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.DianZongGuanActivity;
import com.ixvetor.dianguanjiaphone.activity.CustomScanActProduct;
import com.ixvetor.dianguanjiaphone.activity.GuqingActivity;
import com.ixvetor.dianguanjiaphone.activity.LoginActivity;
import com.ixvetor.dianguanjiaphone.activity.ProductManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.ReBackProductActivity;
import com.ixvetor.dianguanjiaphone.activity.ReceiverMaterielActivity;
import com.ixvetor.dianguanjiaphone.activity.SelectProductActivity;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.ProductFirstTypeBean;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.RequestBody;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

/** Categories, the product list with its shelf toggle, the sold-out screen, deleted-product recovery and the product pickers. */
@RunWith(RobolectricTestRunner.class)
public class ProductManageTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Set by the login before each test and sent as access_token on every direct API call made by
     * the helpers.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
    }

    @Test
    public void categoryIsAddedRenamedAndDeleted() throws Exception {
        // The modulo keeps at most five digits of the clock: a nanoTime ending in 123456789 gives
        // "凉菜56789".
        String name = "凉菜" + System.nanoTime() % 100000;
        // start passes "modify" as the "type" intent extra.
        Activity screen = start(ClassifyManagerActivity.class, "modify");
        ListView list = screen.findViewById(R.id.lv_manager);
        screen.findViewById(R.id.tv_add_classify).performClick();
        confirm(name);
        // row returns -1 until the new category reaches the list adapter, so this polls for the
        // server round trip.
        waitUntil(() -> row(list, name) >= 0);
        // The server's type_id is kept so the rename can be shown to change the same category
        // rather than create a new one.
        String typeId = category(name).get("type_id").getAsString();

        screen.findViewById(R.id.tv_right).performClick();
        // getView with a null convertView builds a fresh row, whose listeners are the adapter's
        // for that position.
        list.getAdapter().getView(row(list, name), null, list).findViewById(R.id.iv_item_edit_manager).performClick();
        confirm(name + "改");
        waitUntil(() -> row(list, name + "改") >= 0);
        assertEquals(typeId, category(name + "改").get("type_id").getAsString());

        list.getAdapter().getView(row(list, name + "改"), null, list).findViewById(R.id.iv_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Both conditions are needed, because the toast can appear before the list has reloaded
        // without the row.
        waitUntil(() -> "删除分类成功".equals(ShadowToast.getTextOfLatestToast()) && row(list, name + "改") < 0);
        // category returns null when no listed category has the name, so this checks the deletion
        // on the server.
        assertNull(category(name + "改"));

        screen.findViewById(R.id.tv_add_classify).performClick();
        // An empty name is confirmed to reach the failure toast.
        confirm("");
        waitUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void productGoesOffAndOnTheShelf() throws Exception {
        String type = newCategory();
        String id = newProduct(type, "红烧肉");
        Activity screen = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        ListView types = screen.findViewById(R.id.rl_type);
        ListView products = screen.findViewById(R.id.rl_product);
        // The first category's load must finish first, so a late reply for it cannot overwrite the
        // category picked next.
        waitUntil(() -> settled(screen, products));
        types.performItemClick(null, typeRow(types, type), 0);
        // The new category holds exactly one product, so a count of 1 plus the name identify the
        // row.
        waitUntil(() -> products.getAdapter().getCount() == 1 && text(products, 0, R.id.tv_product).equals("红烧肉"));
        // Created with status "1", the row's toggle reads "下架". One toggle sets the server status
        // to "0" and the label to "上架", and a second toggle restores both.
        assertEquals("下架", text(products, 0, R.id.tv_status));

        products.getAdapter().getView(0, null, products).findViewById(R.id.tv_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> text(products, 0, R.id.tv_status).equals("上架"));
        assertEquals("0", info(id).getAsJsonObject("data").get("status").getAsString());

        products.getAdapter().getView(0, null, products).findViewById(R.id.tv_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> text(products, 0, R.id.tv_status).equals("下架"));
        assertEquals("1", info(id).getAsJsonObject("data").get("status").getAsString());

        // A click on the row itself starts the edit screen, with the ProductBean as the
        // serializable "productBean" extra.
        products.getAdapter().getView(0, null, products).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(id, ((ProductBean) edit.getSerializableExtra("productBean")).getProduct_id());
    }

    @Test
    public void soldOutScreenListsTheCategoryAndToggles() throws Exception {
        String type = newCategory();
        String id = newProduct(type, "豆花");
        // A second category with its own single product, so switching categories replaces the one
        // visible row.
        String other = newCategory();
        newProduct(other, "豆浆");
        // the toggle's reply comes in after the user has gone on to another category
        CountDownLatch switched = new CountDownLatch(1);
        // The latch holds the status request inside the interceptor until the other category is
        // shown, for at most 15 seconds.
        Interceptor slow = chain -> {
            // The form is URL-encoded, so "job=...&" matches that exact job and not a longer job
            // name with the same prefix.
            if (form(chain).contains("job=ixvetor.product.status&")) {
                try {
                    switched.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interceptor may only throw IOException, so the interruption is wrapped.
                    throw new java.io.IOException(e);
                }
            }
            return chain.proceed(chain.request());
        };
        HttpUtils.getClient().interceptors().add(slow);
        try {
            Activity screen = Robolectric.buildActivity(GuqingActivity.class).setup().get();
            ListView types = screen.findViewById(R.id.rl_type);
            ListView products = screen.findViewById(R.id.rl_product);
            waitUntil(() -> settled(screen, products));
            types.performItemClick(null, typeRow(types, type), 0);
            waitUntil(() -> products.getAdapter().getCount() == 1 && text(products, 0, R.id.tv_product).equals("豆花"));
            products.getAdapter().getView(0, null, products).findViewById(R.id.tv_status).performClick();
            types.performItemClick(null, typeRow(types, other), 0);
            waitUntil(() -> products.getAdapter().getCount() == 1 && text(products, 0, R.id.tv_product).equals("豆浆"));
            // The other product's label is captured before the held reply is released, to be
            // compared after it lands.
            String shown = text(products, 0, R.id.tv_status);
            switched.countDown();
            // Waits for the server to apply the toggle, which sets the first product's status to
            // "0".
            waitUntil(() -> info(id).getAsJsonObject("data").get("status").getAsString().equals("0"));
            // A pause and a wait that passes at once give the late reply time to be handled before
            // the label is compared.
            Thread.sleep(300);
            waitUntil(() -> true);
            // The late reply for the first category must not change the row now shown for the
            // other one.
            assertEquals(shown, text(products, 0, R.id.tv_status));
        } finally {
            HttpUtils.getClient().interceptors().remove(slow);
        }
    }

    @Test
    public void aLoginThatExpiresBeforeTheProductListOpensTheLoginScreen() throws Exception {
        // A product exists, so the pickers go on to request a product list after the categories.
        newProduct(newCategory(), "拍黄瓜");
        // the categories come in, then the product list goes out with a login that has expired
        Interceptor expired = chain -> {
            String sent = form(chain);
            // Every other request, including the category list, passes through unchanged.
            if (!sent.contains("job=ixvetor.product.list.get&")) return chain.proceed(chain.request());
            // Only the token in the encoded form is replaced, up to the next "&". The body is
            // rebuilt with the original content type, so nothing else in the request differs.
            RequestBody body = RequestBody.create(chain.request().body().contentType(), sent.replaceAll("access_token=[^&]*", "access_token=expired"));
            return chain.proceed(chain.request().newBuilder().post(body).build());
        };
        HttpUtils.getClient().interceptors().add(expired);
        try {
            // Both pickers must answer the expired token by finishing and starting LoginActivity.
            for (Class<? extends Activity> picker : new Class[]{SelectProductActivity.class, DianZongGuanActivity.class}) {
                // A fresh login before each picker; the interceptor still rewrites the token that
                // the product list sends.
                token = AppTestSupport.loginSeededShop();
                Activity a = Robolectric.buildActivity(picker).setup().get();
                waitUntil(a::isFinishing);
                assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            }
        } finally {
            HttpUtils.getClient().interceptors().remove(expired);
        }
    }

    @Test
    public void aDishWithoutAStockCountIsOfferedOnBothPickers() throws Exception {
        String type = newCategory();
        // is_stock "1", with one spec whose stock is empty and another whose stock is "0".
        post("ixvetor.product.add", "access_token", token, "type_id", type, "name", "凉面", "status", "1", "is_stock", "1",
                "specifications", "[{\"name\":\"大\",\"price\":\"12\",\"vip_price\":\"12\",\"score\":\"0\",\"stock\":\"\"},"
                        + "{\"name\":\"小\",\"price\":\"9\",\"vip_price\":\"9\",\"score\":\"0\",\"stock\":\"0\"}]");
        for (Class<? extends Activity> picker : new Class[]{SelectProductActivity.class, DianZongGuanActivity.class}) {
            Activity screen = Robolectric.buildActivity(picker).setup().get();
            ListView products = openCategory(screen, type);
            waitUntil(() -> products.getAdapter().getCount() == 1);
            // The picker's class name is the assertion message, so a failure names the screen that
            // hid tv_nature.
            assertEquals(picker.getSimpleName(), View.VISIBLE, products.getAdapter().getView(0, null, products).findViewById(R.id.tv_nature).getVisibility());
        }
    }

    @Test
    public void aSpecPickedTwiceIsCountedOnceAndTheClearedCartKeepsNone() throws Exception {
        String type = newCategory();
        // Three specs, each with stock "-1".
        post("ixvetor.product.add", "access_token", token, "type_id", type, "name", "馄饨", "status", "1",
                "specifications", "[{\"name\":\"小\",\"price\":\"8\",\"vip_price\":\"8\",\"score\":\"0\",\"stock\":\"-1\"},"
                        + "{\"name\":\"中\",\"price\":\"10\",\"vip_price\":\"10\",\"score\":\"0\",\"stock\":\"-1\"},"
                        + "{\"name\":\"大\",\"price\":\"12\",\"vip_price\":\"12\",\"score\":\"0\",\"stock\":\"-1\"}]");
        Activity screen = Robolectric.buildActivity(SelectProductActivity.class).setup().get();
        ListView products = openCategory(screen, type);
        waitUntil(() -> products.getAdapter().getCount() == 1);
        View popup = openSpecs(products);
        pickSpec(popup, "中");
        pickSpec(popup, "大");
        popup.findViewById(R.id.im_close).performClick();
        popup = openSpecs(products);
        pickSpec(popup, "大");
        pickSpec(popup, "大");
        popup.findViewById(R.id.im_add).performClick();
        popup.findViewById(R.id.im_close).performClick();
        // Each earlier popup was closed without confirming. Reopened, picking "大" shows a count of
        // "0", so neither the earlier picks nor the added unit were kept.
        popup = openSpecs(products);
        pickSpec(popup, "大");
        assertEquals("0", ((TextView) popup.findViewById(R.id.tv_count)).getText().toString());

        popup.findViewById(R.id.im_add).performClick();
        popup.findViewById(R.id.btn_conform).performClick();
        // One "大" at 12, confirmed, gives 1 × 12, shown with two decimals as "总计：12.00".
        assertEquals("总计：12.00", ((TextView) screen.findViewById(R.id.tv_totle_pay)).getText().toString());
        screen.findViewById(R.id.im_shopcart).performClick();
        screen.findViewById(R.id.tv_clear).performClick();
        // After the cart is cleared, confirming the untouched popup must leave the product's order
        // count at 0.
        openSpecs(products).findViewById(R.id.btn_conform).performClick();
        assertEquals(0, ((ProductBean) products.getAdapter().getItem(0)).getOrdercount());
    }

    @Test
    public void deletedProductIsListedAndRestored() throws Exception {
        String id = newProduct(newCategory(), "回锅肉");
        // A reply code of "1" is taken as a successful delete. Afterwards, info answers code "-1"
        // for the deleted product.
        assertEquals("1", post("ixvetor.product.delete", "access_token", token, "body[shop_id]", "1", "body[product_id]", id).get("code").getAsString());
        assertEquals("-1", info(id).get("code").getAsString());
        Activity screen = Robolectric.buildActivity(ReBackProductActivity.class).setup().get();
        // PullToRefreshListView wraps the list; rows are read from getRefreshableView.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.prlv_nomal)).getRefreshableView();
        waitUntil(() -> nameRow(list, "回锅肉") >= 0);
        list.getAdapter().getView(nameRow(list, "回锅肉"), null, list).findViewById(R.id.tv_status).performClick();
        waitUntil(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()) && nameRow(list, "回锅肉") < 0);
        // The restored product's info answers with data again, under the same name.
        assertEquals("回锅肉", info(id).getAsJsonObject("data").get("name").getAsString());
    }

    @Test
    public void expiredLoginOpensTheLoginScreen() throws Exception {
        // Writes the stored TOKEN preference directly, so both screens start with a token the
        // server rejects.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        Activity products = Robolectric.buildActivity(ProductManagerActivity.class).setup().get();
        Activity deleted = Robolectric.buildActivity(ReBackProductActivity.class).setup().get();
        for (Activity a : new Activity[]{products, deleted}) {
            waitUntil(() -> a.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void scannerHandsBackTheCodeAndSuppliesPageOpens() throws Exception {
        Activity supplies = Robolectric.buildActivity(ReceiverMaterielActivity.class).setup().get();
        ListView rows = supplies.findViewById(R.id.lv_device_buy);
        // Checked right after setup without waiting, so the two rows are present once the page is
        // built.
        assertEquals(2, rows.getAdapter().getCount());
        supplies.findViewById(R.id.tv_right).performClick();
        assertEquals(ChooseDeviceActivity.class.getName(), shadowOf(supplies).getNextStartedActivity().getComponent().getClassName());

        // IntentIntegrator builds the scan intent pointed at CustomScanActProduct with the beep
        // off, as the screen is launched with it.
        Intent scan = new IntentIntegrator(supplies).setCaptureActivity(CustomScanActProduct.class).setBeepEnabled(false).createScanIntent();
        Activity scanner = Robolectric.buildActivity(CustomScanActProduct.class, scan).setup().get();
        // no camera (nor beep) on the host: hand the decoder's result to the callback the screen registered
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.dbv_custom)).getBarcodeView();
        // callback is a private field of BarcodeView, so it is read by reflection.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(
                new BarcodeResult(new Result("6901234567892", null, null, BarcodeFormat.EAN_13), null));
        waitUntil(scanner::isFinishing);
        // parseActivityResult reads the finished screen's result code and intent; the contents
        // must equal the EAN-13 text passed in.
        assertEquals("6901234567892", IntentIntegrator.parseActivityResult(shadowOf(scanner).getResultCode(),
                shadowOf(scanner).getResultIntent()).getContents());
    }

    /** The request's form as sent, still URL-encoded. */
    private static String form(Interceptor.Chain chain) throws java.io.IOException {
        Buffer form = new Buffer();
        // A request with no body yields an empty string.
        if (chain.request().body() != null) chain.request().body().writeTo(form);
        return form.readUtf8();
    }

    /** A product picker's list once the first category has come in and then the given one is shown. */
    private static ListView openCategory(Activity screen, String typeId) throws Exception {
        ListView types = screen.findViewById(R.id.rl_type);
        ListView products = screen.findViewById(R.id.rl_product);
        waitUntil(() -> settled(screen, products));
        types.performItemClick(null, typeRow(types, typeId), 0);
        // Waits until the first row belongs to the picked category, so rows still left from the
        // first category are not mistaken for it.
        waitUntil(() -> products.getAdapter().getCount() > 0 && ((ProductBean) products.getAdapter().getItem(0)).getType_id().equals(typeId));
        return products;
    }

    private static View openSpecs(ListView products) {
        products.getAdapter().getView(0, null, products).findViewById(R.id.tv_nature).performClick();
        // Reads the application's latest popup window, so only the popup opened last can be
        // reached this way.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void pickSpec(View popup, String name) {
        ListView groups = popup.findViewById(R.id.lv_list);
        // Only the first spec group is searched for the name.
        android.widget.GridView grid = groups.getAdapter().getView(0, null, groups).findViewById(R.id.rl_type);
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
            // There is no break, so every entry with the name is clicked, and an absent name
            // clicks nothing.
            if (((TextbeanDetail) grid.getAdapter().getItem(j)).getName().equals(name)) grid.performItemClick(null, j, 0);
        }
    }

    private Activity start(Class<? extends Activity> cls, String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("type", type);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        return activity;
    }

    private void confirm(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_manager)).setText(text);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    private String newCategory() throws Exception {
        // The suffix is the clock's last five digits, as in the category test.
        String name = "类" + System.nanoTime() % 100000;
        post("ixvetor.product.type.add", "access_token", token, "name", name);
        return category(name).get("type_id").getAsString();
    }

    private String newProduct(String typeId, String name) throws Exception {
        // One spec with stock "-1"; the new product's id is taken from the reply.
        return post("ixvetor.product.add", "access_token", token, "type_id", typeId, "name", name, "status", "1",
                "specifications", "[{\"name\":\"份\",\"price\":\"28\",\"vip_price\":\"26\",\"score\":\"28\",\"stock\":\"-1\"}]")
                .get("product_id").getAsString();
    }

    private JsonObject category(String name) throws Exception {
        // Fetches the whole category list on each call and returns the first match by name, or
        // null.
        for (JsonElement e : post("ixvetor.product.type.list", "access_token", token).getAsJsonArray("data")) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject info(String id) throws Exception {
        return post("ixvetor.product.info.get", "access_token", token, "product_id", id);
    }

    private static int row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by display name; typeRow below matches by type_id. Both return -1 when
            // absent.
            if (((ProductFirstTypeBean) adapter.getItem(i)).name.equals(name)) return i;
        }
        return -1;
    }

    private static int typeRow(ListView list, String typeId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ProductFirstTypeBean) adapter.getItem(i)).type_id.equals(typeId)) return i;
        }
        return -1;
    }

    private static int nameRow(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items that are not a ProductBean are skipped.
            if (item instanceof ProductBean && ((ProductBean) item).getName().equals(name)) return i;
        }
        return -1;
    }

    /** The first category's products have been shown (or the no-data view). */
    private static boolean settled(Activity screen, ListView products) {
        // Either rows are present or the no-data view is visible; both mean the first load has
        // finished.
        return products.getAdapter().getCount() > 0 || screen.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE;
    }

    private static String text(ListView list, int pos, int id) {
        // Builds a fresh row view from the adapter, so the text reflects the adapter's current
        // data whatever the ListView has laid out.
        return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
    }
}
