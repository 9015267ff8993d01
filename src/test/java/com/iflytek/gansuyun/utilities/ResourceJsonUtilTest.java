/*
 * Calls ResourceJsonUtil's static parsers directly on small JSON strings, with no screen, to pin
 * the rules the counter, filter dialog and comment list depend on.
 */
package com.iflytek.gansuyun.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the resource replies' parsers that the counter, filter and comment list rest on. */
@RunWith(RobolectricTestRunner.class)
public class ResourceJsonUtilTest {

    @Test
    public void counterIsSixDigits() {
        // The total is padded to six digits and a leading byte-order mark is accepted; 1234567
        // keeps its first six digits, and input that is not JSON gives all zeros.
        assertEquals("000012", ResourceJsonUtil.getResourceCount("\ufeff{\"total\":12}"));
        assertEquals("123456", ResourceJsonUtil.getResourceCount("{\"total\":1234567}"));
        assertEquals("000000", ResourceJsonUtil.getResourceCount("<html>"));
    }

    @Test
    public void catalogAndCommentsCarryTheirAllRowAndCount() {
        java.util.List<com.iflytek.gansuyun.models.ResFilterModel> phases = ResourceJsonUtil.getResCatalog(
                "{\"phases\":[{\"phaseCode\":\"02\",\"phaseName\":\"小学\"}],\"subjects\":[],\"publishers\":[]}").get("phases");
        // Position 0 of the phases list is an added all row with code 0000, so the one real phase
        // sits at position 1.
        assertEquals("0000", phases.get(0).getFilterCode());
        assertEquals(1, phases.get(1).getPosition());
        assertEquals(0, ResourceJsonUtil.getGradeList("{}").size());
        // commentCounts arrives as the string 7 and is read as the number 7 on the comment.
        assertEquals(7, ResourceJsonUtil.getResCommentList(
                "{\"commentLists\":[{\"content\":\"好\"}],\"commentCounts\":\"7\"}").get(0).getCommentCount());
    }
}
