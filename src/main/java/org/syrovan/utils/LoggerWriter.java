/*
 * Adapts a java.io.Writer to the Logger. Each write call turns the given slice of characters into
 * one debug entry under a fixed tag, prefixed by a fixed header. Close and flush do nothing.
 */
package org.syrovan.utils;

import java.io.IOException;
import java.io.Writer;

public class LoggerWriter extends Writer
{
    private String tag;
    private String header;

    public LoggerWriter(String tag, String header)
    {
        this.tag = tag;
        this.header = header;
    }

    public LoggerWriter(String tag)
    {
        this(tag, "");
    }

    public void close() throws IOException
    {
    }

    public void flush() throws IOException
    {
    }

    public void write(char buf[], int offset, int count) throws IOException
    {
        final String s = String.copyValueOf(buf, offset, count);
        Logger.debug(tag, header + s);
    }
}
