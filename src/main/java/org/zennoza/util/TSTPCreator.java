package org.zennoza.util;

import java.io.File;
import java.io.IOException;

import org.jdom.Element;
import org.zennoza.atp.ATP;
import org.zennoza.onto.OWLJDom;

/**
 * Turns TSTP files into problem documents.
 */
public class TSTPCreator {

  private OWLJDom owlJDom = OWLJDom.getInstance();

  /**
   * @param path the TSTP file
   * @return the problem document: a TstpProblem in the TSTP language holding the text of the file
   */
  public String tstp2OWLProblem(String path) throws IOException {
    String tstp = ATP.readFile(path);
    if (tstp == null) {
      throw new IOException("Cannot read " + path);
    }
    Element problem = new Element("TstpProblem", OWLJDom.MW_NS);
    problem.setAttribute(OWLJDom.RDF_ID, new File(path).getName().replaceAll("\\.p$", ""), OWLJDom.RDF_NS);
    problem.addContent(new Element("language", OWLJDom.MW_NS).setAttribute("resource", OWLJDom.MW_NS.getURI() + "TSTP",
                                                                              OWLJDom.RDF_NS));
    problem.addContent(new Element("formalDescription", OWLJDom.MW_NS).setText(tstp));
    return owlJDom.newXMLDocument(owlJDom.newRDFElement(OWLJDom.MW_NS.getURI()).addContent(problem));
  }
}
