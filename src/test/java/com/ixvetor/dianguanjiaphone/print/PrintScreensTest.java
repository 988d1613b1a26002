/*
 * Checks the shop's printer list from the server, several settings screens, and the bytes of a
 * payment receipt printed over a shadowed Bluetooth link. The receipt is printed both through a
 * paired printer the user chooses and on a device that reports itself as a SUNMI V1. Before each
 * test the shop logs in, and the binder of a single BlueToothConnService instance is registered
 * for bindService. Screens that bind the service therefore share the instance whose printer field
 * the test inspects. The paired-printer test walks the app's whole path: no device chosen, then a
 * device paired and chosen in the device manager, the service connecting, and the receipt read
 * back from the socket's output sink and decoded as GBK.
 */
package com.ixvetor.dianguanjiaphone.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.HostApplication;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.ChooseDeviceActivity;
import com.ixvetor.dianguanjiaphone.activity.DeviceManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.NoticeVoiceActivity;
import com.ixvetor.dianguanjiaphone.activity.PrinterActivity;
import com.ixvetor.dianguanjiaphone.activity.PrinterSettingActivity;
import com.ixvetor.dianguanjiaphone.activity.ReceiverMaterielActivity;
import com.ixvetor.dianguanjiaphone.activity.RecordDetailActivity;
import com.ixvetor.dianguanjiaphone.activity.SaveActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingAccoutActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingCashActivity;
import com.ixvetor.dianguanjiaphone.fragment.PrinterFragment;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

/** The server's printer list, the small settings screens, and a payment receipt over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class PrintScreensTest {
    /**
     * JUnit applies this AppTestSupport rule around every test in the class.
     */
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    /**
     * Access token of the seeded shop, replaced before each test.
     */
    private String token;
    /**
     * The printer service whose binder the screens receive; the Bluetooth test reads its printer
     * field to follow the connection.
     */
    private BlueToothConnService service;

    @Before
    public void login() throws Exception {
        token = AppTestSupport.loginSeededShop();
        // the host gives bound services no binder: hand the screens the printer service's own one
        Application app = RuntimeEnvironment.getApplication();
        // Created directly, so the test holds the same instance whose binder is handed to
        // bindService below.
        service = Robolectric.buildService(BlueToothConnService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueToothConnService.class), service.onBind(null));
        // Grants the Bluetooth connect permission so the screens' Bluetooth calls are not refused
        // for lack of it.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
    }

    @Test
    public void wirelessTabListsTheShopsPrintersFromTheServer() throws Exception {
        // Clears the static fragment so this activity builds a fresh one, not one left by an
        // earlier test.
        ReflectionHelpers.setStaticField(PrinterFragment.class, "instance", null);
        PrinterActivity printers = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        printers.findViewById(R.id.rb_wireless).performClick();
        // The wait first checks that the list view can be found, then that rows are bound.
        AppTestSupport.waitUntil(() -> printers.findViewById(R.id.rl_printer) != null
                && ((RecyclerView) printers.findViewById(R.id.rl_printer)).getChildCount() > 0);
        RecyclerView list = printers.findViewById(R.id.rl_printer);
        // The server's first printer name must start with the seeded name prefix and match the
        // first row exactly.
        String onServer = AppTestSupport.post("ixvetor.print.list.get", "access_token", token, "shop_id", "1")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("name").getAsString();
        assertTrue(onServer.startsWith("厨房打印机 "));
        assertEquals(onServer, ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void expiredLoginShowsTheCodesMessage() throws Exception {
        ReflectionHelpers.setStaticField(PrinterFragment.class, "instance", null);   // the tab's fragment is a static singleton
        // An invalid stored token makes the printer list request fail with the server's message
        // shown as a toast.
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication()), "TOKEN", "expired");
        PrinterActivity printers = Robolectric.buildActivity(PrinterActivity.class).setup().get();
        printers.findViewById(R.id.rb_wireless).performClick();
        AppTestSupport.waitUntil(() -> "授权码错误，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void settingScreensOpenFromTheirMenus() throws Exception {
        SettingCashActivity cash = Robolectric.buildActivity(SettingCashActivity.class).setup().get();
        // The save row is only checked for its target; the screen is not opened.
        cash.findViewById(R.id.rl_save_set).performClick();
        assertEquals(SaveActivity.class.getName(), shadowOf(cash).getNextStartedActivity().getComponent().getClassName());
        cash.findViewById(R.id.rl_notice_voice_set).performClick();
        assertEquals("台卡收款提示音", title(next(cash, NoticeVoiceActivity.class)));
        cash.findViewById(R.id.rl_account_set).performClick();
        SettingAccoutActivity discount = next(cash, SettingAccoutActivity.class);
        assertEquals("优惠折扣设置", title(discount));
        // The title bar's back area finishes the discount screen.
        discount.findViewById(R.id.title_btn_layout).performClick();
        assertTrue(discount.isFinishing());

        ReceiverMaterielActivity materiel = Robolectric.buildActivity(ReceiverMaterielActivity.class).setup().get();
        // The right-hand title button leads to device choice.
        materiel.findViewById(R.id.tv_right).performClick();
        ChooseDeviceActivity devices = next(materiel, ChooseDeviceActivity.class);
        assertEquals("收银设置", title(devices));
        ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) devices.findViewById(R.id.prlv_choose_device))
                .getRefreshableView();
        // Asserted without waiting, so the two device rows are in place as soon as setup returns.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // The printer settings screen is only checked to build and have a content view.
        assertTrue(Robolectric.buildActivity(PrinterSettingActivity.class).setup().get().findViewById(android.R.id.content) != null);
    }

    @Test
    public void paymentReceiptGoesToThePairedBluetoothPrinter() throws Exception {
        // Seeds a 3.5 Cash order to print.
        String orderNo = AppTestSupport.post("ixvetor.receipt.order.add", "access_token", token, "shop_id", "1",
                "money", "3.5", "pay_type", "Cash").get("ordername").getAsString();
        // Type 1 with the order number opens the order's detail screen.
        Intent toDetail = new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class)
                .putExtra("type", 1).putExtra("orderNo", orderNo);

        // no printer chosen yet: the code's own message
        RecordDetailActivity detail = openDetail(toDetail);
        detail.findViewById(R.id.tv_complete).performClick();
        assertEquals("没有连接的设备", ShadowToast.getTextOfLatestToast());

        // pair one, choose it in the device manager: the service connects to it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An enabled adapter with a single bonded device makes the manager's bonded list show one
        // row.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        ((ShadowBluetoothDevice) Shadow.extract(paired)).setName("BT-58");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(paired)));
        DeviceManagerActivity manager = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
        ListView rows = (ListView) manager.findViewById(R.id.bondDevices);
        // Choosing the row makes the service connect; the wait holds until the service's printer
        // reports state 3.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppTestSupport.waitUntil(() -> service.printer != null && service.printer.getState() == 3);

        // A new detail screen is opened after the connection, so it can pick up the connected
        // printer.
        detail = openDetail(toDetail);
        Thread.sleep(1200);   // the service hands the screen its printer once a second
        detail.findViewById(R.id.tv_complete).performClick();
        // the socket the printer link writes to (an insecure RFCOMM socket the shadows do not hand out)
        Object link = ReflectionHelpers.getField(service.printer, "connectedThread");
        ShadowBluetoothSocket socket = Shadow.extract(ReflectionHelpers.getField(link, "socket"));
        // The shadow socket collects what the app wrote; reading until available() is 0 drains the
        // printout written so far.
        InputStream sink = socket.getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        while (sink.available() > 0) got.write(sink.read());
        // The printout is GBK-encoded, so it is decoded the same way before its text is checked.
        String receipt = new String(got.toByteArray(), "GBK");
        // It must begin with the escape sequence the print job sends first, and it must carry the
        // amount, shop name and pay type.
        assertTrue(receipt.startsWith("\u001b@"));
        assertTrue(receipt.contains("金额：3.50"));
        assertTrue(receipt.contains("示例小店"));
        assertTrue(receipt.contains("现金支付"));
    }

    /** The app on a SUNMI V1, the device it prints on with its built-in printer. */
    public static class SunmiV1 extends HostApplication {
        @Override
        public void onCreate() {
            // Manufacturer and model are set before the app's own onCreate, so startup already
            // sees a SUNMI V1.
            ShadowBuild.setManufacturer("SUNMI");
            ShadowBuild.setModel("V1");
            super.onCreate();
        }
    }

    @Test
    @Config(application = SunmiV1.class)
    public void onASunmiV1TheReceiptGoesToTheBuiltInPrinter() throws Exception {
        // Seeds a 3.5 Cash order to print.
        String orderNo = AppTestSupport.post("ixvetor.receipt.order.add", "access_token", token, "shop_id", "1",
                "money", "3.5", "pay_type", "Cash").get("ordername").getAsString();
        // the built-in printer, as the device's own Bluetooth shows it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice inner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // Here the printer is only a bonded device; no device manager step or service connection
        // is set up.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(inner)));

        RecordDetailActivity detail = openDetail(new Intent(RuntimeEnvironment.getApplication(), RecordDetailActivity.class)
                .putExtra("type", 1).putExtra("orderNo", orderNo));
        // Printing starts without choosing a device, unlike the paired-printer test.
        detail.findViewById(R.id.tv_complete).performClick();
        // Fetches a socket for the same device and service UUID so its output sink can be read.
        ShadowBluetoothSocket socket = Shadow.extract(inner.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        InputStream sink = socket.getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Polls, appending the available bytes on each pass, until 谢谢惠顾 appears, so a printout
        // written in pieces is collected whole.
        AppTestSupport.waitUntil(() -> {
            while (sink.available() > 0) got.write(sink.read());
            return new String(got.toByteArray(), "GBK").contains("谢谢惠顾");
        });
        String receipt = new String(got.toByteArray(), "GBK");
        assertTrue(receipt.contains("￥3.50"));
        assertTrue(receipt.contains("示例小店"));
        assertTrue(receipt.contains("现金支付"));
    }

    /**
     * Opens a detail and waits for the 3.50 price, so callers use the screen only once the order
     * has loaded; both callers seed a 3.5 order.
     */
    private static RecordDetailActivity openDetail(Intent intent) throws Exception {
        RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
        TextView price = detail.findViewById(R.id.tv_order_price);
        AppTestSupport.waitUntil(() -> price.getText().toString().equals("3.50"));
        return detail;
    }

    /**
     * Takes the activity that from started, checks it is of cls and builds it; if nothing was
     * started, getComponent is called on null and throws.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Reads the shared title view; on a screen without tv_title, getText is called on null and
     * throws.
     */
    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_title)).getText().toString();
    }
}
