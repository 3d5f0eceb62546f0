<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- A SybexTestReport (report XML of Reporting) as HTML: the score, the mark and each objective area's percentage. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/report">
<h2>Report: <xsl:value-of select="course"/></h2>
<table>
<tr><td>Questions:</td><td><xsl:value-of select="total_questions"/></td></tr>
<tr><td>Correct:</td><td><xsl:value-of select="correct_answers"/></td></tr>
<!-- A plain Report (the case study) has no t_score: its score is its correct answers of its questions. -->
<tr><td>Score:</td><td><xsl:value-of select="t_score"/><xsl:if test="not(t_score)"><xsl:value-of select="floor(correct_answers * 100 div total_questions)"/></xsl:if>%</td></tr>
<tr><td>Mark:</td><td><xsl:value-of select="t_mark"/></td></tr>
</table>
<xsl:for-each select="section_links/section">
<p><xsl:value-of select="name"/><xsl:text>: </xsl:text><xsl:value-of select="score"/>%</p>
</xsl:for-each>
<xsl:if test="new=1"><p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9023">Accept</a></p></xsl:if>
</xsl:template>
</xsl:stylesheet>
