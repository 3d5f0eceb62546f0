package com.quanerio.edugen.server.kernel;

/**
 * Represents a message ID.  Message identifications can be shared by message
 * handlers to get the value that it represents.  This is thread safe and
 * provides a Free List to reclaim message objects.
 */
public final class Message
{
   /**
    * Stores the ID of the message.
    */
   private int m_id;
   
   /**
    * This is the lock that is used to ensure thread safety for the cache
    * and the Free list.
    */
   private final static Message S_LOCK = new Message( -1 );

   /**
    * Stored for the free list.  This remembers the references that are not
    * being used at the time and will allow the Garbage Collection to reclaim
    * the memory later.
    */
   private static Message s_freeList = S_LOCK;

   /**
    * Stores the next message in the free list.  If this is empty then it can
    * be assumed that the end of the list has been reached, and that it is
    * not already in the Free List.
    */
   private Message m_nextFree = null;

   /**
    * Creates a new message ID object; use <code>create</code> from outside.
    */
   private Message( int id )
   {
      m_id = id;
   }

   /**
    * Returns the ID that is currently stored.
    *
    * @return The ID that has been stored.
    */
   public int getID()
   {
      return m_id;
   }

   /**
    * This function determines if the two message IDs are the same.
    *
    * @param obj The object to determine if is the same as this one.
    *
    * @return Indicates if the object is the same ID as this one.
    */
   public boolean equals( Object obj )
   {
      // The argument must be a Message; any other type throws ClassCastException.
      return equals( (Message)obj );
   }

   /**
    * Determines if the message ID is the same.
    *
    * @param msg The message to compare this object to.
    *
    * @return Indicates if the message is the same as this one.
    */
   public boolean equals( Message msg )
   {
      return ( m_id == msg.m_id );
   }

   /**
    * Converts the ID value into a string value.
    *
    * @return String representation of the ID.
    */
   public String toString()
   {
      return "" + m_id;
   }

   /**
    * Generates a distinct hash code for the message ID.
    *
    * @return The hash code used for the hashtable.
    */
   public int hashCode()
   {
      // Equal ids give equal hashes, so separate Message objects with the same id find the same
      // Hashtable entry.
      return m_id;
   }

   /**
    * Creates a message ID with the ID value passed in.  This may return a
    * new object or an existing object based on the state of the cache.
    *
    * @param id The ID to create the object for.
    *
    * @return A message that represents the object.
    */
   public static Message create( int id )
   {
      Message msg = null;
      // S_LOCK is both the lock and the end marker of the free list, so s_freeList == S_LOCK means
      // the list is empty. This unlocked test is only a shortcut.
      if( s_freeList != S_LOCK )
      {
         synchronized ( S_LOCK )
         {
            // Check again under the lock, since another thread may have emptied the list after the
            // first test.
            if( s_freeList != S_LOCK )
            {
               msg = s_freeList;
               s_freeList = msg.m_nextFree;
               // A null link marks the object as out of the list, so a later release() accepts it
               // again.
               msg.m_nextFree = null;
               msg.m_id = id;
            }
            else
            {
               msg = new Message( id );
            }
         }
      }
      else
      {
         msg = new Message( id );
      }
      return msg;
   }

   /**
    * Releases this reference back to the free list to allow it to be recycled
    * later.
    */
   public void release()
   {
      // A non-null link means the object is already listed, so a second release is ignored. Even
      // the tail links to S_LOCK, never null.
      if( m_nextFree == null )
      {
         synchronized ( S_LOCK )
         {
            // double checked lock
            if( m_nextFree == null )
            {
               m_nextFree = s_freeList;
               s_freeList = this;
            }
         }
      }
   }

   /**
    * This method dumps the entire cache used to provide access to the message
    * objects.  This will signal to the Garbage Collection that all objects
    * can be collected.
    */
   public static void freeUpMem()
   {
      if( s_freeList != S_LOCK )
      {
         synchronized ( S_LOCK )
         {
            s_freeList = S_LOCK;
         }
      }
   }
}
