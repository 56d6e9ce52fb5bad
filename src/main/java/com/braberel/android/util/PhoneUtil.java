package com.braberel.android.util;

import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.braberel.android.ui.Country;

import java.util.Locale;

public class PhoneUtil {
    private PhoneUtil() {

    }

    /**
     * Builds a number with country code suitable for sending to the server.
     *
     * @param country the Country to get the number for
     * @param number  the local dialed number (no prefix of '0', '1', etc (i.e. '1234567890'
     * @return The formatted number
     */
    public static String getServerFormattedPhone(Country country, String number) {
        if(number == null || country == null) {
            return null;
        }

        // A fixed 3-3-4 grouping for every country. Example: "1234567890" with country code 1
        // gives "+1 123 456 7890".
        final String format = "### ### ####";
        String n = number;
        final StringBuilder result = new StringBuilder();

        for (int i = 0; i < format.length(); i++) {
            final char c = format.charAt(i);
            if (c == '#') {
                // An empty number throws StringIndexOutOfBoundsException at the first '#'.
                result.append(n.charAt(0));
                n = n.substring(1, n.length());
            } else {
                result.append(c);
            }
            // Stops once the digits run out, so no trailing separator is written, e.g. "12345"
            // gives "123 45".
            if (n.length() == 0) {
                break;
            }
        }
        // If there is anything left, just dump it on the end
        if (n.length() > 0) {
            result.append(n);
        }

        result.insert(0, "+" + country.getCountryCode() + " ");

        return result.toString();
    }

    /**
     * Formats a local number based on the country format.
     *
     * @param country the Country to get the number for
     * @param number  the local dialed number (no prefix of '0', '1', etc (i.e. '1234567890'
     * @return The formatted number
     */
    public static String getLocalFormattedPhone(Country country, String number) {
        if(number == null || country == null) {
            return null;
        }

        // Same filling rules as getServerFormattedPhone, but with the country's own pattern. The
        // result still starts with "+code ".
        final String format = country.getFormat();
        String n = number;
        final StringBuilder result = new StringBuilder();

        for (int i = 0; i < format.length(); i++) {
            final char c = format.charAt(i);
            if (c == '#') {
                result.append(n.charAt(0));
                n = n.substring(1, n.length());
            } else {
                result.append(c);
            }
            if (n.length() == 0) {
                break;
            }
        }
        // If there is anything left, just dump it on the end
        if (n.length() > 0) {
            result.append(n);
        }

        result.insert(0, "+" + country.getCountryCode() + " ");

        return result.toString();
    }

    /**
     * Builds a E.164 number suitable for transmitting via SMS.
     *
     * @param country the Country to get the number for
     * @param number  the local dialed number (no prefix of '0', '1', etc (i.e. '1234567890'
     * @return The E.164 formatted number
     */
    public static String getE164Number(Country country, String number) {
        if(number == null || country == null) {
            return null;
        }

        // Tries the number as entered first, then retries with "+" and the country code prefixed.
        String e164 = PhoneNumberUtils.formatNumberToE164(number, country.getIsoCode());
        if (e164 == null) {
            String num = "+" + country.getCountryCode() + number;
            e164 = PhoneNumberUtils.formatNumberToE164(num, country.getIsoCode());
        }

        return e164;
    }

    /**
     * Returns true if the local phone number is valid.
     *
     * @param country the Country to get the number for
     * @param number  the local dialed number (no prefix of '0', '1', etc (i.e. '1234567890'
     * @return true if valid, false otherwise
     */
    public static boolean isValid(Country country, String number) {
        if(number == null || country == null) {
            return false;
        }

        // Uses the same two attempts as getE164Number, so this is true exactly when that returns
        // non-null.
        String e164 = PhoneNumberUtils.formatNumberToE164(number, country.getIsoCode());
        if (e164 == null) {
            String num = "+" + country.getCountryCode() + number;
            e164 = PhoneNumberUtils.formatNumberToE164(num, country.getIsoCode());
        }

        return e164 != null;
    }

    /**
     * Find a Country for this users phone number.
     *
     * @param tm the Telephony Manager
     * @return Country for the user, default of US
     */
    public static Country getCountryForPhone(TelephonyManager tm) {
        String cc = null;
        if (tm != null) {
            cc = tm.getSimCountryIso();
        }

        // The SIM country is preferred, then the device locale's country, then the United States
        // as the passed fallback.
        if (cc == null || cc.isEmpty()) {
            cc = Locale.getDefault().getCountry();
        }

        return Country.findCountryForIsoCode(cc, Country.UNITED_STATES);
    }

}
