<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an OMDoc theory into the input of Mathsaid: a line for each symbol and each axiom. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/">
    <xsl:for-each select="//*[local-name()='theory']/*[local-name()='symbol' or local-name()='axiom']">
      <xsl:value-of select="concat(local-name(), ' ', (@name | @xml:id | @id)[1], ' ', normalize-space())"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
