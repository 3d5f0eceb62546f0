package com.quanerio.edugen.server.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class provides an abstraction between data that needs to be
 * transferred and the code that writes it.  Every data item has a type
 * identifier as well as the data it holds and it is able to persist itself.
 */
public interface DataWrapper
{
   /**
    * Each wrapper reports one of these type identifiers from getType. ObjectDataWrapper, for
    * example, reports ID_OBJECT.
    */
   final static int   ID_STRING              = 1;
   final static int   ID_OBJECT              = 2;
   final static int   ID_ContentCoupler      = 3;
   final static int   ID_KnMap               = 4;
   final static int   ID_QuizCoupler         = 5;
   final static int   ID_TestItems           = 6;
   final static int   ID_PagesRead           = 7;
   final static int   ID_IsRevPlan           = 8;
   final static int   ID_CustomTests         = 9;
   final static int   ID_Integer             = 10;
   final static int   ID_HashtableCompleted  = 11;
   final static int   ID_Reporting           = 12;
   final static int   ID_VectorCompleted     = 13;
   final static int   ID_Plan                = 14;
   final static int   ID_Done                = 15;
   final static int   ID_ReportingPrefs      = 16;
   final static int   ID_HashtableAdapterGIDS= 17;
   final static int   ID_TTA_Profile         = 18;
   final static int   ID_VisitedItems        = 19;
   final static int   ID_Panels              = 20;
   final static int   ID_VectorWithStrings   = 21;
   final static int   ID_AuthorTest          = 22;

   /**
    * This function returns the data that this wrapper is supplying to the
    * outside world.
    *
    * @return The data held by this wrapper.
    */ 
   public Object getData();

   /**
    * This function returns the type of this data wrapper.
    *
    * @return An interger that represents the type of data stored in this
    *         wrapper.
    */
   public int getType();

   /**
    * This function is responsible to storing the data that is held by this
    * instance of the data.
    *
    * @param  out  The data stream to write the data to.
    */
   public void write( DataOutputStream out ) throws IOException;

   /**
    * This function is responsible to storing the data from the stream in this
    * instance of the data.
    *
    * @param dataID the data ID of the component that wrote the data, as stored beside it
    * @param dataVersion the data version of the component that wrote the data, as stored beside it
    * @param  in  The data stream to read the data from.
    * @exception IOException  Thrown if unable to read data from the stream.
    */
   public void read(String dataID, String dataVersion, DataInputStream in) throws IOException;
}
