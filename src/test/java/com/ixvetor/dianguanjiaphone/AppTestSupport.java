package com.ixvetor.dianguanjiaphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;
import com.ixvetor.dianguanjiaphone.utils.HttpUtils;
import com.ixvetor.dianguanjiaphone.utils.Md5Utils;
import com.ixvetor.dianguanjiaphone.utils.SharedPrefsUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.junit.rules.TestRule;
import org.junit.rules.Verifier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Helpers for the tests: the shop API stand-in, a logged-in shop, and pumping the main looper. */
public final class AppTestSupport {
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";

    private AppTestSupport() {
    }

    /** Posts one job to the shop API stand-in, as the app's forms do; key/value pairs follow the job. */
    public static JsonObject post(String job, String... keyValues) throws Exception {
        StubServer.ensureRunning();
        String time = "" + System.currentTimeMillis();
        FormEncodingBuilder form = new FormEncodingBuilder().add("job", job).add("appid", "YOUR_APP_ID")
                .add("time", time).add("version", "1.0").add("sign", Md5Utils.sign(job, time));
        for (int i = 0; i < keyValues.length; i += 2) form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url("https://api.shop.example/index/index").post(form.build()).build();
        String body = HttpUtils.getClient().newCall(request).execute().body().string();
        return JsonParser.parseString(body).getAsJsonObject();
    }

    /** Logs the seeded account in and saves what LoginActivity saves for its first shop; returns the token. */
    public static String loginSeededShop() throws Exception {
        JsonObject reply = post("ixvetor.service.login", "mobile", MOBILE, "password", PASSWORD);
        String token = reply.get("access_token").getAsString();
        JsonObject shop = reply.getAsJsonArray("data").get(0).getAsJsonObject();
        SharedPreferences prefs = SharedPrefsUtils.getPrefs(RuntimeEnvironment.getApplication());
        SharedPrefsUtils.putString(prefs, "TOKEN", token);
        SharedPrefsUtils.putString(prefs, "USERNAME", MOBILE);
        SharedPrefsUtils.putString(prefs, "PASSWORD", PASSWORD);
        SharedPrefsUtils.putBoolean(prefs, "ISAUTOLOGIN", true);
        SharedPrefsUtils.putString(prefs, "SHOPID", shop.get("mer_id").getAsString());
        SharedPrefsUtils.putString(prefs, "SHOPNAME", shop.get("mer_name").getAsString());
        SharedPrefsUtils.putString(prefs, "URL", "");
        SharedPrefsUtils.putString(prefs, "TIME", "08:00-22:00");
        return token;
    }

    /** The host's parts of a device: the app's sounds get media info, and bindService hands out the printer-link service. */
    public static void hostDevices() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BlueToothConnService.class),
                Robolectric.buildService(BlueToothConnService.class).create().get().onBind(null));
    }

    /** Runs the main looper (and the clock) until the condition holds; fails after 15 s. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fails a test after which the stand-in's log shows a job that reached it over plain http. */
    public static TestRule sentOverTls() {
        return new Verifier() {
            @Override
            protected void verify() throws Throwable {
                Path log = Paths.get("target/stubs-server.log");
                if (!Files.exists(log)) return;   // no job reached the stand-in
                List<String> plain = new ArrayList<>();
                for (String line : new String(Files.readAllBytes(log), StandardCharsets.UTF_8).split("\n")) {
                    if (line.startsWith("[shop http] ")) plain.add(line);
                }
                assertEquals(Collections.emptyList(), plain);
            }
        };
    }
}
