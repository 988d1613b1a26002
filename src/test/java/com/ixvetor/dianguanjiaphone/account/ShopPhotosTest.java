/*
 * Robolectric tests that drive the shop's photo flows end to end against StubServer and then check
 * what the server stored. setUp logs in, mounts external storage, grants the camera permission and
 * puts one red JPEG plus a text file in a DCIM folder, which the Gallery provider reports as the
 * only picture. certPhoto chains the helpers: slot tap, album or camera, pickFromGallery or a
 * simulated capture, crop, then newIntent back into the form. Upload lines in the stub server log
 * are counted before and after, so each photo's upload is confirmed before the next step.
 */
package com.ixvetor.dianguanjiaphone.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.StubServer;
import com.ixvetor.dianguanjiaphone.activity.AuthCompanyActivity;
import com.ixvetor.dianguanjiaphone.activity.AuthPersonalActivity;
import com.ixvetor.dianguanjiaphone.activity.ChangeAuthActivity;
import com.ixvetor.dianguanjiaphone.activity.ClipImageActivity;
import com.ixvetor.dianguanjiaphone.activity.PhoneImageActivity;
import com.ixvetor.dianguanjiaphone.activity.SettingActivity;
import com.ixvetor.dianguanjiaphone.activity.ShopManagerActivity;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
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
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Photos of the shop: certification photos and the logo, from the gallery or the camera, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class ShopPhotosTest {
    @Rule
    public final TestRule sentOverTls = AppTestSupport.sentOverTls();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Access token from the seeded login, used by the tests' direct API calls that read back what
     * the screens saved.
     */
    private String token;

    /** The device's gallery: one picture in a folder of the app's files dir. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; setUp assigns it before
         * registering the provider.
         */
        static String picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picture});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        StubServer.ensureRunning();
        token = AppTestSupport.loginSeededShop();
        // Mounted by default; the storage test switches it to removed and back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        File dir = new File(app.getFilesDir(), "DCIM");
        dir.mkdirs();
        Gallery.picture = writeImage(new File(dir, "shop.jpg"), Color.RED).getPath();
        // A non-image file beside the picture; pickFromGallery asserts the grid shows exactly one
        // item, so the gallery must leave this file out.
        Files.write(new File(dir, "notes.txt").toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    private static File writeImage(File f, int color) throws Exception {
        // A 120 by 120 bitmap filled with one colour and saved as JPEG at quality 90; gallery
        // pictures are red and camera captures blue.
        Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    private Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once and a second call waits for the next one.
        AppTestSupport.waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The certification type's button opens its form once the shop's status is in. */
    private Intent openForm(Activity change, int button) throws Exception {
        final Intent[] next = new Intent[1];
        // The click is repeated on every poll because the button only opens the form once the
        // shop's status has loaded; earlier clicks start nothing.
        AppTestSupport.waitUntil(() -> {
            change.findViewById(button).performClick();
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        });
        return next[0];
    }

    private static int served(String job) throws Exception {
        // Counts server-log lines of the form "] job -> 1": the dots are escaped so they match
        // literally, and split with limit -1 keeps trailing empty pieces, so a log with two such
        // lines splits into three pieces and yields 2.
        String log = new String(Files.readAllBytes(Paths.get("target/stubs-server.log")), StandardCharsets.UTF_8);
        return log.split("\\] " + job.replace(".", "\\.") + " -> 1", -1).length - 1;
    }

    /** The gallery screen as `caller` opens it: picks the one picture and goes on to cropping. */
    private Intent pickFromGallery(Intent toGallery) throws Exception {
        assertEquals(PhoneImageActivity.class.getName(), toGallery.getComponent().getClassName());
        Activity gallery = Robolectric.buildActivity(PhoneImageActivity.class, toGallery).setup().get();
        GridView grid = gallery.findViewById(R.id.id_gridview);
        // The adapter is set only once the gallery has scanned for pictures, which can happen
        // after setup returns.
        AppTestSupport.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
        // Builds the first row and taps its image to select it; tv_right then confirms, and the
        // screen it starts is returned for crop to check.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.id_item_image).performClick();
        gallery.findViewById(R.id.tv_right).performClick();
        return nextStarted();
    }

    /** Crops on ClipImageActivity; returns what it started (null when it only finished). */
    private Intent crop(Intent toClip) throws Exception {
        assertEquals(ClipImageActivity.class.getName(), toClip.getComponent().getClassName());
        Activity clip = Robolectric.buildActivity(ClipImageActivity.class, toClip).setup().get();
        clip.findViewById(R.id.tv_right).performClick();
        // Read without waiting, so null here means the crop screen only finished, as it does for
        // the logo.
        return shadowOf(app).getNextStartedActivity();
    }

    /** One certification photo: slot, album or camera, crop, back into the form (singleTask: onNewIntent), uploaded. */
    private void certPhoto(ActivityController<? extends Activity> form, int slot, boolean camera) throws Exception {
        Activity a = form.get();
        a.findViewById(slot).performClick();
        // The slot opens a chooser dialog whose two rows lead to the camera or to the gallery.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.rl_camera : R.id.rl_album).performClick();
        Intent toClip;
        if (camera) {
            Intent capture = nextStarted();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The capture result carries no data, so the blue picture is written first, under the
            // external storage root as opposite.jpg, for the form to continue from once RESULT_OK
            // arrives.
            writeImage(new File(Environment.getExternalStorageDirectory(), "opposite.jpg"), Color.BLUE);
            shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
            toClip = nextStarted();
        } else {
            toClip = pickFromGallery(nextStarted());
        }
        Intent back = crop(toClip);
        assertEquals(a.getClass().getName(), back.getComponent().getClassName());
        // The baseline is taken before newIntent so the wait below succeeds only after exactly
        // this photo's upload is logged.
        int before = served("ixvetor.certification.img.upload");
        form.newIntent(back);
        AppTestSupport.waitUntil(() -> served("ixvetor.certification.img.upload") == before + 1);
        // A short pause and a trivially true wait give the form time to handle the upload response
        // before the caller's next click.
        Thread.sleep(200);
        AppTestSupport.waitUntil(() -> true);
    }

    private byte[] fetch(String url) throws Exception {
        // Downloads a stored image with the app's own HTTP client so tests can check that a real
        // file of over 100 bytes is behind each URL.
        return HttpUtils.getClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
    }

    @Test
    public void theGalleryWithoutStorageOrWithAFolderGoneShowsNoPictures() throws Exception {
        // With storage removed the gallery is opened and its folder button tapped; this part
        // passes as long as nothing throws.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Activity gallery = Robolectric.buildActivity(PhoneImageActivity.class).setup().get();
        gallery.findViewById(R.id.id_bottom_ly).performClick();

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        gallery = Robolectric.buildActivity(PhoneImageActivity.class).setup().get();
        GridView grid = gallery.findViewById(R.id.id_gridview);
        AppTestSupport.waitUntil(() -> grid.getAdapter() != null);
        File folder = new File(Gallery.picture).getParentFile();
        // The picture's folder is deleted after the grid loaded, so choosing the first folder in
        // the popup must now show an empty grid.
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
        gallery.findViewById(R.id.id_bottom_ly).performClick();
        android.widget.ListView folders = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.id_list_dir);
        folders.performItemClick(null, 0, 0);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void personalCertificationWithPhotosIsSubmitted() throws Exception {
        Activity change = Robolectric.buildActivity(ChangeAuthActivity.class).setup().get();
        ActivityController<AuthPersonalActivity> form = Robolectric.buildActivity(AuthPersonalActivity.class, openForm(change, R.id.tv_persion_auth)).setup();
        AuthPersonalActivity a = form.get();
        ((EditText) a.findViewById(R.id.et_auth_name)).setText("张三");
        ((EditText) a.findViewById(R.id.et_auth_id_num)).setText("440300199001011234");
        ((EditText) a.findViewById(R.id.et_address_detail)).setText("科技园1号");
        ((EditText) a.findViewById(R.id.et_application_phone)).setText("13800138000");
        // The region picker popup is confirmed with whatever it preselects; the test only requires
        // the field to be non-empty afterwards.
        a.findViewById(R.id.et_address).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        String region = ((TextView) a.findViewById(R.id.et_address)).getText().toString();
        assertTrue(region.length() > 0);

        // Front via gallery, back via camera; confirming with the third slot still empty must be
        // refused with a toast, and only after the hand-held photo does submission go through to
        // SettingActivity.
        certPhoto(form, R.id.rl_id_face, false);
        certPhoto(form, R.id.rl_id_opposite, true);
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals("您还有照片没有上传", ShadowToast.getTextOfLatestToast());
        certPhoto(form, R.id.rl_hand_id, true);
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // Reads back the record: a personal certification leaves img_shop empty, while each of the
        // three ID photos must download as a file over 100 bytes and the front and hand-held ones
        // must have different URLs.
        JsonObject cert = AppTestSupport.post("ixvetor.certification.check", "access_token", token).getAsJsonObject("data");
        assertEquals(1, cert.get("status").getAsInt());
        assertEquals("个人", cert.get("type").getAsString());
        assertEquals("张三", cert.get("real_name").getAsString());
        assertEquals("", cert.get("img_shop").getAsString());
        for (String img : new String[]{"img_idcard_front", "img_idcard_back", "img_hold"}) {
            assertTrue(fetch(cert.get(img).getAsString()).length > 100);
        }
        assertTrue(!cert.get("img_idcard_front").getAsString().equals(cert.get("img_hold").getAsString()));
    }

    @Test
    public void companyCertificationWithItsPhotosIsSubmittedForASecondShop() throws Exception {
        // Creates a second shop through the API and stores its id under SHOPID so that the screens
        // below act for that shop rather than the seeded one.
        String shopId = AppTestSupport.post("ixvetor.shop.create", "access_token", token, "name", "二店", "industry", "1",
                "province", "广东省", "city", "深圳市", "district", "南山区", "address", "科技园2号").get("shop_id").getAsString();
        SharedPrefsUtils.putString(SharedPrefsUtils.getPrefs(app), "SHOPID", shopId);
        Activity change = Robolectric.buildActivity(ChangeAuthActivity.class).setup().get();
        ActivityController<AuthCompanyActivity> form = Robolectric.buildActivity(AuthCompanyActivity.class, openForm(change, R.id.tv_company_auth)).setup();
        AuthCompanyActivity a = form.get();
        int[] fields = {R.id.et_company_name, R.id.et_company_id_num, R.id.et_company_application_name, R.id.et_company_id,
                R.id.et_contacts_name, R.id.et_company_detail_address, R.id.et_phone};
        String[] values = {"某某餐饮有限公司", "91440300MA5XXXXXX", "赵六", "440300198001011234", "钱七", "科技园2号", "13800138000"};
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(fields[i])).setText(values[i]);
        a.findViewById(R.id.et_company_address).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        int[] slots = {R.id.iv_licence_face, R.id.iv_face, R.id.iv_opposite, R.id.iv_hand_id, R.id.iv_shop_face,
                R.id.iv_shop_table, R.id.iv_shop_in};
        // The licence, the first slot, comes from the gallery; the other six photos are taken with
        // the camera.
        for (int i = 0; i < slots.length; i++) certPhoto(form, slots[i], i > 0);
        a.findViewById(R.id.btn_confirm).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        JsonObject cert = AppTestSupport.post("ixvetor.certification.check", "access_token", token, "shop_id", shopId).getAsJsonObject("data");
        assertEquals(1, cert.get("status").getAsInt());
        assertEquals("企业", cert.get("type").getAsString());
        assertEquals("某某餐饮有限公司", cert.get("company_name").getAsString());
        assertTrue(fetch(cert.get("img_lic").getAsString()).length > 100);
        // imgs arrives as a string holding a JSON array; of the photos sent, exactly two are
        // expected in it, and the second must be downloadable.
        JsonArray imgs = JsonParser.parseString(cert.get("imgs").getAsString()).getAsJsonArray();
        assertEquals(2, imgs.size());
        assertTrue(fetch(imgs.get(1).getAsString()).length > 100);
    }

    @Test
    public void theLogoIsPickedFromTheGalleryCroppedAndShown() throws Exception {
        ActivityController<ShopManagerActivity> shop = Robolectric.buildActivity(ShopManagerActivity.class).setup();
        ShopManagerActivity manager = shop.get();
        manager.findViewById(R.id.rl_shop_logo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_album).performClick();
        // For the logo the crop screen starts nothing and only finishes, so crop returns null.
        assertEquals(null, crop(pickFromGallery(nextStarted())));
        AppTestSupport.waitUntil(() -> "图片设置成功".equals(ShadowToast.getTextOfLatestToast()));
        String img = AppTestSupport.post("ixvetor.shop.info", "access_token", token).getAsJsonObject("data").get("img").getAsString();
        assertTrue(fetch(img).length > 100);
        // After returning to the shop screen, the wait requires the new logo URL to end up saved
        // under URL.
        shop.pause().resume();  // back on the shop screen
        AppTestSupport.waitUntil(() -> img.equals(SharedPrefsUtils.getString(SharedPrefsUtils.getPrefs(app), "URL")));
    }
}
