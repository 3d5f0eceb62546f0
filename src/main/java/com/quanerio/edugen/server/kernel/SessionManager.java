/*
 * Keeps a table of open user sessions keyed by user profile and routes each request by its "sid"
 * value. A sid that names a profile with an open session goes to that session, "global" goes to
 * the GlobalSession message queue, and anything else is redirected to the login or alert page. The
 * constructor subscribes the inner handler classes to the global session according to
 * configuration. The Login and Registration handlers create profiles and open sessions through
 * openSession. closeSession and the debug handlers remove sessions from the same synchronized
 * table.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.contentgen.cContentGenerator;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Manages an array of "users profiles" and the corresponding "user sessions" (if any).
 */
public class SessionManager extends iSessionManager {

  /** Active user sessions, keyed by user profile */
  public Hashtable m_sessions = new Hashtable();

  /** Global (i.e. session-independent) site communication interface */
  public GlobalSession m_globalSession;

  /**
   * Exposes the anonymous-user message queue built in the constructor, through the iSimpleSession
   * interface.
   */
  public iSimpleSession getGlobalSession() { return m_globalSession; }

  // ===========================================================================
  public SessionManager () {
    // The no-argument form leaves self-registration enabled, as long as configuration permits
    // local logon.
    this(true);
  }
  // ===========================================================================
  /**
   * Subscribes the global message handlers according to the configuration.
   * @param a_allowRegister whether the registration handler is installed
   */
  public SessionManager (boolean a_allowRegister) {
    // The global session is created before any subscription, because every handler below is
    // registered on it.
    m_globalSession  = new GlobalSession(this);

    iAppDataManager ads = iAppDataManager.get();
    // server_root is the base that KillSession and ViewSessions use to build their links back to
    // this server.
    m_strServlet = ads.getParameter("kernel", "server_root");

    // The redirect handler is registered in every configuration.
    m_globalSession.subscribeToMessage(30, new RedirectTo());

    if (ads.isSingleUserVersion())
      m_globalSession.subscribeToMessage(0, new StopServer());

    // The parameter defaults to "0", so Login and Registration are installed unless external_logon
    // is explicitly set to something else.
    if ("0".equals(ads.getParameter("init", "external_logon", "0"))) {
      if (a_allowRegister)
        m_globalSession.subscribeToMessage(1, new Registration());
      m_globalSession.subscribeToMessage(2, new Login());
    }

    // The two debug handlers refer to each other: the list page (25) links to the kill handler
    // (24), and the kill handler redirects back to the list.
    if ("1".equals(ads.getParameter("init", "debug", "0"))) {
      m_globalSession.subscribeToMessage(24, new KillSession());
      m_globalSession.subscribeToMessage(25, new ViewSessions());
    }
  }

  // -------------------------------------------------------------------------

  /**
   *  @param a_profile_passw Password from profile manager
   *  @param a_gived_pass Password from user
   *  @return true if the passwords match
   */
  public boolean checkPassword(String a_profile_passw, String a_gived_pass) {
    // Plain case-sensitive string equality. A null profile password throws NullPointerException,
    // which Login catches and logs.
    return a_profile_passw.equals(a_gived_pass);
  }
  // ===========================================================================
  public synchronized iSession createSession(iUserProfile a_profile, String sid) {
    // Only builds the Session; openSession is what stores it in m_sessions.
    return new Session(a_profile, sid);
  }
  // ===========================================================================
  public synchronized iUserProfile getUserProfile(String a_nick) {
    return iAppDataManager.get().getUserProfile(a_nick);
  }
  // ===========================================================================
  /**
   *  Searches for iSession in active iSession array
   *  @param a_profile 
   *  @return iSession active session with this nick or null
   */
  public synchronized iSession getSession(iUserProfile a_profile) {
    // Returns null when the profile has no open session.
    return (iSession) m_sessions.get(a_profile);
  }
  // ---------------------------------------------------------------------------
  /**
   *  Opens session with the gived profile.
   *  @param a_profile
   *  @param a_sid session id.
   *  @return iSession opened session. If session has already been created the
   * old instance of iSession will return.
   */
  public synchronized iSession openSession(iUserProfile a_profile, String a_sid) {
    // If a session already exists, it is returned unchanged and a_sid is ignored. For example,
    // reopening with sid "B" still returns the session created earlier with sid "A".
    iSession s = (iSession) m_sessions.get(a_profile);
    if (s == null) {
      s = createSession(a_profile, a_sid);
      m_sessions.put(a_profile, s);
    }
    return s;
  }
  // ===========================================================================
  public synchronized void closeSession(iSession a_session) {
    closeSession(a_session, true);
  }
  // ---------------------------------------------------------------------------
  public synchronized void closeSession(iSession a_session, boolean a_unloadProfile) {
    // The session is closed and its profile disconnected before the map entry is removed; the
    // profile read back from the session is the removal key.
    a_session.close();
    a_session.getUserProfile().disconnectForSession();
    Log.println("Close session: " + a_session.getUserProfile().getNick());

    iUserProfile p = a_session.getUserProfile();
    m_sessions.remove(p);

    // Login passes false here because it reopens a session for the same profile immediately
    // afterwards.
    if (a_unloadProfile)
      iAppDataManager.get().unloadUserProfile(p.getNick());
  }
  // ===========================================================================
  public synchronized void closeAllSessions() {
    // Each open session is closed through the one-argument form, so every profile is also
    // unloaded.
    Enumeration enm = m_sessions.elements();
    while (enm.hasMoreElements()) {
      closeSession((iSession) enm.nextElement());
    }
  }
  // ===========================================================================
  /**
   * Routes a service request.
   */
  public void doService(Hashtable a_htData) throws Exception {
    // A missing or non-numeric "msg" throws NumberFormatException, which propagates to the caller.
    int messageID = Integer.parseInt((String) a_htData.get("msg"));
    String sid = (String) a_htData.get("sid");

    // The sid is used as the nick for the profile lookup. A session is found only if that profile
    // currently has one open.
    iUserProfile u = iAppDataManager.get().getUserProfile(sid);
    iSession s = u == null ? null : getSession(u);
    
    // The checks run in a fixed order: an open user session first, then the literal "global", then
    // the fallback redirects.
    if (s != null)
      s.doService(a_htData);
    else if ("global".equals(sid)) {
      m_globalSession.doService(a_htData);
    }
    else {

      iConnection con = (iConnection) a_htData.get("connection");

      // In the single-user version, once one session exists, every other unmatched request gets
      // the alert page instead of the login page.
      if (iAppDataManager.get().isSingleUserVersion() && m_sessions.size() >= 1)
        // No new user sessions for this version
        con.sendRedirect(iAppDataManager.get().getParameter("kernel", "favor_alert_htm"));
      else {
        // Requests with this message ID return without writing any response.
        if (messageID == 2011)
          return;

        con.sendRedirect(iAppDataManager.get().getParameter("kernel", "login_htm"));
      }
    }
  }

  // ===========================================================================
  // ===========================================================================
  /**
   * The GlobalSession class is developed for anonymous users (they are not logged in).
   * It is used for login, registration pages and other purposes.
   */
  public static class GlobalSession extends MessageQueue implements iSimpleSession, MessagesID {
    /**
     * Content generator created for this session in the constructor.
     */
    protected iContentGenerator m_contentGenerator = null;

    /**
     * Maps Integer data-type IDs to the wrapper classes that createObjectFromID instantiates.
     */
    private Hashtable m_id2classnames;

    private final SessionManager owner;

    // ===========================================================================
    GlobalSession(SessionManager manager) {
      super();
      owner = manager;
      m_id2classnames = new Hashtable();
      // The session is connected to the data manager before the content generator is created from
      // it.
      iAppDataManager.get().connectToSession(this);
      m_contentGenerator = cContentGenerator.create(this);
      try {
        // Only the string and object wrappers are registered here. If either class cannot be
        // loaded, its ID stays unmapped and createObjectFromID throws IOException for it.
        setClassForID(DataWrapper.ID_STRING, Class.forName("com.quanerio.edugen.server.kernel.StringDataWrapper"), null);
        setClassForID(DataWrapper.ID_OBJECT, Class.forName("com.quanerio.edugen.server.kernel.ObjectDataWrapper"), null);
      } catch (ClassNotFoundException e) {
        Log.printStackTrace(e);
      }
    }
    // ===========================================================================
    public void doService(Hashtable a_data) throws Exception {
      // Dispatches on the numeric "msg" to whichever handler the SessionManager constructor
      // subscribed for that ID.
      sendMessage(Integer.parseInt((String) a_data.get("msg")), a_data);
    }
    // ---------------------------------------------------------------------------
    public iContentGenerator getContentGenerator() { return m_contentGenerator; }
    /**
     * Anonymous users have no course.
     */
    public Course getCourse() { return null; }

    /**
     * The component argument is ignored; only the class is stored.
     */
    public void setClassForID(int a_id, Class a_class, Component a_component) {
      Integer i = new Integer(a_id);
      m_id2classnames.put(i, a_class);
    }

    // Creates a data wrapper of the class registered for the given ID
    public com.quanerio.edugen.server.kernel.DataWrapper createObjectFromID(int a_id)
        throws java.io.IOException {
      try {
        // An unregistered ID is turned into a ClassNotFoundException, and that, like any
        // instantiation failure, is rethrown as an IOException carrying the original message.
        // newInstance needs an accessible no-argument constructor.
        Class c = (Class) m_id2classnames.get(new Integer(a_id));
        if (c == null)
          throw new ClassNotFoundException();
        return (DataWrapper) c.newInstance();
      } catch (Exception e) {
        throw new java.io.IOException(e.getMessage());
      }
    }

    // The global session has no components
    public Component getComponentFromID(int a_id) {
      return null;
    }
  }

  // ===========================================================================
  // ===========================================================================
  // ===========================================================================
  // ===========================================================================
  // ===========================================================================
  // ===========================================================================
  /**
   * Logs a user in.
   */
  class Login implements iMessageHandler {
    /**
     * Every path either redirects or initializes a session on the connection, and any exception is
     * only logged.
     */
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        Log.println("Login processing...");
        iConnection con = (iConnection) a_data.get("connection");
        iAppDataManager ads = iAppDataManager.get();

        // Single-user version: make sure the default user exists
        String defUser = ads.getParameter("kernel", "default_user");
        // In the single-user version, the configured default user is created on demand with an
        // empty password and empty personal fields.
        if (ads.isSingleUserVersion() && defUser != null) {
          if (getUserProfile(defUser) == null) {
            iUserProfile u = ads.createUserProfile(defUser);
            u.setPassword("");
            u.setFirstName("");
            u.setLastName("");
            u.setEMail("");
            u.setParameter("ProfessorEmail", "");
          }
        }

        // Without the B_LOGIN field the request only asks for the login page.
        if (a_data.get("B_LOGIN") == null)
          con.sendRedirect(iAppDataManager.get().getParameter("kernel", "login_htm"));
        else {
          String strNick = (String) a_data.get("T_NICK");
          // Nicks are lowercased here, as in Registration, so "Ann" and "ann" map to the same
          // profile. A missing T_NICK throws and is logged.
          strNick = strNick.toLowerCase();
          iUserProfile p = getUserProfile(strNick);
          if (p == null) {
            con.sendRedirect(iAppDataManager.get().getParameter("kernel", "login_err1"));
          }
          else {
            String pass = (String) a_data.get("T_PASS");
            if (!checkPassword(p.getPassword(), pass)) {
              con.sendRedirect(iAppDataManager.get().getParameter("kernel", "login_err2"));
            }
            else {
              // With no open session, a new one is opened under the connection's session ID and
              // initialized for this connection.
              iSession s =  getSession(p);
              if (s == null) {
                iSession session = openSession(p, con.getSessionID());
                session.initAfterLogin(con);
                Log.println("Login OK");
              }
              else {
                Log.println("Login has already been done!!!");
                // Decision table for an existing session. Multi-user with auto_kill_old_session
                // "1" (the default): the old session is replaced. Single-user with
                // auto_login_if_present "1": the existing session is reused for this connection.
                // Any other combination: login_err3.
                if (ads.isSingleUserVersion() || !"1".equals(ads.getParameter("kernel", "auto_kill_old_session", "1"))) {
                  // do test for single user
                  if (ads.isSingleUserVersion() && "1".equals(ads.getParameter("kernel", "auto_login_if_present", "1"))) {
                    s = getSession(p);
                    s.initAfterLogin(con);
                  }
                  else
                    con.sendRedirect(iAppDataManager.get().getParameter("kernel", "login_err3"));
                }
                else {
                  // The profile stays loaded so that p can be reused by openSession on the next
                  // line.
                  closeSession(s, false); // session has already was open
                  s = openSession(p, con.getSessionID());
                  s.initAfterLogin(con);
                }
              }
            }
          }
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }

  /**
   * Kill Session.
   */
  class KillSession implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        iConnection con = (iConnection) a_data.get("connection");
        // sidforkill carries a nick, as built by the links in ViewSessions.
        iUserProfile p = iAppDataManager.get().getUserProfile((String) a_data.get("sidforkill"));
        if (p != null) {
          iSession s = (iSession) m_sessions.get(p);
          if (s != null)
            closeSession(s);
        }
        // Redirects back to the session list whether or not anything was closed.
        con.sendRedirect(m_strServlet + "?sid=global&msg=" + 25);
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }
  /**
   * Active session viewer.
   */
  class ViewSessions implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        iConnection con = (iConnection) a_data.get("connection");
        iAppDataManager.get();
        // The HTML header is written before any body output.
        con.writeHttpHeaderForFile("text/html");
        LineOutputStream out = con.getOutputStream();
        out.write("<html>");
        out.write("<body>");
        out.write("Sessions count: " + SessionManager.this.m_sessions.size() + ".<p>");
        Enumeration enm = m_sessions.elements();
        while (enm.hasMoreElements()) {
          iSession s = (iSession) enm.nextElement();
          String nick = s.getUserProfile().getNick();
          out.write("Session for user: " + nick);
          if (s.getCourse() != null)
            out.write(". Course: " + s.getCourse().getName());
          // Each row links to message 24 with the session's nick as sidforkill.
          out.write(".   <a href=" + m_strServlet + "?sid=global&msg=" + 24 + "&sidforkill=" + nick);
          out.write(">Kill !!!</a><br>");
        }
        out.write("</body>");
        out.write("</html>");
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }

  /**
   * Registers s new user.
   */
  class Registration implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        iConnection con = (iConnection) a_data.get("connection");
        iAppDataManager adm = iAppDataManager.get();
        // Without the B_REG field the user is simply sent to the login page.
        if (a_data.get("B_REG") != null) {
          String nick = (String) a_data.get("T_NICK");
          nick = nick.toLowerCase();

          // Validation runs in this order: empty (reg_err5), longer than 30 characters (reg_err4),
          // any non-letter or non-digit (reg_err3), existing nick (reg_err1), password mismatch
          // (reg_err2). For example, "Ann_1" becomes "ann_1", and the underscore fails at
          // reg_err3.
          if (nick.equals("")) {
            con.sendRedirect(adm.getParameter("kernel", "reg_err5"));
            return null;
          }

          if (nick.length() > 30) {
            con.sendRedirect(adm.getParameter("kernel", "reg_err4"));
            return null;
          }

          for (int i = 0; i < nick.length(); i++) {
            char ch = nick.charAt(i);
            // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
            if (!Character.isLetterOrDigit(ch)) {
              con.sendRedirect(adm.getParameter("kernel", "reg_err3"));
              return null;
            }
          }

          if (getUserProfile(nick) != null) // already exist
            con.sendRedirect(adm.getParameter("kernel", "reg_err1"));
          else {
            String pass = (String) a_data.get("T_PASS1");
            if (pass.equals((String) a_data.get("T_PASS2"))) {
              String str = (String) a_data.get("T_FIRST");
              String str1 = (String) a_data.get("T_LAST");
              String email = (String) a_data.get("T_EMAIL");
              String pemail = (String) a_data.get("T_PEMAIL");

              // On success the profile is created and filled in, but no session is opened; the
              // user is sent on to log in.
              iUserProfile u = adm.createUserProfile(nick);
              u.setFirstName(str);
              u.setLastName(str1);
              u.setEMail(email);
              u.setParameter("ProfessorEmail", pemail);
              u.setPassword(pass);
              con.sendRedirect(adm.getParameter("kernel", "login_htm"));
              return null;
            }
            else
              con.sendRedirect(adm.getParameter("kernel", "reg_err2"));
          }
        }
        else {
          con.sendRedirect(adm.getParameter("kernel", "login_htm"));
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }

  /**
   *  Receives request to stop the server.
   */
  class StopServer implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        // The single-user condition is checked again here, even though the handler is only
        // subscribed in that mode.
        if (iAppDataManager.get().isSingleUserVersion()) {
          iConnection con = (iConnection) a_data.get("connection");
          // Sessions are closed before the farewell page is written and before the server is
          // stopped.
          closeAllSessions();
          con.writeHttpHeaderForFile("text/html");
          DataOutputStream os = new DataOutputStream(con.getOutputStream());
          // writeUTF writes a two-byte length before the modified UTF-8 bytes, so the response
          // body starts with those two bytes.
          os.writeUTF(
              "<html><title>Edugen Server</title><body background=white><h1>"
              +"<b>Edugen</b>&#153; <i>server has shut down.<br>"
              +"You may now close this window and exit your browser.</i></h1></body></html>");
          con.stopServer();
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }

  class RedirectTo implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      try {
        // A malformed or missing url fails here; the outer catch only logs it and sends no
        // response.
        URL u = new URL((String) a_data.get("url"));
        iConnection con = (iConnection) a_data.get("connection");
        try {
          Log.println("Try to load url: " + u.toString());
          // Reading one byte checks that the target can be reached before redirecting to it. Any
          // IOException sends the redirect_err page instead.
          InputStream s = u.openStream();
          s.read();
          con.sendRedirect(u.toString());
        } catch (IOException e) {
          Log.println("Failed load url: " + u.toString());
          con.sendRedirect(iAppDataManager.get().getParameter("kernel", "redirect_err"));
        }
      } catch (Exception e) {
        Log.printStackTrace(e);
      }
      return null;
    }
  }

  /**
   * Set from server_root in the constructor; null until then.
   */
  String m_strServlet = null;

}
