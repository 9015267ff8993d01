/*
 * Covers how contact names turn into searchable pinyin. Before each test, five contacts are stored
 * through ContactHelper. The search results are then reduced to the contact id and the way it
 * matched, so the tests can compare short strings. The last test reads the contact list with the
 * same query the list screen uses and checks its order.
 */
package com.iflytek.im.search;

import android.content.ContentResolver;
import android.database.Cursor;

import com.iflytek.im.core.util.CoreConfig;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.meta.UserDataMeta;
import com.iflytek.im.vo.UserDetailVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The pinyin rules of unic.props as the contact list and the local search use them: ContactHelper stores
 * each contact's pinyin and initials (ChineseHelper), ContactSearch finds contacts by them and the contact
 * list is ordered by the initials.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPinyinSearchTest {

    private ContentResolver resolver;

    /**
     * Runs before each test, so every test starts with the same five contacts.
     */
    @Before
    public void contacts() {
        CoreConfig.switchUser("xmpp.example", "cy_zhangyan", null);
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContactHelper helper = new ContactHelper(resolver);
        // The names cover a plain name, 单 as the first character, Latin text plus a space, and 单
        // in a later position.
        String[][] people = {{"u1", "张三"}, {"u2", "单田芳"}, {"u3", "Tom 李"}, {"u4", "王五"}, {"u5", "简单"}};
        for (String[] p : people) {
            UserDetailVO vo = new UserDetailVO();
            vo.setJid(p[0]);
            vo.setName(p[1]);
            // Relationship 1 keeps all five inside the list query's relationship<=1 filter.
            vo.setRelationship(1);
            helper.createOrUpdate(vo);
        }
    }

    private List<String> find(String key) {
        List<String> hits = new ArrayList<>();
        for (SearchUpshot upshot : new ContactSearch(resolver).find(key)) {
            // Each hit becomes "id kind", where kind is the text before the first @: jian for an
            // initials match, piny for whole pinyin and real for the name itself, as the tests
            // expect.
            hits.add(upshot.getUpshotId() + " " + upshot.getUpshotStr().replaceFirst("@.*", ""));
        }
        return hits;
    }

    @Test
    public void initialsAndWholePinyinFindAChineseName() {
        assertEquals(List.of("u1 jian"), find("zs"));
        assertEquals(List.of("u1 piny"), find("zhangsan"));
        // Mixed case still matches, so the comparison ignores case.
        assertEquals(List.of("u4 piny"), find("WangWu"));
    }

    @Test
    public void onlyTheFirstCharacterIsReadAsAFamilyName() {
        // 单 is "shan" as a family name, "dan" elsewhere
        assertEquals(List.of("u2 piny"), find("shantian"));
        assertEquals(List.of("u2 jian"), find("stf"));
        // Only 简单 matches, because in 单田芳 the leading 单 is stored as shan.
        assertEquals(List.of("u5 piny"), find("dan"));
    }

    @Test
    public void latinTextStaysWholeAndSpacesGo() {
        // The initials keep Tom whole and add l for 李; the whole pinyin drops the space.
        assertEquals(List.of("u3 jian"), find("toml"));
        assertEquals(List.of("u3 piny"), find("tomli"));
    }

    @Test
    public void theContactListIsInTheOrderOfTheInitials() {
        Cursor c = resolver.query(UserDataMeta.ContactTable.CONTENT_URI, null, "relationship<=?",
                new String[]{"1"}, "jianpin ASC");
        List<String> order = new ArrayList<>();
        while (c.moveToNext()) {
            order.add(c.getString(c.getColumnIndex("name")));
        }
        c.close();
        // Sorted by initials: jd (简单), stf (单田芳), toml (Tom 李), ww (王五), zs (张三).
        assertEquals(List.of("简单", "单田芳", "Tom 李", "王五", "张三"), order);
        assertTrue(find("张").contains("u1 real"));
    }
}
