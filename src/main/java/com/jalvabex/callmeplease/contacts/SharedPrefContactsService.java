/*
 * Keeps a list of recently used contacts as JSON in private shared preferences, parsed with Gson
 * on first read and then cached in the contacts field. getContacts sorts the cache newest first
 * and hands back a trimmed copy. addContact builds on that copy, stamps the current time on the
 * given contact or its existing match, then replaces both the cache and the stored JSON. Missing
 * or unparseable data starts an empty list.
 */
package com.jalvabex.callmeplease.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.jalvabex.callmeplease.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class SharedPrefContactsService implements IContactsService {

    private Activity activity;
    private int operatorId;
    Gson gson = new Gson();
    /**
     * Null until the first getContacts call; after that, the in-memory list that addContact also
     * replaces.
     */
    private List<Contact> contacts;

    public SharedPrefContactsService(Activity activity, int operatorId) {
        this.activity = activity;
        this.operatorId = operatorId;
    }


    @Override
    public List<Contact> getContacts(int maxContactsCount) {
        SharedPreferences sharedPref = this.activity.getSharedPreferences("LAST_CONTACTS_JSON", Context.MODE_PRIVATE);
        // Loaded from preferences once, then kept in memory. Each call sorts it and returns a copy
        // of its first maxContactsCount entries.
        if (contacts == null) {
            String contactsJson = sharedPref.getString("LAST_CONTACTS_JSON", "");
            try {
                if (contactsJson != null && contactsJson != "") {
                    // The TypeToken carries the generic element type, so Gson builds Contact
                    // objects instead of untyped maps.
                    Type contactsType = new TypeToken<ArrayList<Contact>>() {
                    }.getType();
                    contacts = (new Gson()).fromJson(contactsJson, contactsType);
                }
            } catch (Exception ex) {
                // unreadable data falls back to an empty list below
            } finally {
                if (contacts == null)
                    contacts = new ArrayList<>();
            }
        }

        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact c1, Contact c2) {
                if (c1 != null && c2 != null)
                    return -(Long.valueOf(c1.Datetime).compareTo(Long.valueOf(c2.Datetime)));
                return 0;
            }
        });

        // Example: 5 cached entries and a limit of 3 give the 3 newest; a limit above 5 gives all
        // 5.
        return new ArrayList<>(contacts.subList(0, Math.min(maxContactsCount, contacts.size())));

    }

    @Override
    public void addContact(Contact contact)  {
            // A copy of the 100 newest; with the change below it replaces the cache and the stored list.
            List<Contact> lastContacts = getContacts(100);

            boolean isAdded = false;
            // Matching relies on Contact.equals; on a match only that stored entry gets its time
            // refreshed, and the passed object is not added.
            for (Contact c : lastContacts)
                if (c.equals(contact)) {
                    c.Datetime = new Date().getTime();
                    isAdded = true;
                    break;
                }
            if (!isAdded) {

                contact.Datetime = new Date().getTime();
                lastContacts.add(contact);
            }

            Collections.sort(lastContacts, new Comparator<Contact>() {
                @Override
                public int compare(Contact c1, Contact c2) {
                    if (c1 != null && c2 != null)
                        return -(Long.valueOf(c1.Datetime).compareTo(Long.valueOf(c2.Datetime)));
                    return 0;
                }
            });

        // The list may now hold 101 entries; the next getContacts(100) returns only the 100
        // newest, so the oldest is left out of what the following add saves.
        this.contacts = lastContacts;


            SharedPreferences.Editor editor = this.activity.getSharedPreferences("LAST_CONTACTS_JSON", Context.MODE_PRIVATE).edit();
            String json = gson.toJson(lastContacts);
            editor.putString("LAST_CONTACTS_JSON", json);
            editor.apply();
            editor.commit();

    }

}
