package com.quanerio.sybex.server.content;

import com.quanerio.edugen.server.content.Content;

/**
 * The content of a Sybex course: its tree is made of SybexContentItem (built by SybexTreeLoader).
 */
public class SybexContent extends Content
{
    public SybexContent()
    {
        // The class name is stored in a static field, so it applies to every Content object.
        s_itemClassName = "com.quanerio.sybex.server.content.SybexContentItem";
    }
}
