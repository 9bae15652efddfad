// Stand-in for the integration server's class: a Perl-style regular expression.
package com.wm.lang.schema.datatypev2;

import java.util.regex.Pattern;

public class PerlRegex
{
    private final Pattern pattern;

    private PerlRegex(Pattern pattern)
    {
        this.pattern = pattern;
    }

    /** Takes "/expr/" or a bare expression. */
    public static PerlRegex create(String expression)
    {
        String body = expression.length() > 1 && expression.startsWith("/") && expression.endsWith("/")
            ? expression.substring(1, expression.length() - 1) : expression;
        return new PerlRegex(Pattern.compile(body));
    }

    /** True when the expression is found in the text. */
    public boolean match(String text)
    {
        return text != null && pattern.matcher(text).find();
    }
}
