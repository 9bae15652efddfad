// Stand-in for the integration server's class: fills an output template with pipeline values.
package com.wm.util.template;

import com.wm.util.Values;
import com.wm.util.coder.Coder;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A template is text (UTF-8) in which %key% stands for the value of key in the pipeline (its
 * string form; nothing when absent) and %% for a percent sign.
 */
public class Reporter implements Coder
{
    private static final Pattern FIELD = Pattern.compile("%([^%\\s]*)%");

    private final File template;

    public Reporter(String name, File dir)
    {
        this.template = new File(dir, name);
    }

    public void encode(OutputStream out, Values values) throws IOException
    {
        Matcher m = FIELD.matcher(Files.readString(template.toPath(), StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            Object value = m.group(1).isEmpty() ? "%" : values.get(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
