package com.quanerio.edugen.server.kernel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A dictionary whose entries are stored as serialized objects, one file
 * per key, in a folder of the application data store.
 */
public class FileMappedDictionary extends Dictionary 
{
	/**
	 * The path to the folder where the data is stored. The key is appended
	 * directly to it to form the file name.
	 */
	String m_folder;
	
    /**
	 * This function is responsible to construncting a file mapped dictionary.
	 * @param folder
	 *                     The root folder where the data for this dictionary
	 *                     is stored.
	 */
    public FileMappedDictionary(String folder) 
    {
        m_folder = folder;
    }

    /**
	 * This function is responsible for returning a enumeration of the keys in
	 * this dictionary.
	 * @return a enumeration object that returns all keys
     */
    public Enumeration keys() 
    {
        // The file names are read once, when the enumeration is created, so later puts and removes
        // are not seen by it.
        return (new FileEnum(getFolder()));
    }

    /**
	 * Enumerating the elements without the keys is not supported.
	 * @return always null
     */
    public Enumeration elements() 
    {
        return null;
    }

    /**
	 * The dictionary is never reported as empty.
	 * @return always false
	 */
    public boolean isEmpty() 
    {
        return false;
    }

    /**
	 * This function will return the number of files in the internal folder
	 * that can be retrieved.
     */
    public int size() 
    {
        File file = getFolder();
        if( file == null )
        {
           return 0;
        }
        
        return file.listFiles().length;
    }

    /**
	 * This function is responsible for get the data from the file system for
	 * the given key.
	 * @param key
	 *               The key for the object to return.
	 * @return The object associated with the key.
     */
    public Object get( Object key )
    {
        return load(key);
    }

    /**
	 * This function is responsible forstoring the data to the file system with
	 * the given key.
	 * @param key
	 *               The key for the object to return.
	 * @param element
	 *               The objet to store in the system
	 * @return the previous element stored with that key
     */
    public Object put( Object key, Object element ) 
    {
        // The old value is read before the file is overwritten so it can be returned; a missing or
        // unreadable file gives null.
        Object result = load(key);
        save( key, element );
        return result;
    }

    /**
	 * Removes the value in the dictionary for the given key
	 * @param key
	 *               The key for the data to remove from the dictionary
	 * @return the removed object
     */
    public Object remove(Object key)
    {
        // The value must be loaded before the file is deleted, since nothing is left to read
        // afterwards.
        Object result = load(key);

        File file = getFile(key);
        if (file != null)
            file.delete();

        return result;
    }

    private File getFolder() 
    {
       return (iAppDataManager.get()).getFile( null, m_folder );
    }
   
    private File getFile( Object key )
    {
        // The file name is the folder string with the key's text appended and no separator added,
        // so a folder of "scores/" and key 42 give "scores/42"; without a trailing separator the
        // key is joined onto the folder name itself.
        String name    = m_folder + key.toString();
        return (iAppDataManager.get()).getFile( null, name );
    }

    /**
	 * This is the function that reads the file from the file system
	 * @param key the key for the file data
	 * @return the object stored in the file
	 */
    private Object load(Object key)
    {
        Object result = null;
        final File file = getFile(key);
        if( file == null )
           return null;
        
        // Any read failure, including a missing file or an unknown class, is printed and gives
        // null, so null means either absent or unreadable.
        try
        {
            final ObjectInputStream ins = new ObjectInputStream( new BufferedInputStream( new FileInputStream(file) ));
            result = ins.readObject();
            ins.close();
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
	 * This function is responsible for perisiting the data to the file system.
	 * This uses an object output stream to store the data.
	 * @param key the key for the object data
	 * @param element the element to store
	 */
    private void save(Object key, Object element)
    {
        try
        {
            // Writing uses the same folder plus key name that getFile builds, so load finds what
            // save wrote.
            final OutputStream temp = (iAppDataManager.get()).getOutputStream( m_folder + key.toString() );
            final ObjectOutputStream out = new ObjectOutputStream( new BufferedOutputStream( temp ) );
            out.writeObject(element);
            out.flush();
            out.close();               
        } catch (final Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
	 * This class is responsible for traversing the files (lets call them keys)
	 * in the directory so that the user can get to them.
     */
	public static class FileEnum implements Enumeration 
        {
		/**
		 * The files in the current directory
		 */
		String files[];
		/**
		 * the curent index into the files array
		 */
		int current = 0;
      
		/**
		 * the constructor for this class, it will get all of the files in the
		 * directory and store them here
		 * @param file the directory to get the fiels for
		 */
		public FileEnum( File file ) 
		{
		   // A null folder gives an empty enumeration instead of failing.
		   if( file == null )
		   {
		      this.files = new String[0];
		   }
		   else
		   {
		      // Keys come back as file names, so they are Strings whatever type of key was used in
		      // put.
		      this.files = file.list();
            }
        }

		/**
		 * This function will id determine if there are more elements left.
		 * @return if there are more elements to travers.
		 */
		public boolean hasMoreElements() 
		{
			return (this.current < this.files.length );
        }

		/**
		 * This function will return the next object to travers the list
		 * @return The next element in the enumeration.
		 */
		public Object nextElement() 
		{
		   if( hasMoreElements() == true )
		   {
             return (this.files[this.current++]);
		   }
		   throw new NoSuchElementException( "No more files in folder!" );
        }
	}
}
