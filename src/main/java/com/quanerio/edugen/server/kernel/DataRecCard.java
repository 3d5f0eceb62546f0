package com.quanerio.edugen.server.kernel;

import com.quanerio.util.IntArray;
import com.quanerio.util.Log;
import com.quanerio.util.iniFileReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class reads information about data from a data initialization file.
 */
public class DataRecCard implements iDataDescriptor
{
   protected iniFileReader  m_dataInfo = null;              // data initialization object
   protected IntArray       m_verFields = null;

   /**
    * Initializes the card and makes parsing of the data
    * initialization file.
    *
    * @param fileName name of the data initialization file
    * @param accessor reference to a Data Access
    */
   public void initRecCard(String fileName, iDataManager accessor)
   {
      try
      {
         // If the file cannot be read, m_dataInfo and m_verFields are left unchanged.
         m_dataInfo = new iniFileReader(accessor.getFile(fileName, null));

         m_verFields = getVersionFieldsFrom(getVersion());
         if (m_verFields != null)
            m_verFields.adjust();
      }
      catch (IOException e)
      {
         Log.println("DataRecCard: Can't read from data initialization file - " + fileName);
         Log.printStackTrace(e);
      }
   }

   public IntArray getVersionFields(){
      return m_verFields;
   }

   public static boolean equalVersions(IntArray v1, IntArray v2){
      IntArray dif = compareVersions(v1, v2);
      // Two empty arrays count as unequal. Missing trailing fields count as 0, so 1.2 equals
      // 1.2.0.
      if (dif.getSize() == 0){
         Log.println("equalVersions - false: " + getVersionFrom(v1) + " -- " + getVersionFrom(v2));
         return false;
      }
      for (int i=0; i<dif.getSize(); i++)
         if (dif.getElement(i) != 0){
            Log.println("equalVersions - false: " + getVersionFrom(v1) + " != " + getVersionFrom(v2));
            return false;
         }

      return true;
   }

   public static IntArray compareVersions(IntArray v1, IntArray v2){
      int v1size = v1.getSize();
      int v2size = v2.getSize();
      int maxsize = v1size;
      if (maxsize < v2size)
         maxsize = v2size;

      IntArray result = new IntArray();

      // The shorter array is padded with zeros. For example, 1.3.0 against 1.2.5 gives 0,1,-5.
      for (int i=0; i<maxsize; i++){
         int v1el = 0;
         if (i < v1size)
            v1el = v1.getElement(i);

         int v2el = 0;
         if (i < v2size)
            v2el = v2.getElement(i);

         result.addElement(v1el-v2el);
      }

      return result;
   }

   public static boolean less_equal(IntArray v1, IntArray v2){
      int v1size = v1.getSize();
      int v2size = v2.getSize();
      int maxsize = v1size;
      if (maxsize < v2size)
         maxsize = v2size;

      // Fields are compared one by one, not by significance. The result is true only if no field
      // of v1 is larger, so 1.5 against 2.0 gives false.
      for (int i=0; i<maxsize; i++)
      {
         int v1el = 0;
         if (i < v1size)
            v1el = v1.getElement(i);

         int v2el = 0;
         if (i < v2size)
            v2el = v2.getElement(i);

         if (v1el>v2el)
            return false;
      }

      return true;
   }

   public static boolean greater_equal(IntArray v1, IntArray v2){
      int v1size = v1.getSize();
      int v2size = v2.getSize();
      int maxsize = v1size;
      if (maxsize < v2size)
         maxsize = v2size;

      // Also field by field: 2.0 against 1.5 gives false because 0 is less than 5.
      for (int i=0; i<maxsize; i++){
         int v1el = 0;
         if (i < v1size)
            v1el = v1.getElement(i);

         int v2el = 0;
         if (i < v2size)
            v2el = v2.getElement(i);

         if (v1el<v2el)
            return false;
      }

      return true;
   }

   public static String getVersionFrom(IntArray arr){
      if (arr == null)
         return null;

      // Fields are joined with dots. An empty array gives an empty string.
      String s = "";
      int size = arr.getSize();
      for (int i=0; i<size; i++){
         if (i != 0)
            s += ".";
         s += String.valueOf(arr.getElement(i));
      }
      return s;
   }

   /**
    * Parses a dotted version string into numeric fields, padded to at
    * least three. Returns null if the string has no dot or a field is
    * not a number.
    */
   public static IntArray getVersionFieldsFrom(String _version){
      if (_version == null)
      {
         Log.println("getVersionFieldsFrom - null: " + _version);
         return null;
      }

      int length  = _version.length();
      int position = 0;
      int nextPoint = _version.indexOf(".", position);

      // A string with no dot, such as 1, is rejected.
      if (nextPoint == -1) {
         Log.println("getVersionFieldsFrom - null: " + _version);
         return null;     
      }

      IntArray result = new IntArray();

      while (position < length)
      {
         // Each field is parsed as a decimal int, so leading zeros drop. 1.03 gives 1,3,0, the
         // same as 1.3. An empty field, as in 1..2, fails the parse.
         String v = _version.substring(position, nextPoint);
         try {
            position = nextPoint+1;
            int nv = Integer.parseInt(v);
            nextPoint = _version.indexOf(".", position);
            if (nextPoint == -1)
               nextPoint = length;
            result.addElement(nv);
         }
         catch (Exception e){
            Log.println("getVersionFieldsFrom - null: " + _version);
            return null;
         }
      }

      // Short results are padded with zeros to three fields.
      while (result.getSize() < 3)
         result.addElement(0);

      return result;
   }

   public static boolean validVersions(IntArray releaseCardVersions, IntArray dataCardVersions){
      // A missing version on either side is accepted.
      if (releaseCardVersions == null && dataCardVersions == null){          
         Log.println("validVersions - true: " + "Data Versions = null");
         return true; //old CPK + old data
      }

      if (releaseCardVersions != null && dataCardVersions == null)
         return true; //new CPK + old data

      if (releaseCardVersions == null)
         return true; //old CPK + new data

      // Only the first field counts. The result is false only when the first argument's first
      // field is larger: 2.0.0 against 1.9.0 fails, while 1.0.0 against 1.9.0 passes.
      if (releaseCardVersions.getElement(0) - dataCardVersions.getElement(0) > 0)
         return false;

      return true;
   }

   /**
    * Checks completeness of data in the card.
    *
    * @param reference tested data description
    * @param card now data description
    *
    * @return true if all Ok
    */
   public static boolean checkRecCard(iDataDescriptor reference, iDataDescriptor card)
   {
      if (!validVersions(reference.getVersionFields(), card.getVersionFields())){
         Log.println("checkRecCard: " + "bad Version of Data in card - " + card.getTitle());
         return false;
      }

      String rstr = reference.getID();
      String cstr = card.getID();

      // The card ID must begin with the reference ID, e.g. reference ab accepts card abc.
      if (cstr == null || cstr.lastIndexOf(rstr, 0) != 0)
      {
         Log.println("checkRecCard: " + "bad ID of Data in card - " + card.getTitle());
         return false;
      }

      rstr = reference.getLanguage();
      cstr = card.getLanguage();

      // Both languages must be present and match exactly, case included.
      if (rstr == null || cstr == null || rstr.compareTo(cstr) != 0)
      {
         Log.println("checkRecCard: " + "bad Data Language in card - " + card.getTitle());
         return false;
      }

      return true;
   }

   /**
    * Registers the list of data parameters from the card.
    *
    * @param path path to the book in support
    * @param dataRecorder supported application data recorder
    */
   public void dataRegistration(String path, iDataRecorder dataRecorder)
   {
      // A missing data_list section registers nothing.
      Enumeration names = m_dataInfo.getNamesFromSection("data_list");
      while (names != null && names.hasMoreElements())
      {
         String str = (String)names.nextElement();
         String value = m_dataInfo.getString("data_list", str, null);
         dataRecorder.setParameter(path, str, value);
      }
   }

   /**
    * UnRegisters the list of data parameters from the card.
    *
    * @param path path to the book in support
    * @param dataRecorder supported application data recorder
    */
   public void dataUnRegistration(String path, iDataRecorder dataRecorder)
   {
      Enumeration names = m_dataInfo.getNamesFromSection("data_list");
      while (names != null && names.hasMoreElements())
      {
         String str = (String)names.nextElement();
         dataRecorder.removeParameter(path, str);
      }
   }

   /**
    * Checks whether this card shares any data parameter name with
    * the list of data parameters from other card.
    *
    * @param anotherCard other card
    *
    * @return true if yes
    */
   public boolean containDataList(DataRecCard anotherCard)
   {
      Enumeration otherNames = anotherCard.m_dataInfo.getNamesFromSection("data_list");
      while (otherNames != null && otherNames.hasMoreElements())
      {
         String str1 = (String)otherNames.nextElement();
         // This card's names are enumerated again for each name of the other card.
         Enumeration names = m_dataInfo.getNamesFromSection("data_list");
         while (names != null && names.hasMoreElements())
         {
            String str2 = (String)names.nextElement();
            if (str1.equals(str2))
               return true;
         }
      }
      return false;
   }

   public Vector differenceDataList(DataRecCard anotherCard)
   {
      Vector result = new Vector(10, 10);

      // Collects the names of the other card that this card lacks.
      Enumeration otherNames = anotherCard.m_dataInfo.getNamesFromSection("data_list");
      while (otherNames != null && otherNames.hasMoreElements())
      {
         boolean okToAdd = false;
         String str1 = (String)otherNames.nextElement();
         Enumeration names = m_dataInfo.getNamesFromSection("data_list");
         while (names != null && names.hasMoreElements())
         {
            String str2 = (String)names.nextElement();
            if (str1.equals(str2))
            {
               okToAdd = true;
               break;
            }
         }
         if (okToAdd == false)
            result.addElement(str1);
      }

      // Returns null, not an empty vector, when the other card has no name missing here.
      if (result.isEmpty())
         result = null;
      return result;
   }

   /**
    * Gets data ID.
    */
   public String getID()
   {
      return m_dataInfo.getString("description", "id", null);
   }

   public String getVersion()
   {
      String result = m_dataInfo.getString("description", "version", null);

      if (result != null && result.length() == 0)
         result = null;

      return result;
   }

   /**
    * Gets title string of the Data.
    */
   public String getTitle()
   {
      return m_dataInfo.getString("description", "title", null);
   }

   /**
    * Gets mode of the Data.
    */
   public String getMode()
   {
      return m_dataInfo.getString("behavior", "mode", null);
   }

   /**
    * Gets language of the Data.
    */
   public String getLanguage()
   {
      return m_dataInfo.getString("description", "language", null);
   }
}
