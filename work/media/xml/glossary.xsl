<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<!-- the terms to show: all, or those of the request's name=selector&select=... -->
<xsl:param name="selector" select="glossary/term"/>
<xsl:template match="/">
<html><head><title>Glossary</title></head>
<body>
<h1>Glossary for <xsl:text>&lt;?1003?&gt;</xsl:text></h1>
<dl><xsl:for-each select="$selector">
<dt><xsl:value-of select="name"/></dt><dd><xsl:value-of select="def"/></dd>
</xsl:for-each></dl>
</body></html>
</xsl:template>
</xsl:stylesheet>
