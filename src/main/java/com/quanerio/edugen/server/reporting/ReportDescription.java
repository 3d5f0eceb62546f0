/*
 * Holds one report type read from an XML descriptor: numeric type, display name, implementing
 * class name, HTML template name, and two lists of XSL file names for data and layout.
 * ReportDescriptionLoader fills it while parsing and stores it keyed by its type. The string
 * setters store a new String built from the argument, while the array setters keep the passed
 * array itself.
 */
package com.quanerio.edugen.server.reporting;

/**
 * <p>Title: EduGen</p>
 *
 * <p>Description: Class encapsulating a report description, for reports with various types defined by
 * XML-descriptors.</p>
 */
class ReportDescription
{
   private int TYPE;
   private String NAME;
   private String CLASS;
   private String[] dataXSL;
   private String[] layoutXSL;
   private String HTML_TEMPLATE;

   public ReportDescription()
   {
      super();
   }

   public String[] getLayoutXSL()
   {
      return this.layoutXSL;
   }

   public String getName()
   {
      return NAME;
   }

   public String getReportClass()
   {
      return CLASS;
   }

   public String getTemplate()
   {
      return HTML_TEMPLATE;
   }

   public int getType()
   {
      return TYPE;
   }

   public String[] getXSL()
   {
      return dataXSL;
   }

   public void setLayoutXSL(String[] layoutXSL)
   {
      this.layoutXSL = layoutXSL;
   }

   public void setName(String p_Name)
   {
      NAME = new String(p_Name);
   }

   public void setReportClass(String p_Class)
   {
      CLASS = new String(p_Class);
   }

   /**
    * Sets the html template name
    * @param dataTemplate The template name
    */
   public void setTemplate(String dataTemplate)
   {
      HTML_TEMPLATE = new String(dataTemplate);
   }

   public void setType(int p_Type)
   {
      TYPE = p_Type;
   }

   public void setXSL(String[] dataXSL)
   {
      this.dataXSL = dataXSL;
   }
}
