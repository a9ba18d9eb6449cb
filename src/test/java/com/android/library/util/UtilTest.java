/*
 * Checks NormalUtil's input validators and NumberUtil's formatters against fixed samples, run
 * under Robolectric.
 */
package com.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The input rules the login, bank-card and money screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    @Test
    public void phoneNumbersAreElevenDigitMobileNumbers() {
        assertTrue(NormalUtil.checkPhone("13800000001"));
        assertFalse(NormalUtil.checkPhone("12345678901"));
        assertFalse(NormalUtil.checkPhone("1380000000"));
        // The mask keeps the first three and last four digits and stars the middle four.
        assertEquals("138****0001", NormalUtil.hidePhone("13800000001"));
    }

    @Test
    public void passwordsHaveSixToTwentyCharactersWithoutSpaces() {
        assertTrue(NormalUtil.checkPwd("123456"));
        // Five characters fail, six pass, and twenty-one fail; a space anywhere fails too.
        assertFalse(NormalUtil.checkPwd("12345"));
        assertFalse(NormalUtil.checkPwd("123 456"));
        assertFalse(NormalUtil.checkPwd("123456789012345678901"));
    }

    @Test
    public void bankCardsNeedAValidCheckDigit() {
        assertTrue(NormalUtil.checkBankCard("6222020200112233446"));
        assertFalse(NormalUtil.checkBankCard("6222020200112233445"));
        assertFalse(NormalUtil.checkBankCard("622202020011"));
    }

    @Test
    public void moneyHasTwoDecimalsAndServerDatesAreReformatted() {
        assertEquals("12.50", NumberUtil.formatTwo(12.5));
        // Half a cent rounds up, so 0.005 becomes 0.01.
        assertEquals("0.01", NumberUtil.formatTwo(0.005));
        assertEquals("2024-06-01", NumberUtil.formatDate("2024-06-01T12:30:00", "yyyy-MM-dd"));
        // An empty date string comes back empty rather than failing.
        assertEquals("", NumberUtil.formatDate("", "yyyy-MM-dd"));
    }
}
