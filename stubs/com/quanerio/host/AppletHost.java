/*
 * Stand-in for the browser's Java plug-in: a plain appletviewer-like host.
 * No browser with a Java plug-in runs here, so this program opens a page URL
 * of the running server, follows its <frame src>, and creates every <applet>
 * (code, name, width, height, <param>) from the classpath, in this one JVM and
 * class loader. Each applet gets its own AppletStub (getParameter,
 * getDocumentBase = the page URL after redirects, getCodeBase, appletResize);
 * all share one AppletContext (getApplet, getApplets, showDocument, getImage,
 * getAudioClip, showStatus). showDocument performs the HTTP GET of the URL at
 * once, so the server sees it, prints "showDocument target=T url=U status=S"
 * and shows the answer in the frame named T (a name no frame has opens a new
 * window of that name). Each applet sits in a Panel in a Frame of its own, sized from
 * its tag; then init() and start(). A <meta http-equiv="refresh"> goes on to its
 * URL. Page loads and showDocument run one after another on one "browser" thread.
 * As in a browser page, an applet is hidden while init() runs and shown once started
 * and laid out, and a mouse press gives the keyboard focus to the component pressed.
 *
 * Run: xvfb-run -a java --limit-modules java.se -cp <classes and libs>
 *        com.quanerio.host.AppletHost <page URL>
 * (--limit-modules java.se leaves the JDK's jdk.jsobject out, so that the
 * netscape.javascript.JSObject stand-in of stubs/ is the one loaded.)
 */
package com.quanerio.host;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletContext
{
	private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z]+)([^>]*)>");
	private static final Pattern ATTR = Pattern.compile("([a-zA-Z_][-\\w]*)\\s*(?:=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+)))?");

	private final PrintStream m_out;
	private final ExecutorService m_browser = Executors.newSingleThreadExecutor();
	/** top-level windows: the page itself, then windows opened by name */
	private final List<Window> m_windows = Collections.synchronizedList(new ArrayList<Window>());
	private final Map<String, InputStream> m_streams = new HashMap<String, InputStream>();

	public static void main(String[] args) throws Exception
	{
		if(args.length != 1)
		{
			System.out.println("usage: AppletHost <page URL>");
			System.exit(2);
		}
		new AppletHost(System.out).open(new URL(args[0])).get();
	}

	/**
	 * A click gives the keyboard focus to the component clicked, as in a browser page: the quiz
	 * panel asks for it while it is still hidden, and this toolkit gives a clicked panel none.
	 */
	private static final AWTEventListener CLICK_FOCUS = new AWTEventListener() {
		public void eventDispatched(AWTEvent e)
		{
			Component c = ((MouseEvent)e).getComponent();
			if(e.getID() == MouseEvent.MOUSE_PRESSED && c != null && c.isFocusable() && !c.isFocusOwner())
				c.requestFocusInWindow();
		}
	};

	public AppletHost(PrintStream out)
	{
		m_out = out;
		Toolkit.getDefaultToolkit().removeAWTEventListener(CLICK_FOCUS);
		Toolkit.getDefaultToolkit().addAWTEventListener(CLICK_FOCUS, AWTEvent.MOUSE_EVENT_MASK);
	}

	/** Loads url as the top window, on the browser thread. */
	public Future<?> open(final URL url)
	{
		return m_browser.submit(new Runnable() {
			public void run()
			{
				Window top = new Window("_top", null);
				m_windows.add(0, top);
				top.load(url);
			}
		});
	}

	/** Waits until every page load and showDocument asked for so far is done. */
	public void waitIdle() throws Exception
	{
		m_browser.submit(new Runnable() { public void run() {} }).get();
	}

	/** The window or frame of that name ("_top" is the page), or null. */
	public Window getWindow(String name)
	{
		synchronized(m_windows)
		{
			for(Window w : m_windows)
			{
				Window f = w.find(name);
				if(f != null)
					return f;
			}
		}
		return null;
	}

	/** Stops and destroys every applet and closes every window. */
	public void close() throws Exception
	{
		m_browser.submit(new Runnable() {
			public void run()
			{
				List<Window> windows;
				synchronized(m_windows)
				{
					windows = new ArrayList<Window>(m_windows);
					m_windows.clear();
				}
				for(Window w : windows)
					w.unload();
			}
		}).get();
		m_browser.shutdown();
	}

	void print(String line)
	{
		m_out.println(line);
	}

	/* ---------------------------------------------------------------- AppletContext */

	public Applet getApplet(String name)
	{
		for(Enumeration<Applet> e = getApplets(); e.hasMoreElements(); )
		{
			Applet a = e.nextElement();
			Stub s = stubOf(a);
			if(s != null && name.equalsIgnoreCase(s.m_name))
				return a;
		}
		return null;
	}

	public Enumeration<Applet> getApplets()
	{
		Vector<Applet> all = new Vector<Applet>();
		synchronized(m_windows)
		{
			for(Window w : m_windows)
				w.collect(all);
		}
		return all.elements();
	}

	public void showDocument(URL url)
	{
		showDocument(url, "_self");
	}

	public void showDocument(URL url, final String target)
	{
		// the request goes out at once, so the server sees it before the applet's next one
		final Page page = fetch(url);
		print("showDocument target=" + target + " url=" + url + " status=" + page.m_status);
		m_browser.submit(new Runnable() {
			public void run()
			{
				// the AWT event that asked for the page ends before the window's applets stop
				try
				{
					EventQueue.invokeAndWait(new Runnable() { public void run() {} });
				}
				catch(Exception e)
				{
					print("error " + e);
				}
				// _parent goes to the top window here, where a browser targets the parent frame. A
				// "_blank" target makes one window of that name and reuses it, where a browser
				// opens a new one each time.
				Window w = "_self".equals(target) || "_parent".equals(target) ? getWindow("_top") : getWindow(target);
				if(w == null)
				{
					w = new Window(target, null);
					m_windows.add(w);
				}
				w.show(page);
			}
		});
	}

	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	public AudioClip getAudioClip(final URL url)
	{
		return new AudioClip() {
			// Only prints; a browser's plug-in would play the sound.
			public void play() { print("audio play " + url); }
			public void loop() { print("audio loop " + url); }
			public void stop() { print("audio stop " + url); }
		};
	}

	public void showStatus(String status)
	{
		// Printed, where a browser shows it in its status bar.
		print("status " + status);
	}

	public void setStream(String key, InputStream stream)
	{
		synchronized(m_streams)
		{
			if(stream == null)
				m_streams.remove(key);
			else
				m_streams.put(key, stream);
		}
	}

	public InputStream getStream(String key)
	{
		synchronized(m_streams)
		{
			return m_streams.get(key);
		}
	}

	public Iterator<String> getStreamKeys()
	{
		synchronized(m_streams)
		{
			return new ArrayList<String>(m_streams.keySet()).iterator();
		}
	}

	private Stub stubOf(Applet a)
	{
		synchronized(m_windows)
		{
			for(Window w : m_windows)
			{
				Stub s = w.stubOf(a);
				if(s != null)
					return s;
			}
		}
		return null;
	}

	/* ---------------------------------------------------------------- windows and frames */

	/** A browser window or a frame: a URL, its text, its frames and its applets. */
	public class Window
	{
		public final String name;
		final Window m_parent;
		URL m_url;
		String m_text = "";
		final List<Window> m_frames = new ArrayList<Window>();
		final List<Stub> m_applets = new ArrayList<Stub>();

		Window(String name, Window parent)
		{
			this.name = name;
			m_parent = parent;
		}

		/** The URL shown, after redirects. */
		public synchronized URL getURL()
		{
			return m_url;
		}

		/** The text of the page shown. */
		public synchronized String getText()
		{
			return m_text;
		}

		Window find(String n)
		{
			if(name.equals(n))
				return this;
			for(Window f : frames())
			{
				Window w = f.find(n);
				if(w != null)
					return w;
			}
			return null;
		}

		synchronized List<Window> frames()
		{
			return new ArrayList<Window>(m_frames);
		}

		synchronized void collect(Vector<Applet> all)
		{
			for(Stub s : m_applets)
				all.addElement(s.m_applet);
			for(Window f : m_frames)
				f.collect(all);
		}

		synchronized Stub stubOf(Applet a)
		{
			for(Stub s : m_applets)
				if(s.m_applet == a)
					return s;
			for(Window f : m_frames)
			{
				Stub s = f.stubOf(a);
				if(s != null)
					return s;
			}
			return null;
		}

		/** Stops and destroys the applets of this window and of its frames. */
		void unload()
		{
			List<Stub> applets;
			List<Window> frames;
			synchronized(this)
			{
				applets = new ArrayList<Stub>(m_applets);
				frames = new ArrayList<Window>(m_frames);
				m_applets.clear();
				m_frames.clear();
			}
			for(Window f : frames)
				f.unload();
			for(Stub s : applets)
				s.dispose();
		}

		/** GETs url and shows the answer in this window. */
		void load(URL url)
		{
			show(fetch(url));
		}

		/** Replaces what this window shows with the page. */
		void show(Page page)
		{
			unload();
			synchronized(this)
			{
				m_url = page.m_url;
				m_text = page.m_text;
			}
			print("page frame=" + name + " url=" + page.m_url + " status=" + page.m_status);
			parse(page.m_text.replaceAll("(?s)<!--.*?-->", ""));
		}

		/** Creates the frames and the applets of the page text. */
		void parse(String text)
		{
			Matcher m = TAG.matcher(text);
			Map<String, String> applet = null;
			Map<String, String> params = null;
			while(m.find())
			{
				String tag = m.group(2).toLowerCase();
				boolean end = m.group(1).length() > 0;
				if(tag.equals("frame") && !end)
				{
					Map<String, String> a = attributes(m.group(3));
					Window f = new Window(a.containsKey("name") ? a.get("name") : "", this);
					synchronized(this)
					{
						m_frames.add(f);
					}
					if(a.containsKey("src"))
						f.load(resolve(a.get("src")));
				}
				else if(tag.equals("meta") && !end)
				{
					// <meta http-equiv="refresh" content="0; url=U">: the window goes on to U
					Map<String, String> a = attributes(m.group(3));
					Matcher r = Pattern.compile("(?i)url=(.*)").matcher(String.valueOf(a.get("content")));
					// The delay before url= is ignored; a browser waits that many seconds first.
					if("refresh".equalsIgnoreCase(a.get("http-equiv")) && r.find())
						refresh(resolve(r.group(1).trim()));
				}
				else if(tag.equals("applet") && !end)
				{
					applet = attributes(m.group(3));
					params = new LinkedHashMap<String, String>(applet);
				}
				else if(tag.equals("param") && params != null)
				{
					Map<String, String> a = attributes(m.group(3));
					if(a.containsKey("name"))
						params.put(a.get("name").toLowerCase(), a.containsKey("value") ? a.get("value") : "");
				}
				else if(tag.equals("applet") && end && applet != null)
				{
					create(applet, params);
					applet = null;
					params = null;
				}
			}
		}

		void refresh(final URL url)
		{
			m_browser.submit(new Runnable() {
				public void run()
				{
					load(url);
				}
			});
		}

		URL resolve(String src)
		{
			try
			{
				return new URL(m_url, src);
			}
			catch(Exception e)
			{
				throw new IllegalArgumentException(src, e);
			}
		}

		void create(Map<String, String> tag, Map<String, String> params)
		{
			String code = tag.get("code");
			String name = tag.containsKey("name") ? tag.get("name") : code;
			try
			{
				if(code.endsWith(".class"))
					code = code.substring(0, code.length() - 6);
				final Applet applet = (Applet)Class.forName(code.replace('/', '.')).newInstance();
				URL codeBase = tag.containsKey("codebase") ? resolve(tag.get("codebase")) : resolve(".");
				Stub stub = new Stub(applet, name, m_url, codeBase, params);
				synchronized(this)
				{
					m_applets.add(stub);
				}
				stub.show(this.name, Integer.parseInt(tag.get("width").replace("%", "")), Integer.parseInt(tag.get("height").replace("%", "")));
				print("applet name=" + name + " code=" + code + " frame=" + this.name);
				applet.init();
				applet.start();
				// as a browser does, the applet is shown once started and laid out, with the
				// components its init() added (SearchApplet's static key lists) drawn anew
				EventQueue.invokeAndWait(new Runnable() { public void run() { applet.validate(); applet.setVisible(true); } });
				stub.m_active = true;
				print("started " + name);
			}
			catch(Throwable e)
			{
				print("error applet " + name + " " + e);
				e.printStackTrace(m_out);
			}
		}
	}

	/** An answer of the server: the URL after redirects, the status and the text. */
	static class Page
	{
		URL m_url;
		int m_status;
		String m_text = "";
	}

	Page fetch(URL url)
	{
		Page page = new Page();
		page.m_url = url;
		try
		{
			URLConnection c = url.openConnection();
			InputStream in;
			if(c instanceof HttpURLConnection)
			{
				page.m_status = ((HttpURLConnection)c).getResponseCode();
				in = page.m_status >= 400 ? ((HttpURLConnection)c).getErrorStream() : c.getInputStream();
			}
			else
			{
				in = c.getInputStream();
				page.m_status = 200;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if(in != null)
			{
				byte[] buf = new byte[8192];
				for(int n; (n = in.read(buf)) > 0; )
					body.write(buf, 0, n);
				in.close();
			}
			page.m_url = c.getURL();
			// Always ISO-8859-1, whatever charset the server names, unlike a browser.
			page.m_text = new String(body.toByteArray(), "ISO-8859-1");
		}
		catch(Exception e)
		{
			print("error " + url + " " + e);
		}
		return page;
	}

	static Map<String, String> attributes(String s)
	{
		Map<String, String> a = new LinkedHashMap<String, String>();
		Matcher m = ATTR.matcher(s);
		while(m.find())
		{
			String v = m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
			// Only these four entities are decoded; a browser decodes every named and numeric one.
			a.put(m.group(1).toLowerCase(), v == null ? "" : v.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
		}
		return a;
	}

	/** The AppletStub of one applet, and the Frame and Panel it sits in. */
	class Stub implements AppletStub
	{
		final Applet m_applet;
		final String m_name;
		final URL m_documentBase, m_codeBase;
		final Map<String, String> m_params;
		Frame m_frame;
		Panel m_panel;
		volatile boolean m_active;

		Stub(Applet applet, String name, URL documentBase, URL codeBase, Map<String, String> params)
		{
			m_applet = applet;
			m_name = name;
			m_documentBase = documentBase;
			m_codeBase = codeBase;
			m_params = params;
			applet.setStub(this);
		}

		void show(String frameName, int width, int height)
		{
			m_panel = new Panel(null);
			m_panel.setPreferredSize(new Dimension(width, height));
			m_applet.setBounds(0, 0, width, height);
			m_applet.setVisible(false);
			m_panel.add(m_applet);
			m_frame = new Frame(frameName + ": " + m_name);
			m_frame.add(m_panel);
			m_frame.pack();
			m_frame.setVisible(true);
		}

		void dispose()
		{
			// The applets end their own threads with Thread.stop(). A thread ended while it
			// draws could leave the toolkit's lock taken, so the window goes first (its
			// components then give no Graphics) and the drawing under way is let finish.
			m_active = false;
			m_frame.dispose();
			try
			{
				Thread.sleep(100);
				m_applet.stop();
				m_applet.destroy();
			}
			catch(Throwable e)
			{
				print("error stopping " + m_name + " " + e);
			}
		}

		public boolean isActive()
		{
			return m_active;
		}

		public URL getDocumentBase()
		{
			return m_documentBase;
		}

		public URL getCodeBase()
		{
			return m_codeBase;
		}

		public String getParameter(String name)
		{
			return m_params.get(name.toLowerCase());
		}

		public AppletContext getAppletContext()
		{
			return AppletHost.this;
		}

		public void appletResize(int width, int height)
		{
			if(m_panel != null)
			{
				m_panel.setPreferredSize(new Dimension(width, height));
				m_frame.pack();
			}
		}
	}
}
