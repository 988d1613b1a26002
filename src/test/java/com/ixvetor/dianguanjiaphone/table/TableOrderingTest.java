/*
 * Tests dine-in ordering against the backend. Before each test, a login creates a fresh area and a
 * table with status "1", and the post helper adds the token to every call. Orders are built either
 * from the hand-made cart passed as extras, or by tapping through DianZongGuanActivity's product
 * list and spec popups. They are submitted from DZGOrderDetailActivity and checked against the
 * table's stored orders. tableStatus reads the table back: "2" after an order is placed and "1"
 * after clearing. The last tests open a stored order in TableDetailActivity to urge it, return a
 * dish, cancel it and send it to payment.
 */
package com.ixvetor.dianguanjiaphone.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.DZGOrderDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.DianZongGuanActivity;
import com.ixvetor.dianguanjiaphone.activity.FoodBackActivity;
import com.ixvetor.dianguanjiaphone.activity.RemarksActivity;
import com.ixvetor.dianguanjiaphone.activity.TableDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.TableOrderListActivity;
import com.ixvetor.dianguanjiaphone.activity.TablePlatformActivity;
import com.ixvetor.dianguanjiaphone.activity.VIpsearchActivity;
import com.ixvetor.dianguanjiaphone.bean.Natures;
import com.ixvetor.dianguanjiaphone.bean.ProductBean;
import com.ixvetor.dianguanjiaphone.bean.SpecificationsBean;
import com.ixvetor.dianguanjiaphone.bean.StanderBeanDetail;
import com.ixvetor.dianguanjiaphone.bean.TableOrderListBean;
import com.ixvetor.dianguanjiaphone.bean.TextbeanDetail;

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
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Taking a dine-in order (DZGOrderDetailActivity), the table board, a table's orders and one order's actions. */
@RunWith(RobolectricTestRunner.class)
public class TableOrderingTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private String token;
    private String areaId;
    private String tableId;
    private String tableName;

    @Before
    public void loginAndMakeATable() throws Exception {
        token = AppTestSupport.loginSeededShop();
        // nanoTime makes the area name unique, so the area is new and its table list holds only
        // tables this test created.
        areaId = post("ixvetor.shop.table.area.add", "area_name", "堂食" + System.nanoTime()).getAsJsonObject("data").get("id").getAsString();
        tableName = "A" + System.nanoTime();
        tableId = post("ixvetor.shop.table.add", "table_name", tableName, "area_id", areaId, "status", "1").getAsJsonObject("data").get("id").getAsString();
    }

    /**
     * Prepends the token pair to the given pairs: post("x", "a", "1") sends access_token, token,
     * "a", "1".
     */
    private JsonObject post(String job, String... kv) throws Exception {
        String[] all = new String[kv.length + 2];
        all[0] = "access_token";
        all[1] = token;
        System.arraycopy(kv, 0, all, 2, kv.length);
        return AppTestSupport.post(job, all);
    }

    private JsonArray tableOrders() throws Exception {
        // table_number carries the table's id, not its name.
        return post("ixvetor.order.get.by.table", "table_number", tableId).getAsJsonArray("data");
    }

    private String tableStatus() throws Exception {
        // An empty status asks for tables of any status; the first area entry's first table is
        // read.
        return post("ixvetor.shop.table.list.get", "area_id", areaId, "status", "").getAsJsonArray("data").get(0).getAsJsonObject()
                .getAsJsonArray("table").get(0).getAsJsonObject().get("status").getAsString();
    }

    /**
     * The same price is used as price and VIP price, so member pricing does not change totals
     * here.
     */
    private static TextbeanDetail option(String id, String name, String value, String price) {
        TextbeanDetail d = new TextbeanDetail();
        d.setId(id);
        d.setName(name);
        d.setValue(value);
        d.setPrice(price);
        d.setVipprice(price);
        return d;
    }

    /** The cart as DianZongGuanActivity hands it on: 2 x noodles (大份 20 + 加辣 2), 1 x tea (15). */
    private static List<ProductBean> cart() {
        // Totals: noodles 2 × (20 + 2) = 44 plus tea 1 × 15 = 15 gives 59.
        TextbeanDetail big = option("12", "大份", "大份", "20");
        TextbeanDetail hot = option("4", "辣度", "加辣", "2");
        ProductBean noodles = new ProductBean();
        noodles.setProduct_id("7");
        noodles.setName("牛肉面");
        noodles.setProduct_type("2");
        noodles.natures = new Natures();
        noodles.natures.mMap = new HashMap<>();
        // The dish's natures map holds each group's options as a list; the picked map is a
        // LinkedHashMap, so groups keep the order 规格 then 辣度.
        noodles.natures.mMap.put("规格", new ArrayList<>(Arrays.asList(big)));
        noodles.natures.mMap.put("辣度", new ArrayList<>(Arrays.asList(hot)));
        StanderBeanDetail chosen = new StanderBeanDetail();
        // The combination's name joins the product id and the option ids 12 and 4 with "A".
        // pridetal is the unit price 20 + 2, and countNums matches the order count of 2.
        chosen.name = "7A12A4A";
        chosen.countNums = 2;
        chosen.pridetal = 22.0;
        Map<String, TextbeanDetail> picked = new LinkedHashMap<>();
        picked.put("规格", big);
        picked.put("辣度", hot);
        chosen.setmMapAdapter(picked);
        noodles.setStanderBeanDetails(new ArrayList<>(Arrays.asList(chosen)));
        noodles.setOrdercount(2);

        ProductBean tea = new ProductBean();
        tea.setProduct_id("3");
        tea.setName("茶");
        tea.setProduct_type("1");
        SpecificationsBean spec = new SpecificationsBean();
        spec.setId("5");
        spec.setName("壶");
        spec.setPrice("15");
        // The tea carries a plain spec list instead of natures and combinations.
        tea.setSpecifications(new ArrayList<>(Arrays.asList(spec)));
        tea.setOrdercount(1);
        return new ArrayList<>(Arrays.asList(noodles, tea));
    }

    @Test
    public void anOrderWithASpecAndAnOptionIsStoredWithItsTotalAndTheTableIsInUseUntilCleared() throws Exception {
        // two more tables, so the board's grid holds a full row
        post("ixvetor.shop.table.add", "table_name", tableName + "b", "area_id", areaId, "status", "1");
        post("ixvetor.shop.table.add", "table_name", tableName + "c", "area_id", areaId, "status", "0");
        Bundle extras = new Bundle();
        // The cart goes in as a Serializable with the table name, the table id, people "3" and
        // type 2.
        extras.putSerializable("ListOrder", (Serializable) cart());
        extras.putString("table", tableName);
        extras.putString("num_table", tableId);
        extras.putString("num", "3");
        extras.putInt("type", 2);
        DZGOrderDetailActivity order = Robolectric.buildActivity(DZGOrderDetailActivity.class,
                new Intent().putExtras(extras)).setup().get();
        // 2 × 22 + 1 × 15 = 59, shown with one decimal.
        assertEquals("￥59.0", ((TextView) order.findViewById(R.id.tv_total_detail)).getText().toString());
        order.findViewById(R.id.rl_zhengdanbeizhu).performClick();
        Intent toRemarks = shadowOf(order).getNextStartedActivity();
        RemarksActivity remarks = Robolectric.buildActivity(RemarksActivity.class, toRemarks).setup().get();
        ((EditText) remarks.findViewById(R.id.et_remark_content)).setText("少盐");
        remarks.findViewById(R.id.btn_remark_confirm).performClick();
        // receiveResult hands the remark screen's result to the order screen as if it had
        // returned.
        shadowOf(order).receiveResult(toRemarks, Activity.RESULT_OK, shadowOf(remarks).getResultIntent());
        // taken for a VIP member, picked in the member search
        String memberId = post("ixvetor.member.add", "name", "赵敏", "mobile", "13966660001").get("mem_id").getAsString();
        post("ixvetor.member.vip.status.update", "id", memberId, "is_vip", "1");
        // Members 0002 to 0022 are added; %02d pads i, so 2 gives "13966660002". With the VIP's
        // 0001, 22 mobiles share the prefix 139666600.
        for (int i = 2; i <= 22; i++) {
            post("ixvetor.member.add", "name", "散客" + i, "mobile", String.format("139666600%02d", i));
        }
        order.findViewById(R.id.rl_choose_vip).performClick();
        Intent toMembers = shadowOf(order).getNextStartedActivity();
        VIpsearchActivity members = Robolectric.buildActivity(VIpsearchActivity.class, toMembers).setup().get();
        ((EditText) members.findViewById(R.id.ev_search)).setText("139666600");
        members.findViewById(R.id.tv_right).performClick();
        RecyclerView found = members.findViewById(R.id.rl_vip);
        // 20 members and the footer; scrolling to the end loads the last 2, each listed once
        AppTestSupport.waitUntil(() -> found.getAdapter().getItemCount() == 21);
        found.smoothScrollToPosition(20);
        AppTestSupport.waitUntil(() -> found.getAdapter().getItemCount() > 21);
        // 22 members plus the footer give 23 items, so the second page added each member once.
        assertEquals(23, found.getAdapter().getItemCount());
        // newest first: the VIP member is the last row
        found.scrollToPosition(21);
        AppTestSupport.waitUntil(() -> found.findViewHolderForAdapterPosition(21) != null);
        // Position 21 is the 22nd member, the VIP created first.
        found.findViewHolderForAdapterPosition(21).itemView.performClick();
        shadowOf(order).receiveResult(toMembers, Activity.RESULT_OK, shadowOf(members).getResultIntent());
        // The member's mobile is shown masked: 13966660001 becomes 139****0001.
        assertEquals("139****0001", ((TextView) order.findViewById(R.id.tv_vip_detail)).getText().toString());
        // back to the menu and on again: the member stays with the order
        post("ixvetor.product.type.add", "name", "饮品");
        // The first category returned is used for the new drink.
        String typeId = post("ixvetor.product.type.list").getAsJsonArray("data").get(0).getAsJsonObject().get("type_id").getAsString();
        addProduct(typeId, "柠檬水", "specifications", "[{\"name\":\"杯\",\"price\":\"6\",\"vip_price\":\"6\",\"score\":\"0\",\"stock\":\"-1\"}]");
        order.findViewById(R.id.title_btn_layout).performClick();
        DianZongGuanActivity menu = Robolectric.buildActivity(DianZongGuanActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
        AppTestSupport.waitUntil(() -> ((ListView) menu.findViewById(R.id.rl_product)).getAdapter().getCount() > 0);
        menu.findViewById(R.id.btn_conform).performClick();
        // The detail screen is rebuilt from the intent the menu starts.
        order = Robolectric.buildActivity(DZGOrderDetailActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("139****0001", ((TextView) order.findViewById(R.id.tv_vip_detail)).getText().toString());
        // the member's order goes out at its total: the form as sent
        List<String> forms = new java.util.concurrent.CopyOnWriteArrayList<>();
        com.squareup.okhttp.Interceptor sent = chain -> {
            okio.Buffer form = new okio.Buffer();
            if (chain.request().body() != null) chain.request().body().writeTo(form);
            // The form is URL-decoded and given a trailing "&", so any field, including the last,
            // matches "&key=value&".
            forms.add(java.net.URLDecoder.decode(form.readUtf8(), "UTF-8") + "&");
            return chain.proceed(chain.request());
        };
        com.ixvetor.dianguanjiaphone.utils.HttpUtils.getClient().interceptors().add(sent);
        order.findViewById(R.id.btn_conform).performClick();
        AppTestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        com.ixvetor.dianguanjiaphone.utils.HttpUtils.getClient().interceptors().remove(sent);
        String added = forms.stream().filter(f -> f.contains("job=ixvetor.order.add&")).findFirst().get();
        // The order's add request must carry 59.0 as both order_pay and order_total.
        assertTrue(added, added.contains("&order_pay=59.0&") && added.contains("&order_total=59.0&"));

        JsonObject stored = tableOrders().get(0).getAsJsonObject();
        // The server stores the amount with two decimals.
        assertEquals("59.00", stored.get("order_amt").getAsString());
        assertEquals("3", stored.get("people_number").getAsString());
        assertEquals("少盐", stored.get("memo").getAsString());
        assertEquals(memberId, stored.get("mem_id").getAsString());
        JsonObject noodles = stored.getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("大份", noodles.get("specification").getAsString());
        assertEquals("加辣", noodles.get("natures_name").getAsString());
        // The line price is the combination's unit price 22.00, with num 2.
        assertEquals("22.00", noodles.get("price").getAsString());
        assertEquals("2", noodles.get("num").getAsString());
        // Placing the order sets the table's status to "2".
        assertEquals("2", tableStatus());

        // the board shows the table in use; a tap opens its orders
        TablePlatformActivity board = Robolectric.buildActivity(TablePlatformActivity.class).setup().get();
        ListView areas = board.findViewById(R.id.lv_table);
        AppTestSupport.waitUntil(() -> areas.getAdapter().getCount() > 0);
        View cell = null;
        // Scans every area row and each of its grid cells; the last cell whose room text is the
        // table name is kept.
        for (int i = 0; i < areas.getAdapter().getCount(); i++) {
            GridView grid = areas.getAdapter().getView(i, null, areas).findViewById(R.id.pr_gv);
            for (int j = 0; j < grid.getAdapter().getCount(); j++) {
                View c = grid.getAdapter().getView(j, null, grid);
                if (((TextView) c.findViewById(R.id.tv_table_detail_room)).getText().toString().equals(tableName)) cell = c;
            }
        }
        assertEquals("使用中", ((TextView) cell.findViewById(R.id.tv_table_item_status)).getText().toString());
        cell.performClick();
        Intent toOrders = shadowOf(board).getNextStartedActivity();
        // The board passes the table's id under table_number.
        assertEquals(tableId, toOrders.getStringExtra("table_number"));

        TableOrderListActivity list = Robolectric.buildActivity(TableOrderListActivity.class, toOrders).setup().get();
        ListView orders = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.prlv_nomal)).getRefreshableView();
        AppTestSupport.waitUntil(() -> orders.getAdapter().getCount() > 0);
        list.findViewById(R.id.tv_clean).performClick();
        AppTestSupport.waitUntil(() -> "清台成功".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.waitUntil(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        // Clearing the table sets its status back to "1" and leaves it no orders.
        assertEquals("1", tableStatus());
        assertEquals(0, tableOrders().size());
    }

    private String addProduct(String typeId, String name, String... more) throws Exception {
        String[] kv = {"type_id", typeId, "name", name, "status", "1"};
        // copyOf pads with nulls, which arraycopy then fills, so the extra pairs follow type, name
        // and status.
        String[] all = Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        return post("ixvetor.product.add", all).get("product_id").getAsString();
    }

    /** The row of the product list named name; for a spec popup, the group row with that title. */
    private static View row(ListView list, int nameId, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(nameId)).getText().toString().equals(name)) return v;
        }
        // The AssertionError carries the missing text, so a failure names the row that was not
        // found.
        throw new AssertionError(name);
    }

    private static void pick(View group, String value) {
        GridView grid = group.findViewById(R.id.rl_type);
        for (int j = 0; j < grid.getAdapter().getCount(); j++) {
            // Matches on the option's value, such as "特辣", not on its group name.
            if (((TextbeanDetail) grid.getAdapter().getItem(j)).getValue().equals(value)) grid.performItemClick(null, j, 0);
        }
    }

    @Test
    public void anOrderTakenOnTheOrderingScreenForATableIsStoredWithItsLines() throws Exception {
        post("ixvetor.product.type.add", "name", "面食");
        String typeId = post("ixvetor.product.type.list").getAsJsonArray("data").get(0).getAsJsonObject().get("type_id").getAsString();
        // Two specs, 大份 at 20 (VIP 18) and 小份 at 15, plus a natures group 辣度 with two values.
        String noodles = addProduct(typeId, "牛肉面", "specifications", "[{\"name\":\"大份\",\"price\":\"20\",\"vip_price\":\"18\",\"score\":\"0\",\"stock\":\"-1\"},"
                + "{\"name\":\"小份\",\"price\":\"15\",\"vip_price\":\"14\",\"score\":\"0\",\"stock\":\"-1\"}]",
                "natures", "[{\"name\":\"辣度\",\"value\":\"微辣,特辣\"}]");
        String tea = addProduct(typeId, "茶", "specifications", "[{\"name\":\"壶\",\"price\":\"15\",\"vip_price\":\"15\",\"score\":\"0\",\"stock\":\"-1\"}]");
        String teaSpec = post("ixvetor.product.info.get", "product_id", tea).getAsJsonObject("data").getAsJsonArray("specifications")
                .get(0).getAsJsonObject().get("id").getAsString();
        // A set priced 25 whose combos entry points at the tea's spec with product_number 2.
        addProduct(typeId, "茶点套餐", "specifications", "[{\"name\":\"套\",\"price\":\"25\",\"vip_price\":\"25\",\"score\":\"0\",\"stock\":\"-1\"}]",
                "combos", "[{\"product_id\":\"" + tea + "\",\"specification_id\":\"" + teaSpec + "\",\"product_number\":\"2\"}]");

        // a free table's orders screen (as the board opens it) goes on to ordering
        Bundle extras = new Bundle();
        extras.putString("table_number", tableId);
        extras.putString("table_name", tableName);
        extras.putString("area_id", areaId);
        TableOrderListActivity tableOrders = Robolectric.buildActivity(TableOrderListActivity.class, new Intent().putExtras(extras)).setup().get();
        // tv_to_order starts the ordering screen for this table.
        tableOrders.findViewById(R.id.tv_to_order).performClick();
        DianZongGuanActivity screen = Robolectric.buildActivity(DianZongGuanActivity.class,
                shadowOf(tableOrders).getNextStartedActivity()).setup().get();
        ListView products = screen.findViewById(R.id.rl_product);
        AppTestSupport.waitUntil(() -> products.getAdapter().getCount() == 3);

        row(products, R.id.tv_name, "牛肉面").findViewById(R.id.tv_nature).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView groups = popup.findViewById(R.id.lv_list);
        pick(row(groups, R.id.tv_name, "规格"), "大份");
        pick(row(groups, R.id.tv_name, "辣度"), "特辣");
        // The shown price is the spec's 20 alone; the chosen 特辣 adds nothing.
        assertEquals("￥20.0", ((TextView) popup.findViewById(R.id.tv_price)).getText().toString());
        popup.findViewById(R.id.im_add).performClick();
        // Two adds give the noodles a quantity of 2.
        popup.findViewById(R.id.im_add).performClick();
        popup.findViewById(R.id.btn_conform).performClick();
        row(products, R.id.tv_name, "茶").findViewById(R.id.im_add).performClick();
        row(products, R.id.tv_name, "茶点套餐").findViewById(R.id.im_add).performClick();
        // 2 × 20 + 15 + 25 = 80.
        assertEquals("总计：80.00", ((TextView) screen.findViewById(R.id.tv_totle_pay)).getText().toString());
        View cartBar = (View) screen.findViewById(R.id.tv_totle_pay).getParent(); // the product rows have a tv_count too
        // Four items in the cart: two noodles, one tea and one set.
        assertEquals("4", ((TextView) cartBar.findViewById(R.id.tv_count)).getText().toString());

        screen.findViewById(R.id.btn_conform).performClick();
        Intent toDetail = shadowOf(screen).getNextStartedActivity();
        assertEquals(tableName, toDetail.getStringExtra("table"));
        DZGOrderDetailActivity order = Robolectric.buildActivity(DZGOrderDetailActivity.class, toDetail).setup().get();
        assertEquals("￥80.0", ((TextView) order.findViewById(R.id.tv_total_detail)).getText().toString());
        order.findViewById(R.id.btn_conform).performClick();
        AppTestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

        JsonObject stored = tableOrders().get(0).getAsJsonObject();
        assertEquals("80.00", stored.get("order_amt").getAsString());
        JsonArray lines = stored.getAsJsonArray("detail");
        // Three lines, one for each product.
        assertEquals(3, lines.size());
        JsonObject first = lines.get(0).getAsJsonObject();
        assertEquals(noodles, first.get("product_id").getAsString());
        assertEquals("大份", first.get("specification").getAsString());
        assertEquals("特辣", first.get("natures_name").getAsString());
        assertEquals("2", first.get("num").getAsString());
        // The set's line comes third, with product_type "3".
        assertEquals("3", lines.get(2).getAsJsonObject().get("product_type").getAsString());
        assertEquals("2", tableStatus());

        // a cleared cart keeps no dish's combinations: confirming the dish again adds none
        screen.findViewById(R.id.im_shopcart).performClick();
        screen.findViewById(R.id.tv_clear).performClick();
        row(products, R.id.tv_name, "牛肉面").findViewById(R.id.tv_nature).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_conform).performClick();
        // After clearing, confirming the noodles popup without picking anything leaves the cart
        // count at "0".
        assertEquals("0", ((TextView) cartBar.findViewById(R.id.tv_count)).getText().toString());
    }

    @Test
    public void anEmptyCartIsNotSubmitted() {
        DianZongGuanActivity screen = Robolectric.buildActivity(DianZongGuanActivity.class).setup().get();
        screen.findViewById(R.id.btn_conform).performClick();
        // Confirming with nothing in the cart shows this toast.
        assertEquals("当前购物车为空，请点餐", ShadowToast.getTextOfLatestToast());
    }

    /** A stored order on the table, opened as TableOrderListAdapter opens it. */
    private TableDetailActivity openTableOrder() throws Exception {
        // One line of 3 teas at 15, so the stored order is 45.00.
        String products = "[{\"id\":\"3\",\"name\":\"茶\",\"product_type\":\"1\",\"num\":\"3\",\"price\":\"15\","
                + "\"specification_id\":\"5\",\"specification_name\":\"壶\",\"natureList\":[]}]";
        post("ixvetor.order.add", "type", "2", "table_number", tableId, "people_number", "2", "products", products, "remark", "");
        // The stored order's JSON is parsed into the bean the screen receives as "orderBean".
        TableOrderListBean.DataBean bean = new Gson().fromJson(tableOrders().get(0), TableOrderListBean.DataBean.class);
        Intent intent = new Intent().putExtra("orderBean", bean).putExtra("table_name", tableName);
        TableDetailActivity detail = Robolectric.buildActivity(TableDetailActivity.class, intent).setup().get();
        // Waits for the screen to show the table name before the test acts on it.
        AppTestSupport.waitUntil(() -> tableName.equals(((TextView) detail.findViewById(R.id.tv_order_table_num)).getText().toString()));
        return detail;
    }

    private void chooseInOrderMenu(TableDetailActivity detail, int id) {
        detail.findViewById(R.id.rl_order_manager).performClick();
        // The order-manager dialog's option is chosen by its view id.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void aTableOrderGoesToPaymentAtItsTotalAfterADishIsReturned() throws Exception {
        TableDetailActivity detail = openTableOrder();
        String orderNo = tableOrders().get(0).getAsJsonObject().get("order_no").getAsString();
        String line = post("ixvetor.order.fullinfo.get", "order_no", orderNo).getAsJsonObject("data").getAsJsonArray("detail")
                .get(0).getAsJsonObject().get("detail_id").getAsString();
        // One of the three teas is removed on the server, leaving 2 × 15 = 30.
        post("ixvetor.order.remove.product", "order_no", orderNo, "product_remove", "[{\"detail_id\":\"" + line + "\",\"num\":\"1\"}]");
        // onResume is called directly, so the screen reloads the order with the returned dish.
        ReflectionHelpers.callInstanceMethod(detail, "onResume");   // back from the return screen
        TextView price = detail.findViewById(R.id.tv_order_price);
        AppTestSupport.waitUntil(() -> price.getText().toString().equals("30.00"));
        detail.findViewById(R.id.rl_pay).performClick();
        // The pay screen receives the refreshed total "30.00" under PAY, not the opening 45.00.
        assertEquals("30.00", shadowOf(detail).getNextStartedActivity().getStringExtra("PAY"));
    }

    @Test
    public void aTableOrderIsUrgedHasADishReturnedAndIsCancelled() throws Exception {
        TableDetailActivity detail = openTableOrder();
        String orderNo = tableOrders().get(0).getAsJsonObject().get("order_no").getAsString();
        assertEquals("45.00", ((TextView) detail.findViewById(R.id.tv_order_price)).getText().toString());

        chooseInOrderMenu(detail, R.id.ll_cui_all);
        AppTestSupport.waitUntil(() -> "催单成功".equals(ShadowToast.getTextOfLatestToast()));

        chooseInOrderMenu(detail, R.id.ll_back);
        FoodBackActivity back = Robolectric.buildActivity(FoodBackActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView lines = back.findViewById(R.id.prlv_nomal);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.tv_status).performClick();
        ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.btn_back_num).getRootView();
        // After two minus presses, the confirmed return leaves 2 teas and 30.00 on the order, as
        // checked below.
        dialog.findViewById(R.id.iv_jian).performClick();
        dialog.findViewById(R.id.iv_jian).performClick();
        dialog.findViewById(R.id.btn_back_num).performClick();
        AppTestSupport.waitUntil(() -> "退菜成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = post("ixvetor.order.fullinfo.get", "order_no", orderNo).getAsJsonObject("data");
        assertEquals("2", order.getAsJsonArray("detail").get(0).getAsJsonObject().get("num").getAsString());
        assertEquals("30.00", order.get("order_amt").getAsString());

        chooseInOrderMenu(detail, R.id.ll_back_all);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling the whole order sets its status to "-4" and leaves the table with no orders.
        assertEquals("-4", post("ixvetor.order.fullinfo.get", "order_no", orderNo).getAsJsonObject("data").get("status").getAsString());
        assertEquals(0, tableOrders().size());
    }
}
