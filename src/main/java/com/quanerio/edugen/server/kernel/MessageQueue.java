package com.quanerio.edugen.server.kernel;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is responsible for implemeneting the messaging queue
 */
public class MessageQueue extends LoggedObject
{
   /**
    * The list of message's to handlers that occur in the system.
    */
   Hashtable m_msgHandlers = new Hashtable();

   /**
	 * This subroutine will clear the message handlers for this application.
    */
   void clearMessageHandlers()
   {
      m_msgHandlers.clear();
   }

   /**
    * Subscribes the message handler to the messageID specified for this
    * object.
	 * @param  messageId
	 *                      the key of the message
	 * @param  handler
	 *                      the message handler that will process this message
    */
   public void subscribeToMessage( int messageId, iMessageHandler handler )
   {
      Vector handlers = getHandlers( messageId );

      if( handlers == null )
      {
         handlers = createHandlers( messageId );
      }
      // A handler subscribed twice is called twice per message.
      handlers.addElement( handler );
   }

   /**
	 * Sends the message to all handlers subscribed to it and returns the
	 * single non null result of their processing, if any.
	 * @param  messageId
	 *                The type of message that has been sent.  This determines
	 *                the handlers of the message.
	 * @param  arguments
	 *                Hashtable of parameters for the message.
	 * @return the value returned by a handler, or null
    */
   public Object sendMessage( int messageId, Hashtable arguments )
   {
      Object returnObj = null;
      Vector handlers = getHandlers( messageId );
      iMessageHandler handler = null;

      if( handlers != null )
      {
         Enumeration enumeration = handlers.elements();
         while( enumeration.hasMoreElements() == true )
         {
             handler = (iMessageHandler) enumeration.nextElement();
             try
             {
                Object obj = handler.processMessage( messageId, arguments );
                // At most one handler may return a non-null value. The IllegalAccessError is an
                // Error, not an Exception, so it passes the catch below, leaves sendMessage and
                // skips the remaining handlers.
                if( returnObj != null
                 && obj != null )
                {
                    throw new IllegalAccessError( "Several return values during " +
                                                  "message processing!" );
                }
                else if( obj != null )
                {
                   returnObj = obj;
                }
             }
             catch( Exception e )
             {
                Log.println( "MessageQueue.sendMessage - error message process" );
                Log.printStackTrace( e );
             }
          }
      }
      return returnObj;
   }

   /**
    * Returns the vector of handlers currently registered to the message.
    * This is used to cut down on the number of non null testing throughout
    * the code.
	 * @param  messageId
	 *                      The message to get the handlers from.
	 * @return the vector of message handler objects for the nessage
    */
   private Vector getHandlers( int messageId )
   {
      // This lookup key is only needed while get runs. It can be released right away because the
      // table matches keys by id, not by identity.
      Message id = Message.create( messageId );
      Vector  handlers = (Vector)m_msgHandlers.get( id );
      id.release();
      return handlers;
   }

   /**
    * This is the helper function that will create the handlers for the
    * message.
	 * @param  messageId
	 *                      The message to create for.
	 * @return the vector of message handler objects for the message
    */
   private Vector createHandlers( int messageId )
   {
      // This key stays in the table and is never released. A recycled key would get a new id from
      // create while still stored.
      Message id = Message.create( messageId );
      Vector  handlers = new Vector();
      m_msgHandlers.put( id, handlers );
      return handlers;
   }
}
