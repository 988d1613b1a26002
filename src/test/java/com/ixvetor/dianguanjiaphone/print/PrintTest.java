/*
 * Drives the print setup screens through Robolectric, checking four things: kitchen printers are
 * saved to and read back from the shared preference list "printMachinBeanList", test pages and
 * new-order tickets reach the printer at StubServer.IP, a shop's printers are filtered by shop
 * name, and a paired Bluetooth device can be chosen. Each test first logs into the seeded shop.
 * Screens are chained by taking the intent the previous activity started and building the next
 * activity from it. Printed output is checked by polling the server's list of received print jobs,
 * which received() fetches.
 */
package com.ixvetor.dianguanjiaphone.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.AddPrintDeviceActivity;
import com.ixvetor.dianguanjiaphone.activity.DeviceManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.activity.NetPrintManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.PrintManagerActivity;
import com.ixvetor.dianguanjiaphone.bean.OrderBean;
import com.ixvetor.dianguanjiaphone.bean.PrintMachinBean;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Network kitchen printers: the stand-in listens on its own address, port 9100, and keeps what it receives. */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /**
     * Rule supplied by AppTestSupport and applied around every test in this class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token from the login done before each test; only the no-categories test uses it
     * again.
     */
    private String token;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
        // Adds one active category to shop 1, so the category dialog in the printer form has an
        // entry for select-all to pick, which the non-empty area check relies on.
        AppTestSupport.post("ixvetor.product.type.add", "access_token", token, "shop_id", "1", "name", "热菜",
                "parentid", "", "status", "1", "sort", "0");
    }

    @Test
    public void kitchenPrinterAddedAndTestPageArrives() throws Exception {
        // The chain starts at the print menu, and next() asserts that the kitchen row opens
        // NetPrintManagerActivity before building it.
        PrintManagerActivity menu = Robolectric.buildActivity(PrintManagerActivity.class).setup().get();
        menu.findViewById(R.id.ll_kitchen).performClick();
        NetPrintManagerActivity manager = next(menu, NetPrintManagerActivity.class);
        manager.findViewById(R.id.item_print_set_child3_add).performClick();
        AddPrintDeviceActivity add = next(manager, AddPrintDeviceActivity.class);
        // The form fills its fields after it starts, so the test waits for the name field's prompt
        // text before typing into any row.
        AppTestSupport.waitUntil(() -> "请输入打印机名称~".equals(text(add, R.id.print_machin_add_child_name)));
        input(add, R.id.print_machin_add_child_name_lay, "后厨");
        // The printer is given the address whose received jobs the test can read, so later print
        // output shows up in received().
        input(add, R.id.print_machin_add_child_ip_lay, StubServer.IP);
        add.findViewById(R.id.print_machin_add_child_class).performClick();
        // latest() runs pending main-looper work first, so the dialog opened by the tap is the one
        // returned.
        MaterialDialog types = latest();
        types.getActionButton(DialogAction.NEGATIVE).performClick(); // 全选
        types.getActionButton(DialogAction.POSITIVE).performClick();
        add.findViewById(R.id.tv_right).performClick();
        // Saving asks for confirmation in a second dialog, and only its positive button commits
        // the printer.
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Exactly one stored entry shows the save wrote no duplicate; the shop name was never
        // typed and comes from the logged-in shop.
        List<PrintMachinBean> saved = PreferenceHelper.getList(RuntimeEnvironment.getApplication(), "printMachinBeanList");
        assertEquals(1, saved.size());
        assertEquals(StubServer.IP, saved.get(0).getIP());
        assertEquals("示例小店", saved.get(0).getShop_name());
        // A non-empty area array shows the select-all choice reached the saved bean.
        assertTrue(saved.get(0).getAreaName().length > 0);

        // the list shows it; its page sends a test page to the printer at that address
        manager = Robolectric.buildActivity(NetPrintManagerActivity.class).setup().get();
        // A freshly built list screen reads the stored list again, so the row proves the
        // preference round trip.
        ListView printers = (ListView) manager.findViewById(R.id.item_print_set_child3_list);
        assertEquals("后厨", text(printers.getChildAt(0), R.id.item_print_child3_child1_name));
        // Tapping the row opens the same form for editing, recognised by its name field filling
        // with the saved name.
        printers.performItemClick(printers.getChildAt(0), 0, 0);
        AddPrintDeviceActivity edit = next(manager, AddPrintDeviceActivity.class);
        AppTestSupport.waitUntil(() -> "后厨".equals(text(edit, R.id.print_machin_add_child_name)));
        // Jobs already received are counted, so index `before` is the job from this tap; with 3
        // earlier jobs, the test page is entry 3.
        int before = received().size();
        edit.findViewById(R.id.print_machin_add_child_test).performClick();
        AppTestSupport.waitUntil(() -> received().size() > before);
        String page = received().get(before).getAsJsonObject().get("text").getAsString();
        assertTrue(page.contains("打印测试页"));
        // The "48字符" text matches the width of 48 set on the printer.
        assertTrue(page.contains("48字符"));
        // The page must end with the escape character followed by the letter m.
        assertTrue(page.endsWith("\u001bm"));
    }

    @Test
    public void editAndDeleteHitThisShopsPrinter() throws Exception {
        List<PrintMachinBean> list = new ArrayList<>();
        // Both printers share one address but name different shops, and the list shows only the
        // one whose shop name matches the logged-in shop.
        list.add(printer("分店打印机", "另一家店"));
        list.add(printer("前台", "示例小店"));
        PreferenceHelper.putList(RuntimeEnvironment.getApplication(), list, "printMachinBeanList");
        NetPrintManagerActivity manager = Robolectric.buildActivity(NetPrintManagerActivity.class).setup().get();
        ListView printers = (ListView) manager.findViewById(R.id.item_print_set_child3_list);
        assertEquals(1, printers.getCount());
        // On-screen row 0 is stored entry 1, so the final assertion checks that the delete hit
        // that entry and left stored entry 0 alone.
        printers.performItemClick(printers.getChildAt(0), 0, 0);
        AddPrintDeviceActivity edit = next(manager, AddPrintDeviceActivity.class);
        AppTestSupport.waitUntil(() -> "前台".equals(text(edit, R.id.print_machin_add_child_name)));
        edit.findViewById(R.id.print_machin_add_child_test1).performClick(); // 删除打印机
        // Deletion also waits for a confirming dialog's positive button.
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        List<PrintMachinBean> left = PreferenceHelper.getList(RuntimeEnvironment.getApplication(), "printMachinBeanList");
        assertEquals(1, left.size());
        assertEquals("分店打印机", left.get(0).getName());
    }

    @Test
    public void aPrinterOfAShopWithNoCategoriesOpensForEditing() throws Exception {
        // Creates a fresh shop; setup added its category to shop 1 only, so this shop has no
        // categories.
        String shopId = AppTestSupport.post("ixvetor.shop.create", "access_token", token, "name", "四店", "industry", "1",
                "province", "广东省", "city", "深圳市", "district", "南山区", "address", "科技园4号").get("shop_id").getAsString();
        // Writing the new shop's id and name under SHOPID and SHOPNAME makes it the current shop
        // for the screens built below.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPID", shopId);
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "SHOPNAME", "四店");
        List<PrintMachinBean> list = new ArrayList<>();
        // The shop name matches the new current shop, so the printer appears in the list.
        list.add(printer("吧台", "四店"));
        PreferenceHelper.putList(RuntimeEnvironment.getApplication(), list, "printMachinBeanList");
        NetPrintManagerActivity manager = Robolectric.buildActivity(NetPrintManagerActivity.class).setup().get();
        ListView printers = (ListView) manager.findViewById(R.id.item_print_set_child3_list);
        printers.performItemClick(printers.getChildAt(0), 0, 0);
        AddPrintDeviceActivity edit = next(manager, AddPrintDeviceActivity.class);
        AppTestSupport.waitUntil(() -> "吧台".equals(text(edit, R.id.print_machin_add_child_name)));
        // The saved area id 1 matches no category of this shop, and the category label keeps its
        // prompt text.
        assertEquals("请选择打印类别", text(edit, R.id.print_machin_add_child_class_tv));
    }

    @Test
    public void newOrderKitchenTicketPrintedOnce() throws Exception {
        List<PrintMachinBean> list = new ArrayList<>();
        PrintMachinBean kitchen = printer("后厨", "示例小店");
        // Turning on the per-dish cut is what the "单菜" check on the ticket depends on.
        kitchen.setFoodCut(true);
        list.add(kitchen);
        PreferenceHelper.putList(RuntimeEnvironment.getApplication(), list, "printMachinBeanList");
        // The flag is written before FirstActivity is built.
        new PreferenceHelper(RuntimeEnvironment.getApplication(), "initUserData").putBoolean("ReMode", true);
        AppTestSupport.hostDevices();
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Gson's fromJson reads this leniently, so single-quoted values and unquoted keys parse;
        // the order has one detail line of 2 of one dish at table A1 with a memo.
        OrderBean order = new Gson().fromJson("{order_no:'2025121617300001',order_type:'2',order_from:'',table_name:'A1',"
                + "day_number:'7',third_day_number:'',memo:'少辣',create_time:'1765850000',detail:[{product_name:'宫保鸡丁',"
                + "product_type:'1',type_id:'1',num:'2',price:'18.00',natures_name:'',specification:''}]}", OrderBean.class);
        int before = received().size();
        ArrayList<OrderBean> orders = new ArrayList<>();
        orders.add(order);
        // A broadcast with this action triggers new-order printing, carrying the orders as an
        // ArrayList in the "data" extra.
        home.sendBroadcast(new Intent("com.ixvetor.dianguanjiaphone.utils.NewOrderPrintService").putExtra("data", orders));
        AppTestSupport.waitUntil(() -> received().size() > before);
        // After the first job arrives, a short pause lets a second job arrive if one is sent, so
        // the exact count below catches a ticket printed twice.
        Thread.sleep(500);
        JsonArray now = received();
        assertEquals(before + 1, now.size());
        String ticket = now.get(before).getAsJsonObject().get("text").getAsString();
        assertTrue(ticket.contains("单菜"));
        assertTrue(ticket.contains("宫保鸡丁"));
        assertTrue(ticket.contains("A1"));
        assertTrue(ticket.contains("备注：少辣"));
    }

    @Test
    public void bluetoothPrinterChosenFromPairedDevices() throws Exception {
        // BLUETOOTH_CONNECT is granted up front so both device screens run with it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.BLUETOOTH_CONNECT");
        // none paired: only the placeholder row, which chooses nothing
        PrintManagerActivity menu = Robolectric.buildActivity(PrintManagerActivity.class).setup().get();
        menu.findViewById(R.id.ll_manager).performClick();
        // The intent the menu started is reused to build both device screens below.
        Intent open = shadowOf(menu).getNextStartedActivity();
        DeviceManagerActivity none = Robolectric.buildActivity(DeviceManagerActivity.class, open).setup().get();
        ListView rows = (ListView) none.findViewById(R.id.bondDevices);
        // With no bonded devices the adapter holds one placeholder string, and tapping it must
        // leave the screen open.
        assertEquals("未找到设备", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertFalse(none.isFinishing());

        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ((ShadowBluetoothDevice) Shadow.extract(paired)).setName("BT-58");
        // Registers one bonded device on the default adapter; a screen built afterwards lists it
        // as name, newline, address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Collections.singletonList(paired)));
        DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class, open).setup().get();
        rows = (ListView) manager.findViewById(R.id.bondDevices);
        assertEquals("BT-58\n00:11:22:33:44:55", rows.getAdapter().getItem(0));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(manager.isFinishing());
        // Choosing the device finishes the screen and stores its address under "devices" in the
        // initUserData preferences.
        assertEquals("00:11:22:33:44:55", new PreferenceHelper(manager, "initUserData").getString2("devices", ""));
    }

    /**
     * Builds a printer at StubServer.IP for the given shop, assigned to category id 1, with width
     * and length both "48".
     */
    private static PrintMachinBean printer(String name, String shop) {
        PrintMachinBean p = new PrintMachinBean();
        p.setName(name);
        p.setIP(StubServer.IP);
        p.setShop_name(shop);
        p.setAreaName(new Integer[]{1});
        p.setWidth("48");
        p.setLeng("48");
        return p;
    }

    /**
     * Takes the intent `from` started, asserts it targets cls, then builds and starts that
     * activity from it; getNextStartedActivity removes the intent from the queue, so each call
     * sees the next start.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Looks up a TextView by id in either an activity or a view such as a list row, and returns
     * its text; an id that is not found throws NullPointerException.
     */
    private static String text(Object parent, int id) {
        TextView v = parent instanceof Activity ? (TextView) ((Activity) parent).findViewById(id)
                : (TextView) ((android.view.View) parent).findViewById(id);
        return v.getText().toString();
    }

    /**
     * Idles the main looper so a dialog shown by posted work exists, then casts the most recently
     * shown dialog to MaterialDialog.
     */
    private static MaterialDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the printer form and types into its input dialog. */
    private static void input(AddPrintDeviceActivity a, int row, String value) {
        a.findViewById(row).performClick();
        MaterialDialog dialog = latest();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idles again so work posted by the positive button runs before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fetches every print job received so far as the "data" array; the tests read each entry's
     * "text" field.
     */
    private static JsonArray received() throws Exception {
        return AppTestSupport.post("stubs.printer.received").getAsJsonArray("data");
    }
}
