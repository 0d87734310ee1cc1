// Stand-in for the toolchain's locale class: a language with an optional region, written "fr-CA".
package org.brarimex.foundation.locale;

import java.util.regex.Pattern;

public class Locale
{
    private static final Pattern LOCALE_PATTERN = Pattern.compile("([a-zA-Z]{2,3})(?:[-_]([a-zA-Z]{2}|[0-9]{3}))?");

    public static final Locale US = new Locale("en-US");

    private final String name;

    private Locale(String name)
    {
        this.name = name;
    }

    /**
     * True for a language code with an optional region, separated by '-' or '_'.
     */
    public static boolean checkLocale(String locale)
    {
        return locale != null && LOCALE_PATTERN.matcher(locale).matches();
    }

    /**
     * The locale written "xx-YY"; an invalid name throws IllegalArgumentException.
     */
    public static Locale makeLocale(String locale)
    {
        if (!checkLocale(locale))
        {
            throw new IllegalArgumentException("Invalid locale " + locale);
        }
        java.util.regex.Matcher m = LOCALE_PATTERN.matcher(locale);
        m.matches();
        String language = m.group(1).toLowerCase(java.util.Locale.ROOT);
        return new Locale(m.group(2) == null ? language : language + "-" + m.group(2).toUpperCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString()
    {
        return name;
    }
}
