/*
 * A keyword search form for a course index, built as an applet. init reads the page parameters and
 * loads the static key lists from the server through KeyListLoader, doing so only when the lists
 * are empty or the course has changed. It then lays out a text field, five overlapping key lists
 * and two radio groups, and restores the previous category, scope and keyword. While the applet
 * runs, a zTimer repeatedly calls textFieldKey_TextValueChanged, which selects the nearest key in
 * the visible list. beginSearch turns the key and radio choices into a request URL and shows it in
 * the applet's own frame.
 */
import com.quanerio.awt.zImageButton;
import com.quanerio.util.zITimerListener;
import com.quanerio.util.zTimer;
import com.quanerio.util.zUtil;

import java.applet.Applet;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

public class SearchApplet extends Applet implements zITimerListener {

  /**
   * Set in init from the "cyrillic" parameter; it picks the Russian or the English label for every
   * component.
   */
  boolean isCyrillicVersion = false;

  /**
   * The key vector behind the visible list curlistKeys. Each category handler sets the two
   * together, and their indexes line up because KeyListLoader fills each List from its vector in
   * the same order.
   */
  Vector m_curkeyList = null;

  /**
   * These vectors are static, so a later applet instance in the same JVM reuses them; init reloads
   * them only when they are empty or the course differs.
   */
  static Vector m_keyList = new Vector();
  static Vector m_keyListTerms = new Vector();
  static Vector m_keyListTopics = new Vector();
  static Vector m_keyListFigures = new Vector();
  static Vector m_keyListExercises = new Vector();

  /**
   * The course whose keys are now in the static lists; init compares the "course" parameter
   * against it.
   */
  static String m_courseName = "";

  /**
   * True when "newformat" is 1 or 2; only then are the Figures and Exercises buttons added to the
   * panel.
   */
  boolean figures_exercises = false;

  /**
   * True only for "newformat" 2: Figures stays and Exercises is left out of the panel, the action
   * routing and the "what" code.
   */
  boolean removeExercises = false;
  boolean hideKeyTerms = false;

  boolean isDebug = false;
  Random m_rnd;

  /**
   * Stops the polling timer; start creates a fresh one each time the applet is started again.
   */
  public void stop() {
    timer.stop();
  }

  private void log(String message) {
    if (isDebug)
      System.out.println(message);
  }

  /**
   * The AWT action event for a TextField fires on Enter, so pressing Enter starts the search.
   */
  void textFieldKey_KeyPressed(Event event) {

    beginSearch();

  }

  /**
   * Each category handler follows the same order: point curlistKeys and m_curkeyList at the chosen
   * pair, show only that list, then force a rescan.
   */
  void radioButtonAll_ItemStateChanged() {

    curlistKeys = listKeys;
    m_curkeyList = m_keyList;

    listKeys.show(true);
    listKeysTerms.show(false);
    listKeysTopics.show(false);
    listKeysFigures.show(false);
    listKeysExercises.show(false);

    // Clearing the last value forces the rescan to run against the new list. If the field is
    // empty, though, "" still matches and the rescan returns early.
    m_lastTextValue = "";

    textFieldKey_TextValueChanged();

  }

  /**
   * Same switch as the other handlers, onto the exercise list.
   */
  void radioButtonExercises_ItemStateChanged() {

    System.out.println("Figures was called");

    curlistKeys = listKeysExercises;
    m_curkeyList = m_keyListExercises;

    listKeys.show(false);
    listKeysTerms.show(false);
    listKeysTopics.show(false);
    listKeysFigures.show(false);
    listKeysExercises.show();

    m_lastTextValue = "";

    textFieldKey_TextValueChanged();

  }

  /**
   * Reached from Enter, from the search button and from nothing else.
   */
  void beginSearch() {

    // Replaces the typed text with the key selected in the visible list, which the timer scan
    // keeps close to what was typed, so the request carries a real index key.
    textFieldKey.setText(curlistKeys.getSelectedItem());

    // What codes: V1 All, V2 Key Terms, V3 Topics, V4 Figures, and V5 Exercises only when
    // Exercises are kept.
    Checkbox cbWhat = GroupWhat.getCurrent();
    String whatString = "V1";
    if (cbWhat == radioButtonKeys) whatString = "V2";
    if (cbWhat == radioButtonConcepts) whatString = "V3";
    if (cbWhat == radioButtonFigures) whatString = "V4";
    if (!removeExercises)
      if (cbWhat == radioButtonExercises) whatString = "V5";

    // Where codes: V1 Full Content, V2 Study Plan, V3 In search results.
    Checkbox cbWhere = GroupWhere.getCurrent();
    String whereString = "V1";
    if (cbWhere == radioButtonPlan) whereString = "V2";
    if (cbWhere == radioButtonResults) whereString = "V3";

    try {

      String key = textFieldKey.getText();
      // Form-encodes the key, so a key such as "cell wall" becomes "cell+wall".
      String key_word = URLEncoder.encode(key);

      StringBuffer buf = new StringBuffer(100);
      for (int i = 0; i < key.length(); i++) {
        char code = key.charAt(i);
        if (code >= '0' && code <= 'z')
          buf.append(code);
        else
          buf.append("%" + Integer.toHexString((int) code));
      }

      // The "request" parameter is joined directly to "keyword=", so it must already end in its
      // query separator. Example: Topics in the Study Plan gives the request followed by
      // "keyword=cell+wall&what=V3&where=V2", resolved against the code base.
      URL url = new URL(getCodeBase(),
          getParameter("request") +
          "keyword=" + key_word +
          "&what=" + whatString +
          "&where=" + whereString);

      // "_self" replaces the page that holds the applet. On a bad URL, the catch below only prints
      // a message.
      getAppletContext().showDocument(url, "_self");

    } catch (Exception ex) {
      System.out.println("ERROR: Can't send find request!");
    }
  }

  /**
   * AWT sends a List action on a double click. The chosen key is copied into the field and
   * selected, so the next keystroke replaces it.
   */
  void listKeys_MouseClicked() {

    textFieldKey.setText(curlistKeys.getSelectedItem());

    textFieldKey.selectAll();

  }

  /**
   * Switches to the topics list.
   */
  void radioButtonConcepts_ItemStateChanged() {

    curlistKeys = listKeysTopics;
    m_curkeyList = m_keyListTopics;

    listKeys.show(false);
    listKeysTerms.show(false);
    listKeysTopics.show(true);
    listKeysFigures.show(false);
    listKeysExercises.show(false);

    m_lastTextValue = "";

    textFieldKey_TextValueChanged();

  }

  /**
   * Switches to the figures list.
   */
  void radioButtonFigures_ItemStateChanged() {

    System.out.println("Figures was called");

    curlistKeys = listKeysFigures;
    m_curkeyList = m_keyListFigures;

    listKeys.show(false);
    listKeysTerms.show(false);
    listKeysTopics.show(false);
    listKeysFigures.show();
    listKeysExercises.show(false);

    m_lastTextValue = "";

    textFieldKey_TextValueChanged();

  }

  /**
   * Created in start and stopped in stop.
   */
  zTimer timer = null;

  public void start() {

    timer = new zTimer(this,333);
    timer.start();

  }

  /**
   * Each timer tick polls the text field; text changes are caught only this way, not through key
   * events.
   */
  public void timerAction(zTimer _timer) {

    textFieldKey_TextValueChanged();

  }

  /**
   * Old-style AWT event routing by target. It returns true when the event is handled and false so
   * unhandled events pass on. The Exercises button is routed only while Exercises are kept.
   */
  public boolean action(Event in_event, Object in_what) {
    Object object = in_event.target;

    if ((object == listKeys) || (object == listKeysTopics) ||
        (object == listKeysTerms) ||
        (object == listKeysFigures) ||
        (object == listKeysExercises)) {

      listKeys_MouseClicked();
      return true;

    } else if (object == textFieldKey) {

      textFieldKey_KeyPressed(in_event);
      return true;

    } else if (object == radioButtonAll) {

      radioButtonAll_ItemStateChanged();
      return true;

    } else if (object == radioButtonKeys) {

      radioButtonKeys_ItemStateChanged();
      return true;

    } else if (object == radioButtonConcepts) {

      radioButtonConcepts_ItemStateChanged();
      return true;

    } else if (object == radioButtonFigures) {

      radioButtonFigures_ItemStateChanged();
      return true;

    } else if (object == buttonSearch) {

      beginSearch();
      return true;

    } else if (!removeExercises && object == radioButtonExercises) {

      radioButtonExercises_ItemStateChanged();
      return true;

    }

    return false;
  }

  public void init() {

    {
      // Only "true" or "1" turns on the Cyrillic labels; a missing or other value gives English.
      String isCyr = getParameter("cyrillic");
      if (isCyr != null && (isCyr.equals("true") || isCyr.equals("1"))) {
        isCyrillicVersion = true;
      }
      else
        isCyrillicVersion = false;
    }

    m_rnd = new Random();

    String courseName = getParameter("course");
    log("Parameter \"course\" = " + courseName);
    log("m_courseName = " + m_courseName);
    // Appends "&rnd=" and a random int, so the "keylist" parameter must already hold a query. Each
    // load then gets a distinct URL, which keeps a cache from returning an earlier response.
    String keylistParameter = getParameter("keylist") + "&rnd=" + m_rnd.nextInt();
    log("keylistParameter = " + keylistParameter);

    // The key lists are static, so reload only for a new course
    if (m_keyList.size() == 0 || !m_courseName.equals(courseName))
    {
      try {
        // The loader fills both the vectors and the Lists before init goes on. On a malformed URL
        // the lists keep whatever they held before.
        new KeyListLoader(this, new URL(getCodeBase(),
                                        keylistParameter));
      } catch (MalformedURLException ex) {}
    }

    // Recorded after the load check, so the next instance can compare against it.
    m_courseName = courseName;

    // "1" turns on Figures and Exercises; "2" turns on Figures only; any other value or none turns
    // on neither.
    String enable = getParameter("newformat");
    if (enable != null) {
      if (enable.equals("1"))
        figures_exercises = true;
      else if (enable.equals("2")) {
        figures_exercises = true;
        removeExercises = true;
      }
    }

    String hideTerms = getParameter("hideterms");
    if (hideTerms != null && hideTerms.equals("1"))
      hideKeyTerms = true;

    setBackground(Color.white);

    try {
      // The search button starts disabled and is enabled by the scan once the field holds text.
      Image srch = zUtil.loadImage(this, getCodeBase(), getParameter("button_image"));
      buttonSearch = new zImageButton(srch);
      buttonSearch.reshape(396, 132, srch.getWidth(this), srch.getHeight(this) / 4);
      buttonSearch.enable(false);
    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }

    setLayout(null);
    resize(480, 300);
    add(textFieldKey);
    textFieldKey.setFont(new Font("Dialog", Font.PLAIN, 14));
    // Both layouts end at y = 36 (12 + 24 and 6 + 30), so the field lines up with the list row at
    // y = 48.
    if (zUtil.sysIsMacOS() || zUtil.sysIsWindows())
      textFieldKey.reshape(130, 12, 254, 24);
    else
      textFieldKey.reshape(130, 6, 254, 30);
    add(listKeys);
    add(listKeysTerms);
    add(listKeysTopics);
    add(listKeysFigures);
    add(listKeysExercises);
    listKeysTerms.setBackground(Color.white);
    listKeysTopics.setBackground(Color.white);
    listKeys.setBackground(Color.white);
    listKeysFigures.setBackground(Color.white);
    listKeysExercises.setBackground(Color.white);
    // All five lists share one rectangle, so showing exactly one of them makes the category switch
    // look like a single list.
    listKeys.reshape(130, 48, 254, 74);
    listKeysTerms.reshape(130, 48, 254, 74);
    listKeysTopics.reshape(130, 48, 254, 74);
    listKeysFigures.reshape(130, 48, 254, 74);
    listKeysExercises.reshape(130, 48, 254, 74);

    // Only the All list is left visible here; the "what" handling below settles which list is
    // shown at the end.
    listKeysTerms.show(false);
    listKeysTopics.show(false);
    listKeysFigures.show(false);
    listKeysExercises.show(false);

    add(buttonSearch);
    buttonSearch.setBackground(Color.white);
    buttonSearch.setForeground(Color.white);

    panelWhat.setLayout(null);
    add(panelWhat);
    panelWhat.reshape(36, 168, 132, 124);

    radioButtonAll.setCheckboxGroup(GroupWhat);
    radioButtonAll.setState(true);
    if (isCyrillicVersion) {
      radioButtonAll.setLabel("Везде");
    } else {
      radioButtonAll.setLabel("All");
    }
    radioButtonAll.setBackground(Color.white);
    panelWhat.add(radioButtonAll);
    radioButtonAll.reshape(12, 0, 100, 24);

    radioButtonKeys.setCheckboxGroup(GroupWhat);

    if (isCyrillicVersion) {
      radioButtonKeys.setLabel("Ключевые слова");
    } else {
      radioButtonKeys.setLabel("Key Terms");
    }
    radioButtonKeys.setBackground(Color.white);
    panelWhat.add(radioButtonKeys);
    radioButtonKeys.reshape(12, 24, 120, 24);

    radioButtonConcepts.setCheckboxGroup(GroupWhat);

    if (isCyrillicVersion) {
      radioButtonConcepts.setLabel("Заголовки");
    } else {
      radioButtonConcepts.setLabel("Topics");
    }
    radioButtonConcepts.setBackground(Color.white);
    panelWhat.add(radioButtonConcepts);
    radioButtonConcepts.reshape(12, 48, 100, 24);

    radioButtonFigures.setCheckboxGroup(GroupWhat);

    if (isCyrillicVersion) {
      radioButtonFigures.setLabel("Фигуры");
    } else {
      radioButtonFigures.setLabel("Figures");
    }

    radioButtonFigures.setBackground(Color.white);
    // The button gets its label and bounds even when it is not added, so the later code can set it
    // without checking.
    if (figures_exercises)
      panelWhat.add(radioButtonFigures);
    radioButtonFigures.reshape(12, 72, 100, 24);

    radioButtonExercises.setCheckboxGroup(GroupWhat);

    if (isCyrillicVersion) {
      radioButtonExercises.setLabel("Упражнения");
    } else {
      radioButtonExercises.setLabel("Exercises");
    }

    radioButtonExercises.setBackground(Color.white);
    if (figures_exercises)
      if (!removeExercises)
        panelWhat.add(radioButtonExercises);
    radioButtonExercises.reshape(12, 96, 100, 24);

    // Hiding Key Terms moves each remaining button up one 24-pixel row, from y 48/72/96 to
    // 24/48/72.
    if (hideKeyTerms) {
      radioButtonKeys.hide();
      radioButtonConcepts.reshape(12, 24, 100, 24);
      if (figures_exercises) {
        radioButtonFigures.reshape(12, 48, 100, 24);
        if (!removeExercises)
          radioButtonExercises.reshape(12, 72, 100, 24);
      }
    }

    panelWhere.setLayout(null);
    add(panelWhere);
    panelWhere.reshape(240, 168, 132, 124);

    radioButtonContent.setCheckboxGroup(GroupWhere);
    radioButtonContent.setState(true);

    if (isCyrillicVersion) {
      radioButtonContent.setLabel("Полном курсе");
    } else {
      radioButtonContent.setLabel("Full Content");
    }
    radioButtonContent.setBackground(Color.white);
    panelWhere.add(radioButtonContent);
    radioButtonContent.reshape(0, 0, 100, 24);

    radioButtonPlan.setCheckboxGroup(GroupWhere);

    if (isCyrillicVersion) {
      radioButtonPlan.setLabel("Плане");
    } else {
      radioButtonPlan.setLabel("Study Plan");
    }
    radioButtonPlan.setBackground(Color.white);
    panelWhere.add(radioButtonPlan);
    radioButtonPlan.reshape(0, 24, 100, 24);

    radioButtonResults.setCheckboxGroup(GroupWhere);

    if (isCyrillicVersion) {
      radioButtonResults.setLabel("В результатах поиска");
    } else {
      radioButtonResults.setLabel("In search results");
    }
    radioButtonResults.setBackground(Color.white);
    panelWhere.add(radioButtonResults);
    radioButtonResults.reshape(0, 48, 120, 24);

    // The results button stays in GroupWhere while invisible, so "where" V3 can still select it.
    radioButtonResults.setVisible(false);

    if (isCyrillicVersion) {
      label1.setText("Категории");
    } else {
      label1.setText("Index Categories");
    }
    label1.setAlignment(Label.CENTER);
    add(label1);
    label1.setBackground(Color.lightGray);
    label1.setForeground(Color.black);
    label1.setFont(new Font("Dialog", Font.BOLD, 16));
    label1.reshape(12, 132, 192, 28);

    if (isCyrillicVersion) {
      label2.setText("Искать в");
    } else {
      label2.setText("Find in");
    }
    label2.setAlignment(Label.CENTER);
    add(label2);
    label2.setBackground(Color.lightGray);
    label2.setForeground(Color.black);
    label2.setFont(new Font("Dialog", Font.BOLD, 16));
    label2.reshape(204, 132, 180, 28);

    if (isCyrillicVersion) {
      label3.setText("Найти слово:");
    } else {
      label3.setText("Find word:");
    }

    label3.setAlignment(Label.RIGHT);
    add(label3);
    label3.setFont(new Font("Dialog", Font.PLAIN, 14));
    label3.reshape(12, 12, 108, 24);

    if (isCyrillicVersion) {
      label4.setText("Найдено:");
    } else {
      label4.setText("Found in index:");
    }
    label4.setAlignment(Label.RIGHT);
    add(label4);
    label4.setFont(new Font("Dialog", Font.PLAIN, 14));
    label4.reshape(12, 48, 108, 72);

    // A "what" of V1 to V4 picks that category. Any other value, including none, picks Exercises
    // when they are shown, else All.
    String what = getParameter("what");
    // setState does not fire an action event, so each branch calls the matching handler itself to
    // swap the list.
    if ("V1".equals(what)) {
      radioButtonAll.setState(true);
      radioButtonAll_ItemStateChanged();
    } else if ("V2".equals(what)) {
      radioButtonKeys.setState(true);
      radioButtonKeys_ItemStateChanged();
    } else if ("V3".equals(what)) {
      radioButtonConcepts.setState(true);
      radioButtonConcepts_ItemStateChanged();
    } else if ("V4".equals(what)) {
      radioButtonFigures.setState(true);
      radioButtonFigures_ItemStateChanged();
    } else
      if (figures_exercises && !removeExercises) {
        radioButtonExercises.setState(true);
        radioButtonExercises_ItemStateChanged();
      } else {
        radioButtonAll.setState(true);
        radioButtonAll_ItemStateChanged();
      }

    // Study Plan can be chosen only when "haveplan" is "1", and "where" V2 is honoured only then;
    // otherwise scope falls back to Full Content.
    boolean bHavePlan = "1".equals(getParameter("haveplan"));
    radioButtonPlan.enable(bHavePlan);

    String where = getParameter("where");
    if ("V3".equals(where)) {
      radioButtonResults.setState(true);
    } else if ("V2".equals(where) && bHavePlan) {
      radioButtonPlan.setState(true);
    } else {
      radioButtonContent.setState(true);
    }

    String lastKeyword = getParameter("keyword");
    System.out.println("keyword = " + lastKeyword);

    // A keyword reporting a wrong id is not shown to the user
    if (lastKeyword != null) {
      if (lastKeyword.toLowerCase().indexOf("wrong") > -1 && lastKeyword.toLowerCase().indexOf("id") > -1)
        lastKeyword = "";
      textFieldKey.setText(lastKeyword);
    }

    // Selecting the restored keyword lets the user's first keystroke overwrite it.
    textFieldKey.selectAll();

    // Runs the scan once at the end, so the restored keyword is matched in the list and the button
    // is enabled.
    textFieldKey_TextValueChanged();

  }

  public SearchApplet() {
    super();
  }

  /**
   * The List now shown; beginSearch and the scan read its selection.
   */
  java.awt.List curlistKeys = null;

  TextField textFieldKey = new TextField();
  /**
   * Static like the key vectors: when init skips the reload, a new instance adds these Lists with
   * their items already in place.
   */
  static List listKeys = new List(4, false);
  static List listKeysTerms = new List(4, false);
  static List listKeysTopics = new List(4, false);
  static List listKeysFigures = new List(4, false);
  static List listKeysExercises = new List(4, false);

  zImageButton buttonSearch = null;

  Panel panelWhat = new Panel();
  CheckboxGroup GroupWhat = new CheckboxGroup();
  Checkbox radioButtonAll = new Checkbox();
  Checkbox radioButtonKeys = new Checkbox();
  Checkbox radioButtonConcepts = new Checkbox();
  Checkbox radioButtonFigures = new Checkbox();
  Checkbox radioButtonExercises = new Checkbox();

  Panel panelWhere = new Panel();
  CheckboxGroup GroupWhere = new CheckboxGroup();
  Checkbox radioButtonContent = new Checkbox();
  Checkbox radioButtonPlan = new Checkbox();
  Checkbox radioButtonResults = new Checkbox();

  Label label1 = new Label();
  Label label2 = new Label();
  Label label3 = new Label();
  Label label4 = new Label();

  /**
   * The lowercased text of the last scan; it starts null, so the first scan always runs.
   */
  String m_lastTextValue = null;

  /**
   * Finds where the typed text falls in the current key vector and selects that row. The scan is
   * linear and stops at the first key that starts with the text or sorts after it, so the vector
   * must be in ascending order. The typed text is lowercased but the keys are not.
   */
  void textFieldKey_TextValueChanged() {

    String newkey = textFieldKey.getText().toLowerCase();

    // The timer calls this repeatedly, so unchanged text returns at once without touching the
    // selection.
    if (newkey.equals(m_lastTextValue))
      return;

    m_lastTextValue = newkey;

    int i = 0;

    while (i < m_curkeyList.size()) {

      String key = (String)m_curkeyList.elementAt(i);

      // Strip the surrounding quotes of a quoted key before comparing
      if (key.substring(0, 1).equals("\"")) {

        key = key.substring(1);

        int pp = key.indexOf("\"");
        if (pp > -1) {
          key = key.substring(0, pp) + key.substring(pp+1);
        }

      }

      // res is 0 for a prefix match. Otherwise it becomes newkey.compareTo(key), which cannot be 0
      // here because an equal key would already have matched as a prefix.
      int res = key.startsWith(newkey) ? 0 : 1;

      if (res != 0)
        if ((res = newkey.compareTo(key)) > 0) {
          i++;
          continue;
        }

      // i is the first key matching or following the typed text

      if (curlistKeys.getSelectedIndex() != -1)
        curlistKeys.deselect(curlistKeys.getSelectedIndex());

      // With no prefix match, the key just before the stopping point is selected. Example: keys
      // apple, banana, cherry with "bz" typed: both earlier keys sort below, the scan stops at
      // cherry (i = 2), and banana at index 1 is selected. Text sorting after every key ends the
      // loop and leaves the old selection.
      int position = res == 0 ? i : (i > 0 ? i - 1 : i);

      curlistKeys.select(position);
      curlistKeys.makeVisible(position);

      break;
    }

    // An empty field disables searching; any text enables it.
    if (newkey.equals("")) {
      buttonSearch.enable(false);
    }
    else {
      buttonSearch.enable(true);
    }

  }

  /**
   * Switches to the key-terms list.
   */
  void radioButtonKeys_ItemStateChanged() {

    curlistKeys = listKeysTerms;
    m_curkeyList = m_keyListTerms;

    listKeys.show(false);
    listKeysTerms.show(true);
    listKeysTopics.show(false);
    listKeysFigures.show(false);
    listKeysExercises.show(false);

    m_lastTextValue = "";

    textFieldKey_TextValueChanged();

  }

  /**
   * Reads the binary key list and copies it into the static vectors and Lists.
   */
  static class KeyListLoader extends Thread {

    URL m_url;
    final SearchApplet applet;

    // Stream format: entry count, then per entry a UTF key and a flags short
    // (1 topic, 2 term, 4 figure, 8 exercise)
    protected void loadKeywords(InputStream in_stream) throws IOException {
      // All five vectors are emptied first. If the stream fails partway, they hold only the
      // entries read so far, and run still copies those.
      m_keyList.removeAllElements();
      m_keyListTerms.removeAllElements();
      m_keyListTopics.removeAllElements();
      m_keyListFigures.removeAllElements();
      m_keyListExercises.removeAllElements();
      DataInputStream in = new DataInputStream(in_stream);

      // A count of zero or less leaves every vector empty.
      int count = in.readInt();
      for (int i = 0; i < count; i++) {
        String key = in.readUTF();
        m_keyList.addElement(key);
        // One key can fall into several categories. Flags 3 adds it to both topics and terms, and
        // it is always added to m_keyList.
        short flags = in.readShort();
        if ((flags & (short)1) != 0)
          m_keyListTopics.addElement(key);
        if ((flags & (short)2) != 0)
          m_keyListTerms.addElement(key);
        if ((flags & (short)4) != 0)
          m_keyListFigures.addElement(key);
        if ((flags & (short)8) != 0)
          m_keyListExercises.addElement(key);
      }
    }

    KeyListLoader(SearchApplet applet, URL url) {
      this.applet = applet;
	  System.out.println("URL = " + url.toString());

      m_url = url;
      // run is called directly rather than through start, so the load happens on the calling
      // thread and has finished when the constructor returns.
      run();
    }

    public void run() {

      try {
        loadKeywords(m_url.openStream());
      } catch (IOException ex) {
        System.out.println("Can't load keyword list...");
      }

      // Each List is cleared and refilled from its vector in order, which keeps List indexes equal
      // to vector indexes for the scan.
      listKeys.clear();
      for (Enumeration e = m_keyList.elements(); e.hasMoreElements(); ) {
        listKeys.addItem((String) e.nextElement());
      }

      listKeysTerms.clear();
      for (Enumeration e = m_keyListTerms.elements(); e.hasMoreElements(); ) {
        listKeysTerms.addItem((String) e.nextElement());
      }

      listKeysTopics.clear();
      for (Enumeration e = m_keyListTopics.elements(); e.hasMoreElements(); ) {
        listKeysTopics.addItem((String) e.nextElement());
      }

      listKeysFigures.clear();
      for (Enumeration e = m_keyListFigures.elements(); e.hasMoreElements(); ) {
        listKeysFigures.addItem((String) e.nextElement());
      }

      listKeysExercises.clear();
      for (Enumeration e = m_keyListExercises.elements(); e.hasMoreElements(); ) {
        listKeysExercises.addItem((String) e.nextElement());
      }

    }

  }

}
