package com.quanerio.edugen.client.treectrl;

/**
 * Callbacks from the tree control to its owner.
 */
public interface iTreeCtrlListener
{
    /**
     * Send request to the server to get specific folder structure.
     * This will return an exact folder, identified by the given
     * path. After creating folder its items should be filled
     * into the folder of the <code>TreeCtrl</code> (NetGetTreeView
     * does so through TreeCtrlLoaderClient.updateFolderStruct).
     * @param path Item path of the folder to fill.
     */
    void getFolderStructure(String path);

    /**
     * 
     * @param name String
     * @param serviceString String
     * @param path String
     */
    void onItemClick(String name, String serviceString, String path);

    /**
     * 
     * @param itemPath String
     * @param itemName String
     */
    void onItemDblClick(String itemPath, String itemName);

    /**
     * 
     * @param itemPath String
     * @return boolean
     */
    boolean onFolderClick(String itemPath);

    /**
     * Notifies that the first item is reached.
     */
    void onFirstItem();

    /**
     * Notifies that the last item is reached.
     */
    void onLastItem();

    /**
     * Notifies that an item between the first and last is reached.
     */
    void onMiddleItem();

    /**
     * 
     * @param path String
     * @param clicked boolean
     * @return boolean
     */
    public boolean onFolderOpen(String path, boolean clicked);

}
