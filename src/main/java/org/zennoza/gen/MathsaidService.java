package org.zennoza.gen;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Service wrapper for Mathsaid
 */
public class MathsaidService {

  // infrastructural design stuff (behaviour parameters)
  private int defaultTime = 60 ;// / What should be default time out for a proof attempt,
                                // given in seconds
  protected OMDocJDom omdocJDom ; // / small parser library for frequently needed stuff
  protected String name ; // / the prover name

  public String acceptedConcept = "OmdocTheory" ;
  public String resultConcept = "OmdocTheory" ;

  // logging stuff
  private static Logger logger = Logger
      .getLogger("MathsaidService") ;
  /**
   * The log file path is absolute and fixed; the stylesheet lies under mathserv.home.
   */
  private static String logFileName = "/home/mathuser/import/MathServe/logs/Mathsaid.log";
  /**
   * Created once when the class loads; it is null if the file could not be opened.
   */
  private static FileAppender appender = newAppender(logFileName) ;
  private static String xsltFileName = System.getProperty("mathserv.home", "/home/mathuser/import/MathServe") + "/etc/xsl/omdoc/omdoc2mathsaid.xsl";  
  private static int maxInputLength = 100000 ;
  private static int maxOutputLength = 80000 ;

  /**
   * Constructor
   * 
   */
  public MathsaidService() {
    omdocJDom = OMDocJDom.getInstance() ;
    logger.setLevel(Level.ALL) ;
    // Adds the appender only if the logger has none, so creating several services does not
    // duplicate log lines.
    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender) ;
    }
  }

  /**
   * Function generateTheorems
   * @param omdocText
   *          the input in omdoc format, contained in a Theory element
   * @param theTimeIndicator
   *          a <code>timeIndi</code> element with the time limits
   * @return the formal description transformed to Mathsaid input, or a
   *         failure document
   * logs info-level messages to the logger that indicate where in the execution
   * we are.
   */
  public String generateTheorems(String omdocText,
                       String theTimeIndicator) {
    
    long startPreparation = System.currentTimeMillis() ;
    
    long omdocTimeStart = System.currentTimeMillis() ; 

    String mwId = null ;
    int t_r = 0;
    String info = null ;
    
    
    try {
      // extract elements from omdocText
      Element omdocTheory = omdocJDom.getRootElement(omdocText) ;
      Element timeIndicator = omdocJDom.getRootElement(theTimeIndicator) ;

      // read base
      String base = omdocTheory.getAttributeValue("base", Namespace.XML_NAMESPACE) ;

      logger.info("... parsing, took me "
          + (System.currentTimeMillis() - omdocTimeStart) + " msecs");

      // is the problem set compatible with this prover ?
      List nodes = omdocTheory.getChildren() ;
      Element queriedElement =  null ;
      
      for (int i = 0 ; i < nodes.size() ; i++) {
        Element currentElement = (Element) nodes.get(i) ;
        String RdfId =
          omdocJDom.valueOf(omdocJDom.RDF_ID, currentElement) ;
        if (RdfId!=null) {
          mwId = base + RdfId ;
          queriedElement = currentElement ;
          break ;
        }
      }

      // No child carried an RDF id, so a failure document is returned instead of a result.
      if (mwId == null) { // no element with an RDF id found
        return omdocJDom.createFailure(base, startPreparation,
            omdocTimeStart, "Problem has to be of class "
                + acceptedConcept + "!") ;      
      }

      logger.info("[MathsaidService] axioms ID: " + mwId) ;

      // An mwId that is not a valid URI throws here, and the catch below turns this into a failure
      // document.
      URI uri = URI.create(mwId) ;

      // If the formal description node is missing, this throws, and the catch below returns a
      // failure document.
      String omdocTheoryText = ((Element) OMDocJDom.OMDOC_THEORY_FORMAL_DESCRIPTIONS.selectSingleNode(omdocTheory)).getText() ;
      logger.debug("omdocTheory: "+omdocTheoryText);
      
      // convert OmdocFormalDescription to mathsaid input
      TransformerFactory factory = TransformerFactory.newInstance() ;
      // The stylesheet is loaded and compiled again on every call.
      Transformer transformer = factory.newTransformer(new StreamSource(xsltFileName)) ;
      StringWriter buffer = new StringWriter() ;
      SAXParserFactory parserFactory = SAXParserFactory.newInstance() ;
      parserFactory.setNamespaceAware(true) ;
      // The reader does not resolve external entities and does not load external DTDs while the
      // theory text is transformed.
      parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
      parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
      parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false) ;
      XMLReader reader = parserFactory.newSAXParser().getXMLReader() ;
      transformer.transform(new SAXSource(reader, new InputSource(new StringReader(omdocTheoryText))),
          new StreamResult(buffer)) ;
      String input = new String(buffer.toString().getBytes("UTF-8"), "UTF-8") ;
      logger.info("[MathsaidService] input: \n"+input) ;
     
      // transform given time indications into limits for the proof
      // - try to get the softTimeIndicator as a double
      Double softTime_r = 
        (Double) OMDocJDom.TIME_RESOURCE_WC.numberValueOf(timeIndicator) ;
      // - we got it !
      if (!softTime_r.isNaN()) {
        t_r = softTime_r.intValue() ;
      }
      
      info = input ;      
    } catch (Exception e) {
      e.printStackTrace() ;
      // mwId is still null if the failure happened before an RDF id was found.
      return omdocJDom.createFailure(mwId, startPreparation,
          omdocTimeStart, "Error: " + e.getMessage()) ;
    }
    
    return info ;                        
  }

  /**
   * Function createResult
   * @param base
   *          the base uri of the input Theory
   * @param formalDescription
   *          the text to put into the formal description
   * @param startTime
   *          the time in msec when this transformer was accessed by a REST / WS
   * @param endTime
   *          the time in msec when this transformer was finished by a REST / WS
   *          call
   * @return An extended OMDoc structure as String containing the formal
   *         description.
   */
  public String createResult(String base, String formalDescription,
      long startTime, long endTime) {
    try {
    	// create the new XML document by an root element
      Element result = new Element("RDF", omdocJDom.RDF_NS) ;
      result.addNamespaceDeclaration(omdocJDom.MW_NS) ;
      result.setAttribute("base", base, Namespace.XML_NAMESPACE) ;
      // create the OMDoc theory element and the input kept
      Element theory = new Element(resultConcept, omdocJDom.MW_NS) ;
      Element formalDescriptionElement = new Element("formalDescription",
          omdocJDom.MW_NS) ;

      // add the text to the formal description element
      formalDescriptionElement.addContent(formalDescription) ;
      // add the FormalDescription element to the OMDoc theory
      theory.addContent(formalDescriptionElement) ;
      // add the theory to the root
      result.addContent(theory) ;
    
      return omdocJDom.newXMLDocument(result) ;
    } catch (Exception e) {
      e.printStackTrace() ;
      return omdocJDom.createFailure(base, startTime, endTime,
          e.getMessage()) ;
    }
  }


  // //////////////////////// static stuff ///////////////////////////

  /**
   * Function newAppender
   * @param name
   *          the absolute name of the file the new appender writes its
   *          logging messages to
   * @return the new appender, or null if it could not be created
   */
  public static FileAppender newAppender(String name) {
    FileAppender x = null ;

    // Construction errors are swallowed, so callers must handle a null appender.
    try {
      x = new FileAppender(new SimpleLayout(), name, false) ;
    } catch (Exception e) {
    }

    return x ;
  }
  
  // this was for test purposes

  /**
   * Function main
   * @param args
   *          unused (an ignored)
   */
  public static void main(String[] args) {
    System.setProperty("file.encoding", "ISO-8859-1") ;

    MathsaidService mathsaidService = new MathsaidService() ;
    OMDocJDom jdom = OMDocJDom.getInstance() ;
    
    int to = 30 ;
    // The same limit of 30 is passed as both arguments.
    String TI = jdom.createTimeIndi(to,to) ;
    String omdoc_theory_zyklus =
      jdom.readFile("/home/mathuser/mathsaid/puz.omdoc") ;
    
    String formal_description_zyklus = mathsaidService.generateTheorems(jdom.createTheory(omdoc_theory_zyklus),TI) ;
    
    System.out.println(formal_description_zyklus) ;
    
  }
}
