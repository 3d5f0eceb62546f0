/*
 * Builds a URLClassLoader over a list of jar paths separated by commas or semicolons. Its parent
 * is the loader of this class, so parent-first delegation searches there before the jars.
 */
package com.quanerio.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Loads component classes from the jar files of a course section
 * ([section] jarname: paths separated by ',' or ';').
 */
public class JARClassLoader extends URLClassLoader
{
    private JARClassLoader(URL[] urls)
    {
        super(urls, JARClassLoader.class.getClassLoader());
    }

    public static JARClassLoader createLoader(String jars) throws MalformedURLException
    {
        Vector urls = new Vector();
        // A null list counts as empty and gives a loader with no URLs; each path is trimmed and
        // made absolute by File before it becomes a URL.
        StringTokenizer st = new StringTokenizer(jars == null ? "" : jars, ",;");
        while (st.hasMoreTokens())
        {
            urls.addElement(new File(st.nextToken().trim()).toURI().toURL());
        }
        URL[] array = new URL[urls.size()];
        urls.copyInto(array);
        return new JARClassLoader(array);
    }
}
