/*
 * Builds a tree control from a text stream. createTreeCtrl finds the header line whose trailing
 * number matches the requested id, skips five lines, and joins the following lines up to the next
 * header. It splits that text on tabs and newlines into the shared m_tokenizer.
 * convertStringToTreeCtrl then consumes those tokens recursively, adding leaves and nested
 * folders. The stream is closed when createTreeCtrl finishes, so a loader serves one call.
 */
package com.quanerio.edugen.client.treectrl;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

public class TreeCtrlLoader
{
    DataInputStream m_in;
    StringTokenizer m_tokenizer;

    static final String TOKEN_BRANCH = "BRANCH";
    static final String TOKEN_LEAF = "LEAF";
    static final String TOKEN_ENDOFLINE = "\n";
    static final String TOKEN_TREE_HEADER = "TREE_CONTROL";
    static final String TOKEN_END_OF_BRANCH = "}";
    static final String IMG_INDEX_DELIMETER = ",";

    public TreeCtrlLoader() {
        m_in = null;
        m_tokenizer = null;
    }

    public TreeCtrlLoader(InputStream in_s) {
        m_in = null;
        m_tokenizer = null;
        m_in = new DataInputStream(in_s);
    }

    public iTreeCtrl createTreeCtrl(int in_id) {
        TreeCtrl treeCtrl = null;
        String strLine = "";
        try {
            // Stops on a line like "TREE_CONTROL 3" when in_id is 3; the id is read from the text
            // after the header's length. A non-numeric id throws and is caught below, giving null.
            for ( strLine = m_in.readLine();
                  strLine != null &&
                   (strLine.indexOf(TOKEN_TREE_HEADER) == -1 ||
                   Integer.parseInt(strLine.substring(TOKEN_TREE_HEADER.length()).trim(), 10) !=
                   in_id);
                   strLine = m_in.readLine()) {
            }
            // No matching header was found; the finally block still closes the stream.
            if (strLine == null)
                return null;

            // skip the five lines following the header
            m_in.readLine();
            m_in.readLine();
            m_in.readLine();
            m_in.readLine();
            m_in.readLine();

            // Joins every line up to the next header line with "\n", but not after the last
            // line, so the tokenizer sees one string.
            String tmpToken = new String();
            strLine = m_in.readLine();
            while (strLine != null && strLine.indexOf(TOKEN_TREE_HEADER) == -1) {
                tmpToken = tmpToken.concat(strLine);
                strLine = m_in.readLine();
                if (strLine != null)
                    tmpToken = tmpToken.concat(TOKEN_ENDOFLINE);
            }
            // Tabs and newlines both delimit, so line breaks carry no meaning and consecutive
            // delimiters produce no empty tokens.
            m_tokenizer = new StringTokenizer(tmpToken, "\t\n");
            treeCtrl = new TreeCtrl();
            treeCtrl.setRoot(new TreeFolder());
            // Depth starts at 0 here, and each nested branch gets its parent's depth plus one.
            treeCtrl.getRoot().setDeep(0);
            convertStringToTreeCtrl(treeCtrl.getRoot());
            treeCtrl.setFirstVisibleItem(treeCtrl.getRoot().getFirstItem());
        }
        catch (EOFException e) {
        }
        catch (Exception e) {
            // Parse errors and unknown tokens discard the partial tree, whereas an EOFException
            // returns whatever was built.
            System.out.println("Exception in TreeCtrlLoader.createTreeCtrl: " + e);
            treeCtrl = null;
        }
        finally {
            if (m_in != null) {
                try {
                    m_in.close();
                    m_in = null;
                } catch (IOException e) {
                    System.out.println(e);
                }
            }
        }

        return treeCtrl;
    }

    /**
     * Reads records into in_folder until a "}" token returns control to the parent, or the tokens
     * run out. A record is type, name, one ignored token, a service string for leaves only, an
     * index list and a position.
     */
    protected void convertStringToTreeCtrl(TreeFolder in_folder) throws Exception {
        TreeItem item = null;
        String tmpToken;

        while (m_tokenizer.hasMoreTokens()) {
            tmpToken = m_tokenizer.nextToken();

            if (tmpToken.equals(TOKEN_LEAF))
                item = new TreeItem();
            else if (tmpToken.equals(TOKEN_BRANCH)) {
                item = new TreeFolder();
                ((TreeFolder)item).setDeep(in_folder.getDeep() + 1);
            }
            else if (tmpToken.equals(TOKEN_END_OF_BRANCH)) {
                return ;
            }
            else
                throw new Exception("Unknown item type in convertStringToTreeCtrl method");
            // the next should be a name of the newly filled item
            tmpToken = m_tokenizer.nextToken();
            item.setName(tmpToken);
            // This token is read and discarded for both item kinds.
            tmpToken = m_tokenizer.nextToken();
            if (!(item instanceof TreeFolder)) {
                tmpToken = m_tokenizer.nextToken();
                item.setServiceString(tmpToken);
            }
            // a comma-separated list of image indices and the position to take from it
            String indicesStr = m_tokenizer.nextToken();
            String imgNum = m_tokenizer.nextToken();
            int imgIdx = Integer.parseInt(imgNum, 10);
            // For "4,7,9" and position 1: i=0 leaves "7,9", then i=1 keeps "7". Position 2 leaves
            // "9" once no comma remains. A larger position also yields the last entry, and a list
            // without commas is used whole.
            for (int i = 0;
                 i <= imgIdx && indicesStr.indexOf(IMG_INDEX_DELIMETER) != -1;
                 i++) {
                if (i == imgIdx) {
                    indicesStr = indicesStr.substring(0, indicesStr.indexOf(IMG_INDEX_DELIMETER));
                }
                else {
                    indicesStr = indicesStr.substring(indicesStr.indexOf(IMG_INDEX_DELIMETER) + 1);
                }
            }
            byte byteIndex = 0;
            if (indicesStr != null)
                byteIndex = Byte.parseByte(indicesStr, 10);
            item.setIcnIndex(byteIndex);
            item.setParent(in_folder);
            in_folder.addItem(item);
            if (item instanceof TreeFolder) {
                // The child folder consumes tokens through its own "}" before this loop reads the
                // next sibling.
                convertStringToTreeCtrl(((TreeFolder)item));
            }
        }
    }
}
