/*
 * Declares shared integer message IDs for getting or setting mail and print text.
 */
package com.quanerio.wiley.common;

public interface WileyMessagesID {

public final static int MSG_GETSET_MAIL_TEXT		= 11012;
public final static int MSG_GETSET_PRINT_TEXT		= 11013;

}
