/*
 * Checks that testing a kitchen printer at an address with nothing listening reports the
 * connection failure as a toast. It builds the printer form directly, types only the IP through
 * the same dialog steps PrintTest uses, then polls until the toast has been shown.
 */
package com.ixvetor.dianguanjiaphone.print;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.AddPrintDeviceActivity;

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

/** A kitchen printer that refuses the connection takes the code's error path (a class of its own: a fresh JVM). */
@RunWith(RobolectricTestRunner.class)
public class PrinterRefusedTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    @Before
    public void login() throws Exception {
        // Logs in so the form can start; the returned token is not needed here.
        AppTestSupport.loginSeededShop();
    }

    @Test
    public void refusedPrinterConnectionIsReported() throws Exception {
        AddPrintDeviceActivity add = Robolectric.buildActivity(AddPrintDeviceActivity.class).setup().get();
        input(add, R.id.print_machin_add_child_ip_lay, "127.0.0.254");
        add.findViewById(R.id.print_machin_add_child_test).performClick();
        // showedToast checks every toast shown so far, not just the latest, so a later toast
        // cannot hide the one expected.
        AppTestSupport.waitUntil(() -> ShadowToast.showedToast("打印机连接异常,请查看IP"));
    }

    private static void input(AddPrintDeviceActivity a, int row, String value) {
        a.findViewById(row).performClick();
        // Unlike PrintTest, the looper is not idled before the dialog is fetched, so this relies
        // on the tap showing the dialog right away.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(value);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
