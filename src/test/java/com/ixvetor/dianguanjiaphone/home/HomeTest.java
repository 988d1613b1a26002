package com.ixvetor.dianguanjiaphone.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvetor.dianguanjiaphone.AppTestSupport;
import com.ixvetor.dianguanjiaphone.R;
import com.ixvetor.dianguanjiaphone.activity.FirstActivity;
import com.ixvetor.dianguanjiaphone.utils.BlueToothConnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void hostDevices() {
        // the host's MediaPlayer plays any sound given to it; bindService hands out the real printer-link service
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BlueToothConnService.class),
                Robolectric.buildService(BlueToothConnService.class).create().get().onBind(null));
    }

    @Test
    public void homeShowsTodaysFiguresNoticeAndShop() throws Exception {
        String token = AppTestSupport.loginSeededShop();
        FirstActivity home = Robolectric.buildActivity(FirstActivity.class).setup().get();
        JsonObject counts = AppTestSupport.post("ixvetor.order.count.by.type", "access_token", token, "shop_id", "1", "day", "")
                .getAsJsonObject("data");
        String notice = AppTestSupport.post("ixvetor.service.system.notice.list.get", "shop_id", "1")
                .getAsJsonArray("result").get(0).getAsJsonObject().get("title").getAsString();
        TextView dineIn = home.findViewById(R.id.tv_tangshi_count);
        TextView noticeText = home.findViewById(R.id.tv_notice);
        View overdue = home.findViewById(R.id.rl_overdue_notice);
        AppTestSupport.waitUntil(() -> dineIn.getText().length() > 0 && noticeText.getText().length() > 0
                && overdue.getVisibility() == View.GONE);
        assertEquals(counts.get("forhere_num").getAsString(), dineIn.getText().toString());
        assertEquals(counts.get("takeout_num").getAsString(),
                ((TextView) home.findViewById(R.id.tv_waimai_count)).getText().toString());
        assertEquals(notice, noticeText.getText().toString());
        assertEquals("示例小店", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
    }
}
