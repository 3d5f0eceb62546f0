<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The summary report (ReportSummary XML): summary 1 = tests, 2 = pages read, 3 = both. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/report">
<h2>Summary: <xsl:value-of select="course"/></h2>
<p><xsl:value-of select="student/first_name"/><xsl:text> </xsl:text><xsl:value-of select="student/last_name"/>,
<xsl:value-of select="date"/><xsl:text> </xsl:text><xsl:value-of select="time"/></p>
<xsl:if test="summary != 2">
<h3>Tests</h3>
<table>
<tr><td></td><td>Tests</td><td>Questions</td><td>Answered</td><td>Correct</td><td>Score</td></tr>
<xsl:for-each select="timed_tests_info|practice_tests_info">
<tr><td><xsl:choose><xsl:when test="name()='timed_tests_info'">Timed</xsl:when><xsl:otherwise>Practice</xsl:otherwise></xsl:choose></td>
<td><xsl:value-of select="tests"/></td><td><xsl:value-of select="total_questions"/></td>
<td><xsl:value-of select="answered_questions"/></td><td><xsl:value-of select="correct_answers"/></td>
<td><xsl:value-of select="score"/>%</td></tr>
</xsl:for-each>
</table>
<xsl:for-each select="test_links/test">
<h4><xsl:value-of select="name"/></h4>
<xsl:for-each select="timed|practice">
<p><xsl:choose><xsl:when test="name()='timed'">Timed</xsl:when><xsl:otherwise>Practice</xsl:otherwise></xsl:choose>:
<xsl:value-of select="score"/>% of <xsl:value-of select="questions"/> questions, last result <xsl:value-of select="last_result"/>;
reports:<xsl:for-each select="report_links/report_link"><xsl:text> </xsl:text><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9066&amp;rid={.}"><xsl:value-of select="position()"/></a></xsl:for-each></p>
</xsl:for-each>
</xsl:for-each>
</xsl:if>
<xsl:if test="summary != 1">
<h3>Pages read</h3>
<xsl:for-each select="full_pages_info">
<p><xsl:value-of select="read_pages"/> of <xsl:value-of select="total_pages"/> pages (<xsl:value-of select="pages_score"/>%)</p>
</xsl:for-each>
<ul>
<xsl:for-each select="section_links/section">
<li><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=7000&amp;pageid={page}"><xsl:value-of select="name"/></a></li>
</xsl:for-each>
</ul>
</xsl:if>
</xsl:template>
</xsl:stylesheet>
