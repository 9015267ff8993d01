/*
 * Writes XMPP roster contacts into the contact table through the DbHelper's database, and can
 * clear that table.
 */
package com.iflytek.im.db.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.android.framework.db.DbHelper;
import com.iflytek.im.core.UnicLog;
import com.iflytek.im.database.meta.UserDataMeta.ContactTable;

import java.util.Set;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jxmpp.util.XmppStringUtils;

import unic.props.ChineseHelper;

public class ContactDao {

	private DbHelper mDbHelper;

	public ContactDao(DbHelper dbhelper) {
		mDbHelper = dbhelper;
	}

	public void deleteAll() {
		mDbHelper.getDb().delete(ContactTable.TABLE_NAME, null, null);
	}

	/**
	 * Inserts only entries whose subscription type is both, all in one transaction. If any insert
	 * throws, setTransactionSuccessful is skipped and endTransaction rolls back every row of this
	 * call.
	 */
	public void quickInsert(Set<RosterEntry> entries) {
		final SQLiteDatabase db = mDbHelper.getDb();
		db.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			for (RosterEntry entry : entries) {
				if (entry.getType() == RosterPacket.ItemType.both) {
					String name = entry.getName();

					// parseBareJid drops the resource, so user@host/phone is stored as user@host;
					// the roster name fills both NAME and MARKNAME.
					cv.put(ContactTable.JID, XmppStringUtils.parseBareJid(entry.getUser()));
					cv.put(ContactTable.NAME, name);
					cv.put(ContactTable.STATUS, Integer.valueOf(1));
					cv.put(ContactTable.PINYIN, ChineseHelper.hanziToPinYin(name));
					cv.put(ContactTable.JIANPIN, ChineseHelper.hanziToJianPin(name));
					cv.put(ContactTable.MARKNAME, name);
					db.insertOrThrow(ContactTable.TABLE_NAME, null, cv);
					// One ContentValues object is reused, and clearing it keeps one entry's keys
					// out of the next.
					cv.clear();
				}
			}
			db.setTransactionSuccessful();
			UnicLog.mine();
		} finally {
			db.endTransaction();
		}
	}
}
