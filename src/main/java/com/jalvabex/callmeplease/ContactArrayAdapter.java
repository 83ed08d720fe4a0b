/*
 * Shows a list of contacts as rows. Each row displays the contact's name and phone number.
 */
package com.jalvabex.callmeplease;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ContactArrayAdapter extends ArrayAdapter<Contact> {

    public ContactArrayAdapter(Context context, int resource, List<Contact> data) {
        super(context, resource, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A new row is inflated on every call and convertView is never reused. Passing false with
        // the parent takes its layout params without attaching the row twice.
        View rowView = inflater.inflate(R.layout.contact_row, parent, false);
        Contact contact = getItem(position);
        TextView title = rowView.findViewById(R.id.title);
        TextView phone = rowView.findViewById(R.id.phone);

        // getItem returns a null contact for a null list entry, and this line would then throw.
        title.setText(contact.Name);
        phone.setText(contact.Phone);

        return rowView;
    }
}
