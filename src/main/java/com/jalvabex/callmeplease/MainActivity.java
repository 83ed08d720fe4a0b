/*
 * Lets the user pick an operator, type a number or tap a recent contact, and asks DialService to
 * dial the operator's request for that number. The current operator and SIM live in DialService,
 * which this activity reads and writes on each change. showOperator redraws the spinner, the SIM
 * label and the contacts, and picks the contact source from whether call-log access is granted.
 * Contacts are recorded only when the dial request's result comes back. On first run the activity
 * asks for phone-state and call-log access, and the answer seeds the operator from the first SIM.
 */
package com.jalvabex.callmeplease;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.jalvabex.callmeplease.contacts.CallLogContactsService;
import com.jalvabex.callmeplease.contacts.IContactsService;
import com.jalvabex.callmeplease.contacts.SharedPrefContactsService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity
{
    /**
     * Lets onRequestPermissionsResult ignore answers to other permission requests.
     */
    private final static int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Upper bound on rows passed to getContacts, so the list never shows more than ten.
     */
    private final static int CONTACTS_COUNT = 10;

    private final DialService dialService = new DialService();
    /**
     * Rebuilt by each showOperator, so it follows the current operator and the permission state of
     * that moment; it stays null until onCreate calls showOperator.
     */
    private IContactsService contactsService;
    // The contact of the last request, added to the recent ones when the dialer comes back.
    private Contact requestedContact;
    private Spinner operatorSpinner;
    private ListView contactsView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        operatorSpinner = findViewById(R.id.operator);
        contactsView = findViewById(R.id.contacts);
        final EditText numberInput = findViewById(R.id.number);

        // Position 0 stands for no operator chosen (-1).
        List<String> names = new ArrayList<>();
        // Spinner positions sit one ahead of OPERATORS indices, so Kyivstar, at index 4, appears
        // at position 5.
        names.add("Оператор не выбран");
        for (Operator operator : Common.OPERATORS)
            names.add(operator.Name + " (" + operator.Country + ")");
        operatorSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        // The listener only saves when the picked id differs from the stored one, so selecting the
        // stored operator here writes nothing back.
        showOperator();
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps position back to an id: 0 gives -1, and 5 gives OPERATORS.get(4).Id, which
                // is 4.
                int operatorId = position == 0 ? -1 : Common.OPERATORS.get(position - 1).Id;
                if (operatorId != dialService.getCurrentOperatorId(MainActivity.this)) {
                    dialService.saveCurrentOperatorId(MainActivity.this, operatorId);
                    showOperator();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberInput.getText().toString();
                // The typed text is both name and phone, kept unformatted; only the dialled code
                // uses the normalised number.
                requestedContact = new Contact(number, number, 0);
                // The raw text goes through, and dialNumber is left to check it against the
                // operator.
                dialService.dialNumber(MainActivity.this, number, dialService.getCurrentOperatorId(MainActivity.this));
            }
        });
        contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                requestedContact = (Contact) parent.getItemAtPosition(position);
                dialService.dialNumber(MainActivity.this, requestedContact, dialService.getCurrentOperatorId(MainActivity.this));
            }
        });

        // Asked again on every start until the answer arrives, since only
        // onRequestPermissionsResult clears the flag.
        if (dialService.isFirstRun(this))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG}, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != PERMISSIONS_REQUEST_CODE)
            return;
        // Runs whatever the user granted; an empty list leaves the stored operator unchanged.
        List<SimSetting> settings = dialService.safeLoadSimSettings(this);
        if (!settings.isEmpty())
            dialService.saveCurrentOperatorId(this, settings.get(0).operatorId);
        // commit writes synchronously, so a restart right away no longer counts as a first run.
        getSharedPreferences("SETTINGS", MODE_PRIVATE).edit().putBoolean("IS_FIRST_RUN", false).commit();
        // Rebuilds the contacts service too, so a newly granted call-log access takes effect at
        // once.
        showOperator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // resultCode is not checked, so a RESULT_CANCELED reply still records the contact.
        if (requestCode == DialService.DIAL_REQUEST_CODE && requestedContact != null) {
            contactsService.addContact(requestedContact);
            showContacts();
        }
    }

    /**
     * Shows the current operator and its SIM, and the recent contacts for it.
     */
    private void showOperator()
    {
        int operatorId = dialService.getCurrentOperatorId(this);
        // indexOf(null) is -1 for an unknown id or -1, which lands on position 0; id 4 gives index
        // 4 and position 5.
        operatorSpinner.setSelection(Common.OPERATORS.indexOf(Common.getOperatorById(operatorId)) + 1);
        int simIndex = dialService.getCurrentSimIndex(this);
        ((TextView) findViewById(R.id.sim)).setText(simIndex == -1 ? "" : "SIM " + simIndex);
        // Checked on each redraw, so granting or revoking call-log access switches the source on
        // the next call.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED)
            contactsService = new CallLogContactsService(this, operatorId);
        else
            contactsService = new SharedPrefContactsService(this, operatorId);
        showContacts();
    }

    private void showContacts()
    {
        // A fresh adapter each time, holding at most CONTACTS_COUNT contacts for the current
        // service.
        contactsView.setAdapter(new ContactArrayAdapter(this, R.layout.contact_row, contactsService.getContacts(CONTACTS_COUNT)));
    }
}
