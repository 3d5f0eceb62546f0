package com.quanerio.edugen.client.treectrl;

import java.awt.Color;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * <code>iTreeCtrl</code> is an interface which encapsulates TreeCtrl
 * functionality.
 * Use it whether you want to implement another Tree component
 * which should be based on <code>TreeCtrl</code>.
 * <br>Regular <code>TreeCtrl</code> derives this class and implements
 * the functionality.
 * @see TreeCtrl
 */
public interface iTreeCtrl
{
    /**
     * Sets the control's position and size in pixels.
     */
    void setRect(int left, int top, int width, int height);

    void addListener( iTreeCtrlListener listener );

    void hideSelection();

    void setID(int nID);

    int getID();

    // Update text scrollbars info.
    void updateScrollers();

    /**
     * Moves an item.
     * @param SourcePath Item's source path.
     * @param DestPath Item's destination path.
     */
    void moveItem(String SourcePath, String DestPath);

    /**
     * Reports whether the control is busy.
     */
    boolean isBusy();

    /**
     * When true, only one folder may be open at a time.
     */
    void singleOpenedFolder(boolean single);

    /**
     * The assistant does all item drawing and hit tests.
     */
    void setItemAssistant(iTreeItemAssistant assistant);

    iTreeItemAssistant getItemAssistant();

    void setBkColor(Color color);

    /**
     * Makes path from root to selected item.
     * @param item Destination item for makeing a path to.
     * @return Stringdefining selected item path.
     * from tree root.
     */
    String makeItemPath(TreeItem item);

    /**
     * Path of the selected item, built like makeItemPath.
     */
    String getSelectedItemPath();

    /**
     * Icon strip image, cut into icons by index.
     */
    void setPattern(Image img);

    Image getPattern();

    String getSelectedItemName();

    /**
     * Size of the icon strip pattern.
     */
    void setPatternSize(int width, int height);

    void showTooltip(boolean show);

    TreeItem getFocusedItem();

    /**
     *
     * @param itemPath String
     */
    void setFocusedItem(String itemPath);

    int getPatternWidth();

    void clearMemory();

    void onKeyDown( int nChar );

    TreeItem getFirstVisibleItem();

    /**
     *
     * @param item TreeItem
     */
    void setFirstVisibleItem(TreeItem item);

    /**
     * Open folder and make it visible.
     * @param  folder Folder
     * @param  state Open
     */
    void openFolderAndMakeVisible(TreeFolder folder, boolean state);

    /**
     * Sets whether opening a folder also makes it active.
     */
    void openAndActive(boolean fOpenAndActive);

    /**
     *
     * @param root TreeFolder
     */
    void setRoot( TreeFolder root );

    TreeFolder getRoot();

    /**
     *
     * @param path String
     * @param parentFolder TreeFolder
     * @return TreeItem
     */
    TreeItem findItemByPath(String path, TreeFolder parentFolder);

    /**
     *
     * @param path String
     */
    void synchronizeToItem(String path);

    /**
     * 
     * @param listener iTreeCtrlListener
     */
    void setListener(iTreeCtrlListener listener);

    /**
     * 
     * @param show boolean
     */
    void showTreeCtrl(boolean show);

    /**
     * 
     * @return int
     */
    int getPatternHeight();

    /**
     * 
     * @param serviceString String
     */
    void synchronizeToItemData(String serviceString);

    /**
     * Repaints the tree with its current state.
     */
    void refresh();

    /**
     * 
     * @return Rectangle
     */
    Rectangle getPaintRect();
}
