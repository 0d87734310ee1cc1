/*
 * Breaks an ICU message-format string into a flat, ordered list of Text and SelectStatement tokens
 * held in query. The constructor splits the input at top-level braces, keeps unbraced runs as
 * Text, and sorts braced parts into plain text, plural/select/selectordinal, or date/number/time
 * using regexes. Select-like parts are emitted as an opening brace, the "name, keyword," header,
 * each case name and its body, then a closing brace. Nested message bodies are parsed by new
 * ICUMessage instances, and their tokens are appended in place, so token order follows the source
 * text.
 */
package org.brarimex.filters3.json.filter2.plural;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ICUMessage
{

    private static final String TEXT_TYPE = "text";

    private static final String PLURAL_TYPE = "plural";

    private static final String SELECT_TYPE = "select";

    private static final String SELECT_ORDINAL_TYPE = "selectordinal";

    private static final String FORMATTING_NUMBER_TYPE = "number";

    private static final String FORMATTING_DATE_TYPE = "date";

    private static final String FORMATTING_TIME_TYPE = "time";

    /**
     * Each pattern looks for "name, keyword, something" anywhere in a part. A part lacking a
     * second comma, or with only spaces after it, matches none of them and is treated as text.
     */
    private static final Pattern SELECT_TYPE_PATTERN = Pattern
            .compile("\\s*\\w+\\s*,\\s*("
                    + SELECT_TYPE
                    + ")\\s*,\\s*\\S+\\s*");

    private static final Pattern SELECT_ORDINAL_TYPE_PATTERN = Pattern
            .compile("\\s*\\w+\\s*,\\s*("
                    + SELECT_ORDINAL_TYPE
                    + ")\\s*,\\s*\\S+\\s*");

    private static final Pattern PLURAL_TYPE_PATTERN = Pattern
            .compile("\\s*\\w+\\s*,\\s*("
                    + PLURAL_TYPE
                    + ")\\s*,\\s*\\S+\\s*");

    /**
     * Group 1 records which of the three formatting keywords matched, so guessPartType can return
     * it directly.
     */
    private static final Pattern FORMATTING_TYPE_PATTERN = Pattern
            .compile("\\s*\\w+\\s*,\\s*("
                    + FORMATTING_DATE_TYPE
                    + "|"
                    + FORMATTING_NUMBER_TYPE
                    + "|"
                    + FORMATTING_TIME_TYPE
                    + ")\\s*,\\s*\\S+\\s*");

    /**
     * Accumulates the output tokens in source order; nested instances fill their own list, which
     * is then copied in with addAll.
     */
    private final List<Object> query = new ArrayList<Object>();

    /**
     * Returns the list itself rather than a copy, so callers see and can change the parsed tokens.
     */
    public List<Object> getQuery()
    {
        return query;
    }

    /**
     * An empty string yields no parts and an empty query; content must not be null because
     * getParts reads its characters.
     */
    public ICUMessage(String content)
    {
        List<String> parts = getParts(content);
        for (String part : parts) {
            if (!isWrapped(part)) {
                parsePossibleText(part);
                continue;
            }
            parseWrappedPart(part);
        }
    }

    private void parseWrappedPart(String part)
    {
        String type = guessPartType(part);
        switch (type) {
        case TEXT_TYPE:
            // example " {####} en el nombre <span>{nombre}</span>. "
            parseTextLikePart(part);
            break;
        case SELECT_TYPE:
        case SELECT_ORDINAL_TYPE:
        case PLURAL_TYPE:
            parseSelectLikePart(part, type);
            break;
        case FORMATTING_DATE_TYPE:
        case FORMATTING_NUMBER_TYPE:
        case FORMATTING_TIME_TYPE:
            parseFormattingPart(part);
            break;
        default:
            parsePossibleText(part);
        }
    }

    /**
     * For "{n}" this adds "{", "n", "}". A single inner piece such as "{{n}}" becomes one verbatim
     * "{n}" statement. Several pieces are handled one by one, so placeholders stay whole and the
     * text around them becomes Text.
     */
    private void parseTextLikePart(String part)
    {
        query.add(new SelectStatement("{"));
        String innerContent = extractInnerContent(part);
        List<String> subParts = getParts(innerContent);

        if (subParts.size() == 1) {
            query.add(new SelectStatement(subParts.get(0)));
        }
        else {
            processSubParts(subParts);
        }

        query.add(new SelectStatement("}"));
    }

    /**
     * Expects a part that starts with '{' and ends with '}', so at least two characters; it drops
     * just those outer two.
     */
    private String extractInnerContent(String part)
    {
        return part.substring(1, part.length() - 1);
    }

    private void processSubParts(List<String> subParts)
    {
        for (String subPart : subParts) {
            if (isWrapped(subPart)) {
                handleWrappedSubPart(subPart);
            }
            else {
                parsePossibleText(subPart);
            }
        }
    }

    /**
     * A brace-free or brace-escaped inner value like "{n}" stays one statement; anything with real
     * nested braces is parsed again as a full message.
     */
    private void handleWrappedSubPart(String subPart)
    {
        String unwrapped = extractInnerContent(subPart);
        if (isUnwrappedPlaceholder(unwrapped)) {
            query.add(new SelectStatement(subPart));
        }
        else {
            query.addAll(new ICUMessage(subPart).getQuery());
        }
    }

    /**
     * For "{n, plural, one{# item} other{# items}}" the header is "n, plural,", the options are "
     * one{# item}" and " other{# items}", and each case name keeps its leading space.
     */
    private void parseSelectLikePart(String part, String type)
    {
        query.add(new SelectStatement("{"));
        String unwrappedPart = part.substring(1, part.length() - 1);
        // Finds the keyword after the argument name's comma, then the comma after it; for "{n,
        // plural, one{...}}" the initial is "n, plural," and the options start after it.
        int beginIndex = unwrappedPart.indexOf(type, unwrappedPart.indexOf(',')) + type.length();
        int commaIndex = unwrappedPart.indexOf(',', beginIndex);
        String initial = unwrappedPart.substring(0, commaIndex + 1);
        query.add(new SelectStatement(initial));
        // remaining part contains all options
        String expression = unwrappedPart.substring(commaIndex + 1);
        List<String> options = getAllOptions(expression);

        for (String option : options) {
            // Only a "case{...}" shape is split into a name and a body; leftover text, such as
            // trailing spaces after the last option, is kept as Text.
            if (option.contains("{") && option.endsWith("}")) {
                String caseName = option.substring(0, option.indexOf("{"));
                query.add(new SelectStatement(caseName));
                parseSelectLikePartOption(option);
            }
            else {
                parsePossibleText(option);
            }
        }
        query.add(new SelectStatement("}"));
    }

    /**
     * The value "# item" has no braces, so it becomes "{", Text("# item"), "}". Values with nested
     * braces go to addMessageOrOption.
     */
    private void parseSelectLikePartOption(String option)
    {
        String caseValue = extractCaseValue(option);
        if (isUnwrappedPlaceholder(caseValue)) {
            addTextPlaceholder(caseValue);
        }
        else {
            addMessageOrOption(option, caseValue);
        }
    }

    private String extractCaseValue(String option)
    {
        return option.substring(option.indexOf("{") + 1,
                option.lastIndexOf("}"));
    }

    private void addTextPlaceholder(String caseValue)
    {
        query.add(new SelectStatement("{"));
        parsePossibleText(caseValue);
        query.add(new SelectStatement("}"));
    }

    /**
     * A simple value is re-parsed with braces added back around it, so those braces come from the
     * nested parse. Otherwise the braces are added here and the value is parsed as a standalone
     * message.
     */
    private void addMessageOrOption(String option, String caseValue)
    {
        if (isSimpleOption(option)) {
            query.addAll(new ICUMessage("{" + caseValue + "}").getQuery());
        }
        else {
            query.add(new SelectStatement("{"));
            query.addAll(new ICUMessage(caseValue).getQuery());
            query.add(new SelectStatement("}"));
        }
    }

    /**
     * Strips the option's first and last characters, then returns true when no '{' remains or the
     * detected type name occurs before the first '{'. indexOf gives -1 for an absent name, which
     * also counts as before; with a text type, "other{{n} items" therefore counts as simple.
     */
    private boolean isSimpleOption(String option)
    {
        option = option.substring(1, option.length() - 1);
        String type = guessPartType(option);
        int startIndex = option.indexOf("{");
        int typeIndex = option.indexOf(type);
        return startIndex == -1 || typeIndex < startIndex;
    }

    private void parseFormattingPart(String part)
    {
        query.add(new SelectStatement(part));
    }

    /**
     * Picks the keyword whose pattern matches earliest. In "{c, plural, one{{n, number,
     * integer}}}", plural matches at index 1, ahead of the inner number match, so the part is
     * plural. With no match it defaults to text.
     */
    private String guessPartType(String part)
    {
        TypePattern[] patterns = { new TypePattern(PLURAL_TYPE_PATTERN,
                PLURAL_TYPE, false),
                new TypePattern(SELECT_TYPE_PATTERN, SELECT_TYPE, false),
                new TypePattern(SELECT_ORDINAL_TYPE_PATTERN, SELECT_ORDINAL_TYPE,
                        false),
                new TypePattern(FORMATTING_TYPE_PATTERN, null, true) };

        int firstMatchIndex = Integer.MAX_VALUE;
        String detectedType = TEXT_TYPE;

        for (TypePattern pattern : patterns) {
            Matcher matcher = pattern.pattern().matcher(part);
            if (matcher.find()) {
                int matchIndex = matcher.start();
                // The comparison is strict, so on equal start positions the pattern listed first
                // keeps the win.
                if (matchIndex < firstMatchIndex) {
                    firstMatchIndex = matchIndex;
                    detectedType = pattern.useGroup() ? matcher.group(1) : pattern
                            .type();
                }
            }
        }
        return detectedType;
    }

    /**
     * Split string to sub-parts by ICU format. <br>
     * Example:
     * <p>
     * For example simple text "abc {icu} {plural, plural,"
     * {little{small}small {large}large} other{all xxx}}" divide by sub-parts
     * ["abc ", "{icu}", " ", "{plural, plural, "{little{small}small
     * {large}large}
     * other{all xxx}}"]. Nested parts included
     *
     * @param input
     * @return list of simple and ICU nodes
     */
    public static ArrayList<String> getParts(String input)
    {
        ArrayList<String> result = new ArrayList<String>();
        StringBuilder currentPart = new StringBuilder();
        // Depth counter: text is only cut when a '{' opens at depth zero or a '}' returns to depth
        // zero, so nested braces stay inside one part.
        int openBraces = 0;

        for (char c : input.toCharArray()) {
            if (c == '{') {
                // Flushes text gathered before a top-level '{'. For "abc {n} def" this yields "abc
                // ", then "{n}", then " def".
                if (openBraces == 0 && !currentPart.isEmpty()) {
                    result.add(currentPart.toString());
                    currentPart.setLength(0);
                }
                currentPart.append(c);
                openBraces++;
            }
            else if (c == '}') {
                openBraces--;
                currentPart.append(c);
                if (openBraces == 0) {
                    result.add(currentPart.toString());
                    currentPart.setLength(0);
                }
            }
            else {
                currentPart.append(c);
            }

        }

        // Add the last part if it exists
        if (!currentPart.isEmpty()) {
            // Text after the last balanced brace, or an unclosed brace and everything after it,
            // ends up here as one final part.
            result.add(currentPart.toString());
        }

        return result;
    }

    /**
     * Doubled braces count as escaped and are skipped in pairs. "a{{b" is a placeholder and "{n}"
     * is not; an empty string is a placeholder.
     */
    private boolean isUnwrappedPlaceholder(String unwrappedExpression)
    {
        for (int i = 0; i < unwrappedExpression.length(); i++) {
            char c = unwrappedExpression.charAt(i);
            if (c == '{' || c == '}') {
                if (i < unwrappedExpression.length() - 1
                        && unwrappedExpression.charAt(i + 1) == c) {
                    i++; // Skip the next brace
                }
                else {
                    return false; // Encountered an unescaped brace
                }
            }
        }
        return true;
    }

    /**
     * Checks only the first and last characters, not whether the braces between them balance.
     */
    private boolean isWrapped(String expression)
    {
        return expression.startsWith("{") && expression.endsWith("}");
    }

    /**
     * Parse ICU select string that contain such select options "{...} {...}"
     *
     * @param icuContent a canonical ICU string that defined as "{..} {..}..."
     * @return list of select options
     */
    public static List<String> getAllOptions(String icuContent)
    {
        List<String> result = new ArrayList<String>();
        int startIndex = 0;
        // Each time the depth returns to zero, the text since the previous cut, including leading
        // whitespace, becomes one option.
        int braceDepth = 0;

        for (int i = 0; i < icuContent.length(); i++) {
            char currentChar = icuContent.charAt(i);
            if (currentChar == '{') {
                braceDepth++;
            }
            else if (currentChar == '}') {
                braceDepth--;
                if (braceDepth == 0) {
                    result.add(icuContent.substring(startIndex, i + 1));
                    startIndex = i + 1;
                }
            }
        }

        // Add the remaining part of the string if any
        if (startIndex < icuContent.length()) {
            // Anything after the last closing brace is returned as a final option without braces.
            result.add(icuContent.substring(startIndex));
        }

        return result;
    }

    /**
     * Every non-structural fragment is stored as Text with its whitespace unchanged.
     */
    private void parsePossibleText(String text)
    {
        query.add(new Text(text));
    }

}
