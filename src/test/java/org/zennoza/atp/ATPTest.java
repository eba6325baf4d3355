/*
 * Runs each prover wrapper end to end. A TSTP string goes to a temporary file, TSTPCreator wraps
 * it in a problem document, and proveProblem gets it with a time document. The rendered XML is
 * then searched by substring. Later tests check failure messages, the process kill in ATP.start
 * and the SZS lines made from raw prover output.
 */
package org.zennoza.atp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;
import org.zennoza.util.x2tstp;

/**
 * Each prover class proves a theorem and finds a non-theorem through proveProblem, with the
 * programs that the surefire properties point at; then the rules proveProblem rests on.
 */
public class ATPTest {

  /**
   * Provable: p(a) and p(X) => q(X) give q(a); without the rule, NON_THEOREM has a model where
   * q(a) is false.
   */
  private static final String THEOREM = "fof(a1, axiom, p(a)).\nfof(a2, axiom, ![X]: (p(X) => q(X))).\nfof(c, conjecture, q(a)).\n";

  private static final String NON_THEOREM = "fof(a1, axiom, p(a)).\nfof(c, conjecture, q(a)).\n";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The file name becomes the rdf:ID, and the language is always the TSTP resource, which later
   * tests rewrite by string replacement.
   */
  private String problem(String tstp) throws Exception {
    File file = folder.newFile();
    ATP.writeFile(file, tstp);
    return new TSTPCreator().tstp2OWLProblem(file.getPath());
  }

  /**
   * proveProblem reads only the wall-clock value, so each run gets 10 seconds instead of the
   * default 60.
   */
  private String prove(ATP atp, String problemOwl) {
    return atp.proveProblem(problemOwl, OWLJDom.getInstance().createTimeIndi(10, 10));
  }

  /** @return the result document of the theorem */
  private String assertStatuses(ATP atp, String proved, String notProved) throws Exception {
    String result = prove(atp, problem(THEOREM));
    // The check relies on the mw prefix declared by newRDFElement, and it fails when callProver
    // returns a null status, because then no status element is written.
    assertTrue(result.contains("<mw:status>" + proved + "</mw:status>"));
    assertTrue(prove(atp, problem(NON_THEOREM)).contains("<mw:status>" + notProved + "</mw:status>"));
    return result;
  }

  @Test
  public void e() throws Exception {
    assertStatuses(new E(), "Theorem", "CounterSatisfiable");
  }

  @Test
  public void spass() throws Exception {
    assertStatuses(new Spass(), "Unsatisfiable", "Satisfiable");
  }

  @Test
  public void vampire() throws Exception {
    assertStatuses(new Vampire(), "Unsatisfiable", "Satisfiable");
  }

  @Test
  public void paradox() throws Exception {
    assertStatuses(new Paradox(), "Unsatisfiable", "Satisfiable");
  }

  @Test
  public void dctp() throws Exception {
    assertStatuses(new DCTP(), "Unsatisfiable", "Satisfiable");
  }

  @Test
  public void waldmeister() throws Exception {
    assertStatuses(new Waldmeister(), "Unsatisfiable", "Satisfiable");
  }

  @Test
  public void otterResultCarriesTheTSTPProofAndLeavesNoTranslation() throws Exception {
    File temp = new File(System.getProperty("java.io.tmpdir"));
    // tstp2X makes a tptp2X temp folder and a tptp2X-named translated file, so equal counts before
    // and after require both to be gone.
    int translations = temp.list((dir, name) -> name.startsWith("tptp2X")).length;
    String result = assertStatuses(new Otter(), "Unsatisfiable", "Satisfiable");
    assertTrue(result.contains("<mw:TstpCnfBrFPRefutation>"));
    assertTrue(result.contains("% SZS output start"));
    assertEquals(translations, temp.list((dir, name) -> name.startsWith("tptp2X")).length);
  }

  @Test
  public void problemsThatCannotBeProvedGiveFailureDocuments() throws Exception {
    String problem = problem(THEOREM);
    String otherClass = prove(new E(), problem.replace("TstpProblem", "OmdocTheory"));
    assertTrue(otherClass.contains("<mw:Failure>"));
    assertTrue(otherClass.contains("Problem has to be of class TstpProblem!"));
    // Any exception from callProver ends up as "Error: " plus its message, so these texts are
    // found inside the failure document.
    String otherLanguage = prove(new E(), problem.replace("zennoza.owl#TSTP", "zennoza.owl#DFG"));
    assertTrue(otherLanguage.contains("Input language http://www.zennoza.org/owl/zennoza.owl#DFG not known"));
    // An unclosed formula gives tptp2X nothing to write, and the expected message reports that.
    String untranslatable = prove(new Spass(), problem("fof(a1, axiom, p(a)"));
    assertTrue(untranslatable.contains("tptp2X could not create the DFG problem file"));
  }

  @Test
  public void startStopsTheCommandAndItsChildrenAtTheLimit() throws Exception {
    File marker = new File(folder.getRoot(), "marker");
    long start = System.currentTimeMillis();
    // The background child would touch the marker after 2 seconds while the shell sleeps 30. With
    // a 1-second limit both must be killed, so the call returns well under 10 seconds and the
    // marker is still missing 2.5 seconds later.
    ATP.start("(sleep 2; touch " + marker + ") & sleep 30", new String[0], 0, 1);
    assertTrue(System.currentTimeMillis() - start < 10000);
    Thread.sleep(2500);
    assertFalse(marker.exists());
  }

  @Test
  public void otterOutputBecomesTSTPWithItsStatus() {
    x2tstp translator = new x2tstp();
    // Text between the dashed markers becomes a Refutation with status Unsatisfiable, the
    // sos-empty line gives Satisfiable, and anything else gives Unknown; extractStatusFromTSTP
    // takes the first word after "SZS status ".
    String proof = translator.x2tstp("-------- PROOF --------\n1 [] p(a).\n------------ end of proof -------------\n", "Otter---3.3");
    assertEquals("Unsatisfiable", ATP.extractStatusFromTSTP(proof));
    assertTrue(proof.contains("1 [] p(a)."));
    String model = translator.x2tstp("Search stopped because sos empty.\n", "Otter---3.3");
    assertEquals("Satisfiable", ATP.extractStatusFromTSTP(model));
    assertEquals("Unknown", ATP.extractStatusFromTSTP(translator.x2tstp("", "Otter---3.3")));
  }
}
