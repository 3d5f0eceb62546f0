package com.quanerio.edugen.client.treectrl;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeCtrlTags;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class TreeCtrlLoaderClient implements
	TreeCtrlTags,
	MessagesID
{
   DataInputStream m_in = null;
   /**
    * Set while processServerAnswer() runs. If a handler throws something other than EOFException,
    * it stays true.
    */
   boolean m_busy = false;

/**
 * This constructor may be used if you know input stream
 * for transferring data to this TreeCtrlLoaderClient.
 */
public TreeCtrlLoaderClient(InputStream in_stream)
{
   m_in = new DataInputStream(in_stream);
}

/**
 * This constructor uses given data stream
 * for transferring data to this TreeCtrlLoaderClient.
 */
public TreeCtrlLoaderClient(DataInputStream in_stream)
{
	m_in = in_stream;
}

/**
 * This constructor may be used if you have tree, created
 * by another TreeCtrlLoaderClient and dont know
 * correct source stream.
 */
public TreeCtrlLoaderClient()
{
}

/**
 * This method creates iTreeCtrl with specified root item.
 */
public iTreeCtrl createTreeCtrl(TreeFolder in_root)
{
	TreeCtrl treeCtrl = new TreeCtrl();

   treeCtrl.setRoot( in_root );

	return treeCtrl;
}

/**
 * This method creates iTreeCtrl getting info from stream passed to constructor.
 */
public iTreeCtrl createTreeCtrl()
{
   TreeCtrl treeCtrl = new TreeCtrl();
   // The root is the depth-0 folder; nested folders take parent depth + 1.
   treeCtrl.setRoot(new TreeFolder(0));

   try
   {
       // convert stream into the tree
       convertStreamToTreeCtrl(treeCtrl.getRoot());
       m_in.close();
       // Makes the first top-level item the first visible one; an empty tree is left without one.
       if(!treeCtrl.getRoot().isEmpty())
           treeCtrl.setFirstVisibleItem(treeCtrl.getRoot().getFirstItem());
   }
   catch (Exception e)
   {
       System.out.println("TreeCtrlLoaderClient.createTreeCtrl: " + e);
       // Any error in the stream returns null rather than a half-built tree.
       treeCtrl = null;
   }
   m_in = null;
                          
	return treeCtrl;
}

/**
 * This method creates tree from given input stream, and place
 * this tree in place specified by folder_id into specified treeCtrl.
 */
public void updateFolderStruct(iTreeCtrl in_treeCtrl, DataInputStream in_stream, boolean bSetFirst)
{
	try
	{
      String folder_id = in_stream.readUTF();
		
      TreeFolder folderToUpdate;
      
		// "root" means the tree's root; any other value is a path for findItemByPath().
		if(folder_id.compareTo("root") == 0)
		{
			// Get folder from root of a TreeCtrl
			folderToUpdate = in_treeCtrl.getRoot();
		}
		else
		{
			// Throws ClassCastException, caught below, when the path names a plain item.
			folderToUpdate = (TreeFolder) in_treeCtrl.findItemByPath(folder_id,
																   in_treeCtrl.getRoot());
		}
       
		if(folderToUpdate != null)
		{
			// Old children are dropped before the server's subtree is read in their place.
			folderToUpdate.removeAll();
			// convertStreamToTreeCtrl() reads from m_in, so the stream is put there for the
			// duration of the parse.
			m_in = in_stream;
			convertStreamToTreeCtrl(folderToUpdate);
			in_treeCtrl.hideSelection();
																
         if(bSetFirst)	
         	in_treeCtrl.setFirstVisibleItem(folderToUpdate);

			in_treeCtrl.updateScrollers();
			in_treeCtrl.refresh();
			// Not reached after an exception, so m_in can keep pointing at in_stream.
			m_in = null;
		}
	}
	catch (Exception e)
	{
		System.out.println("TreeCtrlLoaderClient: Exception in updateFolderStruct handler: " + e);
	}
}

public boolean isBusy()
{
	return m_busy;
}

/****************************************************************************
 * Message handlers
 ****************************************************************************/

void convertStreamToTreeCtrl(TreeFolder in_root) throws Exception
{
	char ch;
	TreeItem current = null;

	try
	{
		// Record format: '{' followed by open flag, or '@'; then icon byte, UTF name, state
		// byte, int colour index and int visited-colour index. '}' closes the current folder.
		// End of stream also ends parsing without an error.
		while ((ch = m_in.readChar()) != '}') // while not end of folder
		{
			if(ch == '{') // if start of subfolder happens -- parsing it
			{
				// A subfolder's depth is always one more than its parent's.
				current = new TreeFolder(in_root.getDeep()+1);
				((TreeFolder) current).setOpen(m_in.readBoolean());
			}
			else if(ch == '@') // if item happens -- parsing it
			{
				current = new TreeItem();
			}
			else
			{
            	throw new IOException("Bad input data for client TreeCtrl.");
			}

			current.setIcnIndex(m_in.readByte());
			current.setName(m_in.readUTF());
			// Set after setOpen(), so this byte replaces the open/closed state bits that setOpen()
			// wrote.
			current.setState(m_in.readByte());
			current.setColorIdx(m_in.readInt());
			current.setVColorIdx(m_in.readInt());
			current.setParent(in_root);
			// addItem() sets the local ID from the insertion order.
			in_root.addItem(current);

			if(current instanceof TreeFolder)
				convertStreamToTreeCtrl((TreeFolder) current);
		}
	}
	catch(EOFException e)
	{}
}

void openFolder(iTreeCtrl in_treeCtrl, DataInputStream in_stream)
{
	try
	{
      String folder_id = in_stream.readUTF();
		// The flag is read even when the folder turns out to be missing, so the stream stays
		// aligned for the next message.
		int first_id = in_stream.readBoolean()?1:0;
		TreeFolder folderToOpen = (TreeFolder) in_treeCtrl.findItemByPath(folder_id, in_treeCtrl.getRoot());
      
		if(folderToOpen != null)
		{
			in_treeCtrl.hideSelection();
			in_treeCtrl.openFolderAndMakeVisible(folderToOpen, first_id == 1);
		}
		else
		{
			System.out.println("TreeCtrlLoaderClient.openfolder(): folder is not found: " + folder_id);
      }
	}
	catch (Exception e)
	{
		System.out.println("TreeCtrlLoaderClient: Exception in openfolder handler: " + e);
	}
}

/**
 * Opens folders upto specified item and place it at the top of view area.
 */
void synchronizeTree(iTreeCtrl in_treeCtrl, DataInputStream in_stream)
{
	try
	{
		String path = in_stream.readUTF();
		in_treeCtrl.hideSelection();
		in_treeCtrl.synchronizeToItem(path);
	}
	catch (Exception e)
	{
		System.out.println("TreeCtrlLoaderClient: Exception in synchronizeTree handler: " + e);
	}      
}

/**
 * Selects item specified by its path.
 */
public void selectItem(iTreeCtrl in_treeCtrl, DataInputStream in_stream) throws Exception
{
	selectItem(in_treeCtrl, in_stream.readUTF());
}

public void selectItem(iTreeCtrl in_treeCtrl, String in_path) throws Exception
{
	// An empty path means "no selection" and is ignored.
	if(!in_path.equals(""))
		in_treeCtrl.setFocusedItem(in_path);
}

void moveItem(iTreeCtrl in_treeCtrl, DataInputStream in_stream)
{
	try
	{
		String where = in_stream.readUTF();
		String what = in_stream.readUTF();
		in_treeCtrl.moveItem(where, what);
	}
	catch (Exception e)
	{
		System.out.println("TreeCtrlLoaderClient: Exception in moveItem handler: " + e);
	}      
}

void setFirstVisibleItem(iTreeCtrl in_treeCtrl, DataInputStream in_stream)
{
	System.out.println("TreeCtrlLoaderClient: setFirstVisibleItem() ");

	try
	{
		String path = in_stream.readUTF();
		
		// The path is always read, but an empty one leaves the view unchanged.
		if(!path.equals(""))
		{
			in_treeCtrl.setFirstVisibleItem( in_treeCtrl.findItemByPath(path, in_treeCtrl.getRoot()) );
			in_treeCtrl.updateScrollers();
			in_treeCtrl.refresh();
		}
	}
	catch (Exception e)
	{
		System.out.println("TreeCtrlLoaderClient: Exception in setFirstVisibleItem handler: " + e);
	}      
}

/**
 * Reads message IDs from the server answer and dispatches them
 * to the handlers until the end of transaction or end of stream.
 */

   public void processServerAnswer(iTreeCtrl tree, InputStream is) throws Exception
   {
		m_busy = true;
       DataInputStream dis = new DataInputStream(is);
       int messageID = -1;
       String sID = null;
       try
       {
           // readUTF() never returns null; the loop ends on message 2012 or at end of stream.
           while ((sID = dis.readUTF()) != null)
           {
               // Message IDs arrive as decimal strings; a non-number throws NumberFormatException
               // and leaves m_busy true.
               messageID = Integer.parseInt(sID);
               // Unknown IDs are skipped without reading their data, which can leave the stream
               // out of step.
               switch (messageID)
               {
                   case 2013: // update folder structure
                   {
                       updateFolderStruct(tree, dis, true);
						break;
					}
                    case 2012: // end of transaction
                    {
                        m_busy = false;
  						// Returns without reading or closing the rest of the stream.
  						return;
               		}
               		case 2014: // open folder
               		{
                       openFolder(tree, dis);
                       break;
                   }
                   case 2018: // synchronize tree
                   {
                       synchronizeTree(tree, dis);
                       break;
                   }
                   case 2022: // set first visible item
                   {
                       setFirstVisibleItem(tree, dis);
                       break;
                   }
                   case 2021: // select item
                   {
                       selectItem(tree, dis);
                       break;
                   }
                   case 2010: // move item
                   {
                       moveItem(tree, dis);
                       break;
                   }
               }
           }
       }
       catch (EOFException e)// End of Stream
       {
       }
       m_busy = false;
   }

} /* end class */
