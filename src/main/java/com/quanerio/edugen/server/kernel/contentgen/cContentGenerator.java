package com.quanerio.edugen.server.kernel.contentgen;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iContentGenerator;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.kernel.iSimpleSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xalan.xslt.StylesheetRoot;
import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTProcessor;
import org.apache.xalan.xslt.XSLTProcessorFactory;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.apache.xerces.parsers.SAXParser;
import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class cContentGenerator extends Component implements MessagesID, iContentGenerator {
    public iSimpleSession m_session = null;
    public String        m_server_root = null;
    public String        m_sid = null;

    private static Map s__cached = new HashMap();
    private Map m_locked = new Hashtable();

    private static Map s_sheets = Collections.synchronizedMap(new HashMap());

//  -------------------------------------------------------------------------
    public cContentGenerator() {
        m_server_root = iAppDataManager.get().getParameter("kernel", "server_root");
    }

//  -------------------------------------------------------------------------
    public static iContentGenerator create(iSimpleSession session) {
        cContentGenerator generator = new cContentGenerator();
        generator.connectToSession(session);
        return generator;
    }

//  -------------------------------------------------------------------------
    public void connectToSession(iSimpleSession session) {
        m_session = session;

        m_session.subscribeToMessage(4, new GetXMLFile());
        m_session.subscribeToMessage(40, new GetXMLFileExt(this));
        
        if (m_session instanceof iSession) {
            m_sid = ((iSession)m_session).getUserProfile().getNick();
            m_session.subscribeToMessage(103, new iMessageHandler() {
                public Object processMessage(int id, Hashtable params) {
                    return m_server_root + "?sid=" + m_sid + "&msg=3";
                }});
            m_session.subscribeToMessage(104, new iMessageHandler() {
                public Object processMessage(int id, Hashtable params) {
                    return m_server_root + "?sid=" + m_sid + "&msg=4";
                }});
        }
        m_session.subscribeToMessage(16, new GetCodebase());
        m_session.subscribeToMessage(11, new iMessageHandler() {
            public Object processMessage(int m_id, Hashtable m_params) {
                return m_server_root;
            }
        });
    }

//  Unfinished !
//  -------------------------------------------------------------------------
    public Document getDocument(String filename) throws IOException, SAXException {
        throw new IOException("getDocument Not implemented !");
    }
//  -------------------------------------------------------------------------
    public Reader getFileReader(String filename) throws IOException {
        throw new IOException("getFileReader Not implemented !");
    }
    
//  -------------------------------------------------------------------------
    public void writeFile(String filename, java.io.Writer out) throws IOException {
      throw new IOException("writeFile Not implemented !");
    }

//  -------------------------------------------------------------------------
    public String parseXMLandXSL(String xmlFile, String xslName, String paramName, String paramValue) throws IOException, SAXException {
      throw new IOException("parseXMLandXSL Not implemented !");
    }

//  -------------------------------------------------------------------------
    public String parse(String xmlString) throws IOException {
        StringWriter sw = new StringWriter();
        parse(xmlString, sw);
        sw.flush();
        return sw.toString();
    }
//  -------------------------------------------------------------------------
    public void parse(String xmlString, Writer w) throws IOException {
        StringReader sr = new StringReader(xmlString);
        CachedFile cf = new CachedFile(sr);
        cf.process(m_session, w, null);
    }
//  -------------------------------------------------------------------------
    public void parse(Reader r, Writer w) throws IOException {
        CachedFile cf = new CachedFile(r);
        cf.process(m_session, w, null);
    }
//  -------------------------------------------------------------------------            
    public String parse(File file) throws IOException {
        StringWriter sw = new StringWriter();
        parse(file, sw);
        sw.flush();
        return sw.toString();
    }
//  -------------------------------------------------------------------------            
    public void parse(File file, Writer w) throws IOException {
        String tmp = Integer.toHexString(file.getPath().hashCode());
        String id = getId(tmp + "$" + file.getName());
        String cf = getCachedFileName(id.substring(0, 2), getCourse() + "$" + getId(id));
        CachedFile cff = readCached(cf, file.lastModified(), 0);
        if (cff == null) {
            lockCached(cf);
            try {
                FileReader fr = new FileReader(file);
                cff = new CachedFile(fr);
                writeCached(cf, cff);
            } finally {
                unlockCached(cf);
            }
        }
        cff.process(m_session, w, null);
    }

    private String getId(String id) {
        return id.replace('/', '_').replace('\\', '_');
    }

//  -------------------------------------------------------------------------            
    private String getCachedFileName(String subdir, String id) {
        return "/gcache/" + subdir + "/" + id + ".cgf";
    }

//  -------------------------------------------------------------------------            
    private boolean checkCache(File file, long modTime) {
        return file.lastModified() > modTime;
    }

//  -------------------------------------------------------------------------            
    private CachedFile getFromCache(String id) {
        Object obj;
        synchronized (s__cached) {
            obj = s__cached.get(id);
        }
        return (CachedFile) obj;
    }

//  -------------------------------------------------------------------------            
    private void putToCache(String id, CachedFile cf) {
        synchronized (s__cached) {
            long max = Runtime.getRuntime().totalMemory();
            long free = Runtime.getRuntime().freeMemory();
            if ( ( free < 1000000L) || ((max-free)/(double)max) > 0.97 ) {
                Log.println("CG: Cache clearing... (Total memory = " + max + ", free memory = " + free + ")");
                try {
                    Log.println("CG: Cache clearing... (Try to allocate " + (free+1000L) + " bytes)");
                    byte [] buster = new byte[(int)free+1000];
                } catch (Throwable e) {
                    Log.println("CG: Cache clearing... (Low memory, really clear cache now)");
                    s__cached.clear ();
                }
                System.gc();
                try { Thread.sleep(500); } catch (Exception ex) {}
                max = Runtime.getRuntime().totalMemory();
                free = Runtime.getRuntime().freeMemory();
                Log.println("CG: Cache cleared... (Total memory = " + max + ", free memory = " + free + ")");
            }
            s__cached.put(id, cf);
        }
    }

//  -------------------------------------------------------------------------            
    private CachedFile readCached(String cf, long modTime, long styleTime) {
        CachedFile ret = null;
        waitCached(cf);
        File f = iAppDataManager.get().getFile(null, cf);
        if (f!=null) {
            if ( checkCache(f, modTime) && checkCache(f, styleTime)) {
                ret = getFromCache(cf);
                if (ret==null) {
                    try {
                        ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(f)));
                        ret = (CachedFile)ois.readObject();
                        ois.close();
                        putToCache(cf, ret);
                    } catch (Exception ex) {
                        ret = null;
                    }
                }
            } else {
                Log.println("CG Ingnore cached file: " + cf);
            }
        }
        return ret;
    }
//  -------------------------------------------------------------------------            
    private void writeCached(String cf, CachedFile ret) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new BufferedOutputStream(iAppDataManager.get().getOutputStream(cf)));
            oos.writeObject(ret);
            oos.flush();
            oos.close();
            putToCache(cf, ret);
        } catch (Exception ex) {
        }
        unlockCached(cf);
    }
    private void lockCached(String cf) {
        synchronized (m_locked) {
            m_locked.put(cf, cf);
        }
    }
    private void unlockCached(String cf) {
        synchronized (m_locked) {
            m_locked.remove(cf);
        }
    }
    private void waitCached(String cf) {
        synchronized (m_locked) {
            while (m_locked.get(cf) != null) {
                try { m_locked.wait(10); } catch (Exception ex) {}
            }
        }
    }

//  -------------------------------------------------------------------------           
    public File getFile(String fileName) throws IOException {
        if (fileName.charAt(0)!='/')
            fileName = "/"+fileName;
        if (leavesRoot(fileName))
            throw new IOException("Invalid file name: " + fileName);
        if (m_session.getCourse() == null)
            return iAppDataManager.get().getFile(null, fileName);
        else
            return iAppDataManager.get().getFile(m_session.getCourse().getName(), fileName);
    }

    private static boolean leavesRoot(String path) {
        int depth = 0;
        StringTokenizer st = new StringTokenizer(path, "/\\");
        while (st.hasMoreTokens()) {
            String seg = st.nextToken();
            if (seg.equals("..")) {
                if (--depth < 0)
                    return true;
            } else if (!seg.equals(".")) {
                depth++;
            }
        }
        return false;
    }

    private String getCourse() {
        if (m_session.getCourse()==null)
            return "global";
        else
            return m_session.getCourse().getName();
    }
  
    public void parseXMLandXSL(String xmlPath, String xslPath, java.io.Writer out, List toParse, String paramName, String paramValue) throws IOException, SAXException {
        File fxml = getFile(xmlPath);
        File fxsl = getFile(xslPath);

        String cf = getId(fxml.hashCode() + "$" + getCourse() + "$" + xslPath.hashCode() + "$" + paramValue);
        cf = getCachedFileName(Integer.toHexString(fxml.getPath().hashCode() & 0xff), cf);
        CachedFile cff = readCached(cf, fxml.lastModified(), fxsl.lastModified());
        if (cff == null) {
            Writer sw;
			lockCached(cf);
            try {
                sw = new java.io.StringWriter();
                parseXMLandXSL(new XSLTInputSource(new FileReader(fxml)), xslPath, sw, paramName, paramValue);
                cff = new CachedFile(new java.io.StringReader(sw.toString()));
                writeCached(cf, cff);
            } finally {
                unlockCached(cf);
            }
        }
        cff.process(m_session, out, toParse);
    }

    public void parseXMLandXSL(XSLTInputSource xml, String xslPath, java.io.Writer out, String paramName, String paramValue) throws IOException, SAXException {
        File fxsl = getFile(xslPath);
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        String sxsl = fxsl.getPath();
        
        // a String entry marks a stylesheet being compiled by another thread
        Object cachedSheet = null;
        synchronized(s_sheets) {
	        while (((cachedSheet = s_sheets.get(sxsl)) != null) && (cachedSheet instanceof String)) {
                try {s_sheets.wait(); } catch (Exception ex) {}
            }
            cachedSheet = s_sheets.get(sxsl);
        }
        
		if ((cachedSheet != null) && ((TimedObject)cachedSheet).time < fxsl.lastModified()) {
            Log.println("CG Stylesheet: ignore from cache " + sxsl);
            cachedSheet = null;
        }

        if (cachedSheet == null) {
            synchronized(s_sheets) {
                s_sheets.put(sxsl, "wait");
            }
            try {
                XSLTInputSource xsl = new XSLTInputSource(new FileReader(fxsl));
                StylesheetRoot sroot = processor.processStylesheet(xsl);
                synchronized(s_sheets) {
                    s_sheets.put(sxsl, new TimedObject(sroot));
                    s_sheets.notifyAll();
                }
            } catch (Exception ex) {
                synchronized(s_sheets) {
                    s_sheets.remove(sxsl);
                    s_sheets.notifyAll();
                }
                Log.printStackTrace (ex);
            }
        } else {
            processor.setStylesheet((StylesheetRoot)((TimedObject)cachedSheet).obj);
        }

        if (paramName != null) processor.setStylesheetParam(paramName, paramValue);
        processor.process(xml, null, new XSLTResultTarget(out));
        out.flush();

	}

    public void parseXMLandXSL(XSLTInputSource xml, XSLTInputSource xsl, XSLTResultTarget out, String paramName, String paramValue) throws SAXException {
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        if (paramName != null)
	        processor.setStylesheetParam(paramName, paramValue);
        processor.process(xml, xsl, out);
    }

    public void parseXMLandXSL(XSLTInputSource xml, XSLTInputSource xsl, XSLTResultTarget out, String[] paramName, String[] paramValue) throws SAXException {
        XSLTProcessor processor = XSLTProcessorFactory.getProcessor();
        for(int i=0; i<paramName.length; i++)
            processor.setStylesheetParam(paramName[i], paramValue[i]);
        processor.process(xml, xsl, out);
    }

    static class GetXMLFileExt extends DefaultHandler implements iMessageHandler {
        private Hashtable m_params;
        private int m_msg;
        private final int messageHash;
        private final int paramHash;
        private final cContentGenerator owner;

        GetXMLFileExt (cContentGenerator owner) {
            this.owner = owner;
            m_params = null;
            messageHash = "MESSAGE".hashCode();
            paramHash = "PARAM".hashCode();
        }

        public Object processMessage(int m_id, Hashtable m_params) {
			this.m_params = m_params;
			m_msg = -1;

			iConnection connection = (iConnection) m_params.get("connection");
			String xml = (String) m_params.get("xml");
			String xsl = (String) m_params.get("xsl");
			String param = (String) m_params.get("name");
			String value = (String) m_params.get("select");
			m_params.remove("name");
			m_params.remove("select");

            try {
                StringWriter sw = new StringWriter();
                owner.parseXMLandXSL(xml, xsl, sw, null, param, value);
                sw.flush();

                SAXParser parser = new SAXParser();
                parser.setContentHandler(this);
                parser.parse(new InputSource(new StringReader(sw.toString())));
                if (m_msg < 0)
                    throw new Exception("Unknown XML format!");
                owner.m_session.sendMessage(m_msg, this.m_params);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
        public void startElement(String ns, String name, String qName, Attributes atts) throws SAXException {
            final int hash = qName.hashCode();

            if (hash == messageHash) {
                m_msg = Integer.parseInt(atts.getValue("id"));
            } else if (hash == paramHash) {
                m_params.put(atts.getValue("name"), atts.getValue("value"));
            }
        }
    }

    class GetXMLFile implements iMessageHandler {
        public Object processMessage(int m_id, Hashtable m_params) {
            iConnection connection = (iConnection) m_params.get("connection");
            String xml = (String) m_params.get("xml");
            String xsl = (String) m_params.get("xsl");
            String paramName = (String) m_params.get("name");
            String paramValue = (String) m_params.get("select");
            String load = (String) m_params.get("load");
            String save = (String) m_params.get("save");
            String filter = (String) m_params.get("filters");
            String response = (String) m_params.get("response");

            try {
                iCourseDataManager cdm = null;
                if (m_session.getCourse() != null)
                    cdm = m_session.getCourse().getDataManager();
                String inXml = (cdm==null)?null:(String) cdm.getObjectParameter("xml#" + load);
                if (inXml != null) {
                    StringWriter sw = new StringWriter();
                    parseXMLandXSL(new XSLTInputSource(new FileReader(getFile(xml))), new XSLTInputSource(new java.io.StringReader(inXml)), new XSLTResultTarget(sw), paramName, paramValue);
                    connection.writeHttpHeaderForFile("text/html");
                    parse(sw.toString(), new java.io.OutputStreamWriter(connection.getOutputStream()));
                } else if ((cdm!=null) && (save!=null)) {
                    Vector fl = new Vector();
                    int sp=0, ep;
                    while (sp>=0) {
                        ep = filter.indexOf('_', sp);
                        fl.addElement(filter.substring(sp, ep>=0 ? ep : filter.length()));
                        sp = (ep>=0) ? ep+1 : ep;
                    }
                    String values[] = new String[fl.size()];
                    String names[] = new String[values.length];
                    for(int i=0; i<names.length; i++) {
                        names[i] = "filter" + i;
                        values[i] = (String)fl.elementAt(i);
                    }

                    StringWriter sw = new StringWriter();
                    parseXMLandXSL(new XSLTInputSource(new FileReader(getFile(xml))),
                          new XSLTInputSource(new FileReader(getFile(xsl))),
                          new XSLTResultTarget(sw), names, values);
                    cdm.setParameter("xml#" + save, sw.toString());
                    return response;
                } else if (xml != null) {
			        String param=null;
			        List toParse = null;
                    int i=1;
                    while ((param = (String) m_params.get("select" + i++)) != null) {
                        if (toParse == null) toParse = new ArrayList();
                        toParse.add(param);
                    }
                    connection.writeHttpHeaderForFile("text/html");
                    parseXMLandXSL(xml, xsl, new java.io.OutputStreamWriter(connection.getOutputStream()), toParse, paramName, paramValue);
                } else {
                    int msgXML = Integer.parseInt((String) m_params.get("msgxml"));
                    String xmlData = (String) m_session.sendMessage(msgXML, m_params);
                    StringWriter sw = new StringWriter();
                    parseXMLandXSL(new XSLTInputSource(new java.io.StringReader(xmlData)), xsl , sw, paramName, paramValue);
                    connection.writeHttpHeaderForFile("text/html");
                    parse(sw.toString(), new java.io.OutputStreamWriter(connection.getOutputStream()));
                }
            } catch (Exception ex) {
                Log.println(ex.getMessage());
                ex.printStackTrace();
            }
            return null;
        }
    }

    class GetCodebase implements iMessageHandler {
        private String m_codebase = iAppDataManager.get().getParameter("kernel", "codebase");
        public Object processMessage(int m_id, Hashtable m_params) {
            if (m_codebase == null) {
                if (iAppDataManager.get().isSingleUserVersion()) m_codebase = "/";
                else m_codebase = "/servlet/";
            }
            return m_codebase;
        }
    }
    private static class TimedObject {
		long time;
		Object obj;

		public TimedObject(Object obj) {
			this.obj = obj;
			time = System.currentTimeMillis();
		}
	}
}
