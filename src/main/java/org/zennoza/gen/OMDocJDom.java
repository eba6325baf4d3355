package org.zennoza.gen;

import org.jdom.Element;
import org.jdom.xpath.XPath;
import org.zennoza.onto.OWLJDom;

/**
 * Reads and writes the documents that hold OMDoc theories.
 */
public class OMDocJDom extends OWLJDom {

  /** The formal description of the theory, relative to the root. */
  public static final XPath OMDOC_THEORY_FORMAL_DESCRIPTIONS = newXPath("mw:OmdocTheory/mw:formalDescription");

  private static OMDocJDom instance = new OMDocJDom();

  protected OMDocJDom() {
  }

  public static OMDocJDom getInstance() {
    return instance;
  }

  /**
   * @param omdoc the OMDoc text of a theory
   * @return a document whose OmdocTheory holds the text as its formal description
   */
  public String createTheory(String omdoc) {
    Element theory = new Element("OmdocTheory", MW_NS);
    theory.setAttribute(RDF_ID, "theory", RDF_NS);
    theory.addContent(new Element("formalDescription", MW_NS).setText(omdoc));
    return newXMLDocument(newRDFElement(MW_NS.getURI()).addContent(theory));
  }
}
