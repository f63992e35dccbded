/*
 * Reads the device's contacts that have at least one acceptable phone number. It queries the
 * Contacts table once, then the Phone table once per contact. A number is kept only if
 * isValidPhoneNumber accepts it, and repeats within one contact are dropped. Errors during reading
 * are swallowed, so callers get whatever was gathered before the failure.
 */
package com.dravilix.base.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactsUtils {
	public static final String TAG = "ContactsUtils";
	
	public static class PhoneEntry {
		public String number;
		/**
		 * Holds the Phone.TYPE column read as a string.
		 */
		public String label;
	}
	
	public static class ContactInfo {
		public String displayName;
		public int status;
		public int id;
		/**
		 * readContacts keeps a contact only when this list is non-empty.
		 */
		public List<PhoneEntry> phones;
	}
	
	public static boolean isValidPhoneNumber(String number) {
		// Removes every "+86" first. It then accepts either an 11-digit number starting with 13,
		// 15 or 18, with at most one space after the first three digits and one after the next
		// four (such as "138 1234 5678"), or the dashed form 1-ddd-ddd-dddd. number must not be
		// null.
		number = number.replace("+86", "");
        Pattern pattern = Pattern.compile("^((13[0-9] {0,1})|(15[0-9] {0,1})|(18[0-9] {0,1}))\\d{4} {0,1}\\d{4}$|^1-\\d{3}-\\d{3}-\\d{4}$");
        Matcher matcher = pattern.matcher(number);
        return matcher.matches();
	}
	
	public static List<ContactInfo> readContacts(Context mContext, boolean isApplyOrInvite) {
        Cursor contactsCursor = null;
        List<ContactInfo> items = new ArrayList<ContactInfo>();
        String[] rawProjection = {
                Contacts.DISPLAY_NAME,
                Contacts.HAS_PHONE_NUMBER,
                Contacts._ID
        };
        try {
            contactsCursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, rawProjection, null, null, null);
            // A null cursor or any error is caught outside the loop, and the contacts collected so
            // far are returned.
            while(contactsCursor.moveToNext()) {
                ContactInfo item = new ContactInfo();
                int nameColumn = contactsCursor.getColumnIndex(Contacts.DISPLAY_NAME);
                if (nameColumn != -1) { // 数据库中的未知列标志 保留之
                    item.displayName = contactsCursor.getString(nameColumn);
                    nameColumn = contactsCursor.getColumnIndex(Contacts._ID);
                    if (nameColumn != -1) {
                        item.id = contactsCursor.getInt(nameColumn);
                        nameColumn = contactsCursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
                        // Contacts whose HAS_PHONE_NUMBER is not "1", or whose numbers all fail
                        // validation, are left out.
                        if (nameColumn != -1 && contactsCursor.getString(nameColumn).compareTo("1") == 0) {
                            item.phones = getPhoneNumbers(mContext, item.id, isApplyOrInvite);
                            if (item.phones.size() != 0)
                                items.add(item);
                        }
                    }
                }
            }
        } catch(Exception e) {
        } finally {
            if (contactsCursor != null) {
                contactsCursor.close();
            }
        }

        return items;
    }
	
	public static List<PhoneEntry> getPhoneNumbers(Context mContext, int id, boolean isApplyOrInvite) {
        Cursor pcur = null;
        List<PhoneEntry> phones = new ArrayList<PhoneEntry>();
        String[] projection = {
                Phone.NUMBER,
                Phone.TYPE
        };
        try {
            // Only rows for this contact id are returned, with the id passed as a selection
            // argument.
            pcur = mContext.getContentResolver().query(Phone.CONTENT_URI, 
                    projection, Phone.CONTACT_ID + "=?", new String[]{String.valueOf(id)}, null);
            while(pcur.moveToNext()) {
                PhoneEntry entry = new PhoneEntry();
                int numberColumn = pcur.getColumnIndex(Phone.NUMBER);
                if (numberColumn != -1) { // 数据库中的未知列标志 保留之
                    entry.number = pcur.getString(numberColumn);
                } else {
                    continue;
                }
                // Null or rejected numbers are skipped before the type column is read.
                if (entry.number == null || !isValidPhoneNumber(entry.number)) {
                    continue;
                }
                numberColumn = pcur.getColumnIndex(Phone.TYPE);
                if (numberColumn != -1) { // 数据库中的未知列标志 保留之
                    entry.label = pcur.getString(numberColumn);
                } else {
                    continue;
                }
                boolean isExist = false;
                // Deduplicates by exact string and keeps the first occurrence, so "13812345678"
                // and "138 1234 5678" are both kept.
                for (PhoneEntry e: phones) {
                    if (e.number.equals(entry.number)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    phones.add(entry);
                }
            }
        } catch(Exception e) {
        } finally {
            if (pcur != null) {
                pcur.close();
            }
        }
        
        return phones;
    }
}
