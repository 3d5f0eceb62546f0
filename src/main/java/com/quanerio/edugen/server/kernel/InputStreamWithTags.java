package com.quanerio.edugen.server.kernel;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * This class is designed to read data from an input stream into a buffer
 */
public class InputStreamWithTags
{
   /**
	 * this function takes characters from the input stream and loads them
	 * into a string buffer for processing
	 * @param in
	 *               <code>Reader</code> to a stream data
	 * @return <code>String</code> representation to the <code>Reader</code> data
	 */
   static public String load( Reader in ) throws IOException
   {
      // Characters are read in chunks of up to 2048 and appended until the reader is exhausted.
      final char buffer[] = new char[2048];

      int len;
      final StringBuffer sb = new StringBuffer();

      try
      {
         // read returns -1 at end of stream, which ends the loop. A zero count would end it too.
         while ( ( len = in.read(buffer) ) > 0 )
         {
            sb.append(new String(buffer, 0, len));
         }
      }
      catch( final EOFException e )
      {
         // We might get the exception here. So just consider it as normal
         // termination.
      }

      return sb.toString();
   }

   /**
	 * this function takes characters from the input stream and loads them
	 * into a string buffer for processing
	 * @param in
	 *            The input stream to read the data from
	 * @return The processed data from the input stream
	 */
   static public String load( InputStream in ) throws IOException
   {
      // InputStreamReader decodes with the platform default charset, so the result for non-ASCII
      // bytes depends on the machine.
      return load( new InputStreamReader(in) );
   }
   
   /**
	 * This function is responsible for processing the data in the string and
	 * changing the HTML entities to plain text. It handles the entities for
	 * '<', '>', '&' and numeric character references.
	 * @param string
	 *               The string to process for htlm entities
	 * @return The string with the known entities replaced by the proper text
	 * @throws IOException
	 */
   static public String process( String string ) throws IOException
   {
      final StringBuffer sb = new StringBuffer();
      int from = 0,
      ch,
      i,
      j;
      String res;

      while( from < string.length() )
      {
         i = string.indexOf( '&', from );
         // When there is no '&', i is -1 and this searches from 0. The i < 0 test below still
         // catches that case.
         j = string.indexOf( ';', (i + 1) );
         if( i < 0 || j < 0 )
         {
            sb.append( string.substring( from ));
            break;
         }
         // At most five characters may sit between '&' and ';'. "&#8364;" gives j - i = 6 and is
         // tried; "&#12345;" gives 7, so its '&' is copied and scanning resumes after it.
         if( j - i > 6 )
         {
            // too long for an entity: keep the '&' and continue after it
            sb.append( string.substring( from, (i + 1) ));
            from = i + 1;
            continue;
         }
         sb.append( string.substring( from, i ));
         ch = 0;
         res = string.substring( (i + 1), j );
         if( res.length() > 0 && res.charAt(0) == '#' )
         {
            try
            { 
               // A number that fails to parse, such as "&#x41;", leaves ch at 0, so the reference
               // is copied unchanged.
               int code = Integer.parseInt(res.substring(1));
               // only printable ASCII codes are decoded
               if (code>32 && code<128)
                   ch = code;
            }
            catch( final Exception e )
            {
            }
         }
         else if( res.equals("lt") )
            ch = '<';
         else if( res.equals("gt") )
            ch = '>';
         else if( res.equals("amp") )
            ch = '&';
         // Unrecognised references, such as "&quot;" or "&#10;", are copied as written, including
         // the '&' and the ';'.
         if( ch > 0 )
            sb.append( (char)ch );
         else
            sb.append( string.substring( i, (j + 1)) );
         from = j + 1;
      }
      return sb.toString();
   }
}
