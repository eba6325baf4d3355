package org.zennoza.util;

/**
 * Turns the output of a prover into TSTP: an SZS status line and the proof between SZS output
 * lines.
 */
public class x2tstp {

  private static final String proofStart = "-------- PROOF --------";

  private static final String proofEnd = "------------ end of proof -------------";

  /**
   * @param output the output of Otter
   * @param system the prover and its version, e.g. "Otter---3.3"
   * @return the output in TSTP form
   */
  public String x2tstp(String output, String system) {
    int start = output.indexOf(proofStart);
    int end = output.indexOf(proofEnd, start);
    if (start > -1 && end > -1) {
      return "% SZS status Unsatisfiable for " + system + "\n"
             + "% SZS output start Refutation\n"
             + output.substring(start + proofStart.length(), end).trim() + "\n"
             + "% SZS output end Refutation";
    }
    String status = output.indexOf("Search stopped because sos empty.") > -1 ? "Satisfiable" : "Unknown";
    return "% SZS status " + status + " for " + system;
  }
}
