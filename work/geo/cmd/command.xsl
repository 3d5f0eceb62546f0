<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<!-- selector: the command to show, such as commands/command[@id='shows'] -->
<xsl:param name="selector"/>
<xsl:template match="/">
<html><head><title>Commands</title></head>
<body>
<xsl:for-each select="$selector">
<applet code="{@applet}" name="{@panel}" width="560" height="210">
<param name="id" value="{@panel}"/>
<param name="PanelController" value="com.quanerio.edugen.client.panels.PanelController"/>
<param name="Message" value="{.}"/>
<param name="ServerRoot" value="edugen"/>
<xsl:text disable-output-escaping="yes">&lt;param name="sid" value="&lt;?1003?&gt;"&gt;</xsl:text>
<param name="TargetFrame" value="content"/>
</applet>
</xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
