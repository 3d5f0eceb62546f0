/*
 * Manages slide shows, where each show is an ordered list of item paths. All shows are kept in two
 * index-aligned vectors of titles and ";"-joined path strings, stored as course data parameters.
 * Selecting a show (GetSetShowsIndex) or creating one (CreateShow) puts its paths into m_curShow.
 * The item handlers then edit m_curShow in memory. Only SaveShow writes those edits back into the
 * stored vectors. The frame handlers move m_curFrame through m_curShow and forward the chosen path
 * in message 7009.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ShowsController extends Component implements MessagesID
{
	// properties
	Vector m_showsItemsList=null;
	/**
	 * Index-aligned with m_showsItemsList: entry i is the title of the show whose items are at
	 * entry i there.
	 */
	Vector m_showsTitle=null;
	/**
	 * Item paths of the selected show. The item and frame handlers need it set first by
	 * GetSetShowsIndex or CreateShow.
	 */
	Vector m_curShow=null;
	/**
	 * Position of the selected show in both vectors; -1 means no show is selected.
	 */
	int m_curShowIndex=-1;
	/**
	 * Position of the frame currently shown within m_curShow.
	 */
	int m_curFrame=0;
	// public methods
	public void connectToSession(iSession session)
	{
		super.connectToSession(session);
		// Handlers are registered by message id; a shared handler is given two ids and branches on
		// msgID.
		session.subscribeToMessage(20100,new CreateShow());
		session.subscribeToMessage(20103,new AddItemToShow());
		session.subscribeToMessage(20111,new RemoveItemsFromShow());
		// 20112 moves items up, 20113 moves them down
		MoveShowItems items=new MoveShowItems();
		session.subscribeToMessage(20112,items);
		session.subscribeToMessage(20113,items);
		session.subscribeToMessage(20107,new SaveShow());
		session.subscribeToMessage(20106,new DeleteShows());
		session.subscribeToMessage(20101,new GetShowsList());
		session.subscribeToMessage(20102,new GetSetShowsIndex());
		session.subscribeToMessage(20104,new GetShowTitle());
		session.subscribeToMessage(20105,new GetShowItemsList());
		session.subscribeToMessage(20108,new LoadShow());
		// 20109 steps to the next frame, 20110 to the previous one
		OnPrevNextFrame next=new OnPrevNextFrame();
		session.subscribeToMessage(20109,next);
		session.subscribeToMessage(20110,next);
		// 20114 asks for the previous frame, 20115 for the next one
		GetEnablePrevNext get=new GetEnablePrevNext();
		session.subscribeToMessage(20114,get);
		session.subscribeToMessage(20115,get);
	}
	public void initialize()
	{
		super.initialize();
		// parse props
		iCourseDataManager dataManager=m_session.getCourse().getDataManager();
		try
		{
			m_showsItemsList=(Vector)dataManager.getObjectParameter("showitemslist");
			m_showsTitle=(Vector)dataManager.getObjectParameter("showstitle");
		}
		catch (Exception e)
		{
			Log.println("InteractionsShowsManager.init() -"+e);
		}
		finally
		{
			// Running in finally ensures both vectors are non-null even when getObjectParameter
			// throws or the cast fails. A new empty vector is stored back under the same parameter
			// name.
			if (m_showsItemsList==null)
			{
				m_showsItemsList=new Vector();
				dataManager.setParameter("showitemslist",m_showsItemsList);
			}
			if (m_showsTitle==null)
			{
				m_showsTitle=new Vector();
				dataManager.setParameter("showstitle",m_showsTitle);
			}
		}
	}
	// private methods
	String vector2String(Vector v)
	{
		// Joins the elements with ";". For example, [a, b, c] gives "a;b;c" and an empty vector
		// gives "".
		String result="";
		for (int i=0;i<v.size();i++)
		{
			result=result+v.elementAt(i);
			if (i<v.size()-1)
				result=result+";";
		}
		return result;
	}
	Vector string2Vector(String s)
	{
		Vector result=new Vector();
		// Reverses vector2String. Empty tokens are dropped, so "a;;b" gives [a, b] and "" gives an
		// empty vector. For the same reason, a path must not contain ";".
		StringTokenizer st=new StringTokenizer(s,";");
		while (st.hasMoreTokens())
		{
			String r=st.nextToken();
			if ((r!=null)&&(r.compareTo("")!=0))
				result.addElement(r);
		}
		return result;
	}
	// inner classes
	public class GetShowItemsList implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			Hashtable p=new Hashtable();
			p.put("treeid","present");
			Vector v=new Vector();
			// For each path, sends message 2020 with treeid "present", reusing one table whose
			// "path" is overwritten each time. The String replies are collected in show order.
			for (int i=0;i<m_curShow.size();i++)
			{
				p.put("path",(String)m_curShow.elementAt(i));
				v.addElement((String)sendMessage(2020,p));
			}
			PanelManager.sendStringVectorToClient(params,v);
			return null;
		}
	}
	public class GetShowTitle implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String result=(String)m_showsTitle.elementAt(m_curShowIndex);
			// With no "connection" parameter the title is returned to the caller rather than sent
			// to a client. m_curShowIndex must point at an existing show.
			if (params.get("connection")==null) 
				return result;
			sendStringToClient(params,result);
			return null;
		}
	}
	public class SaveShow implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String strIndex=(String)params.get("index");
			int index=m_curShowIndex;
			if (strIndex!=null)
			{
				// An explicit "index" replaces the selected show as the slot to write.
				index=Integer.parseInt(strIndex);
			}
			String showtitle=(String)params.get("showtitle");
			if (showtitle!=null)
			{
				// Nothing is stored unless "showtitle" is given. When it is, the slot gets that
				// title plus the current m_curShow, even if the index names another show. Both
				// vectors are then stored again.
				m_showsTitle.setElementAt((String)params.get("showtitle"),index);
				String items=vector2String(m_curShow);
				m_showsItemsList.setElementAt(items,index);
				iCourseDataManager dataManager=m_session.getCourse().getDataManager();
				dataManager.setParameter("showitemslist",m_showsItemsList);
				dataManager.setParameter("showstitle",m_showsTitle);
			}
			// The client gets an empty reply whether or not anything was saved.
			sendStringToClient(params,"");
			return null;
		}
	}
	public class GetSetShowsIndex implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String strIndex=(String)params.get("index");
			if (strIndex!=null)
			{
				m_curShowIndex=Integer.parseInt(strIndex);
				m_session.getCourse().getDataManager();
				String items=(String)m_showsItemsList.elementAt(m_curShowIndex);
				// Rebuilds m_curShow from the stored string, discarding unsaved edits, and
				// restarts at frame 0.
				m_curShow=string2Vector(items);
				m_curFrame=0;
				strIndex=(String)params.get("file");
				if (strIndex!=null)
				{
					// A "file" value other than the literal "null" is returned as the result, and
					// "null" sends a blank page. In both cases the index is not sent.
					if (!"null".equals(strIndex))
						 return strIndex;
					else sendBlankHTMLToClient(params);
					return null;
				}
			}
			else strIndex=String.valueOf(m_curShowIndex);
			sendStringToClient(params,strIndex);
			return null;
		}
	}
	public class GetShowsList implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			PanelManager.sendStringVectorToClient(params,m_showsTitle);
			return null;
		}
	}
	public class DeleteShows implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String param=(String)params.get("delete");
			if (param!=null)
			{
				StringTokenizer st=new StringTokenizer(param,",");
				int minus=0;
				while (st.hasMoreTokens())
				{
					String r=st.nextToken();
					if ((r!=null)&&(r.compareTo("")!=0))
					{
						// minus accounts for the shift after each removal, which assumes ascending
						// indexes. For example, "1,3" removes show 1, then show 2, which was
						// originally show 3.
						int index=Integer.parseInt(r)-minus;
						m_showsItemsList.removeElementAt(index);
						m_showsTitle.removeElementAt(index);
						// Keeps the selection on the same show: it moves down one when an earlier
						// show is removed, and is cleared when the selected show itself is
						// removed.
						if (index<m_curShowIndex) m_curShowIndex--;
						else
						if (index==m_curShowIndex) m_curShowIndex=-1;
						minus++;
					}
				}
			}
			else
			{
				// Without a "delete" list, only the selected show is removed, if there is one.
				if (m_curShowIndex>=0)
				{
					m_showsItemsList.removeElementAt(m_curShowIndex);
					m_showsTitle.removeElementAt(m_curShowIndex);
					m_curShowIndex=-1;
				}
			}
			iCourseDataManager dataManager=m_session.getCourse().getDataManager();
			dataManager.setParameter("showitemslist",m_showsItemsList);
			dataManager.setParameter("showstitle",m_showsTitle);
			try
			{
				// Passes whether a show is still selected after the deletion.
				return PanelManager.replyFileToClient(ShowsController.this,params,m_curShowIndex!=-1);
			}
			catch (Exception e)
			{
				sendStringToClient(params,"");
				return null;
			}
		}
	}
	public class OnPrevNextFrame implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			// Navigation wraps around. With 3 frames, "next" from frame 2 goes to 0 and "previous"
			// from 0 goes to 2. A single-frame show stays at 0.
			if (m_curShow.size()==1)
				m_curFrame=0;
			else
			if (msgID==20109)
			{
				if (m_curFrame==m_curShow.size()-1)
					m_curFrame=0;
				else m_curFrame++;
			}
			else
			if (m_curFrame==0)
				m_curFrame=m_curShow.size()-1;
			else m_curFrame--;
			// The path is written into the caller's own params, which are then forwarded to
			// message 7009; that message's result is returned.
			params.put("path",(String)m_curShow.elementAt(m_curFrame));
			params.put("treeid","present");
			return sendMessage(7009,params);
		}
	}
	public class GetEnablePrevNext implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String result="0";
			// Replies "1" or "0" and does not account for wrapping. With 3 frames at frame 0,
			// previous (20114) gives "0" and next gives "1". Shows with fewer than two frames
			// always give "0".
			if (m_curShow.size()>1)
			{
				if (msgID==20114)
				{
					if (m_curFrame>0) result="1";
				}
				else
				{
					if (m_curFrame<m_curShow.size()-1) result="1";
				}
			}
			sendStringToClient(params,result);
			return null;
		}
	}
	public class LoadShow implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			// Always restarts at the first frame, so the show must have at least one item.
			m_curFrame=0;
			params.put("path",(String)m_curShow.elementAt(m_curFrame));
			params.put("treeid","present");
			return sendMessage(7009,params);
		}
	}
	public class MoveShowItems implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String indexes=(String)params.get("indexes");
			StringTokenizer st=new StringTokenizer(indexes,",");
			int[] idx=new int[st.countTokens()];
			for (int i=0;i<idx.length;i++)
				idx[i]=Integer.parseInt(st.nextToken());
			// Sorting lets adjacent selected items move as a block: moves up run in ascending
			// order and moves down in descending order. For [A,B,C,D] with "1,2", moving up gives
			// [B,A,C,D] and then [B,C,A,D]. Moving down gives [A,B,D,C] and then [A,D,B,C].
			Arrays.sort(idx);
			for (int i=0;i<idx.length;i++)
			{
				int index=idx[msgID==MSG_MOVE_SHOW_ITEMS_UP?i:idx.length-1-i];
				Object elt1=m_curShow.elementAt(index);
				Object elt2=null;
				if (msgID==20112)
				{
					elt2=m_curShow.elementAt(index-1);
					m_curShow.setElementAt(elt1,index-1);
					m_curShow.setElementAt(elt2,index);
				}
				else
				{
					elt2=m_curShow.elementAt(index+1);
					m_curShow.setElementAt(elt1,index+1);
					m_curShow.setElementAt(elt2,index);
				}
			}
			try
			{
				return PanelManager.replyFileToClient(ShowsController.this,params);
			}
			catch (Exception e)
			{
				sendStringToClient(params,"");
				return null;
			}
		}
	}
	public class RemoveItemsFromShow implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String indexes=(String)params.get("indexes");
			StringTokenizer st=new StringTokenizer(indexes,",");
			int minus=0;
			while (st.hasMoreTokens())
			{
				int index=Integer.parseInt(st.nextToken());
				// Subtracting minus assumes ascending indexes. For [A,B,C,D] with "0,2", removing
				// index 0 leaves [B,C,D], then index 1 is removed, leaving [B,D].
				m_curShow.removeElementAt(index-minus);
				minus++;
			}
			if (m_curFrame>=m_curShow.size())
				m_curFrame=Math.max(0,m_curShow.size()-1);
			try
			{
				return PanelManager.replyFileToClient(ShowsController.this,params);
			}
			catch (Exception e)
			{
				sendStringToClient(params,"");
				return null;
			}
		}
	}
	public class AddItemToShow implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			String s=(String)params.get("itempath");
			// get actual page and add to m_curShow
			m_curShow.addElement(s);
			// get the html page
			Hashtable p=new Hashtable();
			p.put("treeid","present");
			p.put("path",s);
			// The reply to message 2020 is only used as the fallback text when replyFileToClient
			// throws.
			s=(String)sendMessage(2020,p);
			try
			{
				return PanelManager.replyFileToClient(ShowsController.this,params);
			}
			catch (Exception e)
			{
				sendStringToClient(params,s);
				return null;
			}
		}
	}
	public class CreateShow implements iMessageHandler
	{
		public Object processMessage(int msgID,Hashtable params)
		{
			m_session.getCourse().getDataManager();
			m_curShow=new Vector();
			// Appends a slot with no items and the title "Undefined" and selects it. setParameter
			// is not called here, so persisting is left to SaveShow.
			m_showsItemsList.addElement("");
			m_showsTitle.addElement("Undefined");
			m_curShowIndex=m_showsTitle.size()-1;
			try
			{
				return PanelManager.replyFileToClient(ShowsController.this,params);
			}
			catch (Exception e)
			{
				// The fallback reply is the new show's index.
				sendStringToClient(params,""+m_curShowIndex);
				return null;
			}
		}
	}
}
