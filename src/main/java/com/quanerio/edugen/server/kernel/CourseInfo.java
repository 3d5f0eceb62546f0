package com.quanerio.edugen.server.kernel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Stores the course information.
 *
 *
 */
public class CourseInfo extends LoggedObject
{
	/** name of the course. */
	private String m_name;
	/** title of the course. */
	private String m_title;
	/** seies name of the course. */
	private String m_series;
	/** course full path of the course. */
	private String m_path;
	/** URI of from where the course is launched. */
	private String m_http;
	/** relative URI which could be add to RS from where the course is launched. */
	private String m_httprs;
	/** course catalog parameters. Could be read from course meta-data file. */
	private Hashtable m_params = new Hashtable();

	/** The hash codes of the tags to handle. */
	private static final int general_hash = "general".hashCode();
	/**
	 * These hashes are computed once and compared against each tag name's hash.
	 */
	private static final int description_hash = "description".hashCode();
	private static final int langstring_hash = "langstring".hashCode();
	private static final int coverage_hash = "coverage".hashCode();
	private static final int vcard_hash = "vcard".hashCode();
	private static final int version_hash = "version".hashCode();
	private static final int rights_hash = "rights".hashCode();
	private static final int link_hash = "link".hashCode();
	private static final int text_hash = "text".hashCode();
	private static final int url_hash = "url".hashCode();


	/**
	 * Constructs the object.
	 *
	 * @param name  The course name.
	 * @param title The course title.
	 * @param series The course series.
	 * @param path The course full path.
	 * @param http The URI from where the course is launched.
	 * @param httprs The relative URI which could be add to RS from where the course is launched.
	 */
	public CourseInfo(String name, String title, String series, String path, String http, String httprs)
	{
		m_name = name;
		m_title = title;
		m_series = series;
		m_path = path;
		m_http = http;
		m_httprs = httprs;
	}

	/**
	 * Get the course name.
	 *
	 * @return The course name.
	 */
	public String getName()
	{
		return m_name;
	}

	/**
	 * Get the course title.
	 *
	 * @return The course title.
	 */
	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Get the course series.
	 *
	 * @return The course series.
	 */
	public String getSeries()
	{
		return m_series;
	}

	/**
	 * Get the course full path.
	 *
	 * @return The course full path.
	 */
	public String getPath()
	{
		return m_path;
	}

	/**
	 * Get the URI from where the course is launched.
	 *
	 * @return The URI from where the course is launched.
	 */
	public String getHttp()
	{
		return m_http;
	}

	/**
	 * Get the URI whoch could be added to RS from where the course is launched
	 *
	 * @return The URI which could be added to RS from where the course is launched.
	 */
	public String getHttprs()
	{
		return m_httprs;
	}

	/**
	 * Retrieves a parameter value from course meta-data.
	 *
	 * @param parameter The parameter value to get.
	 * @param defaultValue The default value which will be retorned if the parameter not exists.
	 * @return The parameter value you want to get.
	 */
	public String getParameter(String parameter, String defaultValue)
	{
		// Hashtable rejects null, so a null name throws NullPointerException here.
		String value = (String)m_params.get(parameter);
		return (value==null)?defaultValue:value;
	}

	/**
	 * Sets a parameter value
	 *
	 * @param parameter The parameter name.
	 * @param value The parameter new value.
	 */
	public void setParameter(String parameter, String value)
	{
		// A null name or value throws NullPointerException, because Hashtable holds no nulls.
		m_params.put(parameter, value);
	}

	/**
	 * Loads meta-data from xml file.
	 *
	 */
	public void readMdXml(iAppDataManager adm)
	{
	  // If there is no meta-data file, the parameters stay unchanged and no error is raised.
	  File fxml = adm.getFile(m_name, "course.md.xml");
	  if (fxml == null || !fxml.exists())
		return;
	  try{
		XMLReader xr = adm.getXMLReader(adm);
		xr.setContentHandler(new CourseMdParser(this));
		InputSource source = new InputSource(new BufferedInputStream(new FileInputStream(fxml)));
		xr.parse(source);
	  }catch(Exception e){
		// Parse errors are printed and not thrown, so callers see only the parameters read before
		// the failure.
		e.printStackTrace();
	  }
	}

	/**
	 * Gets back the value from a line starting with marker
	 *
	 * @param linestring The string containing ne or more lines.
	 * @param marker The start string of the line we want to get value.
	 * @return The value following the marker.
	 */
	private static String getValueFromVCard(String linestring, String marker){
	  // The marker may match anywhere in the text, not only at a line start. If it is missing, the
	  // result is "" and not null.
	  int istart = linestring.indexOf(marker);
	  if (istart < 0) return "";
	  // Skip the marker and the one separator after it, so "FN:Course Team\n" gives istart 3.
	  istart += marker.length() + 1;
	  // The first value character is taken without testing it. The scan stops just past the first
	  // ISO control character, so in the example cnt ends at 15 and substring(3, 14) is "Course
	  // Team".
	  int cnt = istart + 1;
	  while(cnt < linestring.length() && !Character.isISOControl(linestring.charAt(cnt++)));
	  return linestring.substring(istart, cnt-1);
	}//getValueFromVCard

/**
 * Parser class for storing course meta-data.
 * @see com.quanerio.edugen.server.kernel.CourseInfo
 */
  private static class CourseMdParser extends DefaultHandler
  {
		boolean bNowGeneralTag  ;
		boolean bNowDescriptionTag  ;
		boolean bNowCoverageTag  ;
		boolean bNowVersionTag  ;
		boolean bNowRightsTag  ;
		boolean bNowLinkTag  ;
		StringBuffer value ;

	private final CourseInfo courseInfo;

	private CourseMdParser(CourseInfo ci){
	  courseInfo = ci;
	  bNowGeneralTag = false;
	  bNowDescriptionTag = false;
	  bNowCoverageTag = false;
	  bNowVersionTag = false;
	  bNowRightsTag = false;
	  bNowLinkTag = false;
	  value = new StringBuffer();
	}//CourseMdParser

	public void characters(char[] ch, int start, int length) throws SAXException
	{
		value.append(ch, start, length);
	}//characters()

	public void startElement(String uri, String localName, String name, Attributes attributes)
		throws SAXException {
	  try{
		// Tags are matched on the hash of the qualified name, so a prefixed name such as
		// "lom:general" never matches.
		int tag = name.hashCode();

		// Text is cleared at every start tag, so at an end tag it holds only the text since the
		// last opening tag.
		value.setLength(0);
		if(tag == general_hash)
			bNowGeneralTag = true;
		else if(tag == description_hash)
			bNowDescriptionTag  = true;
		else if(tag == coverage_hash)
			bNowCoverageTag = true;
		else if(tag == version_hash)
			bNowVersionTag = true;
		else if(tag == rights_hash)
			bNowRightsTag = true;
		else if(tag == link_hash)
			bNowLinkTag = true;
	  }catch(Exception e){
		// Failures are logged and passed on as SAXException, which stops the parse. Values stored
		// so far are kept.
		courseInfo.Log.printStackTrace(e);
		throw new SAXException(e.getMessage());
	  }
	}

	public void endElement(String uri, String localName, String name) throws SAXException {
	  try{
		int tag = name.hashCode();

		// These are flags and not depth counters, so a nested tag with the same name clears its
		// flag at the first closing tag.
		if(tag == general_hash)
			bNowGeneralTag = false;
		else if(tag == description_hash)
			bNowDescriptionTag  = false;
		else if(tag == coverage_hash)
			bNowCoverageTag = false;
		else if(tag == version_hash)
			bNowVersionTag = false;
		else if(tag == rights_hash)
			bNowRightsTag = false;
		else if(tag == link_hash)
			bNowLinkTag = false;

		else if(tag == langstring_hash){
		  if(bNowGeneralTag && bNowDescriptionTag)
			courseInfo.m_params.put("description", value.toString());
		  else if(bNowGeneralTag && bNowCoverageTag)
			courseInfo.m_params.put("subject", value.toString());
		  else if(bNowVersionTag)
			courseInfo.m_params.put("version", value.toString());
		  else if(bNowRightsTag && bNowDescriptionTag)
			courseInfo.m_params.put("copyright", value.toString());
		}else if(tag == text_hash){
		  if(bNowLinkTag)
			courseInfo.m_params.put("link_text", value.toString());
		}else if(tag == url_hash){
		  if(bNowLinkTag)
			courseInfo.m_params.put("link_url", value.toString());
		}else if(tag == vcard_hash){
		  String vcard = value.toString();
		  // All three keys are always written, as "" when the marker is absent, so they override
		  // defaults passed to getParameter.
		  courseInfo.m_params.put("author", getValueFromVCard(vcard, "FN"));
		  courseInfo.m_params.put("author_email", getValueFromVCard(vcard, "INTERNET"));
		  courseInfo.m_params.put("company", getValueFromVCard(vcard, "ORG"));
		}
	  }catch(Exception e){
		courseInfo.Log.printStackTrace(e);
		throw new SAXException(e.getMessage());
	  }
	}//endElement()

  }//CourseMdParser

}
