/*
 * Holds a course component's data cards, its accepted version window and its link to a session,
 * and passes alerts and messages on to that session. In the default mode, connecting to a session
 * runs loadCards. loadCards builds one card per name in the section's data_rc list, checks each
 * card's version and course compatibility, skips duplicates, registers the rest, and then
 * recomputes the combined data ID and the section's data version. replaceDataCard swaps one stored
 * card and recomputes the same two values. Two helpers write a UTF string or an empty HTML page to
 * a client connection.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.IntArray;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Component extends LoggedObject implements MessagesID{

	/**
	 * setMode maps any value other than IMS_MODE to DEFAULT_MODE, so mode only ever holds these
	 * two values.
	 */
	public static final int DEFAULT_MODE = 0;
	public static final int IMS_MODE = 1;

	/**
	 * loadCards fills this with DataRecCard objects, and haveSameRecCards and replaceDataCard cast
	 * every element back to DataRecCard, so cards given to addCard must be of that class whenever
	 * those methods run.
	 */
	public Vector m_dataCards = null;
	public String m_alertDesc = null;
	public iSession m_session = null;
	protected String m_dataID = null;
	protected String m_dataVersion = null;
	protected String m_sectionName = null;// name of the section in the course configuration
	protected IntArray m_MinVersion = null;
	protected IntArray m_MaxVersion = null;
        protected int mode = DEFAULT_MODE;

	public Component(){
        m_sectionName = null;
		m_dataCards = new Vector(5);
		m_session = null;
		// Sets the default version window and the card vector; the session constructor runs this
		// first as well.
		setMinMaxDataVersion("1.01.00" , "1.01.00");
	}
    /**
     * Stores the session but loads no cards; only connectToSession does that.
     */
    public Component(iSession session){
	this();
	m_session = session;
    }

    public void setSectionName(String name){ m_sectionName = name; }
    public String getSectionName() { return m_sectionName;}
    /**
     * Needs a non-null name, because equals is called on the argument.
     */
    public boolean isComponent(String name){
	if (name.equals(m_sectionName)) return true;
	else return false;
    }

	/**
	 * Specify how component works with cards.
	 * mode = DEFAULT_MODE - standart component, loads its data cards
	 * mode = IMS_MODE - component does not load data cards
	 * when connected to a session.
	 */
    public void setMode(int mode){
	if (mode == IMS_MODE) {
	    this.mode = IMS_MODE;
	}
	else this.mode = DEFAULT_MODE;
    }
    public int getMode(){ return mode;}
    /**
     * In default mode the cards load right away, so the section name and version window must be
     * set before this call; in IMS mode only the session is stored.
     */
    public void connectToSession(iSession session){
	m_session = session;
	if(mode == DEFAULT_MODE) loadCards();
	else if (mode == IMS_MODE) {
	    /* nothing */
	}
    }

		/**
		 * Initialize component.
		 */
	public void initialize() { }

	public void setAlertDescriptor(String alert){
		m_alertDesc = alert;
	}

	public String getAlertDescriptor(){
		return m_alertDesc;
	}

    public Object sendAlert(String type){
	return sendAlert(type, null);
    }

	/**
	 * Needs a session, and passes the alert descriptor current at call time along with the type
	 * and name.
	 */
	public Object sendAlert(String type, String name){
		String desc = m_alertDesc;
		return m_session.sendAlert(type, desc, name);
	}

	public void setMinMaxDataVersion(String minVer, String maxVer){
		m_MinVersion = DataRecCard.getVersionFieldsFrom(minVer);
		m_MaxVersion = DataRecCard.getVersionFieldsFrom(maxVer);
	}

    /**
     * Returns without changing anything when there is no course, no course version, or no data_rc
     * entry in the section.
     */
    public void loadCards() {
	DataRecCard dr;
	iCourseDataManager cdm;
	Course co= m_session.getCourse();
	if ((co==null) || (co.getVersion()==null)) return;
	cdm=co.getDataManager();
	Vector list = cdm.getVector(m_sectionName,"data_rc",'|');
	Enumeration e;
	if (list == null) return;
	e=list.elements();
	while (e.hasMoreElements())
	    {
		String name=(String)e.nextElement();
		dr=new DataRecCard();
		dr.initRecCard(name,cdm);
		// A version failure stops the whole load: cards added so far stay, later names are never
		// read, and the data ID and version keep their old values.
		if (!checkPermissionDataVersion(dr))
		    {
			Log.println("checkPermissionDataVersion for component "+m_sectionName +": "+" Data Card - " + dr.getTitle()
				    + "are not compatible version");
			return;
		    }
		// An incompatible card also ends the load early, in the same way as a version failure.
		if (!DataRecCard.checkRecCard(co, dr))
		    {
			Log.println("checkRecCards: Course - " + co.getTitle()
				    + " and " +" Data Card - " + dr.getTitle()
				    +"are not compatible");
			return;
		    }
		// A duplicate is only logged and skipped, and loading goes on with the next name.
		if (haveSameRecCards(dr))
		    {
			Log.println("checkRecCards: Course - " + co.getTitle()
				    + " have the same Data Card - " + dr.getTitle());
			continue;
		    }
		dr.dataRegistration(m_sectionName, cdm);
		m_dataCards.addElement(dr);
	    }
	setDataID();
	setDataVersion();
    }// loadCards()

    /**
     * Updates the data version but not the data ID, which changes only in loadCards and
     * replaceDataCard.
     */
    public void addCard(iDataDescriptor dr)
    {
	m_dataCards.addElement(dr);
	setDataVersion();
    }
	public Object sendMessage(int MSGType, Hashtable param){
		return m_session.sendMessage(MSGType, param);
	}

    /**
     * True when any stored card's data list contains r's; false for null input, a missing course
     * or an empty list.
     */
    private boolean haveSameRecCards(DataRecCard r)
    {
	DataRecCard dr;
	Course co = m_session.getCourse();
	if ((r == null) || (co == null) || (m_dataCards==null))
	    {
		Log.println("checkRecCards: bad Course or Data Cards");
		return false;
	    }
	if (m_dataCards.isEmpty()) return false;
	Enumeration e=m_dataCards.elements();
	while (e.hasMoreElements())
	    {
		dr=(DataRecCard)e.nextElement();
		if (dr.containDataList(r)) return true;
	    }
	return false;
    }

    public boolean checkPermissionDataVersion(iDataDescriptor dc)
    {
	return DataRecCard.less_equal(m_MinVersion, dc.getVersionFields())&&
		   DataRecCard.greater_equal(m_MaxVersion, dc.getVersionFields());
    }
    /**
     * Needs at least one card; an empty list counts as failure, as does the first incompatible
     * card.
     */
    private boolean checkRecCards()
    {
	DataRecCard dr;
	Course co = m_session.getCourse();
	if ((co == null) || (m_dataCards==null) || m_dataCards.isEmpty())
	    {
		Log.println("checkRecCards: bad Course or Data Cards");
		return false;
	    }
	Enumeration e=m_dataCards.elements();
	while (e.hasMoreElements())
	    {
		dr=(DataRecCard)e.nextElement();
		if (!DataRecCard.checkRecCard(co, dr))
		    {
			Log.println("checkRecCards: Course - " + co.getTitle()
				    + " and " +" Data Card - " + dr.getTitle()
				    +"are not compatible");
			return false;
		    }
	    }
	return true;
    }

    /**
     * Adds the course version's hash code to each card version's hash code, with int overflow
     * wrapping. For example, hashes 10, 3 and 4 give "17", and the card order does not change the
     * sum. It needs a course with a non-null version.
     */
    protected void setDataID()
    {
	iDataDescriptor cd;
	int result = 0;
	if ((m_dataCards==null)||m_dataCards.isEmpty())
	    {
		m_dataID = null;
		return;
	    }
	result = m_session.getCourse().getVersion().hashCode();
	Enumeration e= m_dataCards.elements();
	while(e.hasMoreElements())
	    {
		cd= (iDataDescriptor)e.nextElement();
		result += cd.getVersion().hashCode();
	    }

	m_dataID = String.valueOf(result);
    }

	public String getDataID(){
		return m_dataID;
	}

    /**
     * Takes the version of the first card whose title matches the section name, ignoring case; if
     * no card matches, the previous value stays.
     */
    private void setDataVersion()
    {
	iDataDescriptor dr;
	if ((m_dataCards==null)||m_dataCards.isEmpty())
	    {
		Log.println("setDataVersion: without Version");
		m_dataVersion = null;
		return;
	    }
	Enumeration e= m_dataCards.elements();
	while (e.hasMoreElements())
	    {
		dr=(iDataDescriptor)e.nextElement();
		if (dr.getTitle().equalsIgnoreCase(m_sectionName))
		    {
			m_dataVersion= dr.getVersion();
			break;
		    }
	    }
    }
	public String getDataVersion(){
		return m_dataVersion;
	}

    /**
     * Returns null when there is no course or version, no stored cards, or the new card is
     * incompatible; the version window is not checked here. Otherwise it returns cardName even
     * when no stored card held the new card's data list, and in that case nothing is swapped.
     */
    public String replaceDataCard(String cardName)
    {
	DataRecCard old; /* ref to old dr without card */
	DataRecCard newdr = null; /* newdr - new DR */
	Course co = m_session.getCourse();
	if ((co==null)||(co.getVersion()==null)) return null;
	if ((m_dataCards==null)||m_dataCards.isEmpty()) return null;
	iCourseDataManager cdm= co.getDataManager();
	DataRecCard dr;
	dr=new DataRecCard();
	dr.initRecCard(cardName,cdm);
	if (!DataRecCard.checkRecCard(co, dr)){
	    Log.println("replaceData: Course - " + co.getTitle()
			+ " and " +" Data Card - " + dr.getTitle()
			+"are not compatible");
	    return null;
	}

	Enumeration e=m_dataCards.elements();
	while (e.hasMoreElements()){
	    old=(DataRecCard)e.nextElement();
	    if (!old.containDataList(dr)) continue;
	    old.dataUnRegistration(m_sectionName, cdm);
	    // The loop breaks right after this change, so the enumeration never moves on over the
	    // altered vector.
	    m_dataCards.removeElement(old);
	    newdr=dr;
	    newdr.dataRegistration(m_sectionName, cdm);
	    m_dataCards.addElement(newdr);
	    break;
	}

	setDataID();
	setDataVersion();
	return cardName;
    }
    /**
     * Expects a "connection" entry in param. writeUTF sends a two-byte length and then modified
     * UTF-8. Errors are logged and not rethrown.
     */
    public void sendStringToClient(Hashtable param, String string){
	try {
	    iConnection connection = (iConnection) param.get("connection");
	    connection.writeHttpHeaderForFile("application/x-netget");
	    DataOutputStream dos= new DataOutputStream(connection.getOutputStream());
	    dos.writeUTF(string);
	    dos.flush();
	} catch (Exception ie) {
	    Log.print(ie);
	}
    }
	/**
	 * Uses the same "connection" entry and logs failures in the same way.
	 */
	public void sendBlankHTMLToClient(Hashtable param) {
	String outString="";
	try {
	    iConnection connection = (iConnection) param.get("connection");

	    connection.writeHttpHeaderForFile("text/html");
	    LineOutputStream l_ops = connection.getOutputStream();
	    outString="<html><head></head><body></body></html>";
	    l_ops.write(outString);
	    l_ops.flush();

	} catch (Exception ie) {
	    Log.print(ie);
	}
    }
}
