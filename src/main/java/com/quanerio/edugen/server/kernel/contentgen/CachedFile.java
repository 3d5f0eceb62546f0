/*
 * Loads a template from a Reader once, decoding a few short character entities and splitting the
 * text into literal pieces and numbered placeholders of the form <?id param?>, kept in one ordered
 * list. process then replays that list into a Writer, asking the session for each placeholder's
 * text by id and optional parameter. Where a placeholder yields no string, an error marker is
 * written in its place. The list is only built in the constructor, so one instance can be
 * processed many times.
 */
package com.quanerio.edugen.server.kernel.contentgen;

import com.quanerio.edugen.server.kernel.iLog;
import com.quanerio.edugen.server.kernel.iSimpleSession;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CachedFile implements Serializable {
    /**
     * Holds String text pieces and Message placeholders, in the order they appear in the decoded
     * text.
     */
    private List m_pies;

    public CachedFile(Reader r) throws IOException {
        m_pies = new ArrayList();

        int i = 0;
        char[] buf = new char[2048];
        // Reading stops when read returns -1; an EOFException is swallowed and keeps whatever was
        // read so far.
        Reader br = (r instanceof BufferedReader) ? r : new BufferedReader(r);
        StringBuffer sb = new StringBuffer();
        try {
            while ((i = br.read(buf)) > 0)
                sb.append(new String(buf, 0, i));
        } catch(EOFException eofex) {}
        br = null;

        String str = sb.toString();
        sb.setLength(0);

        // decode short character entities (&lt; &gt; &amp; &#NN;)
        int len = str.length();
        int sp = 0, ep;
        // i marks the start of unprocessed text; each pass copies up to the next '&' and resumes
        // after the handled entity at ep+1.
        for (i=0 ; i<len; i=ep+1) {
            sp = str.indexOf('&', i);
            ep = str.indexOf(';', sp+1);
            if (sp < 0 || ep < 0) {
                sb.append(str.substring(i));
                break;
            }
            // A ';' more than six characters past '&' does not close an entity, so "&foo bar;"
            // copies the '&' and ep = sp restarts scanning just after it.
            if ((ep-sp) > 6) {
                sb.append(str.substring(i, sp+1));
                ep = sp;
                continue;
            } else {
                sb.append(str.substring(i, sp));
            }

            int code = -1;
            String sc = str.substring(sp+1, ep);

            if (sc.length() > 0 && sc.charAt(0) == '#') {
                try {
                    code = Integer.parseInt(sc.substring(1));
                    // Numeric references are decoded only for codes 33 to 127, so "&#65;" becomes
                    // 'A' while "&#10;" stays as written.
                    if (code <= 0x20 || code >= 0x80)
                        code = -1;
                } catch (Exception ex) {}
            } else if (sc.equals("lt")) {
                code = 60;
            } else if (sc.equals("gt")) {
                code = 62;
            } else if (sc.equals("amp")) {
                code = 38;
            }
            // Unknown names such as "&nbsp;" keep code -1 and are copied verbatim, including the
            // ';'.
            if (code > 0)
                sb.append((char)code);
            else
                sb.append(str.substring(sp, ep+1));
        }
        
        // split into text pieces and <?id param?> message pieces
        str = sb.toString();
        sb.setLength(0);
        len = str.length();
        sp = 0;
        // Each pass emits text up to the next "<?" (or the end) and then tries to read a
        // placeholder there.
        while (sp < len) {
            int pos = str.indexOf("<?", sp);
            ep = (pos < 0) ? len : pos;
            if (sp < ep)
                m_pies.add(str.substring(sp, ep));
            sp = ep;
            if (pos >= 0) {
                boolean ok = false;
                try {
                    // Only "<?" followed by a digit starts a placeholder: "<?12 title?>" gives id
                    // 12 with parameter "title", and "<?7?>" gives id 7 with a null parameter.
                    if (ep+1 < len && Character.isDigit(str.charAt(sp+1+1))) {
	                    ok = true;
    	                sp += 2;
        	            ep = str.indexOf('?', sp);
            	        int pp = str.indexOf(' ', sp);
                	    // A space counts as the id separator only if it comes before the closing
                	    // '?'.
                	    pp = (pp > 0 && pp < ep) ? pp : -1;
	                    int id = Integer.parseInt(str.substring(sp, pp > 0 ? pp : ep));
    	                String prm = null;
        	            if (pp > 0)
            	            prm = str.substring(pp+1, ep);
                	    m_pies.add(new Message(id, prm));
				        // Skips the '?' and the character after it, the '>' of "?>".
				        sp = ep + 2;
                    }
            	} catch (Exception ex) {
                    iLog.get().println(this, 2, "# Parse error at position " + sp + " #");
                    // Logs up to 20 characters before and 40 after the failing position, clamped
                    // to the string bounds.
                    ep = sp-20;
                    if (ep < 0)
                        ep = 0;
                    int end = sp+40;
                    if (end > str.length())
                        end = str.length();

                    iLog.get().println(this, 5, "Text from position " + ep + " to " + end);
                    iLog.get().println(this, 5, str.substring(ep, end));
                }
                // When no digit follows, "<?" stays as literal text and scanning moves past it.
                if (!ok) {
                    m_pies.add("<?");
                    sp++; sp++;
                }
            }
        }
    }

    /**
     * Text pieces are written only when repl is null.
     */
    public void process(iSimpleSession session, Writer w, List repl) throws IOException {
        Hashtable params = null;
        Writer bw = (w instanceof BufferedWriter) ? w : new BufferedWriter(w);

        for(Iterator it = m_pies.iterator(); it.hasNext(); ) {
            Object o = it.next();
            if (o instanceof Message) {
                Message m = (Message)o;
                // One Hashtable is created on the first message and cleared after each, so a
                // parameter never carries over to a later placeholder.
                if (params == null)
                    params = new Hashtable();
                if (m.parameter != null)
                    params.put("parameter", m.parameter);
                String s = null;
                try {
                    // A null result or any exception, including a failed String cast, becomes "#
                    // Wrong id: N #" and is logged.
                    s = (String)session.sendMessage(m.id, params);
                    if (s == null)
                        throw new NullPointerException();
                } catch (Exception ex) {
                    s = "# Wrong id: " + m.id + " #";
                    iLog.get().println(this, 2, s);
                }
                bw.write(s);
                params.clear();
            } else {
                if (repl == null)
                    bw.write((String)o);
            }
        }
        // Flushing is needed because a BufferedWriter wrapped here would otherwise keep buffered
        // output.
        bw.flush();
    }

    /**
     * Holds one placeholder's numeric id and its optional parameter text.
     */
    private static class Message implements Serializable {
        public int id;
        public String parameter;
        public Message(int i, String p) {
            id = i;
            parameter = p;
        }
    }
}
