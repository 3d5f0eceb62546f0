package com.quanerio.edugen.server.reporting;

/**
 * The tags of the report strings file (ReportStringsLoader); its loader
 * matches them by name.
 */
public interface IReportStringsTags
{
}
