/*
 * Matches phone-book numbers against server users and stores the matches as new-friend entries.
 * run reads the contacts provider, then drops entries already among friends or new friends. It
 * sends the remaining numbers as a JSON array in an IQTelephoneMatch request, marks returned users
 * that are phone contacts, inserts them through NewFriendHelper and posts the server list as
 * LOADOVER. Each empty stage posts LOADNULL. A cleared context reference ends run with no message
 * at all.
 */
package com.iflytek.im.taskLoader.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.iflytek.im.R;
import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.database.helper.ContactHelper;
import com.iflytek.im.database.helper.NewFriendHelper;
import com.iflytek.im.smack.user.IQTelephoneMatch;
import com.iflytek.im.taskLoader.KeyGenerator;
import com.iflytek.im.vo.UserDetailVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.json.JSONArray;

/*
 * 从云端获取匹配通讯录联系人的详细信息
 */
public class LoadMatchContacts implements Runnable, KeyGenerator {
	
	public static final int LOADOVER = 10888;
	
	public static final int LOADNULL = 10889;
	
	private static final String TAG = LoadMatchContacts.class.getSimpleName();
	
	// map to the activity which calls to load contact detail
	private WeakReference<Context> mContextRef = null;
	
	// task handler
	private Handler mHandler;
	
	/**
	 * Only the display name and number columns are read from each phone row.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {

		Phone.DISPLAY_NAME, Phone.NUMBER
		};
	
	public LoadMatchContacts(Context context, Handler.Callback publicCallback)
	{
		// Holding the application context ties the reference to the process rather than to the
		// calling activity.
		mContextRef = new WeakReference<Context>(context.getApplicationContext());
		mHandler = new Handler(Looper.getMainLooper(), publicCallback);
	}
	
	@Override
	public String genKey() {
		return TAG;
	}
	
	// 把本地的表格信息搞下来
	private List<UserDetailVO> loadLocalContacts(Context c)
	{
		List<UserDetailVO> list = new ArrayList<>();
		ContentResolver resolver = c.getContentResolver();
		Cursor cursor = resolver.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, null);
		
		if (cursor != null && !cursor.isClosed()) {
			// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never
			// runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// 读取联系人姓名信息
				UserDetailVO detailVO = new UserDetailVO();
				detailVO.setName(cursor.getString(cursor
						.getColumnIndex(Phone.DISPLAY_NAME)));

				// 读取联系人电话信息
				detailVO.setTel(cursor.getString(cursor
						.getColumnIndex(Phone.NUMBER)));

				// Skips rows with no number and rows equal, by UserDetailVO.equals, to an entry
				// already kept.
				if (!(detailVO.getTel() == null || list.contains(detailVO))) {
					String tel = detailVO.getTel();
					// After stripping whitespace, a number is kept if it is exactly 11 characters,
					// or with the prefix removed if it starts with "+86" or "17951"; anything else
					// is dropped. For example, "123 4567 8901" becomes "12345678901" and is kept.
					tel = tel.replaceAll("\\s+", "");
					if (tel.length() == 11) {
						detailVO.setTel(tel);
						list.add(detailVO);
					} else if (tel.startsWith("+86")) {
						detailVO.setTel(tel.replace("+86", ""));
						list.add(detailVO);
					} else if (tel.startsWith("17951")) {
						detailVO.setTel(tel.replace("17951", ""));
						list.add(detailVO);
					}
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return list;
	}
	
	// 过滤联系人和已加入的陌生人
	private List<UserDetailVO> filterContacts(Context c, List<UserDetailVO> list) {
		ContactHelper contanctHelper = new ContactHelper(c);
		NewFriendHelper newfriendsHelper = new NewFriendHelper(c);

		// Both lists are read once, and the helpers are recycled before the filtering loops run.
		List<UserDetailVO> friends = contanctHelper.queryFriends();
		List<UserDetailVO> newfriends = newfriendsHelper.queryAll();

		contanctHelper.recycle();
		newfriendsHelper.recycle();

		// Each friend removes at most one equal entry, and the break right after remove stops the
		// for-each iterator before it touches the changed list.
		for (UserDetailVO contact : friends) {
			for (UserDetailVO localContact : list) {
				if (localContact.equals(contact)) {
					list.remove(localContact);
					break;
				}
			}
		}

		for (UserDetailVO contact : newfriends) {
			for (UserDetailVO localContact : list) {
				if (localContact.equals(contact)) {
					list.remove(localContact);
					break;
				}
			}
		}
		return list;
	}
	
	/**
	 * Numbers keep the list order, e.g. two entries become ["12345678901","12345678902"].
	 */
	private String list2JsonString(List<UserDetailVO> list) {
		List<String> phones = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			phones.add(list.get(i).getTel());
		}
		JSONArray json = new JSONArray(phones);
		return json.toString();
	}
	
	/**
	 * Returns null when there is no reply or the reply is of another type; otherwise it returns
	 * whatever getUsers holds.
	 */
	private List<UserDetailVO> getUsersByTels(String telsJson)
	{
		List<UserDetailVO> list = null;
		IQTelephoneMatch packet = new IQTelephoneMatch(telsJson);
		IQ iq = XMPPConnectionController.getInstance().sendIQAndReply(packet);
		
		if(iq != null && iq instanceof IQTelephoneMatch)
		{
			packet = (IQTelephoneMatch)iq;
		}
		else
		{
			return list;
		}
		
		list = packet.getUsers();
		return list;
	}

	/**
	 * Builds the rows to insert. The jid is set from the local part when a user name is present.
	 * Users already in the contact table are skipped unless their relationship is 2, and users
	 * already in the new-friend table are skipped. Users that equal a phone contact get
	 * relationship 3 and a remark made of the mobile_contact string plus the contact's name, or
	 * its number when the name is null. Every kept user gets from 2.
	 */
	private List<UserDetailVO> FixUsers(Context c,
			List<UserDetailVO> users, List<UserDetailVO> contacts) {
		List<UserDetailVO> list = new ArrayList<UserDetailVO>();

		ContactHelper contanctHelper = new ContactHelper(c);
		NewFriendHelper newfriendsHelper = new NewFriendHelper(c);

		for (UserDetailVO detailVO : users) {

			if (detailVO.getUserName() != null) {
				detailVO.setJid(detailVO.getLocalPart());
			}

			UserDetailVO vo = contanctHelper.query(detailVO.getJid());
			// Proceeds only when there is no contact row or that row's relationship is 2.
			if (!(vo == null || vo.getRelationship().intValue() == 2)) {
				continue;
			}

			vo = newfriendsHelper.query(detailVO.getJid());
			if (vo == null) {
				for (int i = 0; i < contacts.size(); i++) {
					UserDetailVO localContact = contacts.get(i);
					if (localContact.equals(detailVO)) {
						// 是手机联系人
						detailVO.setRelationship(3);
						detailVO.setRemark(c.getString(R.string.mobile_contact)
								+ (localContact.getName() == null ? localContact.getTel() : localContact.getName()));
						break;
					}
				}
				detailVO.setFrom(2);
				list.add(detailVO);
			}
		}

		contanctHelper.recycle();
		newfriendsHelper.recycle();

		return list;
	}

	@Override
	public void run() {
		Context c = mContextRef.get();
		if (c == null) {
			return;
		}
		
		List<UserDetailVO> contacts = loadLocalContacts(c);
		if (contacts.size() == 0) {
			mHandler.sendEmptyMessage(LOADNULL);
			return;
		}

		contacts = filterContacts(c, contacts);
		if (contacts.size() == 0) {
			mHandler.sendEmptyMessage(LOADNULL);
			return;
		} 
		String telsJson = list2JsonString(contacts);
		List<UserDetailVO> res = getUsersByTels(telsJson);
		// Both a null result (no reply) and an empty match list end with LOADNULL.
		if (res == null || res.size() == 0) {
			mHandler.sendEmptyMessage(LOADNULL);
		} else {
			List<UserDetailVO> fixUsers = FixUsers(c, res, contacts);
			
			NewFriendHelper helper = new NewFriendHelper(c);
			helper.quickInsert(fixUsers);
			helper.recycle();
			
			// The message carries res, the full server list, while the filtered fixUsers only goes
			// to the database.
			mHandler.obtainMessage(LOADOVER, res).sendToTarget();
		}
	}
}
