/*
 * Stand-in for the browser's script bridge (netscape.javascript.JSObject):
 * no browser runs here, so the window of an applet is a named object whose
 * members are named objects too, and a call prints what the page script
 * would receive. Run the applet host with --limit-modules java.se so that
 * this class, and not the JDK's jdk.jsobject copy, is loaded.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
    private final String m_path;

    private JSObject(String path)
    {
        m_path = path;
    }

    public static JSObject getWindow(Applet applet)
    {
        return new JSObject("window");
    }

    public Object getMember(String name)
    {
        return new JSObject(m_path + "." + name);
    }

    public Object call(String method, Object[] args)
    {
        StringBuffer line = new StringBuffer("JSObject: ").append(m_path).append('.').append(method).append('(');
        for (int i = 0; args != null && i < args.length; i++)
            line.append(i > 0 ? ", " : "").append(args[i]);
        System.out.println(line.append(')'));
        // Always null, where a browser returns the script function's result.
        return null;
    }

    public String toString()
    {
        return m_path;
    }
}
