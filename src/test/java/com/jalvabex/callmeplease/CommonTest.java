/*
 * Checks Common.getValidNumber across the number plans of three operators, and operator lookup by
 * network name, where the SIM country settles names shared by several countries.
 */
package com.jalvabex.callmeplease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonTest
{
    @Test
    public void validNumbersTakeTheHomeFormOfTheOperatorsCountry()
    {
        // Without '+', the prefixes "7", "8" and "" are tried in order; "79161234567" loses "7",
        // leaving 9161234567, which matches 9\d{9}, so the result is "8" plus those ten digits.
        for (String phone : new String[]{"+7 (916) 123-45-67", "89161234567", "9161234567", "79161234567"})
            assertEquals(phone, "89161234567", Common.getValidNumber(phone, 0));
        // "+89161234567" may only start with "+7"; after 8, "84951234567" leaves 495…, which fails
        // the leading 9; "8916123456" is one digit short; null is rejected before parsing.
        for (String phone : new String[]{"+380501234567", "84951234567", "+89161234567", "8916123456", "", null})
            assertNull(phone, Common.getValidNumber(phone, 0));

        for (String phone : new String[]{"+380 50 123 45 67", "050-123-45-67", "501234567"})
            assertEquals(phone, "0501234567", Common.getValidNumber(phone, 4));
        // 44 is not among the Ukrainian mobile codes, so this number is refused.
        assertNull(Common.getValidNumber("0441234567", 4));
        assertNull(Common.getValidNumber("+79161234567", 4));

        for (String phone : new String[]{"+7 701 123 4567", "87011234567", "7011234567"})
            assertEquals(phone, "87011234567", Common.getValidNumber(phone, 7));
        // The Kazakh plan wants 7 after the trunk prefix, so a Russian 916 number fails.
        assertNull(Common.getValidNumber("89161234567", 7));

        assertNull(Common.getValidNumber("89161234567", 99));
    }

    @Test
    public void operatorIsFoundByNetworkNameAndSimCountry()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(0, Common.tryGetOperatorByNetworkName(activity, "MTS RUS").Id);
        assertEquals(4, Common.tryGetOperatorByNetworkName(activity, "KYIVSTAR").Id);
        // Unless the SIM country is "kz", Kazakh Beeline (id 7) cannot replace the first match,
        // Russian Beeline (id 1).
        assertEquals(1, Common.tryGetOperatorByNetworkName(activity, "Beeline").Id);
        assertNull(Common.tryGetOperatorByNetworkName(activity, "Orange"));
        assertNull(Common.tryGetOperatorByNetworkName(activity, null));

        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso("kz");
        // With the SIM country set to "kz", the later Kazakh entry replaces the earlier Russian
        // match.
        assertEquals(7, Common.tryGetOperatorByNetworkName(activity, "Beeline KZ").Id);
    }
}
