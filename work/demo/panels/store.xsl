<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:param name="mark" select="'*'"/>
<xsl:template match="/root">
<html><body>
<xsl:for-each select="notebook">
<h3><xsl:value-of select="@title"/></h3>
<ul>
<xsl:for-each select="item">
<li id="{@id}"><xsl:value-of select="@color"/>: <xsl:if test="@new"><xsl:value-of select="$mark"/></xsl:if><xsl:value-of select="."/></li>
</xsl:for-each>
</ul>
</xsl:for-each>
<xsl:for-each select="item">
<p id="{@id}"><xsl:value-of select="@color"/>: <xsl:value-of select="."/></p>
</xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
