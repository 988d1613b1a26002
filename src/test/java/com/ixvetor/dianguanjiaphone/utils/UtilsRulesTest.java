package com.ixvetor.dianguanjiaphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The rules of the utilities the jobs rest on. */
public class UtilsRulesTest {

    @Test
    public void phoneNumbersNeedElevenDigitsWithAKnownPrefix() {
        assertTrue(PhoneValidator.isValidPhone("13800138000"));
        assertTrue(PhoneValidator.isValidPhone("19900138000"));
        assertFalse(PhoneValidator.isValidPhone("12800138000"));
        assertFalse(PhoneValidator.isValidPhone("1380013800"));
    }

    @Test
    public void moneyIsAddedAndSubtractedInCentsRoundedHalfUp() {
        assertEquals(0.3, OrderLabelUtils.addMoney(0.1, 0.2), 0);
        assertEquals(0.01, OrderLabelUtils.subtractMoney(1.0, 0.995), 0);
        assertEquals("5.00", OrderLabelUtils.formatDecimal(5, 2));
    }

    @Test
    public void codesMapToLabels() {
        assertEquals("使用中", OrderLabelUtils.getTableStatusName("2"));
        assertEquals("2", OrderLabelUtils.getDeliveryCode(OrderLabelUtils.getDeliveryName("2")));
        assertEquals("外卖订单", OrderLabelUtils.getTakeoutName("other"));
    }

    @Test
    public void todayRunsFromLocalMidnightToTheLastSecondInChina() {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            assertEquals(today + " 00:00:00", DateUtils2.getTodayStart());
            assertEquals(today + " 23:59:59", DateUtils2.getTodayEnd());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void escPosCommandsAreTheirBytes() {
        EscPosCommands esc = EscPosCommands.getInstance();
        assertEquals("\u001ba\u0001", esc.setAlignment(1));
        assertEquals("\u001bd\u0003", esc.feedLines(3));
        assertEquals("\u001bm", esc.cutPaper());
    }
}
