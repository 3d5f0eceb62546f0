<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The home page from the home XML (msg=4&msgxml=1140&xsl=/media/home/home.xsl) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/">
<html><head><title>Home</title></head>
<body>
<h1>Home of <xsl:text>&lt;?1003?&gt;</xsl:text></h1>
<table>
<xsl:for-each select="courses/course">
<tr><td><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=10&amp;course={@id}"><xsl:value-of select="title"/></a>
<xsl:if test="@active='true'"> (open)</xsl:if></td>
<td>Last visited: <xsl:value-of select="last_visited"/></td>
<td>Plan: <xsl:value-of select="plan_type"/></td>
<td>Exam: <xsl:value-of select="exam_date"/></td>
<td>Pages read: <xsl:value-of select="plan_pages_info/score"/></td></tr>
</xsl:for-each>
</table>
<p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=4&amp;msgxml=1141&amp;xsl=/media/home/courses.xsl">Choose courses</a> | <a href="edugen?sid=&lt;?1003?&gt;&amp;msg=5">Log out</a></p>
</body></html>
</xsl:template>
</xsl:stylesheet>
