/*
 * Checks the stub server's login and token handling through the same signed form posts the app
 * sends. A correct login returns code "1", a non-empty token and the seeded shop, and that token
 * opens the shop list.
 */
package com.ixvetor.dianguanjiaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop API stand-in answers the app's https form posts on the code's own host names. */
@RunWith(RobolectricTestRunner.class)
public class ShopApiTest {

    @Test
    public void loginGivesATokenThatLaterJobsAccept() throws Exception {
        JsonObject ok = AppTestSupport.post("ixvetor.service.login", "mobile", AppTestSupport.MOBILE, "password", AppTestSupport.PASSWORD);
        assertEquals("1", ok.get("code").getAsString());
        String token = ok.get("access_token").getAsString();
        assertFalse(token.isEmpty());
        assertEquals("示例小店", ok.getAsJsonArray("data").get(0).getAsJsonObject().get("mer_name").getAsString());
        assertEquals("1", AppTestSupport.post("ixvetor.shop.list", "access_token", token).get("code").getAsString());
    }

    @Test
    public void wrongPasswordAndUnknownTokenAreRefused() throws Exception {
        // A wrong password is refused with -2002 and a message in info. An unknown token gets
        // -3001 from the shop list.
        JsonObject wrong = AppTestSupport.post("ixvetor.service.login", "mobile", AppTestSupport.MOBILE, "password", "nope");
        assertEquals("-2002", wrong.get("code").getAsString());
        assertFalse(wrong.get("info").getAsString().isEmpty());
        assertEquals("-3001", AppTestSupport.post("ixvetor.shop.list", "access_token", "unknown").get("code").getAsString());
    }
}
