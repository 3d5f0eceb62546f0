<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- A GeoReport (report XML of Reporting) as HTML; <?1003?> is the user's nick, filled in after the transform. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/report">
<h2>Report: <xsl:value-of select="course"/></h2>
<table>
<tr><td>Student:</td><td><xsl:value-of select="student/first_name"/><xsl:text> </xsl:text><xsl:value-of select="student/last_name"/></td></tr>
<tr><td>Questions:</td><td><xsl:value-of select="total_questions"/></td></tr>
<tr><td>Correct:</td><td><xsl:value-of select="correct_answers"/></td></tr>
<tr><td>Score:</td><td><xsl:value-of select="t_score"/>%</td></tr>
</table>
<xsl:for-each select="section_links/section">
<p>Section: <a href="edugen?sid=&lt;?1003?&gt;&amp;msg=7000&amp;pageid={page}"><xsl:value-of select="name"/></a>
<xsl:text> </xsl:text><xsl:value-of select="status"/>%</p>
</xsl:for-each>
<xsl:if test="new=1">
<p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9023">Accept</a></p>
</xsl:if>
</xsl:template>
</xsl:stylesheet>
