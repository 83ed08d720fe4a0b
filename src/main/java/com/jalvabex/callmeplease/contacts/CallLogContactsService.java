/*
 * Reads the device call log newest first and turns it into at most maxContactsCount Contact
 * entries, one per distinct number. Each raw number is normalised by Common.getValidNumber with
 * the operator id given at construction; rejected numbers are skipped, and the normalised form
 * serves only as the key for spotting repeats. Because rows arrive newest first, the entry kept
 * for a number carries its latest call time.
 */
package com.jalvabex.callmeplease.contacts;

import android.app.Activity;
import android.database.Cursor;
import android.provider.CallLog;

import com.jalvabex.callmeplease.Common;
import com.jalvabex.callmeplease.Contact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogContactsService implements IContactsService {

    private Activity activity;
    private int operatorId;

    public CallLogContactsService(Activity activity, int operatorId) {
        this.activity = activity;
        this.operatorId = operatorId;
    }

    @Override
    public List<Contact> getContacts(int maxContactsCount) {
        // Column order here fixes the indexes read below: 0 number, 1 date, 4 cached name;
        // duration and type are fetched but never read.
        String[] PROJECTION = new String[]{
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.TYPE,
                CallLog.Calls.CACHED_NAME, // "name"
        };

        // all call log entries, newest first
        Cursor cursor = this.activity.getContentResolver().query(
                CallLog.Calls.CONTENT_URI,
                PROJECTION,
                null,
                null,
                CallLog.Calls.DATE + " DESC"
        );

        List<Contact> result = new ArrayList<>();

        // one entry per valid number
        Map<String, String> uniqNumsMap = new HashMap<>();

        while (cursor != null && cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = cursor.getString(4);
            Long timestamp = cursor.getLong(1);

            String validNumber = Common.getValidNumber(number, this.operatorId);
            if (validNumber == null)
                continue;
            if (uniqNumsMap.containsKey(validNumber))
                continue;

            uniqNumsMap.put(validNumber, name);

            // Entries without a cached name show the raw number as their name, and the Contact
            // keeps the raw number rather than the normalised one.
            if (name == null)
                name = number;
            Contact c = new Contact(name, number, timestamp);
            // The limit is checked only after the number is recorded, so with maxContactsCount 0
            // the loop stops at the first usable row and returns an empty list.
            if (result.size() >= maxContactsCount)
                break;

            result.add(c);
        }

        if (cursor != null)
            cursor.close();

        // Orders by Datetime descending, so the newest call comes first.
        Collections.sort(result, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                if (c1.Datetime > c2.Datetime)
                    return -1;
                if (c1.Datetime < c2.Datetime)
                    return 1;
                return 0;
            }
        });
        return result;
    }

    @Override
    public void addContact(Contact contact) {
        // doing nothing
    }

}
