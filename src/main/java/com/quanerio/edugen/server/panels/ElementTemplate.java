package com.quanerio.edugen.server.panels;

import java.util.Enumeration;
import java.util.Vector;

/**
 * ElementTemplate is a class that holds the information for various
 * elements and attributes. These elements and attributes appear in the
 * documents of a particular type.
 */
public class ElementTemplate 
{
	//====================================================================
	//	PRIVATE AND PROTECTED MEMBERS
	//====================================================================

	/**
	 * m_id is the id of this element template. It identifies the
	 * template of the element.
	 */
	protected String m_id = "element";

	/**
	 * m_elementName is the element name, the actual name given inside angle
	 * brackets in the markup schema.
	 */
	protected String m_elementName = "element";

	/**
	 * m_initValue is the initial value of this element. A null value keeps
	 * the element value empty.
	 */
	protected String m_initValue = null;

	/**
	 * m_attrs is a list of attribute specifiers for this element. The
	 * attribute specifiers are held in Attribute class objects. If m_attrs is
	 * null, then the element defined by this template does not have any
	 * attributes.
	 */
	protected Vector m_attrs = null;

	/**
	 * m_elementTemplates is a list of child element templates available for
	 * this element. If null then there
	 * aren't any child elements for this element.
	 */
	protected Vector m_elementTemplates = null;
	
	/**
	 * m_ref is the element reference if the template is actually used as a
	 * reference.
	 */
	protected String m_ref = null;
	
	/**
	 * m_amount is the amount of elements generated from this template to the
	 * same sub-tree (i.e. under the same parent).
	 */
	protected int m_amount = 1;

	//====================================================================
	//	METHODS
	//====================================================================

	/**
	 *	Read/write accessors for protected fields.
	 *
	 */
	public String getID()
	{
		return m_id;
	}

	public void setID(String s)
	{
		m_id = s;
	}

	public String getInitValue()
	{
		return m_initValue;
	}

	public void setInitValue(String sV)
	{
		m_initValue = sV;
	}

	public void setRef(String ref)
	{
		m_ref = ref;
	}
	
	public String getRef()
	{
		return m_ref;
	}
	
	public void setAmount(int am)
	{
		m_amount = am;
	}
	
	public int getAmount()
	{
		return m_amount;
	}

	public String getElementTemplateName()
	{
		return m_elementName;
	}

	public void setElementTemplateName(String name)
	{
		m_elementName = name;
	}

	public int getNumberElementTemplates()
	{
		if (m_elementTemplates != null)
		{
			return m_elementTemplates.size();
		}
		return 0;
	}

	public int getNumberAttributes()
	{
		if (m_attrs != null)
		{
			return m_attrs.size();
		}
		return 0;
	}

	/**
	 * addElementTemplate adds a child element to this element
	 * @param childElement - the child element template
	 * @return true if the adding of the element succeeded
	 */
	public boolean addElementTemplate(ElementTemplate childElement)
	{
		// Duplicates are found by equals on the Vector. For the first template added no check is
		// needed.
		if (m_elementTemplates == null) m_elementTemplates = new Vector();
		else if (m_elementTemplates.contains(childElement)) return false;
		m_elementTemplates.addElement(childElement);
		return true;
	}

	/**
	 * addAttribute adds a new attribute to this element
	 * @param attributeName - name of the attribute to add
	 * @param aV - initial attribute value
	 * @param aR - attribute reference
	 * @return true if the attribute was succeessfully added, attributeName
	 *              must be unique 
	 */
	public boolean addAttribute(String attributeName, String aV, String aR)
	{
		// A null name is refused, which keeps isAttributeName's m_name.equals call from ever
		// meeting a null.
		if (attributeName == null) return false;
		if (m_attrs == null) m_attrs = new Vector();
		else
		{
			// Names are unique, so a name-to-index lookup in Element gives exactly one slot.
			if (isAttributeName(attributeName)) return false;
		}
		m_attrs.addElement(new Attribute(attributeName, aV, aR));
		return true;
	}
    
    /**
     * Convenience: Get attribute name by index (starting from zero, 
     * respective to attribute values in Element class). 
     * No index error checking here !
     */
    public String getAttributeName(int index)
    {
        return ((Attribute)m_attrs.elementAt(index)).m_name;
    }

    /**
     * Convenience: Get attribute initial value by index (starting from zero, 
     * respective to attribute values in Element class). 
     * No index error checking here !
     */
    public String getAttributeInitValue(int index)
    {
        return ((Attribute)m_attrs.elementAt(index)).m_value;
    }

    /**
     * Convenience: Get attribute ref by index (starting from zero, 
     * respective to attribute values in Element class). 
     * No index error checking here !
     */
    public String getAttributeRef(int index)
    {
        return ((Attribute)m_attrs.elementAt(index)).m_ref;
    }

    /**
     * Convenience: Get attribute index by name (starting from zero, 
     * respective to attribute values in Element class), -1 if not found.
     */
    public int getAttributeIndexByName(String name)
    {
        if (m_attrs != null)
        {
            for (int i=0; i<m_attrs.size(); i++)
            {
                Attribute at = (Attribute)m_attrs.elementAt(i);
                // Returns the first match; attribute names are unique, see addAttribute.
                if (at != null && (at.m_name).equals(name)) return i;
            }
        }
        return -1;
    }

    /**
     * Convenience: Get attribute index by ref (starting from zero, 
     * respective to attribute values in Element class), -1 if not found.
     */
    public int getAttributeIndexByRef(String ref)
    {
        if (m_attrs != null)
        {
            for (int i=0; i<m_attrs.size(); i++)
            {
                Attribute at = (Attribute)m_attrs.elementAt(i);
                // Attributes without a ref are skipped, so a null ref never matches.
                if (at != null && at.m_ref != null && (at.m_ref).equals(ref)) return i;
            }
        }
        return -1;
    }

	/**
	 * isParent is used to check if this element template is a parent of the
	 * supplied object.
	 * @param o - the Java Object to check for
	 * @return true if the supplied object is one of the child element
	 *              templates of this element template
	 */
	public boolean isParent(Object o)
	{
		if (m_elementTemplates != null)
		{
			Enumeration e = m_elementTemplates.elements();
			while (e.hasMoreElements())
			{
				 if (o == e.nextElement()) return true;
			}
		}
		return false;
	}

	/**
	 * isElementTemplatesEmpty returns true if there aren't any child element
	 * templates defined for this element. same as
	 * getNumberElementTemplates() == 0
	 * @return if the child element list for this element is empty
	 */
	public boolean isElementTemplatesEmpty()
	{
		if (m_elementTemplates != null)
		{
			return m_elementTemplates.isEmpty();
		}
		return true;
	}

	/**
	 * isAttributesEmpty returns true if there aren't any attributes defined
	 * for this element. same as getNumberAttributes() == 0
	 * @return if the attribute list for this element is empty
	 */
	public boolean isAttributesEmpty()
	{

		if (m_attrs != null)
		{
			return m_attrs.isEmpty();
		}
		return true;
	}

	/**
	 * isAttributeName checks if the supplied string is an attribute name
	 * used in this element
	 * @param name - name of the attribute
	 * @return true if name is an attribute
	 */
	public boolean isAttributeName(String name)
	{
		if (m_attrs != null)
		{
			for (int i=0; i<m_attrs.size(); i++)
			{
				if (((Attribute) m_attrs.elementAt(i)).m_name.equals(name))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * getElementTemplate returns the supplied element template at index n. If
	 * index is outside the bounds of the element template list null will be
	 * returned.
	 * @see getNumberElementTemplates
	 * @param n - index of element template to fetch
	 * @return element template at supplied index
	 */
	public ElementTemplate getElementTemplate(int n)
	{
		// Out-of-range indices give null; Element.initialize would then fail on getAmount().
		if (m_elementTemplates != null && 
		     n >= 0 && n < m_elementTemplates.size())
		{
			return (ElementTemplate)m_elementTemplates.elementAt(n);
		}
		return null;
	}

	/**
	 * Simple external accessor for the element name.
	 */
	public String getStartElementString()
	{
		return ("<" + m_elementName + ">");
	}

	/**
	 * Get the start tag with attribute values and uniqueness id (handled as a
	 * special attribute name and value).
	 */
	public String getStartElementString(iElement e)
	{
		return getStartElementString(e, "");
	}

	/**
	 * get the start element string for the particular element (identified
	 * with id and tid). This method returns with attribute values and
	 * uniqueness ids (handled as a special attribute names and values).
	 * <element id="id" tid="templateId">
	 * <element id="id" tid="templateId" index="2" time="3">
	 * Please note the starting and ending quotes, there is a space between
	 * id and tid.
	 */
	public String getStartElementString(iElement e, String xtr)
	{
		String t = "<" + m_elementName;
		if (e != null)
		{
			// Attribute values are taken in template order by index, so the element's value array
			// must stay in step with m_attrs. The values are not escaped.
			t += " id=\"" + e.getID() + "\"" +
			     " tid=\"" + m_id + "\"";
			if (m_attrs != null)
			{
			    for (int i=0; i<m_attrs.size(); i++)
            {
			        t += " " + ((Attribute)
			                    m_attrs.elementAt(i)).m_name + 
			             "=\"" + e.getAttributeValue(i) + "\"";
			    }
			}
		}
		// A null extra string adds nothing, while "" still adds a trailing space, for example <x
		// id="1" tid="t" >.
		if (xtr != null) t += " " + xtr;
		t += ">";
		return t;
	}

	/**
	 * get the end element string for the element template. this just puts
	 * </ around the element's name. no iElement is needed for identification of
	 * the end element tag.
	 */
	public String getEndElementString()
	{
		return ("</" + m_elementName + ">");
	}
	
	/**
	 * Small data type that is used to hold information of attributes for a
	 * certain element
	 */
	private class Attribute
	{
		//	...name of the attribute
		protected String m_name = null;
		//	...value of the attribute
		protected String m_value = null;
		//	...reference of the attribute
		protected String m_ref = null;
		public Attribute(String name, String value, String ref)
		{
			//	...assign values
			m_name = name;
			m_value = value;
			m_ref = ref;
		}
	}
}
