<?xml version="1.0" encoding="ISO-8859-1"?>
<!-- Customising a test report: the sections checked go to Done, the others to revise (9062 custom=ids). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/report">
<h2>Customise the report</h2>
<form action="edugen" method="GET" onsubmit="var s=this.s.length?this.s:[this.s],c=[];for(var i=0;i&lt;s.length;i++)if(s[i].checked)c.push(s[i].value);this.custom.value=c.join(',');">
<input type="hidden" name="sid" value="&lt;?1003?&gt;"/>
<input type="hidden" name="msg" value="9062"/>
<input type="hidden" name="custom" value=""/>
<p>Check the sections you know (they go to Done):</p>
<xsl:for-each select="section_links/section">
<input type="checkbox" name="s" value="{link}"><xsl:if test="status &gt;= 4"><xsl:attribute name="checked">checked</xsl:attribute></xsl:if></input>
<xsl:value-of select="name"/><br/>
</xsl:for-each>
<p><input type="submit" value="OK"/></p>
</form>
<p><a href="edugen?sid=&lt;?1003?&gt;&amp;msg=9069">All sections to revise</a></p>
</xsl:template>
</xsl:stylesheet>
