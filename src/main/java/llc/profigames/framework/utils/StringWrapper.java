/*
 * Case-insensitive regex helpers: a whole-string match test, and a replacer that swaps each
 * whole-word hit for an alternative picked at random from a pipe-separated list.
 */
package llc.profigames.framework.utils;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringWrapper
{
    static public boolean string_match(String str, String pattern)
    {
        // matches() requires the pattern to cover the entire string rather than a part of it, and
        // UNICODE_CASE extends case folding beyond ASCII.
        return Pattern.compile(pattern,Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(str).matches();
    }

    static public String string_replace_array_random(String text, String pattern, String replace_array)
    {
        // The pipe must be escaped because split takes a regex, and a bare | would split between
        // every character.
        String[] replacement_strings = replace_array.split("\\|");

        // The group keeps the \b word boundaries around every alternative when pattern itself
        // contains |.
        Pattern p = Pattern.compile("(?i)\\b("+pattern+")\\b");
        Matcher m = p.matcher(text);

        if (m.find())
        {
            Random random = new Random();
            StringBuffer res = new StringBuffer();

            do
            {
                // Each match gets its own random pick: text "cat or Cat", pattern "cat" and
                // replace_array "dog|fox" can give "fox or dog". quoteReplacement keeps any $ or \
                // in a choice literal.
                m.appendReplacement(res, Matcher.quoteReplacement(replacement_strings[random.nextInt(replacement_strings.length)]));
            } while (m.find());

            m.appendTail(res);

            return res.toString();
        }
        else
        {
            return text;
        }
    }
}
