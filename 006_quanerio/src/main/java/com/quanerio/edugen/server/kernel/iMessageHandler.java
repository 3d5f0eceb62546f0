package com.quanerio.edugen.server.kernel;

import java.util.Hashtable;

public interface iMessageHandler 
{
    public Object processMessage(int strAction, Hashtable data);
}
