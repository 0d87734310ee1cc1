package org.brarimex.filters3.json.constants;

import java.util.Set;
import java.util.regex.Pattern;

public class JSONMergerConstants {

    public static final String[] s_validTypes = { "json", "x-json" };

    public static final String ESCAPED_SOLIDUS = "escaped-solidus";

    public static final String ESCAPE_FORWARD_SLASH = "escapeForwardSlash";

    public static final String FAKE_BACKSLASH = "";

    public static final Pattern FAKE_BACK_SLASH_PATTERN = Pattern
            .compile("\u0001");

    public static final Pattern LEFT_ANGLE_FAKE_BACK_SL_BACK_SL_FWD_SL = Pattern
            .compile("<\u0001\\\\/");

    public static final Set<String> TAG_NAMES = Set.of("bpt", "ept", "ph", "it");

    public static final String DECODED_CONTROL_CHARACTERS = "decoded-control-characters";

}
