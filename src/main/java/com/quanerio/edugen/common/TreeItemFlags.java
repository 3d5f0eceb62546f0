/*
 * Byte codes for tree item states run from 0 to 4, and OWNERTREE_UNDEFINED uses -1, outside that
 * range, so it never equals a state code.
 */
package com.quanerio.edugen.common;

/**
 * Constants for iTreeItemAssistant interface implementors  
 */
public interface TreeItemFlags {
    /**
     * Tree item states
     */
    public static final byte ITEMSTATE_DISABLED = 0;
    public static final byte ITEMSTATE_NORMAL = 1;
    public static final byte ITEMSTATE_SELECTED = 2;
    public static final byte ITEMSTATE_HIGHLIGHTED = 3;
    public static final byte ITEMSTATE_VISITED = 4;
    public static final byte OWNERTREE_UNDEFINED = -1;
};
