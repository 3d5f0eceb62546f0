package com.quanerio.edugen.client.treectrl;

/**
 * Callbacks from the tree control to its owner.
 */
public interface iTreeCtrlListener
{
    /**
     * Send request to the server to get specific folder structure.
     * This will return an exact folder, identified by the given
     * identifier. After creating folder there should be called
     * <i>addFolder</i> method of the <code>DeviceTreeCtrl</code>
     * class instance.
     * @param deviceID Folder identificator to create.
     */
    void getFolderStructure(String deviceID);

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
