/*
 * Drives two printer screens at a loopback address that the tests treat as a refusing printer.
 * Each test waits for that screen's error toast, then waits until no live thread's stack holds
 * code from the printer helper's nested classes. Before each test, the TLS rule applies and a
 * seeded-shop login runs. The running helper scans every thread's stack, and input types a value
 * into the add-device screen's input dialog.
 */
package com.ixvetor.dianguanjiaphone.print;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddPrintDeviceActivity;
import com.ixvetor.dianguanjiaphone.activity.NetPrintActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A kitchen printer that refuses the connection takes the code's error path, and the printing thread ends. */
@RunWith(RobolectricTestRunner.class)
public class PrinterRefusedTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    @Before
    public void login() throws Exception {
        AppTestSupport.loginSeededShop();
    }

    @Test
    public void refusedPrinterConnectionIsReported() throws Exception {
        AddPrintDeviceActivity add = Robolectric.buildActivity(AddPrintDeviceActivity.class).setup().get();
        // The row opens a MaterialDialog that input fills and confirms, so the IP is set before
        // the test button is clicked.
        input(add, R.id.print_machin_add_child_ip_lay, "127.0.0.254");
        add.findViewById(R.id.print_machin_add_child_test).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("打印机连接异常,请查看IP"));
        // The prefix ends in "$", so only nested or anonymous classes of PrinterManager match, not
        // the class itself. Waiting until none match shows the background work ended rather than
        // staying blocked on the connection.
        AppTestSupport.waitUntil(() -> !running("com.ixvetor.dianguanjiaphone.utils.PrinterManager$"));
    }

    @Test
    public void refusedTestTicketIsReportedAndItsThreadEnds() throws Exception {
        NetPrintActivity net = Robolectric.buildActivity(NetPrintActivity.class).setup().get();
        ((EditText) net.findViewById(R.id.et_print_ip)).setText("127.0.0.254");
        net.findViewById(R.id.ll_print).performClick();
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("厨房打印机连接异常"));
        // The same check as above, for the nested classes of PrinterConnection behind the kitchen
        // test ticket.
        AppTestSupport.waitUntil(() -> !running("com.ixvetor.dianguanjiaphone.utils.PrinterConnection$"));
    }

    /** Whether a live thread is running code of the named class. */
    private static boolean running(String className) {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                // A frame anywhere in any thread's stack counts, so a thread merely calling
                // through the class also reports as running.
                if (e.getClassName().startsWith(className)) return true;
            }
        }
        return false;
    }

    private static void input(AddPrintDeviceActivity a, int row, String value) {
        a.findViewById(row).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Idling the main looper runs the work the confirm click posted, so the value is applied
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
