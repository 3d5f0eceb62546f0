package com.quanerio.edugen.client.iconbar;

/**
 * Special interface for iconbar applets.
 *
 */
public interface iIconBarApplet
    {
    /**
     * Called after navigation so prev and next controls reflect the current position.
     */
    void updatePrevNext();
    }
