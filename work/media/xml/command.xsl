<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- The message of one command (request: name=selector&select=commands/command[@id='home']) -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:param name="selector" select="commands/command[1]"/>
<xsl:template match="/">
<MESSAGE id="{$selector/@msg}">
<xsl:for-each select="$selector/param"><PARAM name="{@name}" value="{@value}"/></xsl:for-each>
</MESSAGE>
</xsl:template>
</xsl:stylesheet>
