package com.quanerio.edugen.server.panels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Element is a class that holds the information of various elements.
 */
public class Element implements iElement 
{
	//====================================================================
	//	PUBLIC CONSTANTS
	//====================================================================

	/**
	 * EXCEPTION_NULLTEMPLATE Call failed, template is not set.
	 */
	static public final String EXCEPTION_NULLTEMPLATE = "Element: Template is null";
	/**
	 * Thrown by inspect() when either lookup table it needs to resolve ids is null.
	 */
	static public final String EXCEPTION_NULLHASHTABLE = "Element: Hashtable is null";

	//====================================================================
	//	PRIVATE AND PROTECTED MEMBERS
	//====================================================================

	/**
	 * m_id is the id that identifies uniquely this element.  Every element has
	 * its own id (in contrast with ids in elementtemplates which are common
	 * to all elements created from any one template).
	 */
	protected String m_id;

	/**
	 * m_template is the template used to create this element.
	 */
	protected Object m_template;

	/**
	 * m_value is the value of this element (in case of PCDATA this is actual
	 * data).
	 */
	protected String m_value;

	/**
	 * m_attributeValues is an array of the values for the attributes. The
	 * template defines how many attribute there are for this element and this
	 * array is in sync with that.
	 */
	protected String[] m_attributeValues;

	/**
	 * m_elements vector contains the child elements of this element. This is
	 * null if there aren't any child elements.
	 */
	protected Vector m_elements;

    /**
     * m_parent is the parent of this element.  When the tree has been created
     * this is always set correctly.
     */
    protected Element m_parent;

    //====================================================================
    //	STATIC DATA
    //====================================================================
    
    /**
     * s_random is used to generate new element ids.
     */
    private static Random s_random = new Random();

	//====================================================================
	//	METHODS
	//====================================================================

	/**
	 * generateID generates an element id which it checks against the
	 * existing ids and thus is unique among them.
	 * @param ids Hashtable of current elements.
	 * @return the generated id which is unique.
	 */
    public static String generateID(Hashtable ids)
    {
    	// A random int as decimal text, so ids can be negative, for example "-1794223". Collisions
    	// are resolved by drawing again below.
    	String genid = String.valueOf(s_random.nextInt());
    	if (ids!=null && ids.containsKey(genid))
    	{
    		// Redraws until the id is not a key in ids. With a null table no check is made and the
    		// first draw is returned.
    		return Element.generateID(ids);
    	}
    	return genid;
    }

	/**
	 * constructor
	 */
	private Element()
	{
        // Used by readElement(), which fills the fields straight from the stream and skips
        // initialize(), and by initialize() to build child elements with their parent set first.
        m_id = null;
        m_template = null;
        m_value = "";
        m_attributeValues = null;
        m_elements = null;
        m_parent = null;
	}

	/**
	 * constructor for a generated id.
	 * @param Template - template of the element
	 */
	public Element(ElementTemplate Template) throws Exception
	{
		//	...protected members
        m_id = null;
        // The fields are reset before initialize() so that a template with no attributes or
        // children leaves them null and the value "", never unset.
        m_template = null;
        m_value = "";
        m_attributeValues = null;
        m_elements = null;
        m_parent = null;

		// m_id stays null here; registration() later assigns a generated id.
		this.initialize(Template);
	}

	/**
	 * constructor for element with specific id.
	 * @param Template - template of the element
	 * @param newID - id of the element
	 */
	public Element(ElementTemplate Template, String newID) throws Exception
	{
		// A given id is kept by registration(); only a null id gets a generated one.
		m_id = newID;
        m_template = null;
        m_value = "";
        m_attributeValues = null;
        m_elements = null;
        m_parent = null;

		// Children built by initialize() always get null ids, whatever id this element has.
		this.initialize(Template);
	}

	/**
	 * used to initialize the element (template cannot be null!)
	 * @param Template - template of the element
	 */
	protected void initialize(ElementTemplate Template) throws Exception
	{
		// Checked before anything is assigned, so a failed call leaves the element with a null
		// template.
		if (Template == null)
		{
			throw new Exception(Element.EXCEPTION_NULLTEMPLATE);
		}
		m_template = Template;

		//	...initialize the value
		String sInitValue = Template.getInitValue();
		// A null initial value leaves the value as "", so getValue() and writeElement() never see
		// null from construction.
		if (sInitValue != null) m_value = sInitValue;

		//	...initialize attributes
		int numAttrs = Template.getNumberAttributes();
		if (numAttrs > 0)
		{
			// The array length matches the template's attribute count, so attribute index i here
			// is attribute i in the template. Initial values may be null; getAttributeValue(int)
			// maps null to "" and writeElement() does the same.
			m_attributeValues = new String[numAttrs];
			for (int i=0; i<numAttrs; i++)
			{
				String sInitAttrValue = Template.getAttributeInitValue(i);
				m_attributeValues[i] = sInitAttrValue;
			}
		}

		//	...initialize child elements
		int numChildren = Template.getNumberElementTemplates();
		if (numChildren > 0)
		{
			// The vector is created even if every child template is skipped, so m_elements can be
			// non-null but empty.
			m_elements = new Vector();
			for (int child=0; child<numChildren; child++)
			{
				ElementTemplate elementTemplate =
                                         Template.getElementTemplate(child);
				// The parent is set on each child before its own initialize() runs, so the
				// recursion check can walk up the whole chain. A template already used by this
				// element or an ancestor is skipped, which stops infinite construction.
				if (!isTemplateRecursion(elementTemplate))
				{
                    // getAmount() copies of the same template are placed side by side. For
                    // example, an amount of 3 gives three sibling elements. An amount of 0 or less
                    // adds none.
                    for (int am=0; am<elementTemplate.getAmount(); am++)
                    {
                        Element el = new Element();
                        // Set before initialize(), so the child's recursion check sees this chain.
                        el.m_parent = this;
                        el.initialize(elementTemplate);
                        m_elements.addElement(el);
                    }
				}
			}
		}
	}

	/**
	 * Helper to check if a specific ElementTemplate is already used
	 * in the parent hierarchy of this element.
	 * @param et - template to look for in the parent hierarchy
	 * @return is Template referenced in parent hierarchy.
	 */
	protected boolean isTemplateRecursion(ElementTemplate et)
	{
		// Compares by identity, so an equal but separate template object does not count as
		// recursion.
		Element e = this;
		while (e != null)
		{
            if (e.m_template == et)
            {
                return true;
            }
            e = e.m_parent;
		}
		return false;
	}

    /**
     * Second pass after readElement(). It replaces the template id with the template found in
     * hEts, and each child id with the element found in hElements. All elements must already be in
     * hElements, so read the whole stream first, then call inspect on each element.
     */
    public void inspect(Hashtable hElements, Hashtable hEts) throws Exception
    {
		//	...check for null values
		if (m_template == null)
		{
			throw new Exception(Element.EXCEPTION_NULLTEMPLATE);
		}
        if (hElements == null || hEts == null)
        {
            throw new Exception(Element.EXCEPTION_NULLHASHTABLE);
        }

		//	...template is a reference, resolve it
		if (m_template instanceof String)
		{
			// Throws if the id is missing from hEts. m_template is left null, and any later call
			// that casts it will fail.
			m_template = hEts.get((String)m_template);
			if (m_template == null)
			{
				throw new Exception(Element.EXCEPTION_NULLTEMPLATE);
			}
		}

		//	...resolve child elements
		if (m_elements != null)
		{
			int nbrChildren = m_elements.size();
			if (nbrChildren > 0)
			{
				// Children whose ids are not found in hElements are dropped without error. The
				// order of the rest is kept.
				Vector resolvedElements = new Vector(nbrChildren);

				Enumeration eElements = m_elements.elements();
				while (eElements.hasMoreElements())
				{
					Object o = eElements.nextElement();
					if (o instanceof String)
					{
						Element e = (Element) hElements.get((String)o);
						if (e != null)
						{
							resolvedElements.addElement(e);
							// Parent links exist only after this runs. Before it, getParent() and
							// getRoot() on a read element return null and the element itself.
							e.m_parent = this;
						}
					}
					else resolvedElements.addElement(o);
				}
				// Because the Vector is replaced, running inspect a second time keeps already
				// resolved Element children unchanged.
				m_elements = resolvedElements;
			}
		}
    }

	/**
	 * get number of child elements.
	 * @return number of present child elements
	 */
	public int getNumChildren()
    {
        // m_elements is null when there are no children, and can also be an empty Vector after
        // initialize().
        return (m_elements!=null) ? m_elements.size() : 0;
    }

	/**
	 * get the child at index indexed. The child elements are ordered.
	 * @param indexed - indexed'th child to fetch
	 * @return the child at that location
	 */
	public Element getChild(int indexed)
    {
        // Throws NullPointerException when there are no children, since m_elements is null then;
        // check getNumChildren() first.
        return (Element) m_elements.elementAt(indexed);
    }

	/**
	 * add a new element to the list of child elements.
	 * @param newE new Element to add
	 * @return true if successful else false
	 */
	public boolean addElement(Element newE)
	{
		if (newE != null)
		{
			if (m_elements == null)
			    m_elements = new Vector();
            // The child is not registered here; call registration() on it so it gets an id and
            // appears in the id table.
            newE.m_parent = this;
			m_elements.addElement(newE);
			return true;
		}
		return false;
	}

	/**
	 * Iterate through elements and register any new id's not already registered.
	 * This should be run to get the proper unique ids of each element.
	 * @param	ids	Hashtable of ids in use currently.
	 */
	public void registration(Hashtable ids)
	{
		// The id is generated against the same table it is put into, so it is unique among the ids
		// already registered. Existing non-null ids are put in as they are and replace any earlier
		// entry with the same key.
		if (m_id == null) m_id = Element.generateID(ids);
        // Throws NullPointerException if ids is null, unlike generateID.
        ids.put(m_id, this);
        if (m_elements != null)
		{
	        Enumeration eElements = m_elements.elements();
	        while (eElements.hasMoreElements())
	        {
                Element el = (Element) eElements.nextElement();
                el.registration(ids);
	        }
		}
	}

	/**
	 * removeElement removes this element from the datastructure.  After this
	 * is done the element should not be used at all.
	 * @param ids Hashtable of id's where removed elements reside in also.
	 * @return true if the element has a parent and ids is not null
	 */
	public boolean removeElement(Hashtable ids)
	{
		// The root cannot be removed this way. Returns true even when this element was not found
		// in the parent's list.
		if (m_parent != null && ids != null)		// must have a parent!
		{
            // Vector.removeElement matches by equals(). Element does not override it here, so this
            // is identity.
            if (m_parent.m_elements.removeElement(this))
            {
                unregistration(ids);		// release the ids
		        // Reset to null so that m_elements stays null whenever there are no children, as
		        // the rest of the class expects.
		        if (m_parent.m_elements.isEmpty())
                    m_parent.m_elements = null;
            }
			return true;
		}
		return false;
	}

	/**
	 * Private helper for element cleanup and removal.
	 * @param ids Hashtable of id's in use.
	 */
	private void unregistration(Hashtable ids)
	{
        // Ids are removed for the whole subtree. m_parent is left set on the removed element.
        ids.remove(m_id);
        if (m_elements != null)
		{
	        Enumeration eElements = m_elements.elements();
	        while (eElements.hasMoreElements())
	        {
                Element el = (Element)eElements.nextElement();
                el.unregistration(ids);
	        }
		}
	}

	/**
	 * Child element access.  This removes all elements including children.
	 * @param ids Hashtable of id's in use.
	 */
	public void removeAllElements(Hashtable ids)
	{
		// Only the children are unregistered and removed; this element keeps its own id in the
		// table. With a null ids nothing happens, not even the removal.
		if (m_elements != null && !m_elements.isEmpty() && ids != null)
		{
	        Enumeration eElements = m_elements.elements();
	        while (eElements.hasMoreElements())
	        {
	        	Element el = (Element) eElements.nextElement();
	        	el.unregistration(ids);
	        }
        	// The removed children still point to this element as their parent.
        	m_elements.removeAllElements();
        	m_elements = null;
		}
	}

    // =======================================================================
    // iElement implementation
    // =======================================================================
    
    /**
     * Set the id, typically it is uniquely identifying this element.
     */
    public void setID(String i)
    {
        m_id = i;
    }

    /**
     * Get the id, typically it is uniquely identifying this element.
     */
    public String getID()
    {
        return m_id;
    }

    /**
     * get the parent.
     */
    public Element getParent()
    {
        return m_parent;
    }

    public Element getRoot()
    {
       // Walks up recursively; very deep trees take one stack frame per level.
       if (m_parent != null) return m_parent.getRoot();
       return this;
    }

    /**
     * get the value.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * set the value.
     */
    public void setValue(String v)
    {
        m_value = v;
    }

    /**
     * Get the (initial) value of the indexed attribute.
     * The method returns "" (empty string) if there are no attribute values.
     * @throw ArrayIndexOutOfBoundsException If indexed is out of bounds.
     */
    public String getAttributeValue(int indexed)
    {
        // Only a null array or a null entry gives "". An index outside the array throws.
        if (m_attributeValues != null &&
            m_attributeValues[indexed] != null)
        { 
            return m_attributeValues[indexed];
    }
        return "";
    }

    /**
     * Get the (initial) value of the attribute based on the attribute name.
     * The method returns "" (empty string) if there is no attribute name.
     */
    public String getAttributeValue(String attributeName)
    {
        if (attributeName != null && m_attributeValues != null)
        { 
            for (int atcv=0; atcv<m_attributeValues.length; atcv++)
            {
                // Requires a resolved template; after readElement() and before inspect() this cast
                // throws ClassCastException. Returns the stored entry, which may be null, unlike
                // the indexed getter.
                String currentName =
                    ((ElementTemplate)m_template).getAttributeName(atcv);
                if (attributeName.equals(currentName))
                {
                    return m_attributeValues[atcv];
                }
            }
        }
        return "";
    }


    /**
     * Set the value of the indexed attribute. Indices outside the attributes
     * of the template are ignored.
     */
    public void setAttributeValue(int indexed, String value)
    {
        // Attribute values are kept only for indices the template declares; any other index is
        // ignored without error.
        int nbrAttrs = ((ElementTemplate)m_template).getNumberAttributes();
        if (indexed >= 0 && indexed < nbrAttrs)
        {
            if (m_attributeValues == null)
            {
                // Only reachable when the template declares attributes, because nbrAttrs > 0 here;
                // the array is then created on first use.
                if (((ElementTemplate)m_template).isAttributesEmpty()) return;
                m_attributeValues = new String[nbrAttrs];
            }
            m_attributeValues[indexed] = value;
        }
    }

    /**
     * keyValueName is the table key for the element value. Attribute values are looked up by
     * attribute name, so an attribute called "value" would share the key with the element value.
     * Keys that are absent leave the current values unchanged.
     */
    private void setValues(Hashtable h, String keyValueName)
    {
        //	...set element value (with PCDATA etc.)
        String eName = (String) h.get(keyValueName);
        if (eName != null) m_value = eName;
        //	...set attribute values
        if (m_attributeValues != null)
        {
            for (int atcv=0; atcv<m_attributeValues.length; atcv++)
            {
                //	...get the attribute name and fetch value from hashtable
                String an = ((ElementTemplate)m_template).getAttributeName(atcv);
                String av = (String)h.get(an);
                if (av != null) m_attributeValues[atcv] = av;
            }
        }
    }

    /**
     * Set the value and attribute values based on dynamic extension
     * information. The dynamic information is stored in the hashtable and it
     * refers to the attribute names found in this element.
     */
    public void setValues(Hashtable h)
    {
        // The fixed key "value" holds the element value.
        setValues(h, "value");
    }

    /**
     * Set the initial values of this element and its children. The value is
     * looked up by the template id and the attribute values by the attribute
     * names; values not found in the hashtable are kept.
     */
    public void initValues(Hashtable h)
    {
        // The template id is the key for the value, so every element made from the same template
        // gets the same value from h. The whole subtree is set from one table.
        setValues(h, ((ElementTemplate)m_template).getID());
        //	...initialize child elements
        if (m_elements != null)
        {
            Enumeration enumElements = m_elements.elements();
            while (enumElements.hasMoreElements())
            {
                Element child = (Element)enumElements.nextElement();
                child.initValues(h);
            }
        }
    }


    //------------------------------------------------------------------------
    // Static RL-like referencing of CML elements
    //------------------------------------------------------------------------

    /**
     * Find elements by using an id value (which is stored initially). Looking
     * for element references like id values found above 'elements', thus
     * repeated used of this class narrows down the result set.
     *
     * @param id The id of the element in the instance tree. Note that this is
     * different from the element template id in cases when several instances
     * are generated on one template.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results returned. If the id is null all
     * input is returned as is.
     */
    public Vector findElementsByID(String id, Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now id is 'null', return all elements as is
        if (id == null) return elements;
        //	...now we know that elements not null, id not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByID(this, id, original);
        else
        {
            // Narrowing mode: only the elements in the given list are filtered; the tree is not
            // searched. An empty list instead means search the tree from this element.
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                if (ex != null && id.equals(ex.m_id))
                    original.addElement(ex);
            }
        }
        // No match gives null, not an empty Vector. This keeps empty input meaning "search the
        // tree" when results are passed into the next find call.
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByID(Element element, String id, Vector o)
    {
        // Depth first, parent before children, so o lists matches in document order.
        if (o == null || id == null) return;
        if (id.equals(element.m_id)) o.addElement(element);
        if (element.m_elements != null)
        {
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByID(ex, id, o);
            }
        }
    }

    /**
     * Find elements by using an template id value. To find a particular
     * element you may look for element references like template id values
     * found above 'elements', thus narrowing down the set of elements.
     *
     * @param templateID The id of the element as found in templates. This is
     * one way to locate the template used to create this element.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results. If the templateID is null all
     * input is returned.
     */
    public Vector findElementsByTID(String templateID, Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now templateID is 'null', return all elements as is
        if (templateID == null) return elements;
        //	...now we know that elements not null, templateID not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByTID(this, templateID, original);
        else
        {
            // Throws NullPointerException for an element whose template id is null.
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                if (ex != null &&
                      (((ElementTemplate)ex.m_template).getID()).equals(
                                                                    templateID))
                    original.addElement(ex);
            }
        }
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByTID(Element element,
                                     String templateID, Vector o)
    {
        if (o == null || templateID == null) return;
        // Requires resolved templates throughout the subtree.
        if (templateID.equals(((ElementTemplate)element.m_template).getID()))
            o.addElement(element);
        if (element.m_elements != null)
        {    
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByTID(ex, templateID, o);
            }
        }
    }

    /**
     * Find elements by using an element name in original source text.
     * Element name is the 'tag' used in markup files, e.g. <element...> or
     * <ns:element...>.
     *
     * @param elementName Name seen in the document as the element.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results. If the elementName is null all
     * input is returned as is.
     */
    public Vector findElementsByName(String elementName, Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now elementName is 'null', return all elements as is
        if (elementName == null) return elements;
        //	...now we know that elements not null, elementName not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByName(this, elementName, original);
        else
        {
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                if (ex != null &&
                    ((ElementTemplate)ex.m_template).getElementTemplateName().
                    equals(elementName)) original.addElement(ex);
            }
        }
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByName(Element element, String elementName,
                                    Vector o)
    {
        if (o == null || elementName == null) return;
        if (elementName.equals(((ElementTemplate)element.m_template).
                                                       getElementTemplateName()))
            o.addElement(element);
        if (element.m_elements != null)
        {
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByName(ex, elementName, o);
            }
        }
    }

    /**
     * Find elements by using an element value (which is stored above).
     * Element value is the content of PCDATA, thus
     * &lt;element&gt;value&lt;/element&gt; gives "value" which is the
     * actual content seen in the document. This method searches the
     * whole tree startint from this element.
     * @param elementValue Value of pcdata in the document for the element.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results. If the elementValue is null all
     * input is returned as is.
     */
    public Vector findElementsByValue(String elementValue, Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now elementValue is 'null', return all elements as is
        if (elementValue == null) return elements;
        //	...now we know that Elements not null, elementValue not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByValue(this, elementValue, original);
        else
        {
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                // m_value could be set to null with setValue(), and this call would then throw;
                // the static search below compares the other way and does not.
                if (ex != null && (ex.m_value).equals(elementValue))
                    original.addElement(ex);
            }
        }
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByValue(Element element, String elementValue,
                                        Vector o)
    {
        if (o == null || elementValue == null) return;
        // Compared as elementValue.equals(value), so a null element value just fails to match.
        if (elementValue.equals(element.m_value))
            o.addElement(element);
        if (element.m_elements != null)
        {
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByValue(ex, elementValue, o);
            }
        }
    }

    /**
     * Find elements by using an attribute name. Given a set of elements,
     * this method cuts off those elements which do not have the given
     * attribute name defined (which of course has a related value too).
     *
     * @param attributeName Name of the attribute used to create the set of
     * found elements.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results. If the attributeName is null all
     * input is returned as is.
     */
    public Vector findElementsByAttributeName(String attributeName, Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now attribute is 'null', return all elements as is
        if (attributeName == null) return elements;
        //	...now we know that elements not null, attributeName not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByAttributeName(this, attributeName, original);
        else
        {
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                // Matches on whether the template declares the attribute, not on whether a value
                // was ever set.
                if (ex != null &&
                    ((ElementTemplate)ex.m_template).isAttributeName(attributeName))
                    original.addElement(ex);
            }
        }
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByAttributeName(Element element, 
                                                   String attributeName, Vector o)
    {
        if (o == null || attributeName == null) return;
        if (((ElementTemplate)element.m_template).isAttributeName(attributeName))
            o.addElement(element);
        if (element.m_elements != null)
        {
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByAttributeName(ex, attributeName, o);
            }
        }
    }

    /**
     * Find elements by using an attribute value. Given a set of elements,
     * this method cuts off those elements which do not have any attribute
     * with the given value.
     *
     * @param attributeValue Value of the attribute used to create the set of
     * found elements.
     * @param elements Found results above. If this is null, we just return
     * null, i.e. error in input, no results. If the attributeValue is null all
     * input is returned as is.
     */
    public Vector findElementsByAttributeValue(String attributeValue,
           Vector elements)
    {
        //	...if elements is 'null' output is 'null' anyway.
        if (elements == null) return null;
        //	...now attributeValue is 'null', return all elements as is
        if (attributeValue == null) return elements;
        //	...now we know that elements not null, attributeValue not null
        Vector original = new Vector();
        //	...bottom-up case
        if (elements.isEmpty())
            Element.findElementsByAttributeValue(this, attributeValue, original);
        else
        {
            Enumeration e = elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                if (ex != null && ex.m_attributeValues != null)
                {
                    for (int i=0; i<ex.m_attributeValues.length; i++)
                    {
                        if (attributeValue.equals(ex.m_attributeValues[i]))
                        {
                            original.addElement(ex);
                            // Each element is added at most once, even when several attributes
                            // hold the value.
                            break;
                        }
                    }
                }
            }
        }
        if (original.isEmpty()) return null;
        return original;
    }

    static public void findElementsByAttributeValue(Element element,
               String attributeValue, Vector o)
    {
        if (o == null || attributeValue == null) return;
        if (element.m_attributeValues != null)
        {
            for (int i=0; i<element.m_attributeValues.length; i++)
            {
                // Null attribute entries never match, because the search value is not null.
                if (attributeValue.equals(element.m_attributeValues[i]))
                {
                    o.addElement(element);
                    break;
                }
            }
        }
        if (element.m_elements != null)
        {
            Enumeration e = element.m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                Element.findElementsByAttributeValue(ex, attributeValue, o);
            }
        }
    }

    /**
     * Get this branch seen from this element.
     */
    public String getBranch()
    {
        // With null nothing is marked, because no element is == null.
        return getBranch(null);
    }

    /**
     * Get this branch seen from this element. The branch is the XML markup
     * starting from the start tag of this element and ending to the end
     * tag. All contained elements are within the branch including this
     * element.
     * The start tags carry the element id and template id besides the
     * attribute values. If the element given as an input parameter is met in
     * the branch, the extra attribute new="true" is added to its start tag.
     */
    public String getBranch(Element signatureMatching)
    {
        //	...start tag
        String branch =
            ((ElementTemplate)m_template).getStartElementString(this, 
                                       (this != signatureMatching) ? null : "new=\"true\""); 
                                        //	...attribute values included
        branch += m_value; 
        		//	...value
        if (m_elements != null)
        {
            Enumeration e = m_elements.elements();
            while (e.hasMoreElements())
            {
                Element ex = (Element)e.nextElement();
                // Each child's markup is added in order and ends with its end tag, so the output
                // nests properly. The value is not escaped.
                branch += ex.getBranch(signatureMatching);
            }
        }
        branch += ((ElementTemplate)m_template).getEndElementString();
        return branch;
    }

    //------------------------------------------------------------------------
    // Transportability of elements
    //------------------------------------------------------------------------

    /**
     * Write out an element. The basic properties, id and template id, are
     * written out followed by the value. Then the attribute values (names
     * not sent) are written. Finally the child elements are expressed by
     * the list of child element ids. Note that this requires
     * that the children are listed as Strings on read.
     */
    public void writeElement(DataOutputStream os) throws IOException
    {
        // writeUTF throws NullPointerException for a null id, so registration() must run before
        // writing. It also throws a UTFDataFormatException for a string longer than 65535 encoded
        // bytes.
        os.writeUTF(m_id);
        os.writeUTF(((ElementTemplate)m_template).getID());
        os.writeUTF(m_value);
        // Null entries are written as "", so after a read round trip they come back as "", not
        // null.
        int nbrattr = (m_attributeValues != null) ? m_attributeValues.length : 0;		
		os.writeInt(nbrattr);
		if (nbrattr > 0)
		{
			for (int i=0; i<nbrattr; i++)
			{
			    String av = (m_attributeValues[i] != null) ? 
                                                          m_attributeValues[i] : "";
				os.writeUTF(av);
			}
		}
        int nbrelem = (m_elements != null) ? m_elements.size() : 0;
	    // Only the children's ids are written, not their content; each child must be written on
	    // its own for readElement/inspect to rebuild the tree.
	    os.writeInt(nbrelem);
		if (nbrelem > 0)
		{
			Enumeration e = m_elements.elements();
			while (e.hasMoreElements())
			{
				Element el = (Element) e.nextElement();
				os.writeUTF(el.m_id);
	        }
		}
    }

    /**
     * Read in an element. The template and the children are read as ids,
     * to be resolved later with inspect().
     */
    static public Element readElement(DataInputStream is) throws IOException
    {
        // Read in the exact order writeElement writes. The template is left as its id String and
        // the children as id Strings until inspect() runs.
        Element ne = new Element();  // construct with nulls
        ne.m_id = is.readUTF();
        ne.m_template = is.readUTF();
        ne.m_value = is.readUTF();
		// A zero count leaves the array null, the same as a template with no attributes.
		int nbrattr = is.readInt();
		if (nbrattr > 0)
		{
		    ne.m_attributeValues = new String[nbrattr];
			for (int i=0; i<nbrattr; i++)
			{
			    ne.m_attributeValues[i] = is.readUTF();
			}
		}
		int nbrelem = is.readInt();
		if (nbrelem > 0)
		{
		    ne.m_elements = new Vector();
			for (int i=0; i<nbrelem; i++)
			{
				ne.m_elements.addElement(is.readUTF());
			}
		}
        return ne;
    }
}
