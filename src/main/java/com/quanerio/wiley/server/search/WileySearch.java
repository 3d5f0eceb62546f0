/*
 * Serves keyword search and glossary lookups for a course session over numbered session messages.
 * initialize reads a binary full-text index (a path table plus per-keyword lists of path numbers)
 * and a glossary file, and connectToSession registers one handler per message number. The glossary
 * file has one of two layouts, chosen by the search/glossary integer setting: grouped term tables
 * (loadData) or flat keyword records with id, anchor and visibility (loadInteractionData). The
 * handlers share the tables that initialize builds, and they also share the current glossary id
 * and anchor, which some messages set and others read back.
 */
package com.quanerio.wiley.server.search;

import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.search.Search;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WileySearch extends Search
{


	/**
	 * Keywords in file order, filled only by the flat layout; getKeys lists those whose visibility
	 * is "1".
	 */
	public String[] m_glossKeys;
	private boolean fTxt = false;
	/**
	 * Full-text index from keyword to KeyLink; searches look keys up in lowercase, so only
	 * lowercase entries can match.
	 */
	private Hashtable fkeys = null;

	/**
	 * Holds two shapes: in the grouped layout a Vector of group names maps to a Hashtable of term
	 * to text, and in the flat layout a keyword maps to its id string.
	 */
	public Hashtable m_groups = null;
	/**
	 * Distinct group names across all groups, sorted case-insensitively; filled only by the
	 * grouped layout.
	 */
	public Vector m_groupsKeys = null;
	/**
	 * Per-keyword anchor and visibility strings from the flat layout; a visibility of "1" means
	 * the keyword is listed.
	 */
	protected Hashtable m_anchores = new Hashtable();
	protected Hashtable m_visibility = new Hashtable();
	/**
	 * "1" by default, replaced by GlossaryBioInquiry, set to "0" by ClearAnchor and read by
	 * message 8019.
	 */
	protected String m_current_anchor = "1";
	/**
	 * The int values stored in each KeyLink are positions in this array.
	 */
	public String index_paths[];
	private String m_wordsPath = null;
	/**
	 * 1 selects the flat glossary layout and 0 the grouped one; it also picks the branch in
	 * getKeys.
	 */
	int isInteraction = 0;
	/**
	 * Written by message 8015; message 8016 returns its first character.
	 */
	private String currGlossaryID = null;


	public void initialize()
	{
		super.initialize();
		fkeys = new Hashtable();
		try {
			// Index layout: an int path count, that many UTF paths, an int keyword count, then for
			// each keyword a UTF key, an int n and n ints.
			String file = m_session.getCourse().getDataManager().getParameter("search", "wiley_index", "media/search/search_index.dat");
			DataInputStream dis = new DataInputStream(m_session.getCourse().getDataManager().getFile(file));

			int cnt = dis.readInt();
			index_paths = new String[cnt];
			for(int i=0;i<cnt;i++)
				index_paths[i] = dis.readUTF();
			cnt = dis.readInt();
			for(int i=0;i<cnt;i++)
			{
				String key = dis.readUTF();
				int cnt2 = dis.readInt();
				int[] data = new int[cnt2];
				for(int i2=0;i2<cnt2;i2++)
					data[i2] = dis.readInt();
				fkeys.put(key, new KeyLink(data));
			}
			dis.close();
			Log.println("SEARCH INFO : seacrh_index loaded.");
		} catch (IOException e) {
			Log.println("SEARCH ERROR : Can't load full index !");
		}
		try {
			String file = m_session.getCourse().getDataManager().getParameter("search", "wiley_glossary", "media/search/glossary.dat");
			// Defaults to 0, so the grouped layout is used unless the setting is 1.
			isInteraction = m_session.getCourse().getDataManager().getInteger("search", "glossary", 0);
			if(isInteraction == 1)
				loadInteractionData(m_session.getCourse().getDataManager().getFile(file));
			else
				loadData(m_session.getCourse().getDataManager().getFile(file));
			Log.println("SEARCH INFO : glossary index loaded.");
		} catch (IOException e) {
			Log.println("SEARCH ERROR : Can't load glossary index !");
		}
		// With the default "a001", message 8016 answers "a".
		currGlossaryID = m_session.getCourse().getDataManager().getParameter("search", "start_glossary_id", "a001");
	}
	public void connectToSession(iSession session)
	{
		super.connectToSession(session);
		// Message numbers: 8010 full-text search, 8011 grouped glossary, 8017 flat glossary
		// lookup, 8015 glossary id, 8016 its letter, 8018 words path, 8019 and 8020 anchor read
		// and reset.
		session.subscribeToMessage(8010, new FullIndexSearchJava());
		session.subscribeToMessage(8011, new Glossary());
		session.subscribeToMessage(8017, new GlossaryBioInquiry());
		session.subscribeToMessage(8015, new GetSetGlossaryID());
		session.subscribeToMessage(8016, new GetGlossaryLetterID());
		session.subscribeToMessage(8018, new GetWordsPath());
		session.subscribeToMessage(8019, new GetCurrentAnchor());
		session.subscribeToMessage(8020, new ClearAnchor());
	}

	/**
	 * Grouped layout: an int group count, then for each group an int n, n UTF names, an int m and
	 * m UTF term/text pairs.
	 */
	protected void loadData(InputStream is) throws IOException
	{

		m_groups = new Hashtable();
		m_groupsKeys = new Vector(1,1);
		DataInputStream dis = new DataInputStream(is);
		int gcnt = dis.readInt();
		for(int i=0;i<gcnt; i++)
		{
			Vector groupNames = new Vector(1,1);
			Hashtable terms = new Hashtable();
			int cnt = dis.readInt();
			for(int i2=0;i2<cnt;i2++)
				groupNames.addElement(dis.readUTF());
			cnt = dis.readInt();
			for(int i2=0;i2<cnt;i2++)
				terms.put(dis.readUTF(), dis.readUTF());
			// Vector equality goes by contents, so a later group with the same name list replaces
			// the earlier one.
			m_groups.put(groupNames, terms);
		}
		dis.close();
		Enumeration enum2 = m_groups.keys();
		while (enum2.hasMoreElements()) {
			Vector ress = (Vector)enum2.nextElement();
			for (int i =0; i<ress.size(); i++)
			{
				m_groupsKeys.addElement(ress.elementAt(i));
			}
		}
		// Removes duplicates by linear scan and keeps the first occurrence, so the cost is
		// quadratic in the number of names.
		Vector newVec = new Vector(1,1);
		Enumeration enum3 = m_groupsKeys.elements();
		while (enum3.hasMoreElements()) {
			String value = (String)enum3.nextElement();
			boolean flag  = false;
			for (int j =0; j<newVec.size(); j++)
			{
				if(((String)(newVec.elementAt(j))).equals(value))
				{
					flag = true;
					break;
				}
			}
			if(!flag)
			{
				newVec.addElement(value);
			}
		}
		m_groupsKeys = newVec;
		m_groupsKeys = OrderingVectorString(m_groupsKeys);
	}

	/**
	 * Flat layout: an int count followed by records of four UTF strings: keyword, id, anchor and
	 * visibility. A repeated keyword overwrites the map entries but appears twice in m_glossKeys.
	 */
	protected void loadInteractionData(InputStream is) throws IOException
	{
		m_groups = new Hashtable();
		DataInputStream dis = new DataInputStream(is);
		int gcnt = dis.readInt();
		m_glossKeys = new String [gcnt];
		for(int i=0;i<gcnt; i++)
		{
			String keyword = dis.readUTF();
			m_glossKeys[i] = keyword;
			String keyword_id = dis.readUTF();
			m_groups.put(m_glossKeys[i],keyword_id);
			String anchor = dis.readUTF();
			m_anchores.put(m_glossKeys[i],anchor);
			String vis = dis.readUTF();
			m_visibility.put(m_glossKeys[i],vis);
		}
		dis.close();
	}

	/**
	 * Writes an int count followed by that many UTF keywords to the client stream.
	 */
	public void getKeys(DataOutputStream out)
	{
		try{
			if(isInteraction == 0)
			{
				out.writeInt(m_groupsKeys.size());
				for (int i=0; i<m_groupsKeys.size(); i++)
				{
					String res = (String)m_groupsKeys.elementAt(i);
					if(res != null)
						out.writeUTF(res);
				}
			}
			else if (isInteraction == 1 && m_glossKeys != null)
			{
				// A first pass counts the visible keywords so that the count written matches the
				// strings the second pass sends.
				int shown = 0;
				for (int i=0; i<m_glossKeys.length; i++)
					if(((m_visibility.get(m_glossKeys[i])).equals("1")) && m_glossKeys[i] != null)
						shown++;
				out.writeInt(shown);
				for (int i=0; i<m_glossKeys.length; i++)
				{
					String res = m_glossKeys[i];
					if(((m_visibility.get(res)).equals("1")) && res != null)
						out.writeUTF(res);
				}
			}
		}catch (IOException e) {
			this.Log.println("ERROR: Can't send keywords list !");
		}
	}

	/**
	 * Maps each path number to its path in stored order, keeping any duplicates.
	 */
	public Vector linksToString(KeyLink kl)
	{
		// unknown keyword: no links
		if(kl == null)
			return null;
		Vector v = new Vector(1,1);
		int [] links = kl.getLinks();
		for(int i=0; i<links.length; i++)
			v.addElement(index_paths[links[i]]);
		return v;
	}

	/**
	 * With state false (OR) the result is every path of kl1 followed by the paths of kl2 that are
	 * not in kl1; with state true (AND) it is the kl2 paths, in kl2 order, that also occur in kl1.
	 * Example: links {3,5} and {5,7} give paths 3,5,7 for OR and path 5 for AND.
	 */
	public Vector makeResultVector(KeyLink kl1, KeyLink kl2, boolean state)
	{
		Vector v = new Vector(1,1);
		int [] links1 = kl1.getLinks();
		int [] links2 = kl2.getLinks();
		if(state == false) // OR action
		{
			for(int i=0; i<links1.length; i++)
				v.addElement(index_paths[links1[i]]);
			for(int i1=0; i1<links2.length; i1++)
			{
				boolean flag = true;
				int n = links2[i1];
				for(int i2=0; i2<links1.length; i2++)
				{
					if(links1[i2]==n)
					{
						flag = false;
						break;
					}
				}
				if(flag)
					v.addElement(index_paths[n]);
			}
		}
		else	// AND action
		{
			for(int i1=0; i1<links2.length; i1++)
			{
				boolean flag = false;
				int n = links2[i1];
				for(int i2=0; i2<links1.length; i2++)
				{
					if(links1[i2]==n)
					{
						flag = true;
						break;
					}
				}
				if(flag)
					v.addElement(index_paths[n]);
			}
		}
		return v;
	}

	public Vector makeResultVector(Vector v1, Vector v2, boolean state)
	{
		Vector v = new Vector(1,1);
		if(state == false) // OR action
		{
			// In OR mode the result is v1 itself, extended in place with v2's new entries.
			v=v1;
			for(int i1=0; i1<v2.size(); i1++)
			{
				boolean flag = true;
				String n = (String) v2.elementAt(i1);
				for(int i2=0; i2<v1.size(); i2++)
				{
					if(((String)v1.elementAt(i2)).equals(n))
					{
						flag = false;
						break;
					}
				}
				if(flag)
					v.addElement(n);
			}
		}
		else	// AND action
		{
			for(int i1=0; i1<v2.size(); i1++)
			{
				boolean flag = false;
				String n = (String)v2.elementAt(i1);
				for(int i2=0; i2<v1.size(); i2++)
				{
					if(((String)v1.elementAt(i2)).equals(n))
					{
						flag = true;
						break;
					}
				}
				if(flag)
					v.addElement(n);
			}
		}
		return v;
	}

	/**
	 * Resolves the keyword through m_groups to a file, or to "/glossary_term.htm" with a not-found
	 * message, and passes the parameters on as message 3. A null keyword still sends message 3,
	 * with an empty result and no "file" entry.
	 */
	public Object makeSearch (int aActionID, Hashtable aParams) {
		Vector tempResult = m_result_keys;
		try {
			String keyword = (String)aParams.get("keyword");
			if(keyword == null)
				m_result = "";
			else
			{
				keyword = keyword.replace('+', ' ');
				m_session.getCourse().getDataManager().setParameter("last_search_key", keyword);
				String generalName = (String)m_groups.get(keyword);
				if(generalName != null)
					aParams.put("file", generalName);
				else
				{
					m_result = "<P CLASS=\"found\">No items found!</P>";
					aParams.put("file", "/glossary_term.htm");
				}
			}
			sendMessage(3, aParams);
		} catch (Exception e) {
			Log.print(e);
		}
		return null;
	}

	/**
	 * Insertion sort into a new Vector that compares lowercased strings; s1 goes before the first
	 * earlier entry that is strictly greater, so equal entries keep their order. Example:
	 * ["b","A","a"] becomes ["A","b"], then "a" ties with "A", passes it and lands before "b",
	 * giving ["A","a","b"].
	 */
	public Vector OrderingVectorString(Vector v)
	{
		int k = v.size();
		Vector v2 = new Vector(1,1);
		if(k == 0)
			return v2;
		v2.addElement(v.elementAt(0));
		for(int i=1; i<k; i++)
		{
			String s1=(String)v.elementAt(i);
			v2.addElement(s1);
			for(int n=0; n<i; n++)
			{
				String s2=(String)v2.elementAt(n);
				s2=s2.toLowerCase();
				if(s1.toLowerCase().compareTo(s2)<0)
				{
					for(int j=i; j>n; j--)
					{
						v2.setElementAt(v2.elementAt(j-1), j);
					}
					v2.setElementAt(s1, n);
					break;
				}
			}
		}
		return v2;
	}

	/**
	 * Works on the grouped layout and merges the terms of every group whose name list contains the
	 * keyword; a term found in more than one group keeps the text of the last group enumerated.
	 * With no match the result is empty, not null.
	 */
	public Hashtable findNeededHashtable(String keyword)
	{
		Hashtable returnHashtable = new Hashtable();
			Enumeration keys = m_groups.keys();
			while(keys.hasMoreElements())
			{
				Vector key = (Vector)keys.nextElement();
				for(int i=0; i<key.size(); i++)
				{
					if(((String)key.elementAt(i)).equals(keyword))
					{
						Hashtable h = (Hashtable)m_groups.get(key);

						Enumeration keys1 = h.keys();
						while(keys1.hasMoreElements())
						{
							Object k = keys1.nextElement();
							returnHashtable.put(k, h.get(k));
						}
					}
				}
			}
		return returnHashtable;
	}

	/**
	 * Wraps the array it is given without copying it.
	 */
	public static class KeyLink
	{
		int m_links[];

		public KeyLink(int [] links)
		{
			m_links = links;
		}

		public int[] getLinks()
		{
			return m_links;
		}
	}

	/**
	 * Answers with an int hit count and then, for each hit, three UTF strings: path, text and "0".
	 */
	class FullIndexSearchJava implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			String nick = m_session.getUserProfile().getNick();
			try
			{
				String keyword = (String)params.get("keyword");
				iConnection lHTTPConnection = (iConnection)params.get("connection");
				lHTTPConnection.writeHttpHeaderForFile("application/x-netget");
				DataOutputStream out = new DataOutputStream(lHTTPConnection.getOutputStream());
				if(keyword != null)
				{
					keyword = keyword.replace('+', ' ');
					m_session.getCourse().getDataManager().setParameter("last_search_key", keyword);
					Log.println("Search: "+keyword);
					StringReader sr = new StringReader(keyword);
					StreamTokenizer t = new StreamTokenizer(sr);
					boolean flagAndAction = false;
					boolean flagOrAction = false;
					// " & " is tested first, so a query holding both operators is treated as AND;
					// an operator at index 0 is not recognised.
					flagAndAction = keyword.indexOf(" & ")>0;
					if(!flagAndAction)
						flagOrAction = keyword.indexOf(" | ")>0;
					// With an operator, the first term is the text before the first space and the
					// second is the text after the last space, so "red blood | cell" searches
					// "red" OR "cell". Without one, the whole trimmed query is a single term.
					String keyword1 = flagAndAction|flagOrAction?keyword.substring(0,keyword.indexOf(" ")):keyword.trim();
					keyword1 = keyword1.toLowerCase();
					String keyword2 = flagAndAction|flagOrAction?keyword.substring(keyword.lastIndexOf(" ")+1):"";
					keyword2 = keyword2.toLowerCase();
					Vector keyword1Vector = null;
					KeyLink keyword1Link = null;
					if(fkeys.containsKey(keyword1))
						keyword1Link = (KeyLink) fkeys.get(keyword1);
					if(keyword2.equals(""))
					{
						keyword1Vector = linksToString(keyword1Link);
					}
					else 
					{	
						if(fkeys.containsKey(keyword2))
						{
							KeyLink keyword2Link = (KeyLink) fkeys.get(keyword2);
							// The second term is known and the first is not: AND can match
							// nothing, and OR falls back to the second term's paths.
							if(keyword1Link == null)
							{
								if(flagAndAction)
								{
									out.writeInt(0);
									return null;
								}
								else
								{
									keyword1Vector = linksToString(keyword2Link);
								}
							}
							else
								keyword1Vector = makeResultVector(keyword1Link, keyword2Link, flagAndAction);
						}
						else
						{
							// The second term is unknown: AND answers 0 hits, and OR falls back to
							// the first term's paths, which may also be null.
							if(flagAndAction)
							{
								out.writeInt(0);
								return null;
							}
							else
								keyword1Vector = linksToString(keyword1Link);
						}
					}
					if(keyword1Vector == null)
					{
						out.writeInt(0);
						return null;
					}
					Vector found = new Vector(1,1);
					for (int i = 0; i < keyword1Vector.size(); i++) 
					{
						String f = (String) keyword1Vector.elementAt(i);
						// The "path" entry is what message 2020 reads to produce the page text.
						params.put("path", f);
						String htm = "";
						// Paths containing '/' are page paths and get their text from message
						// 2020. Other entries are labelled as glossary hits. An entry is skipped
						// when its text is null, and it is not included in the count.
						if(f.indexOf("/") != -1)
							htm = (String)sendMessage (2020, params);
						else
							htm = "Glossary: "+keyword;
						if(htm != null)
						{
							found.addElement(f);
							found.addElement(htm);
						}
					}
					// found holds path/text pairs, so half its size is the number of hits written.
					out.writeInt(found.size() / 2);
					for (int i = 0; i < found.size(); i += 2)
					{
						out.writeUTF((String) found.elementAt(i));
						out.writeUTF((String) found.elementAt(i + 1));
						out.writeUTF("0");
					}
					return null;
				}
				// A request without a keyword gets a zero count.
				out.writeInt(0);
			}
			catch (Exception e) {
				Log.print(e);
			}
			return null;
		}
	}

	class Glossary implements iMessageHandler
	{
		/**
		 * Answers with an int count and then the merged glossary terms as UTF term/text pairs,
		 * sorted case-insensitively by term.
		 */
		public Object processMessage(int action, Hashtable params)
		{
			String nick = m_session.getUserProfile().getNick();
			try
			{
				String keyword = (String)params.get("keyword");
				iConnection lHTTPConnection = (iConnection)params.get("connection");
				lHTTPConnection.writeHttpHeaderForFile("application/x-netget");
				DataOutputStream out = new DataOutputStream(lHTTPConnection.getOutputStream());
				if(keyword != null)
				{
					keyword = keyword.replace('+', ' ');
					m_session.getCourse().getDataManager().setParameter("last_search_key", keyword);
					Hashtable returnedHashtable = findNeededHashtable(keyword);
					if(returnedHashtable!=null)
					{
						out.writeInt(returnedHashtable.size());
						Vector vect = new Vector(1,1);
						Enumeration keys = returnedHashtable.keys();
						while(keys.hasMoreElements())
						{
							vect.addElement((String)keys.nextElement());
						}
						vect=OrderingVectorString(vect);
						for (int i=0; i < vect.size(); i++)
						{
							String k = (String) vect.elementAt(i);	
							String value = (String)returnedHashtable.get(k);
							if(k != null && value != null)
							{	
								out.writeUTF(k);
								out.writeUTF(value);	
							}
						}
					}
					else
						out.writeInt(0);
				}
				else
					out.writeInt(0);
				out.flush();
				out.close();
			}
			catch (Exception e) {
				Log.print(e);
			}
			return null;
		}
	}

	/**
	 * Uses the flat layout, where m_groups maps a keyword to its id. For a known keyword it
	 * records the keyword's anchor, using "1" if none, and sends the id to the client; an unknown
	 * keyword sends nothing.
	 */
	class GlossaryBioInquiry implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			String nick = m_session.getUserProfile().getNick();
			String buf = "";
			try
			{
				String keyword = (String)params.get("keyword");
				if(keyword != null)
				{
					keyword = keyword.replace('+', ' ');
					m_session.getCourse().getDataManager().setParameter("last_search_key", keyword);
					if(m_groups.containsKey(keyword))
					{
						String id = (String)m_groups.get(keyword);
						m_current_anchor= (String)m_anchores.get(keyword);
						if(id == null)
							id = "";
						if(m_current_anchor == null)
							m_current_anchor ="1";
						sendStringToClient(params,id);
					}
				}
			}
			catch (Exception e) {
				Log.print(e);
			}
			return null;
		}
	}

	class GetSetGlossaryID implements iMessageHandler
	{
		/**
		 * Without an "id" this acts as a getter and returns the current id, or "" if there is
		 * none. With an id it stores it and forwards to message 4 when both "xml" and "xsl" are
		 * present, otherwise returning "glossary.htm".
		 */
		public Object processMessage(int action, Hashtable params)
		{
			String id = (String)params.get("id");
			if(id == null)
			{
				if(currGlossaryID != null)
					id = currGlossaryID;
				else
					id = "";
				return id;
			}
			currGlossaryID = id;

			Object o_xml = params.get("xml");
			Object o_xsl = params.get("xsl");

			if(o_xml != null && o_xsl != null ){
				return sendMessage (4, params);
			}
			else{
				return "glossary.htm";
			}
		}
	}

	class GetWordsPath implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			return m_wordsPath;
		}
	}

	class GetGlossaryLetterID implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			return (currGlossaryID != null?String.valueOf(currGlossaryID.charAt(0)):"");
		}
	}

	class GetCurrentAnchor implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			return m_current_anchor;
		}
	}

	class ClearAnchor implements iMessageHandler
	{
		public Object processMessage(int action, Hashtable params)
		{
			// "0" differs from the "1" that GlossaryBioInquiry falls back on when a keyword has no
			// anchor.
			m_current_anchor = "0";
			return null;
		}
	}

}
