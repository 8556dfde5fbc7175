package com.brinorix.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberHelper {

    public static final String[] units = new String[]{"", "k", "M", "B", "T"};

    public static String formatSize(final Integer size) {
        if (size == null) {
            return "N/A";
        }
        // digitGroups counts whole groups of three digits, e.g. 45,000 gives log10 4.65 / 3 = 1,
        // so the value is divided by 1000 and gets suffix "k".
        final int digitGroups = Math.max(0, Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1000))));
        // The "#,###" pattern keeps no decimals, so 1,600 is shown as "2k" rather than "1.6k".
        return new DecimalFormat("#,###").format(size / Math.pow(1000, digitGroups)) + units[digitGroups];
    }

    public static String formatSize(final Double size) {
        if (size == null) {
            return "N/A";
        }
        final int digitGroups = Math.max(0, Math.min(units.length - 1, (int) (Math.log10(size) / Math.log10(1000))));
        return new DecimalFormat("#,###").format(size / Math.pow(1000, digitGroups)) + units[digitGroups];
    }

    public static String formatPersonDay(final Double size) {
        if (size == null) {
            return "N/A";
        }
        // One person-day is 480 units of size, e.g. 960 gives 2, which is then scaled like
        // formatSize.
        Double personDay = new BigDecimal(size).divide(new BigDecimal(480), MathContext.DECIMAL64).doubleValue();
        final int digitGroups = Math.max(0, Math.min(units.length - 1, (int) (Math.log10(personDay) / Math.log10(1000))));
        return new DecimalFormat("#,###").format(personDay / Math.pow(1000, digitGroups)) + units[digitGroups];
    }

    /**
     * This method elaborates and returns a formatted string from the input double.<br/>
     * The string contains at most one decimal, using "." as the decimal separator.
     * E.g. 23.4 cost will return 23.4
     *
     * @param value A double containing a number (costs)
     * @return The formatted string with one decimal
     */
    public static String formatOneDecimal(final Double value) {
        if (value == null) {
            return "N/A";
        }
        // Locale.US symbols keep "." as the separator whatever the default locale is; "#.#" drops
        // a zero decimal, so 23.0 prints "23".
        DecimalFormat oneDecimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        return oneDecimalFormat.format(value);
    }

    /**
     * This method elaborates and returns a formatted string from the input double.<br/>
     * The string contains at most two decimals, using "." as the decimal separator.
     * E.g. 0.05 rate will return 0.05
     *
     * @param value A double containing a number (rate)
     * @return The formatted string with two decimals
     */
    public static String formatTwoDecimal(final Double value) {
        if (value == null) {
            return "N/A";
        }
        DecimalFormat twoDecimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
        return twoDecimalFormat.format(value);
    }

    public static String formatVariationPercent(final Double value) {
        if (value == null || value.isNaN()) {
            return "N/A";
        } else {
            // The sign is written apart with a space and the magnitude goes through abs, so -3.14
            // gives "- 3.1 %"; zero and -0.0 give "+ 0 %".
            if (value < 0) {
                return "- " + formatOneDecimal(Math.abs(value)) + " %";
            } else {
                return "+ " + formatOneDecimal(Math.abs(value)) + " %";
            }
        }
    }
    
    public static String formatPercent(final Double value) {
        if (value == null || value.isNaN()) {
            return "N/A";
        } else {
            // The value is not multiplied by 100, so 0.05 prints "0.05 %".
            return formatTwoDecimal(value) + " %";
        }
    }
}
