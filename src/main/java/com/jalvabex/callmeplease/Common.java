package com.jalvabex.callmeplease;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class Common
{
    /**
     * Ids are kept in the settings, so they never change. Only operators whose request code is
     * known are listed.
     */
    public final static List<Operator> OPERATORS = Arrays.asList(
            new Operator(0, "MTS", Country.Russia, "*110*%s#"),
            new Operator(1, "Beeline", Country.Russia, "*144*%s#"),
            new Operator(2, "MegaFon", Country.Russia, "*144*%s#"),
            new Operator(3, "Tele2", Country.Russia, "*118*%s#"),
            new Operator(4, "Kyivstar", Country.Ukraine, "*130*%s#"),
            new Operator(5, "Vodafone", Country.Ukraine, "*104*%s#"),
            new Operator(6, "lifecell", Country.Ukraine, "*123*%s#"),
            new Operator(7, "Beeline", Country.Kazakhstan, "*144*%s#")
    );

    /**
     * For each country of an operator: SIM country ISO code, country calling code, trunk prefix
     * and the pattern of a national mobile number.
     */
    private final static Map<Country, String[]> NUMBER_PLANS = new EnumMap<>(Country.class);
    static
    {
        NUMBER_PLANS.put(Country.Russia, new String[]{"ru", "7", "8", "9\\d{9}"});
        NUMBER_PLANS.put(Country.Ukraine, new String[]{"ua", "380", "0", "(39|50|6[3678]|73|9\\d)\\d{7}"});
        NUMBER_PLANS.put(Country.Kazakhstan, new String[]{"kz", "7", "8", "7\\d{9}"});
    }

    public static Operator getOperatorById(int operatorId)
    {
        for (Operator operator : OPERATORS)
            if (operator.Id == operatorId)
                return operator;
        return null;
    }

    /**
     * Returns the number as dialled at home, trunk prefix and national number ("89161234567"),
     * from the international, home or bare national form with spaces, dashes and brackets; null
     * when it is no mobile number of the operator's country or the operator is unknown.
     */
    public static String getValidNumber(String phone, int operatorId)
    {
        Operator operator = getOperatorById(operatorId);
        if (operator == null || phone == null)
            return null;
        String[] plan = NUMBER_PLANS.get(operator.Country);
        String digits = phone.replaceAll("[\\s()-]", "");
        String[] prefixes = digits.startsWith("+") ? new String[]{"+" + plan[1]} : new String[]{plan[1], plan[2], ""};
        for (String prefix : prefixes)
        {
            if (digits.startsWith(prefix) && digits.substring(prefix.length()).matches(plan[3]))
                return plan[2] + digits.substring(prefix.length());
        }
        return null;
    }

    /**
     * The operator whose name the network or SIM name holds, ignoring case. A name that several
     * countries' operators share goes to the one of the SIM's country.
     */
    public static Operator tryGetOperatorByNetworkName(Activity activity, String networkName)
    {
        if (networkName == null)
            return null;
        TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = manager.getSimCountryIso();
        Operator found = null;
        for (Operator operator : OPERATORS)
        {
            if (networkName.toLowerCase().contains(operator.Name.toLowerCase())
                    && (found == null || NUMBER_PLANS.get(operator.Country)[0].equalsIgnoreCase(simCountry)))
                found = operator;
        }
        return found;
    }
}
