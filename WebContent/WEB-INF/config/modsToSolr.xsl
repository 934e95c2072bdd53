<?xml version="1.0" encoding="UTF-8"?>
<!-- The MODS record of a METS file to a Solr add document. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:mets="http://www.loc.gov/METS/" xmlns:mods="http://www.loc.gov/mods/v3"
    exclude-result-prefixes="mets mods">
  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:template match="/">
    <add>
      <doc>
        <xsl:apply-templates select="(//mets:xmlData/mods:mods)[1]"/>
      </doc>
    </add>
  </xsl:template>

  <xsl:template match="mods:mods">
    <xsl:for-each select="mods:titleInfo/mods:title">
      <field name="title"><xsl:value-of select="normalize-space(.)"/></field>
    </xsl:for-each>
    <xsl:for-each select="mods:typeOfResource">
      <field name="typeOfResource"><xsl:value-of select="normalize-space(.)"/></field>
    </xsl:for-each>
    <xsl:for-each select="mods:relatedItem[@type='host']/mods:titleInfo/mods:title">
      <field name="collection"><xsl:value-of select="normalize-space(.)"/></field>
    </xsl:for-each>
    <xsl:for-each select="mods:originInfo/mods:dateCreated">
      <field name="dateCreated"><xsl:value-of select="normalize-space(.)"/></field>
    </xsl:for-each>
    <xsl:for-each select="mods:identifier[@type='local']">
      <field name="identifierCurrent"><xsl:value-of select="normalize-space(.)"/></field>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
