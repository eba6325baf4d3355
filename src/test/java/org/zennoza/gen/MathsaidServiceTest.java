/*
 * Checks MathsaidService on documents made by OMDocJDom.createTheory, where one OmdocTheory with
 * rdf:ID "theory" holds the OMDoc string as its formal description. Each call is paired with a
 * 30-second time document.
 */
package org.zennoza.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathsaidServiceTest {

  private static final MathsaidService service = new MathsaidService();

  private static final OMDocJDom omdocJDom = OMDocJDom.getInstance();

  private static final String THEORY = "<omdoc xmlns=\"http://www.mathweb.org/omdoc\"><theory xml:id=\"puz\">"
                                       + "<symbol name=\"lives\"/>"
                                       + "<axiom xml:id=\"ax1\"><CMP>Agatha lives in the mansion.</CMP></axiom>"
                                       + "</theory></omdoc>";

  @Test
  public void generateTheoremsTurnsTheTheoryIntoMathsaidInput() {
    String input = service.generateTheorems(omdocJDom.createTheory(THEORY), omdocJDom.createTimeIndi(30, 30));
    // One line per symbol and per axiom: "symbol" with the name and a trailing space, then "axiom"
    // with the id and the CMP text.
    assertEquals("symbol lives \naxiom ax1 Agatha lives in the mansion.\n", input);
  }

  @Test
  public void aTheoryWithoutAnIdGivesAFailureDocument() {
    // Removing only the rdf:ID attribute is enough for the service to reject the theory with the
    // class message.
    String failure = service.generateTheorems(omdocJDom.createTheory(THEORY).replace("rdf:ID=\"theory\"", ""),
                                              omdocJDom.createTimeIndi(30, 30));
    assertTrue(failure.contains("<mw:Failure>"));
    assertTrue(failure.contains("Problem has to be of class OmdocTheory!"));
  }

  @Test
  public void createResultHoldsTheFormalDescription() throws Exception {
    String result = service.createResult("base", "symbol lives", 0, 1);
    // The XPath selects mw:OmdocTheory/mw:formalDescription under the root, so its string value is
    // the text passed to createResult.
    assertEquals("symbol lives", OMDocJDom.OMDOC_THEORY_FORMAL_DESCRIPTIONS.valueOf(omdocJDom.getRootElement(result)));
  }
}
