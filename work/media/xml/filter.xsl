<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Makes a glossary stylesheet that shows only the terms of the topics
     filter0, filter1, filter2 (request: save=NAME&filters=ch1_ch3). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:out="urn:out">
<xsl:namespace-alias stylesheet-prefix="out" result-prefix="xsl"/>
<xsl:param name="filter0"/>
<xsl:param name="filter1"/>
<xsl:param name="filter2"/>
<xsl:template match="/">
<out:stylesheet version="1.0">
<out:output method="html"/>
<out:template match="/">
<html><head><title>My glossary</title></head>
<body>
<h1>Glossary of <xsl:value-of select="concat($filter0, ' ', $filter1, ' ', $filter2)"/></h1>
<dl><out:for-each select="glossary/term[@topic='{$filter0}' or @topic='{$filter1}' or @topic='{$filter2}']">
<dt><out:value-of select="name"/></dt><dd><out:value-of select="def"/></dd>
</out:for-each></dl>
</body></html>
</out:template>
</out:stylesheet>
</xsl:template>
</xsl:stylesheet>
