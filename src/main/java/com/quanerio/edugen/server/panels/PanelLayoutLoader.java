/*
 * Reads panel, frame and iconbar layout definitions from an XML tree into the Hashtable given as
 * the destination, keyed by each layout's id. processXML scans the tree's direct children and
 * hands each PANEL, FRAME or ICONBAR element to its reader, which builds the matching layout
 * object and puts it in the table. Panels can carry a list of controls and iconbars a list of
 * buttons. Both lists are filled through readMainDataCtrls, which reads the class, id, layout and
 * skin layouts they share. Values are kept as raw strings taken from text child nodes; nothing is
 * parsed into numbers.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.server.kernel.XMLLoader;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PanelLayoutLoader extends XMLLoader
{
	public PanelLayoutLoader(Object dest,InputStream in)
	{
		super(dest,in);
	}

	// overridable methods
	public void processXML(Object dest,Node tree)
	{
		// The destination must be a Hashtable, or this cast throws ClassCastException.
		Hashtable layoutHashtable=(Hashtable)dest;
		NodeList nodes=tree.getChildNodes();
		if (nodes==null)
			return;
		for (int i=0;i<nodes.getLength();i++)
		{
			Node node=nodes.item(i);
			// Any other child, including whitespace text nodes, is ignored.
			if (node.getNodeName().equals("PANEL"))
				readPanelLayout(node,layoutHashtable);
			else
			if (node.getNodeName().equals("FRAME"))
				readFrameLayout(node,layoutHashtable);
			else
			if (node.getNodeName().equals("ICONBAR"))
				readIconbarLayout(node,layoutHashtable);
		}
	}

	// private methods
	void readPanelLayout(Node node,Hashtable layoutHashtable)
	{
		PanelLayout layout=new PanelLayout();
		// The CLASS and ID attributes are required. If either is missing, getNamedItem returns
		// null and this line throws NullPointerException.
		layout.setClassId(node.getAttributes().getNamedItem("CLASS").getFirstChild().getNodeValue());
		layout.setId(node.getAttributes().getNamedItem("ID").getFirstChild().getNodeValue());
		// lokup image - optional
		Node childNode=XMLLoader.findChildByName(node,"IMG");
		// Only the first child's value is taken, so the IMG element must have text directly inside
		// it.
		if (childNode!=null) layout.setImage(childNode.getFirstChild().getNodeValue());
		// lokup data
		childNode=XMLLoader.findChildByName(node,"PANDATA");
		if (childNode!=null)
		{
			NodeList list=childNode.getChildNodes();
			if (list!=null)
			{
				// One slot per element child; whitespace text between elements is skipped.
				Vector dataVector=new Vector();
				for (int i=0;i<list.getLength();i++)
					if (list.item(i).getNodeType()==Node.ELEMENT_NODE)
						dataVector.addElement(list.item(i).getFirstChild().getNodeValue());
				// The array keeps document order; three element children give an array of length
				// 3.
				String[] data=new String[dataVector.size()];
				dataVector.copyInto(data);
				layout.setData(data);
			}
		}
		// lookup controls - optional
		childNode=XMLLoader.findChildByName(node,"CTRLS");
		if (childNode!=null)
		{
			Vector controls=new Vector();
			readPanControlsLayout(childNode,controls);
			layout.setControls(controls);
		}
		// A later layout with the same id replaces the earlier one in the table.
		layoutHashtable.put(layout.getId(),layout);
	}
	void readFrameLayout(Node node,Hashtable layoutHashtable)
	{
		FrameLayout layout=new FrameLayout();
		layout.setId(node.getAttributes().getNamedItem("ID").getFirstChild().getNodeValue());
		// The PANEL attribute is required here, just as ID is.
		layout.setPanelId(node.getAttributes().getNamedItem("PANEL").getFirstChild().getNodeValue());
		// get config items - optional
		Node childNode=XMLLoader.findChildByName(node,"WIDTH");
		// WIDTH, HEIGHT, TIT and BG are each optional and stored as the raw text of their first
		// child.
		if (childNode!=null) layout.setWidth(childNode.getFirstChild().getNodeValue());
		childNode=XMLLoader.findChildByName(node,"HEIGHT");
		if (childNode!=null) layout.setHeight(childNode.getFirstChild().getNodeValue());
		childNode=XMLLoader.findChildByName(node,"TIT");
		if (childNode!=null) layout.setTitle(childNode.getFirstChild().getNodeValue());
		childNode=XMLLoader.findChildByName(node,"BG");
		if (childNode!=null) layout.setBackground(childNode.getFirstChild().getNodeValue());
		// get messageid - optional
		childNode=XMLLoader.findChildByName(node,"MSG");
		if (childNode!=null) layout.setMsg(childNode.getFirstChild().getNodeValue());
		layoutHashtable.put(layout.getId(),layout);
	}
	void readIconbarLayout(Node node,Hashtable layoutHashtable)
	{
		IconbarLayout layout=new IconbarLayout();
		// get id - optional
		Node childNode=node.getAttributes().getNamedItem("ID");
		// Without an ID attribute the id falls back to "iconbar", so a second iconbar without an
		// id replaces the first in the table.
		if (childNode!=null) layout.setId(childNode.getFirstChild().getNodeValue());
		else layout.setId("iconbar");
		// parse buttons - optional
		childNode=XMLLoader.findChildByName(node,"BUTTONS");
		if (childNode!=null)
		{
			Vector buttons=new Vector();
			readIcnBarButtonsLayout(childNode,buttons);
			layout.setButtons(buttons);
		}
		layoutHashtable.put(layout.getId(),layout);
	}
	void readIcnBarButtonsLayout(Node node,Vector buttons)
	{
		NodeList nodes=node.getChildNodes();
		if (nodes==null)
			return;
		for (int i=0;i<nodes.getLength();i++)
		{
			node=nodes.item(i);
			// Only BTN children become buttons, added in document order.
			if (node.getNodeName().equals("BTN"))
			{
				IcnbarButtonLayout layout=new IcnbarButtonLayout();
				// get main Data, class, id and layout
				readMainDataCtrls(node,layout);
				// get target and response - optional
				Node childNode=XMLLoader.findChildByName(node,"TARGET");
				if (childNode!=null) layout.setTarget(childNode.getFirstChild().getNodeValue());
				childNode=XMLLoader.findChildByName(node,"RESPONSE");
				// RESPONSE joins all its child values, so text split across several nodes, for
				// example a text node and a CDATA section, is kept whole.
				if (childNode!=null) layout.setResponse(mergeNodeValue(childNode));
				buttons.addElement(layout);
			}
		}
	}
	/**
	 * Joins the getNodeValue of each direct child in order. An element with no children gives "".
	 * Per DOM, a nested element child has a null value, which the concatenation adds as "null".
	 */
	String mergeNodeValue(Node node)
	{
		String result="";
		NodeList list=node.getChildNodes();
		for (int i=0;i<list.getLength();i++)
		{
			result=result+list.item(i).getNodeValue();
		}
		return result;
	}
	void readPanControlsLayout(Node node,Vector controls)
	{
		NodeList nodes=node.getChildNodes();
		if (nodes==null)
			return;
		for (int i=0;i<nodes.getLength();i++)
		{
			node=nodes.item(i);
			// Only CTRL children become controls; every other child is skipped.
			if (node.getNodeName().equals("CTRL"))
			{
				ControlLayout layout=new ControlLayout();
				// get main Data, class, id and layout
				readMainDataCtrls(node,layout);
				// get data - optional
				Node childNode=XMLLoader.findChildByName(node,"CTRLDATA");
				if (childNode!=null)
				{
					NodeList ctrlDataNodes=childNode.getChildNodes();
					if (ctrlDataNodes!=null)
					{
						// Unlike PANDATA, each entry joins all child values, so a data item may be
						// split across several text nodes. Whitespace text between elements is skipped.
						Vector dataVector=new Vector();
						for (int j=0;j<ctrlDataNodes.getLength();j++)
						{
							if (ctrlDataNodes.item(j).getNodeType()!=Node.ELEMENT_NODE) continue;
							String value="";
							NodeList actDataNodes=ctrlDataNodes.item(j).getChildNodes();
							for (int k=0;k<actDataNodes.getLength();k++)
								value=value+actDataNodes.item(k).getNodeValue();
							dataVector.addElement(value);
						}
						String data[]=new String[dataVector.size()];
						dataVector.copyInto(data);
						layout.setData(data);
					}
				}
				// add to the list
				controls.addElement(layout);
			}
		}
	}
	/**
	 * Shared by controls and iconbar buttons through iLayout, so both read these fields the same
	 * way.
	 */
	void readMainDataCtrls(Node node,iLayout layout)
	{
		// get class and id - mandatory
		layout.setClassId(node.getAttributes().getNamedItem("CLASS").getFirstChild().getNodeValue());
		layout.setId(node.getAttributes().getNamedItem("ID").getFirstChild().getNodeValue());
		// get layout - optional
		Node childNode=XMLLoader.findChildByName(node,"LAYOUT");
		if (childNode!=null) layout.setLayout(childNode.getFirstChild().getNodeValue());
		// get skins layout - optional
		childNode=XMLLoader.findChildByName(node,"SKINS_LAYOUTS");
		if (childNode!=null)
		{
			NodeList skinsLayoutNodes=childNode.getChildNodes();
			if (skinsLayoutNodes!=null)
			{
				Vector skinsLayouts=new Vector();
				for (int j=0;j<skinsLayoutNodes.getLength();j++)
				{
					Node actNode=skinsLayoutNodes.item(j);
					// Only LAYOUT elements count as skin layouts; whitespace and other children
					// are skipped.
					if (actNode.getNodeName().equals("LAYOUT"))
						skinsLayouts.addElement(actNode.getFirstChild().getNodeValue());
				}
				// The list is set even when it is empty, as long as SKINS_LAYOUTS is present.
				layout.setSkinsLayouts(skinsLayouts);
			}
		}
	}
}
