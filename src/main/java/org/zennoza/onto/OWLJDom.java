package org.zennoza.onto;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.zennoza.atp.ATP;

/**
 * Reads and writes the RDF/OWL documents that the services exchange: problems, time limits,
 * results and failures.
 */
public class OWLJDom {

  public static final Namespace RDF_NS = Namespace.getNamespace("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");

  /** The namespace of the ontology. */
  public static final Namespace MW_NS = Namespace.getNamespace("mw", "http://www.zennoza.org/owl/zennoza.owl#");

  /** The name of the rdf:ID attribute. */
  public static final String RDF_ID = "ID";

  /** The wall-clock limit of a time document, relative to its root. */
  public static final XPath TIME_RESOURCE_WC = newXPath("mw:TimeResource/mw:wallClockTime");

  private static OWLJDom instance = new OWLJDom();

  protected OWLJDom() {
  }

  public static OWLJDom getInstance() {
    return instance;
  }

  /**
   * @param path an XPath with the prefixes rdf and mw
   * @return the compiled XPath
   */
  protected static XPath newXPath(String path) {
    try {
      XPath xpath = XPath.newInstance(path);
      xpath.addNamespace(RDF_NS);
      xpath.addNamespace(MW_NS);
      return xpath;
    } catch (JDOMException e) {
      throw new IllegalArgumentException(path, e);
    }
  }

  public Element getRootElement(String xml) throws JDOMException, IOException {
    return new SAXBuilder().build(new StringReader(xml)).getRootElement();
  }

  /**
   * @return the rdf attribute of the element, or null when it has none
   */
  public String valueOf(String rdfAttribute, Element element) {
    return element.getAttributeValue(rdfAttribute, RDF_NS);
  }

  /**
   * @param base the xml:base of the new document, or null for none
   * @return an empty rdf:RDF root element
   */
  public Element newRDFElement(String base) {
    Element root = new Element("RDF", RDF_NS);
    root.addNamespaceDeclaration(MW_NS);
    if (base != null) {
      root.setAttribute("base", base, Namespace.XML_NAMESPACE);
    }
    return root;
  }

  public String newXMLDocument(Element root) {
    return new XMLOutputter(Format.getPrettyFormat()).outputString(new Document(root));
  }

  /**
   * @return a time document with the CPU and the wall-clock limit in seconds
   */
  public String createTimeIndi(int cpuTime, int wallClockTime) {
    Element time = new Element("TimeResource", MW_NS);
    time.addContent(new Element("cpuTime", MW_NS).setText(String.valueOf(cpuTime)));
    time.addContent(new Element("wallClockTime", MW_NS).setText(String.valueOf(wallClockTime)));
    return newXMLDocument(newRDFElement(MW_NS.getURI()).addContent(time));
  }

  /**
   * @return a failure document with the message and the milliseconds from start to end
   */
  public String createFailure(String base, long start, long end, String message) {
    Element failure = new Element("Failure", MW_NS);
    failure.addContent(new Element("message", MW_NS).setText(message));
    failure.addContent(new Element("time", MW_NS).setText(String.valueOf(end - start)));
    return newXMLDocument(newRDFElement(base).addContent(failure));
  }

  /**
   * @return the content of the file, or null when it can't be read
   */
  public String readFile(String path) {
    return ATP.readFile(path);
  }
}
