<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The course list from the courses XML (msg=4&msgxml=1141&xsl=/media/home/courses.xsl) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/">
<html><head><title>Courses</title></head>
<body>
<h1>Courses</h1>
<table>
<xsl:for-each select="courses/course">
<tr><td><xsl:value-of select="title"/></td>
<td><xsl:value-of select="metadata/description"/></td>
<td><xsl:choose>
<xsl:when test="@selected='true'"><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=1106&amp;course={@id}">remove</a></xsl:when>
<xsl:otherwise><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=1105&amp;course={@id}">choose</a></xsl:otherwise>
</xsl:choose></td></tr>
</xsl:for-each>
</table>
<p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=4&amp;msgxml=1140&amp;xsl=/media/home/home.xsl">Home</a></p>
</body></html>
</xsl:template>
</xsl:stylesheet>
