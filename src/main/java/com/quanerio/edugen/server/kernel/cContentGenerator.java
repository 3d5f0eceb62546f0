/*
 * Serves generated HTML pages through message handlers that it registers with a session. One path
 * applies an XSLT stylesheet to an XML file; the other asks a document class, named in the course
 * configuration, for a header or a page. Both paths render into a string and then pass it through
 * parse, which expands embedded "<?N param?>" markers by sending message N to the session, and
 * writes the result to the connection. Parsed XML and XSL documents sit in a static cache of five
 * entries, and document instances sit in a per-handler LRU list. GetScreen records the current
 * document, its page count and the active page, which messages 110–112 report back.
 */
package com.quanerio.edugen.server.kernel;

import com.lotus.xsl.XMLParserLiaison;
import com.lotus.xsl.XSLProcessor;
import com.lotus.xsl.XSLProcessorException;
import com.lotus.xsl.xml4j2dom.XML4JLiaison4dom;
import com.quanerio.edugen.common.MessagesID;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class cContentGenerator extends Component implements MessagesID,
    iContentGenerator {

  /**
   * Static and shared by every instance and by the static helpers. The first constructor creates
   * it, so getDocument and the static parseXMLandXSL need a generator to have been built first.
   */
  protected static XMLParserLiaison m_liaison = null;

  /**
   * Set by GetScreen and read back by messages 110, 111 and 112; the page fields report 1 until a
   * screen has been served.
   */
  String m_curDocument = null;
  int m_curDocumentPages = 1;
  int m_curDocumentPage = 1;
  public iSimpleSession m_session = null;

  public cContentGenerator(iSimpleSession session) {
    m_session = session;
    if (m_liaison == null) {
      m_liaison = new XML4JLiaison4dom();
    }

    session.subscribeToMessage(4, new GetXMLFile());
    // Handlers 103–105 cast m_session to iSession, so they are registered only for sessions of
    // that type.
    if (m_session instanceof iSession) {
      session.subscribeToMessage(103,
          new GetFileRequestHeader());
      session.subscribeToMessage(104,
          new GetXMLRequestHeader());
      session.subscribeToMessage(105, new GetScreen());
    }
    session.subscribeToMessage(110, new iMessageHandler() {
      public Object processMessage(int id, Hashtable params) {
        return m_curDocument;
      }
    });
    session.subscribeToMessage(111, new iMessageHandler() {
      public Object processMessage(int id, Hashtable params) {
        // Returned as a String because parse casts every message result to String.
        return "" + m_curDocumentPages;
      }
    });
    session.subscribeToMessage(112, new iMessageHandler() {
      public Object processMessage(int id, Hashtable params) {
        return "" + m_curDocumentPage;
      }
    });

    session.subscribeToMessage(11, new GetServletName());
  }

  public XMLParserLiaison getLiaison() {
    return m_liaison;
  }

  class GetServletName implements iMessageHandler {
    private String m_servlet_name = null;

    GetServletName() {
      super();
      // server_root is read once, when the handler is built, and is reused for every request.
      m_servlet_name = iAppDataManager.get().getParameter("server_root");
    }

    public Object processMessage(int id, Hashtable params) {
      return m_servlet_name;
    }
  }

  class GetFileRequestHeader implements iMessageHandler {
    public Object processMessage(int id, Hashtable params) {
      // Builds a request URL from server_root, with the user's nick as sid and msg=3. The 104
      // handler is the same but uses msg=4.
      return iAppDataManager.get().getParameter("server_root") + "?sid="
          + ((iSession) m_session).getUserProfile().getNick() + "&msg=3";
    }
  }

  class GetXMLRequestHeader implements iMessageHandler {
    public Object processMessage(int id, Hashtable params) {
      return iAppDataManager.get().getParameter("server_root") + "?sid="
          + ((iSession) m_session).getUserProfile().getNick() + "&msg=4";
    }
  }

  class GetXMLFile implements iMessageHandler {
    public Object processMessage(int id, Hashtable params) {
      iConnection connection = (iConnection) params.get("connection");
      // The leading "." makes the files base relative to the working directory; both xml and xsl
      // are checked by pathInBase before use.
      String base = "."
          + m_session.getCourse().getDataManager().getFilesBase();
      String name = (String) params.get("name");
      String select = (String) params.get("select");
      try {
        String xml = pathInBase(base, (String) params.get("xml"));
        String xsl = pathInBase(base, (String) params.get("xsl"));
        String s = parseXMLandXSL(xml, xsl, name, select);
        StringBuffer sb = new StringBuffer(s);
        // Lower-cased copy used for case-insensitive matching; it is rebuilt after every insert so
        // its offsets stay aligned with sb.
        String ss = s.toLowerCase();

        // Highlight every whole-word occurrence of the "selectN" parameters
        String aria;
        // Reads select1, select2 and so on, stopping at the first number that has no parameter.
        for (int sCounter = 1;
            (aria = (String) params.get("select" + sCounter)) != null;
            ++sCounter) {
          aria = aria.toLowerCase();
          // The condition ">= 1" ends the scan both when there is no match (-1) and when a match
          // lies at offset 0.
          for (int i = 0; (i = ss.indexOf(aria, i)) >= 1;) {
            char c1 = ss.charAt(i - 1);
            char c2 = ss.charAt(i + aria.length());
            if (!Character.isLetterOrDigit(c1)
                && !Character.isLetterOrDigit(c2)) {
              // The closing tag is inserted first so that offset i is still correct for the
              // opening tag.
              sb.insert(i + aria.length(), "</span>");
              sb.insert(i, "<span class=\"selection\">");
              ss = sb.toString().toLowerCase();
              // 31 is the length of the two inserted tags: "<span class=\"selection\">" has 24
              // characters and "</span>" has 7, so the scan resumes just past the closing tag.
              i += aria.length() + 31;
            } else {
              i += aria.length();
            }
          }
        }
        // getBytes uses the platform default charset.
        InputStream is = new ByteArrayInputStream(sb.toString().getBytes());
        connection.writeHttpHeaderForFile("text/html");
        parse(is, connection.getOutputStream());
        is.close();
      } catch (Exception e) {
        Log.println(e.getMessage());
        e.printStackTrace();
      }
      return null;
    }
  }

  /**
   * Copies the input to the output unchanged, except for markers such as "<?110?>", which is
   * replaced by the current document name, or "<?7 abc?>", which sends message 7 with
   * "parameter"="abc". The same params table serves the whole call, so a parameter set by one
   * marker stays in place for later markers that have none.
   */
  public void parse(InputStream in, LineOutputStream out) throws IOException {
    Hashtable params = new Hashtable();
    InputStreamWithTags istream = new InputStreamWithTags(in);
    int c1, c2;
    // The lock is held for the whole stream, so concurrent parse calls on one generator run one at
    // a time.
    synchronized (m_lock_parse) {
      while ((c1 = istream.read()) >= 0) {
        if (c1 == '<') {
          if ((c2 = istream.read()) == '?') {
            int msg_id = 0;
            while (Character.isDigit((char) (c1 = istream.read()))) {
              msg_id = msg_id * 10 + c1 - '0';
            }
            // When the digits are followed by anything other than a space, that character is taken
            // to be the closing '>' and the next one is skipped.
            if (c1 == ' ') {
              StringBuffer parameter = new StringBuffer();
              int m;
              while (true) {
                // A '?' that is not followed by '>' is kept in the parameter together with the
                // character after it.
                if ((m = istream.read()) == '?') {
                  if ((m = istream.read()) == '>') {
                    break;
                  } else {
                    parameter.append('?');
                    parameter.append((char) m);
                  }
                  continue;
                }
                parameter.append((char) m);
              }
              params.put("parameter", parameter.toString());
            } else {
              istream.read(); // Skip '>'
            }
            // An unknown id gives a null result, which is written as "#Wrong id: N #".
            String result = (String) m_session.sendMessage(msg_id, params);
            if (result == null) {
              result = "#Wrong id: " + msg_id + " #";
            }
            out.write(result);
          } else {
            out.write(c1);
            out.write(c2);
          }
        } else {
          out.write(c1);
        }
      }
    }
  }

  private Boolean m_lock_parse = new Boolean(true);

  /** Join a name to the files base, requiring the result to stay inside the base. */
  private static String pathInBase(String base, String name) throws IOException {
    // The name is concatenated without a separator. For example, base "./files/" with "../x"
    // resolves outside the root and throws an IOException.
    String path = base + name;
    String root = new File(base).getCanonicalPath();
    String target = new File(path).getCanonicalPath();
    // The trailing separator stops a sibling such as "/files2" from matching the root "/files".
    String prefix = root.endsWith(File.separator) ? root : root + File.separator;
    if (!target.equals(root) && !target.startsWith(prefix)) {
      throw new IOException("Path outside files base: " + name);
    }
    return path;
  }

  /** Get a reader to a file in the Course name space */
  public Reader getFileReader(String path) throws IOException {
    return new InputStreamReader(
        m_session.getCourse().getDataManager().getFile(path, null));
  }

  /** Write a file to the output */
  public void writeFile(String path, Writer out) throws IOException {
    Reader r = getFileReader(path);
    char[] buf = new char[1024];
    int read;
    // Copies in blocks of 1024 characters until read returns 0 or -1.
    while ((read = r.read(buf)) > 0) {
      out.write(buf, 0, read);
    }
    r.close();
    out.flush();
  }

  /** Run an XSLT with a stylesheet & parameters and capture the resulting output into a String.
  */
  public String parseXMLandXSL(String xml, String xsl, String name,
      String select) throws XSLProcessorException, SAXException, IOException {
    long z = System.currentTimeMillis();
    // Delegates to the static overload and logs the elapsed time.
    String tt = parseXMLandXSL(this, xml, xsl, name, select);
    Log.println("Parsing time: " + (System.currentTimeMillis() - z) + " ms.");
    return tt;
  }

    private static Hashtable m_docCache = new Hashtable();
    private static Vector m_docCacheOrder = new Vector();
    

    private static Document getDocument( cContentGenerator cgen, String str ) throws XSLProcessorException,
      SAXException, IOException {
      Course course = cgen.m_session.getCourse();
        // The course name is part of the key, so "a.xml" is cached separately per course, for
        // example "a.xml:c1".
        String key = str+(course==null?"":":"+course.getName() ); 
        Document doc = (Document)m_docCache.get( key );
        if( doc == null ) {
            doc = m_liaison.parseXMLStream( cgen.getFileReader( str) );
            m_docCache.put(key, doc );
        } else {
          // A hit is moved to the end of the order list, which makes index 0 the least recently
          // used entry.
          m_docCacheOrder.removeElement( key );
        }
        m_docCacheOrder.addElement( key );
        // A sixth entry evicts the oldest one. Cached Documents are shared by all generators.
        if( m_docCacheOrder.size() > 5 ) {
          String str1 = (String)m_docCacheOrder.elementAt( 0 );
          m_docCache.remove( str1 );
          m_docCacheOrder.removeElementAt( 0 );
        }
        return doc;
    }

  private static String parseXMLandXSL(cContentGenerator cgen, String xml,
      String xsl, String name, String select) throws XSLProcessorException,
      SAXException, IOException {
    XSLProcessor proc = new XSLProcessor(m_liaison);
              
    Document doc = getDocument( cgen, xml );
    Document ss =  getDocument( cgen, xsl );

    if (name != null) {
      // The stylesheet is deep-cloned before its attributes are changed, so the cached copy stays
      // unmodified.
      ss = (Document) ss.cloneNode(true);
      proc.modifyStylesheetAttribute(ss, "name", name, "select", select);
    }

    StringWriter sw = new StringWriter();
    proc.process(doc, ss, null, new PrintWriter(sw, false));
    return sw.toString();
  }

  /**
   * m_names and m_pages are parallel vectors, one per handler, in which the same index holds a
   * document name and its instance. osw is a buffer that is reused across requests.
   */
  class GetScreen implements iMessageHandler {
    Vector m_pages = null;
    Vector m_names = null;
    StringWriter osw = new StringWriter();

    public Object processMessage(int id, Hashtable params) {
      iConnection connection = (iConnection) params.get("connection");
      String xmlf = (String) params.get("xml");

      // Message 7002 is sent with the same params before rendering; its result is ignored.
      m_session.sendMessage(7002, params);

      int page = 1;
      String pageParam = (String) params.get("id");

      // "page" is used only when there is no "id". With an id, page stays 1 and the id selects the
      // page by string.
      if (pageParam == null) {
        page = Integer.parseInt((String) params.get("page"));
      }

      int frame = 1;
      try {
        frame = Integer.parseInt((String) params.get("frame"));
      } catch (Exception e) {
        // A missing or non-numeric frame falls back to page, so page=3 gives frame 3; frame 0
        // selects the header.
        frame = page;
      }

      try {
        boolean not_cached = (iAppDataManager.get().getParameter("not_cached") != null);

        if ((!not_cached) && m_names == null) {
          m_names = new Vector();
          m_pages = new Vector();
        }

        iXMLDocument xmlDocInstance = null;
        int index = not_cached ? -1 : m_names.indexOf(xmlf);

        if (index < 0) {
          String docClass = m_session.getCourse()
              .getDataManager().getParameter("DocClass");
          // The class named by the course's DocClass parameter is created through its no-arg
          // constructor, and init runs only on new instances.
          xmlDocInstance = (iXMLDocument) (Class.forName(docClass)
              .newInstance());
          xmlDocInstance.init((iSession) m_session, params);
        } else {
          xmlDocInstance = (iXMLDocument) (m_pages.elementAt(index));
        }

        // The "not_cached" parameter disables caching of document instances.
        if (!not_cached) {
          // Ensure proper LRU priorities in cache meaning that last accessed moved to the end of vectors lists.
          m_names.removeElement(xmlf);
          m_names.addElement(xmlf);
          m_pages.removeElement(xmlDocInstance);
          m_pages.addElement(xmlDocInstance);

          int cache_capacity = 10; // May be overridden by the "max_cached_pages" parameter
          try {
            // Re-read on every request; a missing or invalid value leaves the capacity at 10.
            cache_capacity = Integer.parseInt(iAppDataManager.get()
                .getParameter("max_cached_pages"));
            Log.println("Max cached pages set to " + cache_capacity);
          } catch (Exception e) {
          }

          // The purge runs after the current entry is added. With a capacity of 10, reaching 10
          // entries drops the oldest and leaves 9.
          if (m_pages.size() >= cache_capacity) {
            // LRU list purging
            m_names.removeElementAt(0);
            m_pages.removeElementAt(0);
          }
        }

        m_curDocument = xmlf;
        m_curDocumentPages = xmlDocInstance.getPagesCount();

        String activePage = (String) params.get("active");
        // An "active" parameter overrides the page number that message 112 reports.
        m_curDocumentPage = (activePage == null) ? page : Integer
            .parseInt(activePage);

        osw.getBuffer().setLength(0);
        PrintWriter sw = new PrintWriter(osw, false);

        // iXMLDocument2 instances also receive the id when writing the header.
        if (frame == 0) {
          if (xmlDocInstance instanceof iXMLDocument2) {
            ((iXMLDocument2) xmlDocInstance).writeHeader(pageParam, sw);
          } else {
            xmlDocInstance.writeHeader(sw);
          }
        } else // frame != 0.
        if (pageParam != null) {
          xmlDocInstance.writePage(pageParam, sw);
        } else {
          xmlDocInstance.writePage(page, sw);
        }

        InputStream is = new ByteArrayInputStream(osw.toString().getBytes());

        connection.writeHttpHeaderForFile("text/html");
        // The rendered page goes through parse, so markers inside it are expanded before it is
        // written.
        parse(is, connection.getOutputStream());

      } catch (Exception e) {
        Log.println(e.getMessage());
        Log.printStackTrace(e);
      }
      return null;
    }
  }
}
