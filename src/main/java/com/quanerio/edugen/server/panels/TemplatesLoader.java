/*
 * Parses an XML description of element templates with a SAX parser, storing each ElementTemplate
 * in a caller-supplied table keyed by id, and returns the template made for the structure tag.
 * startElement and endElement share a current template and a stack of open templates, so element
 * or base tags nested inside an elementtype or another element become children of the enclosing
 * template. A tag that refers to an id not yet seen creates an empty placeholder, so templates can
 * be used before they are defined, and a later elementtype tag with that id fills in its
 * parameters. After parsing, top-level templates marked as base get an Element registered in the
 * elements table unless their id is already there. State kept in fields is never cleared, so one
 * instance serves one load.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.util.Log;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
* This class is defining for handling
* of tamplates headers stored in XML-format
* Saves templates in hashtable.
*/

//key for hashtable is ID , value is ElementTemplate

public class TemplatesLoader extends DefaultHandler
{

    /**
     * Serves both as the id given to the structure template and as the tag name that hcStructure
     * is computed from.
     */
    public static final String STRUCTURE_ID="structure"; 
    protected static final String STRUCTURE_TAG_EXCEPTION="Structure tag is not found";

    protected static final String TAG_ID="id";
    protected static final String TAG_IDREF="idref";
    protected static final String TAG_NAME="name";
    protected static final String TAG_VALUE="value";
    protected static final String TAG_GET="get";
    protected static final String TAG_BASE="base";
    protected static final String TAG_AMOUNT="amount";

    /**
     * Tags are recognised by comparing qName.hashCode() with these precomputed values rather than
     * comparing the strings.
     */
    protected static final int hcStructure = STRUCTURE_ID.hashCode();
    protected static final int hcAttributes = "attributes".hashCode();
    protected static final int hcAttribute = "attribute".hashCode();
    protected static final int hcElements = "elements".hashCode();
    protected static final int hcElement = "element".hashCode();
    protected static final int hcElementType = "elementtype".hashCode();
    protected static final int hcBase = TAG_BASE.hashCode();

    /**
     * Both tables come from the caller in loadStructure and are filled in place, so the caller
     * sees every template and registered element after the call.
     */
    protected Hashtable m_templates = null;
    protected Hashtable m_elements = null;
    protected int m_currHashCode;
    /**
     * Stack of the templates whose tags are still open; its last entry is the parent for the next
     * nested element or base tag.
     */
    protected Vector m_currHierarchy = new Vector();
    /**
     * Top-level templates marked as base, in document order; the same template can appear more
     * than once if it is marked repeatedly.
     */
    protected Vector m_baseTemplates = new Vector();

    protected ElementTemplate m_currElementTemplate = null;
    /**
     * Set by the first structure tag only and returned by loadStructure.
     */
    protected ElementTemplate m_templateStructure = null;

    public TemplatesLoader(){}

    /**
     * Method for loading templates (elementtype tags) of XML-file
     * which determined by InputStream
     * Uses XERCES as SAX-parser
     * @param sourceStream InputStream which is getted for loading templates
     * @param templates Hashtable which is intended for storing information about templates of elements
     * @param elements Hashtable which is intended for storing information about elements
     */
    public ElementTemplate loadStructure(InputStream sourceStream, Hashtable templates, Hashtable elements) throws Exception
    {
        // With any null argument nothing is parsed, and unless a structure was found by an earlier
        // call the check below throws.
        if(sourceStream!=null && elements!=null &&  templates!=null){
            m_templates= templates;
            m_elements= elements;
            try{
                InputSource is = new InputSource(sourceStream);
                XMLReader parser = new SAXParser();
                // Turns off expansion of external general entities while parsing.
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);

                // This object is also the error handler, so DefaultHandler's behaviour applies:
                // recoverable errors are ignored and fatal errors throw out of parse().
                parser.setContentHandler(this);
                parser.setErrorHandler(this);
                parser.parse(is);
                //Iterating for base tamplates and elements being created.
                Enumeration e = m_baseTemplates.elements();
                while( e.hasMoreElements() ){
                    ElementTemplate template = (ElementTemplate)e.nextElement();
                    if(template !=null){
                        // The containsKey check leaves ids already present in the elements table
                        // untouched.
                        if(!m_elements.containsKey( template.getID() )){
                            new Element(template,template.getID()).registration( m_elements ); 
                        }
                    }
                }
                   
            }catch(Exception e){
                // Parse errors, and runtime exceptions thrown from the callbacks, are logged and
                // swallowed; the result then depends only on whether the structure tag was reached
                // before the failure.
                Log.println("TemplatesLoader.loadStructure() "+e);
                Log.printStackTrace(e);
            }
        }

        // Thrown when no structure tag was seen, including the case of null arguments.
        if(m_templateStructure == null)
            throw new Exception(STRUCTURE_TAG_EXCEPTION); 

        return m_templateStructure;
    }

    /**
     *  Implementation SAX-method for generating the event for opening of tag
     *  Depending on tag name, code fulfills generation of tamplates
     */
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs)
    {


        ElementTemplate elementTemplate = null;

        m_currHashCode= qName.hashCode();

        // element and base tags are handled the same way; the base tag additionally marks a
        // top-level template as base below.
        if(m_currHashCode == hcElement || m_currHashCode == hcBase){

            // A reference by idref only looks up or creates the template; it never sets name,
            // value, get or amount.
            String idRef = attrs.getValue(TAG_IDREF);
            if(idRef != null){
                elementTemplate = (ElementTemplate)m_templates.get(idRef);
                if(elementTemplate == null){
                    elementTemplate = new ElementTemplate();
                    elementTemplate .setID(idRef); 
                    m_templates.put(idRef, elementTemplate);
                }
            }else{
                // A tag with neither idref nor id creates nothing and is not pushed onto the
                // hierarchy.
                String id = attrs.getValue(TAG_ID);
                if(id == null) 
                    return;

                // When the id already exists its parameters are not overwritten, so the first
                // definition wins.
                elementTemplate = (ElementTemplate)m_templates.get(id);
                if(elementTemplate == null){
                    elementTemplate = new ElementTemplate();
                    elementTemplate .setID(id);
                    setTemplateParams(elementTemplate, attrs);
                    m_templates.put(id, elementTemplate);
                }
            }

            // Nested tags become children of the enclosing template; base marking applies only to
            // tags with no open parent.
            if(m_currElementTemplate != null){
				m_currElementTemplate.addElementTemplate(elementTemplate);
            }
            else{
                //Tag base marks tamplate as base template.
                if(m_currHashCode == hcBase || "true".equals( attrs.getValue(TAG_BASE)) )
                    m_baseTemplates.addElement(elementTemplate);
            }

            // Pushing makes this template the parent for any tags nested inside it until its end
            // tag pops it.
            m_currElementTemplate = elementTemplate; 
            m_currHierarchy.addElement(elementTemplate);

        }
        else if(m_currHashCode == hcElementType){

			// An elementtype tag without an id is ignored and opens no hierarchy.
			String tmplID = attrs.getValue(TAG_ID);
			if(tmplID == null)
				return;

			elementTemplate = (ElementTemplate)m_templates.get(tmplID);

			if(elementTemplate==null){
				elementTemplate = new ElementTemplate();
				elementTemplate.setID(tmplID);	
				m_templates.put(tmplID,elementTemplate);
			}

			// Unlike element tags, an elementtype always sets its parameters, which fills in a
			// placeholder created earlier by an idref.
			setTemplateParams(elementTemplate , attrs);
			m_currElementTemplate = elementTemplate; 
			// An elementtype opens a new hierarchy; its end tag clears the whole stack.
			m_currHierarchy.addElement(elementTemplate);

        }
        else if( m_currHashCode == hcAttribute ){
            // Attribute tags must be inside an open element or elementtype, because the current
            // template is dereferenced without a null check.
            String val = attrs.getValue(TAG_VALUE);
            String ref = attrs.getValue(TAG_GET);
            m_currElementTemplate.addAttribute(attrs.getValue(TAG_NAME),val,ref);
        }
        else if(m_currHashCode == hcStructure && m_templateStructure == null){
            m_templateStructure = new ElementTemplate();
            m_templateStructure.setElementTemplateName(attrs.getValue(TAG_NAME));
            m_templateStructure.setID(STRUCTURE_ID);

        }

    }/* end of startElement()*/

    /**
     *  Implementation of SAX-method for generating of event of closing tag
     */
	public void endElement(String namespaceURI, String lName, String qName) throws SAXException
    {
        int currHashcode= qName.hashCode();

		if (currHashcode == hcElement || currHashcode == hcBase) {
            // Pops the closed template and makes the one below current; for elementtype A
            // containing element B containing element C, closing C makes B current and closing B
            // makes A current.
            if(!m_currHierarchy.isEmpty()) 
                m_currHierarchy.removeElement(m_currHierarchy.lastElement());

            if(!m_currHierarchy.isEmpty())
				m_currElementTemplate = (ElementTemplate)m_currHierarchy.lastElement();
			else
				m_currElementTemplate = null;
        }
        else if(currHashcode == hcElementType ){
			// Closing an elementtype drops every open template, so following tags start at top
			// level.
			m_currElementTemplate=null;
            m_currHierarchy.removeAllElements();
        }
       
    }/* end of endElement()*/

    /**
     * Method for filling holders in template params  
     * @param elementTemplate Holder for storing ElementTemplate parameters
     * @param attrs attributes of the tag
     */
    private void setTemplateParams(ElementTemplate elementTemplate, Attributes attrs){
                     
            // Missing attributes are passed on as null.
            elementTemplate.setElementTemplateName(attrs.getValue(TAG_NAME));
            elementTemplate.setInitValue(attrs.getValue(TAG_VALUE));
            elementTemplate.setRef(attrs.getValue(TAG_GET));
            String amount = attrs.getValue(TAG_AMOUNT);
            // A non-numeric amount throws NumberFormatException, which stops parsing and is logged
            // by loadStructure.
            if(amount != null) elementTemplate.setAmount(Integer.parseInt(amount));
            
    }

}/*end of TemplatesLoader*/
