/*
 * Checks that UrlLoadingStyle.findUrlStyleByString picks a style from the query key after '?' in
 * an asset page URL. It also checks that the text after that key's '=' or ':' comes back as the
 * sub-value. Each case goes through assertStyle, which checks both fields of the returned helper.
 */
package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import common.FMNWebView.UrlLoadingStyle;
import manager.UrlLoadingStyleHelper;

@RunWith(RobolectricTestRunner.class)
public class UrlLoadingStyleTest {

    /**
     * Every case appends only a query to this one page.
     */
    private static final String PAGE = "file:///android_asset/html/Japanese/full_text.html";

    /**
     * The URL is the assertion message, so a failure names the case that broke.
     */
    private static void assertStyle(String url, UrlLoadingStyle style, String subValue) {
        UrlLoadingStyleHelper helper = UrlLoadingStyle.findUrlStyleByString(url);
        assertEquals(url, style, helper.style);
        assertEquals(url, subValue, helper.subValue);
    }

    @Test
    public void eachKeyGivesItsStyleAndTheValueAfterIt() {
        assertStyle(PAGE + "?presentlink=N", UrlLoadingStyle.Link, "N");
        assertStyle(PAGE + "?presentSafari=https://www.example.com/", UrlLoadingStyle.SafariLink, "https://www.example.com/");
        assertStyle(PAGE + "?ancher=cq1:q1", UrlLoadingStyle.Acher, "cq1:q1");
        assertStyle(PAGE + "?addreviations=x:abbr_cq", UrlLoadingStyle.ADDREVIATIONS, "x:abbr_cq");
        assertStyle(PAGE + "?jumpTop", UrlLoadingStyle.JumpTop, "");
        assertStyle(PAGE + "?browser=https://www.example.com/", UrlLoadingStyle.Browser, "https://www.example.com/");
        // The separator matters: 'mailto:' gives SendMail, while 'mailto=' below gives MailTo.
        assertStyle(PAGE + "?mailto:info@example.com", UrlLoadingStyle.SendMail, "info@example.com");
        assertStyle(PAGE + "?reset_checklist", UrlLoadingStyle.ResetCheckList, "");
        assertStyle(PAGE + "?checklist=contents1", UrlLoadingStyle.CheckList, "contents1");
        assertStyle(PAGE + "?checkListAcher=contents1:item1", UrlLoadingStyle.CheckListAcher, "contents1:item1");
        assertStyle(PAGE + "?mailto=info@example.com", UrlLoadingStyle.MailTo, "info@example.com");
        assertStyle(PAGE + "?tel=0123", UrlLoadingStyle.Tel, "0123");
        // An unrecognised key gives Other, with the whole query, key included, as the sub-value.
        assertStyle(PAGE + "?unknown=1", UrlLoadingStyle.Other, "unknown=1");
    }

    @Test
    public void urlWithoutQueryGivesOther() {
        assertStyle(PAGE, UrlLoadingStyle.Other, "");
        assertStyle(PAGE + "?", UrlLoadingStyle.Other, "");
        // A null URL must not throw; it is handled like a URL with no query.
        assertStyle(null, UrlLoadingStyle.Other, "");
    }
}
