/*
 * Walks the shop-management and settings screens under Robolectric against the stub server, with
 * the seeded shop logged in before each test. Each test clicks entries and uses nextStarted to
 * check, and take, the screen each click starts. It then builds that screen from the intent and
 * drives it. Results are confirmed on the server: through AppTestSupport.post, by counting jobs in
 * the stub server log, by downloading pages, or by decoding the saved collection QR with ZXing.
 */
package com.ixvetor.dianguanjiaphone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.AboutActivity;
import com.ixvetor.dianguanjiaphone.activity.AboutUsActivity;
import com.ixvetor.dianguanjiaphone.activity.AccountSettingActivity;
import com.ixvetor.dianguanjiaphone.activity.BaseInfoActivity;
import com.ixvetor.dianguanjiaphone.activity.CardPayRecordActivity;
import com.ixvetor.dianguanjiaphone.activity.ContactActivity;
import com.ixvetor.dianguanjiaphone.activity.HelpCenterActivity;
import com.ixvetor.dianguanjiaphone.activity.InfoNameActivity;
import com.ixvetor.dianguanjiaphone.activity.ModifyAddressActivity;
import com.ixvetor.dianguanjiaphone.activity.NoticeActivity;
import com.ixvetor.dianguanjiaphone.activity.NoticeVoiceActivity;
import com.ixvetor.dianguanjiaphone.activity.PushActivity;
import com.ixvetor.dianguanjiaphone.activity.SaveActivity;
import com.ixvetor.dianguanjiaphone.activity.ServiceTipActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingAccoutActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingCashActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopManagerActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopTableActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopVersionActivity;
import com.ixvetor.dianguanjiaphone.activity.SuggestActivity;
import com.ixvetor.dianguanjiaphone.activity.VersionDetailActivity;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.PreferenceHelper;
import com.squareup.okhttp.Request;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The shop's own screens and the settings screens: collection QR, address form, feedback, member details, menus. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private final Application app = RuntimeEnvironment.getApplication();
    private String token;

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        token = AppTestSupport.loginSeededShop();
    }

    /**
     * Waits for the next started intent, takes it off Robolectric's queue and asserts it targets
     * the expected class. It returns the intent so the caller can build that screen with it.
     */
    private Intent nextStarted(Class<?> expected) throws Exception {
        final Intent[] next = new Intent[1];
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /**
     * The seeded shop's record as the server holds it, read with the token from setUp.
     */
    private JsonObject shop() throws Exception {
        return AppTestSupport.post("ixvetor.shop.info", "access_token", token).getAsJsonObject("data");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theCollectionQrIsShownAndSavedToTheAlbum() throws Exception {
        // Makes external storage report mounted so the save-to-album step can write the picture.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity manager = Robolectric.buildActivity(ShopManagerActivity.class).setup().get();
        manager.findViewById(R.id.rl_shop_table).performClick();
        Activity table = Robolectric.buildActivity(ShopTableActivity.class, nextStarted(ShopTableActivity.class)).setup().get();
        File album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The click is retried on each check because saving only succeeds once the QR reply has
        // arrived. The pause gives each attempt time to show its toast.
        AppTestSupport.waitUntil(() -> {
            table.findViewById(R.id.tv_save_to_album).performClick();   // the code is there once the reply is in
            Thread.sleep(200);
            return "已保存到相册".equals(ShadowToast.getTextOfLatestToast());
        });
        // Takes the first file in the public Pictures folder as the saved QR.
        File[] saved = album.listFiles();
        Bitmap qr = BitmapFactory.decodeFile(saved[0].getPath());
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        // Copies all pixels row by row; the stride equals the width, so the array holds width
        // times height ints with no gaps.
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Turns the pixels into luminance, binarizes with HybridBinarizer and decodes with
        // QRCodeReader; getText is the encoded content, which must carry the shop's id.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("http://api.example/pay?shop_id=" + shop().get("shop_id").getAsString(), content);
        // The title bar's right button leads to the card payment records.
        table.findViewById(R.id.tv_right).performClick();
        nextStarted(CardPayRecordActivity.class);
    }

    @Test
    public void theAddressFormSavesTheRegionAndDetail() throws Exception {
        // nothing in the code opens this form: Android starts it through the manifest
        Intent intent = new Intent(app, ModifyAddressActivity.class).putExtra("address", "广东深圳南山区").putExtra("addressd", "科技园");
        Activity form = Robolectric.buildActivity(ModifyAddressActivity.class, intent).setup().get();
        // The detail field is prefilled from the addressd extra.
        assertEquals("科技园", text(form, R.id.et_eit_address_detail));
        form.findViewById(R.id.tv_select_address).performClick();
        // Confirming the region picker without changing it replaces the shown region with the
        // picker's own selection, not the address extra.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertEquals("广东深圳福田区", text(form, R.id.tv_select_address));
        ((EditText) form.findViewById(R.id.et_eit_address_detail)).setText("福华路8号");
        form.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(form::isFinishing);
        assertEquals("修改店铺地址成功", ShadowToast.getTextOfLatestToast());
        JsonObject shop = shop();
        // The server stores the region split into province, city and district, so each part is
        // checked on its own.
        assertEquals("广东省", shop.get("province").getAsString());
        assertEquals("深圳市", shop.get("city").getAsString());
        assertEquals("福田区", shop.get("district").getAsString());
        assertEquals("福华路8号", shop.get("address").getAsString());
    }

    /**
     * Same counting as above: pieces after splitting on "] <job> -> 1", minus one, so a log with
     * three matches gives 3.
     */
    private static int served(String job) throws Exception {
        String log = new String(Files.readAllBytes(Paths.get("target/stubs-server.log")), StandardCharsets.UTF_8);
        return log.split("\\] " + job.replace(".", "\\.") + " -> 1", -1).length - 1;
    }

    @Test
    public void theAboutMenuSendsFeedbackAndOpensHelpAndContact() throws Exception {
        // the older about menu: nothing in the code opens it, Android can through the manifest
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.quescallback).performClick();
        Activity suggest = Robolectric.buildActivity(SuggestActivity.class, nextStarted(SuggestActivity.class)).setup().get();
        // Submitting an empty suggestion is refused with a toast.
        suggest.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入建议内容", ShadowToast.getTextOfLatestToast());
        // Counted after the empty attempt, so the check below proves that only the filled-in
        // submit reached the server.
        int before = served("ixvetor.service.feedback");
        ((EditText) suggest.findViewById(R.id.et_suggest)).setText("希望增加夜间模式");
        suggest.findViewById(R.id.btn_commit).performClick();
        AppTestSupport.waitUntil(suggest::isFinishing);
        assertEquals("意见返回成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, served("ixvetor.service.feedback"));

        about.findViewById(R.id.helpcenter).performClick();
        Activity help = Robolectric.buildActivity(HelpCenterActivity.class, nextStarted(HelpCenterActivity.class)).setup().get();
        // The help page URL is whatever the WebView last loaded; the page is then fetched with the
        // app's client and checked for its heading.
        String url = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        String page = HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page.contains("帮助中心"));
        about.findViewById(R.id.connectus).performClick();
        // Only checks that the contact entry starts ContactActivity and that the screen sets up
        // without failing.
        Robolectric.buildActivity(ContactActivity.class, nextStarted(ContactActivity.class)).setup();
    }

    @Test
    public void aMembersPhonePayPasswordAndNameAreChanged() throws Exception {
        // Two members are added: the second one's mobile is used below to hit the duplicate-number
        // case.
        String id = AppTestSupport.post("ixvetor.member.add", "access_token", token, "name", "李四", "mobile", "13711112222")
                .get("mem_id").getAsString();
        AppTestSupport.post("ixvetor.member.add", "access_token", token, "name", "王五", "mobile", "13733334444");
        // what the member's detail screen (VIPDetailActivity) leaves and sends
        PreferenceHelper ud = new PreferenceHelper(app, "initUserData");
        ud.putString("vipName", "李四");
        ud.putString("vipPhone", "13711112222");
        ud.putString("vipId", id);
        Intent intent = new Intent(app, BaseInfoActivity.class).putExtra("name", "李四").putExtra("phone", "13711112222")
                .putExtra("id", id).putExtra("pwd", "0");
        ActivityController<BaseInfoActivity> controller = Robolectric.buildActivity(BaseInfoActivity.class, intent).setup();
        Activity info = controller.get();
        // Each pair holds a number to type and the toast expected for it. The first is the other
        // member's number and must be refused; the second is new and must be bound.
        String[][] tries = {{"13733334444", "该手机号已是会员"}, {"13755556666", "绑定手机号成功"}};
        for (String[] t : tries) {
            info.findViewById(R.id.rl_info_phone_num).performClick();
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_manager)).setText(t[0]);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
            // Both replies come from the server, so each toast is awaited before the next attempt
            // opens a new dialog.
            AppTestSupport.waitUntil(() -> t[1].equals(ShadowToast.getTextOfLatestToast()));
        }
        info.findViewById(R.id.rl_pay_pwd).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText("246810");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_re_pwd)).setText("246810");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful change the pay password row shows a fixed mask instead of the digits.
        assertEquals("***********", text(info, R.id.tv_pay_pwd));

        info.findViewById(R.id.rl_info_name).performClick();
        Activity name = Robolectric.buildActivity(InfoNameActivity.class, nextStarted(InfoNameActivity.class)).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("李四四");
        name.findViewById(R.id.tv_right).performClick();
        AppTestSupport.waitUntil(name::isFinishing);
        // Resuming the details screen after the name screen finishes; the name and phone rows are
        // then read from it.
        controller.pause().resume();  // back on the details
        assertEquals("李四四", text(info, R.id.tv_info_name));
        assertEquals("13755556666", text(info, R.id.tv_info_phoneNo));
        JsonObject m = AppTestSupport.post("ixvetor.member.info.get", "access_token", token, "id", id).getAsJsonObject("data");
        assertEquals("李四四", m.get("name").getAsString());
        assertEquals("13755556666", m.get("mobile").getAsString());
        // The server records that a pay password is now set.
        assertEquals("1", m.get("isset_pay_password").getAsString());
    }

    @Test
    public void theSettingsEntriesOpenTheirScreens() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_about_us).performClick();
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, nextStarted(AboutUsActivity.class)).setup().get();
        // The about screen must show the version name from the app's package info.
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName, text(aboutUs, R.id.tv_version));
        setting.findViewById(R.id.rl_tui).performClick();
        // The push and order-taking entries both open PushActivity, so each is told apart by the
        // title it shows.
        assertEquals("推送设置", text(Robolectric.buildActivity(PushActivity.class, nextStarted(PushActivity.class)).setup().get(), R.id.tv_title));
        setting.findViewById(R.id.rl_receiver).performClick();
        assertEquals("接单设置", text(Robolectric.buildActivity(PushActivity.class, nextStarted(PushActivity.class)).setup().get(), R.id.tv_title));
        setting.findViewById(R.id.rl_set_collect).performClick();
        Activity cash = Robolectric.buildActivity(SettingCashActivity.class, nextStarted(SettingCashActivity.class)).setup().get();
        cash.findViewById(R.id.rl_save_set).performClick();
        Robolectric.buildActivity(SaveActivity.class, nextStarted(SaveActivity.class)).setup();
        cash.findViewById(R.id.rl_notice_voice_set).performClick();
        Robolectric.buildActivity(NoticeVoiceActivity.class, nextStarted(NoticeVoiceActivity.class)).setup();

        // the home screen's notice ticker opens the notices the server holds
        Activity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The list rows live in the ListView inside the pull-to-refresh wrapper.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) notices.findViewById(R.id.prlv_notice)).getRefreshableView();
        com.google.gson.JsonArray held = AppTestSupport.post("ixvetor.service.system.notice.list.get").getAsJsonArray("result");
        assertTrue(held.size() > 1);
        // The adapter counts a header and a footer around the notices. With two notices, for
        // example, the wait ends once the count exceeds 3, that is once all four rows are there.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > held.size() + 1);   // header, the notices, footer
        for (int i = 0; i < held.size(); i++) {   // each notice under its own title, in the server's order
            // Row i + 1, because position 0 is the header.
            android.view.View row = list.getAdapter().getView(i + 1, null, list);
            JsonObject notice = held.get(i).getAsJsonObject();
            assertEquals(notice.get("title").getAsString(), ((TextView) row.findViewById(R.id.tv_notice_title)).getText().toString());
            // Tags are stripped from the server's content before comparing, so for example
            // "<p>hi</p>" becomes "hi"; the shown text is trimmed.
            assertEquals(notice.get("content").getAsString().replaceAll("<[^>]+>", ""),
                    ((TextView) row.findViewById(R.id.tv_notice_content)).getText().toString().trim());
        }

        // screens nothing in the code opens yet: they open through the manifest
        for (Class<? extends Activity> c : new Class[]{ServiceTipActivity.class, VersionDetailActivity.class,
                AccountSettingActivity.class, SettingAccoutActivity.class, ShopVersionActivity.class}) {
            // Each is built from a bare intent and only set up, which checks that it opens without
            // failing.
            Robolectric.buildActivity(c).setup();
        }
    }
}
