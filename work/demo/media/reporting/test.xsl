<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- A test report (report XML of Reporting) as HTML; <?1003?> is the user's nick, filled in after the transform. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/report">
<h2>Report: <xsl:value-of select="course"/></h2>
<table>
<tr><td>Student:</td><td><xsl:value-of select="student/first_name"/><xsl:text> </xsl:text><xsl:value-of select="student/last_name"/></td></tr>
<tr><td>Date:</td><td><xsl:value-of select="date"/><xsl:text> </xsl:text><xsl:value-of select="time"/></td></tr>
<tr><td>Test:</td><td><xsl:choose><xsl:when test="t_mode=0">Timed</xsl:when><xsl:otherwise>Practice</xsl:otherwise></xsl:choose></td></tr>
<tr><td>Questions:</td><td><xsl:value-of select="total_questions"/></td></tr>
<tr><td>Answered:</td><td><xsl:value-of select="answered_questions"/></td></tr>
<tr><td>Correct:</td><td><xsl:value-of select="correct_answers"/></td></tr>
<!-- A plain Report (the case study) has no t_score: its score is its correct answers of its questions. -->
<tr><td>Score:</td><td><xsl:value-of select="t_score"/><xsl:if test="not(t_score)"><xsl:value-of select="floor(correct_answers * 100 div total_questions)"/></xsl:if>%</td></tr>
<tr><td>Time:</td><td><xsl:value-of select="spent_time"/> of <xsl:value-of select="full_time"/></td></tr>
</table>
<xsl:if test="section_links">
<h3>Sections</h3>
<table>
<xsl:for-each select="section_links/section">
<tr><td><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=7000&amp;pageid={link}"><xsl:value-of select="name"/></a></td>
<td><xsl:choose><xsl:when test="status &lt; 4">revise</xsl:when><xsl:otherwise>known</xsl:otherwise></xsl:choose></td></tr>
</xsl:for-each>
</table>
</xsl:if>
<h3>Questions</h3>
<table>
<xsl:for-each select="questions_links/section">
<tr><td><xsl:choose>
<xsl:when test="/report/new=1"><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=4073&amp;PRM_ACTIVE_QUESTION={position()}"><xsl:value-of select="name"/></a></xsl:when>
<xsl:otherwise><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=7000&amp;gid={link}"><xsl:value-of select="name"/></a></xsl:otherwise>
</xsl:choose></td>
<td><xsl:choose><xsl:when test="question_done='true'">correct</xsl:when><xsl:otherwise>wrong</xsl:otherwise></xsl:choose></td></tr>
</xsl:for-each>
</table>
<xsl:if test="new=1">
<p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9023">Accept</a> |
<a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9024">All sections to Done</a> |
<a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9025">All sections to revise</a>
<!-- The preliminary report (type 1) has no customising. -->
<xsl:if test="t_type!=1"> | <a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9061">Customise</a></xsl:if></p>
</xsl:if>
</xsl:template>
</xsl:stylesheet>
