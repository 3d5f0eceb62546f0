/*
 * Names of the XML elements used in report descriptor files. The loader shares them by
 * implementing this interface, and HEADER holds the XML declaration line. As interface fields they
 * are implicitly static as well as final.
 */
package com.quanerio.edugen.server.reporting;

/**
 * <p>Title: EduGen</p>
 *
 * <p>Description: Inteface holding varuous XML tags for XML-defined reports</p>
 */
interface IReportDescriptionTags
{
   public final String HEADER = "<?xml version=\"1.0\"?>";
   public final String REPORT = "REPORT";
   public final String CLASS = "CLASS";
   public final String TYPE = "TYPE";
   public final String NAME = "NAME";
   public final String FOLDER = "FOLDER";
   public final String XSL = "XSL";
   public final String DATA_XSL = "DATA_XSL";
   public final String LAYOUT_XSL = "LAYOUT_XSL";
   public final String TEMPLATE_HTML = "TEMPLATE_HTML";
}
