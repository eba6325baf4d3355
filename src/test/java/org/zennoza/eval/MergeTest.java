/*
 * Tests Merge by writing input tables to temporary files and capturing everything it prints to
 * System.out. Each test then compares the whole captured text with one expected string.
 */
package org.zennoza.eval;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MergeTest {

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

  private PrintStream out;

  @Before
  public void capture() {
    out = System.out;
    // Swapping System.out before each test and restoring it after keeps one test's output out of
    // the next, and autoflush pushes printed lines into the buffer before the comparison.
    System.setOut(new PrintStream(printed, true));
  }

  @After
  public void release() {
    System.setOut(out);
  }

  /**
   * Returns the path because main, merge and unsolved all take file names.
   */
  private String file(String content) throws Exception {
    File file = folder.newFile();
    new Merge().writeFile(file.getPath(), content);
    return file.getPath();
  }

  @Test
  public void mainPrintsTheFinalLineOfEachEpRowThatVampireSolved() throws Exception {
    String log = "SYN001+1 first problem\n   E            0.9          1.0\n\n"
                 + "PUZ001+1 second problem\n   Vampire      8.0          2.5     Theorem\n\n"
                 + "GRP001+1 third problem\n   Vampire      8.0          Timeout Unknown\n\n"
                 + "COL001+1 fourth problem\n   Vampire      8.0          1.1     Theorem\n\n";
    String leantaptp = "PUZ001+1.p\tTheorem\tFOF\tEp 0.91\t0.3\n"
                       + "GRP001+1.p\tTheorem\tFOF\tEp 0.91\t0.4\n"
                       + "COL001+1.p\tTheorem\tFOF\tOtter 3.3\t0.5\n";
    String reallyFinal = "SYN001+1\tfinal\nPUZ001+1\tfinal\nGRP001+1\tfinal\nCOL001+1\tfinal\n";
    // Only PUZ001+1 passes every filter. GRP001+1 timed out with Unknown, COL001+1 has another
    // system in the second table, and SYN001+1's row has no status. The printed line joins the
    // third table's line with the system's first word, the status, the form and the time.
    Merge.main(new String[] { file(log), file(leantaptp), file(reallyFinal) });
    assertEquals("PUZ001+1\tfinal\tEp\tTheorem\tFOF\t0.3\n", printed.toString());
  }

  @Test
  public void mergePutsTheFirstTablesLinesInPlaceOfTheSecondsOfTheSameName() throws Exception {
    String vJ = file("A\ts\tt\tx\tnew\n");
    String oJ = file("A\ts\tt\tx\told\nB\ts\tt\tx\told\nshort\n");
    new Merge().merge(vJ, oJ);
    // Line A takes the first table's version, B is kept, and the line without tab fields is
    // printed with a FAIL prefix.
    assertEquals("A\ts\tt\tx\tnew\nB\ts\tt\tx\told\nFAIL short\n", printed.toString());
  }

  @Test
  public void unsolvedPrintsTheLinesWithoutAResult() throws Exception {
    String vJ = file("A\ts\tt\tx\tr # Unknown\nB\ts\tt\tx\tGaveUp\nC\ts\tt\tx\tTheorem\nD\ts\tt\tx\tResourceOut\nE\tUnknown\nF\ts\t\tt\tx\tUnknown\n");
    new Merge().unsolved(vJ);
    // Rows ending in Unknown, GaveUp or ResourceOut are kept and the Theorem row is dropped. The
    // two-field row is skipped, and the empty field in the last row disappears from its printed
    // line.
    assertEquals("A\ts\tt\tx\tr # Unknown\nB\ts\tt\tx\tGaveUp\nD\ts\tt\tx\tResourceOut\nF\ts\tt\tx\tUnknown\n", printed.toString());
  }
}
