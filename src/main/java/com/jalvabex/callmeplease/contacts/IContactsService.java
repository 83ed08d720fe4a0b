/*
 * Source of recent contacts that can be read up to a limit and added to.
 */
package com.jalvabex.callmeplease.contacts;

import com.jalvabex.callmeplease.Contact;

import java.util.List;

public interface IContactsService {
    public List<Contact> getContacts(int maxContactsCount);
    public void addContact(Contact contact);
}
