package com.quanerio.edugen.server.tracking;

/**
 *  Ready State of Knowledge Model, etc. components of Tracking
 */
public interface ReadyStateID {
    /**
     * Set by the loaders when XML loading fails.
     */
    public static final int READYSTATE_ERRINITIALIZED = -1;
    public static final int READYSTATE_UNINITIALIZED = 0;
    public static final int READYSTATE_LOADING = 1;
    public static final int READYSTATE_LOADED = 2;
    public static final int READYSTATE_INTERACTIVE = 3;
    public static final int READYSTATE_COMPLETE = 4;
}//ReadyStateID
