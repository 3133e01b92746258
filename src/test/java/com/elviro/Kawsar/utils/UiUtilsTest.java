/*
 * Checks two text helpers. PageConvert turns a book's tags inside an SQL insert statement into
 * HTML, and normalImage pulls the base64 data out of an img tag.
 */
package com.elviro.Kawsar.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own text rules the reader and every screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class UiUtilsTest {

    @Test
    public void pageConvertTurnsTheBooksTagsIntoHtmlAndLeavesSqlQuotingIntact() {
        // The doubled quote in it''s is SQL escaping and must survive the conversion, as must the
        // closing ');.
        String statement = "INSERT INTO contents VALUES(1,'<TitleTag>Chapter</TitleTag><ParagraphTag>it''s"
                + " <QuranTag>verse</QuranTag></ParagraphTag><PageTag> 3 </PageTag>');";
        String html = UiUtils.PageConvert(statement);

        assertTrue(html.contains("<b><font color =\"#0049c3\" >Chapter</font></b><br>"));
        assertTrue(html.contains("it''s <b><font color =\"#095509\" >verse</font></b>"));
        assertFalse(html.contains("PageTag"));
        assertFalse(html.contains("<br><br>"));
        assertTrue(html.endsWith("');"));
        // it runs on import and again on display
        assertEquals(html, UiUtils.PageConvert(html));
    }

    @Test
    public void normalImageGivesTheBareBase64OfAnImgTag() {
        // A line break inside the data is removed, the form with doubled single quotes is read
        // too, and a tag without src gives an empty string.
        assertEquals("iVBORw0KGgo=", UiUtils.normalImage("<img src=\"data:image/png;base64,iVBORw0K\nGgo=\" />"));
        assertEquals("iVBORw0KGgo=", UiUtils.normalImage("<img: src=''data:image/png;base64,iVBORw0KGgo='' />"));
        assertEquals("", UiUtils.normalImage("<img />"));
    }
}
