/*
 * Holds one contact's name, phone and timestamp in public fields. Equality and hashing use only
 * name and phone, so two entries that differ only in time count as duplicates.
 */
package com.jalvabex.callmeplease;

import java.util.Objects;

public class Contact {
    public String Name;
    public String Phone;
    public long Datetime;
    public Contact(String name, String phone, long datetime)
    {
        Name = name;
        Phone = phone;
        Datetime = datetime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Name, Phone);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Contact)
        {
            Contact rightContact = (Contact) obj;
            // Objects.equals lets a null name or phone match another null.
            return Objects.equals(Name, rightContact.Name) && Objects.equals(Phone, rightContact.Phone);
        }

        return false;
    }
}
