/*
 * Runs SPASS on a TSTP problem that is first translated to DFG. The status is taken from the
 * prover's summary lines. callProver converts the problem with tstp2X; if that yields no file, it
 * saves a copy of the input and throws. Otherwise it runs the command through start with the
 * SPASS_HOME environment, a nice of 15 and the time limit, and scans the captured output. Results
 * are four-element arrays, and both temporary files are deleted in a finally block.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * The interface to Spass.
 */
public class Spass extends ATP {

  /** The Spass Home */
  public String SPASS_HOME = getSystemProperty("spass.home", "SPASS_HOME");

  /** The environment used for all commands concerned with SPASS. */
  public String[] spass_envs = new String[] { "SPASS_HOME=" + SPASS_HOME };

  /** The SPASS executable which will be used to prove the problems */
  public String spassExecutable = findSystemExecutable(SPASS_HOME, "spass", "Spass.exe");

  private static String axiomsUsed = "Formulae used in the proof :";

  private static String sep = File.separator;

  /**
   * Ends with "-TimeLimit=" so that the time limit can be appended directly; a limit of 10 gives
   * -TimeLimit=10. The same limit is also passed to start.
   */
  private static String spassOptions = " -PGiven=0 -PProblem=0 -DocProof  -TimeLimit=";

  /** The default nice when an external process is started. */
  private static final int defaultNice = 15;

  private static Logger logger = Logger.getLogger("Spass");

  private static String logFileName = getSystemProperty("spass.log.file", "SPASS_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  /** the constructor */
  public Spass() {
    // The appender is added only if the shared named logger has none. The level is then set to
    // OFF, so the debug calls in callProver are silent by default.
    name = "SPASS_2_2";
    acceptedConcept = "TstpProblem";
    resultConcept = "FoAtpResult";
    proofConcept = "TstpCnfRefutation";
    calculusConcept = "spass_res_calc";

    /* logging stuff */

    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender);
    }

    logger.setLevel(Level.OFF);
  }

  /**
   * Returns status, a null proof slot, the raw output and a fourth null slot. The status is null
   * when no summary line is found.
   */
  public String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments)
                                                                                                                                     throws Exception {
    File tmpProblem = null;
    File result = null;

    try {

      result = File.createTempFile("spass", ".out");

      if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
        // Requests DFG output with the rm_equality:rstfp transformation. A null return is handled
        // just below.
        tmpProblem = tstp2X.tstp2X(problemFile, "dfg", "rm_equality:rstfp");

        // keep a copy of the problem when the translation to DFG failed
        if (tmpProblem == null) {
          // This copy of the original problem is not deleted by the finally block. Its path is put
          // in the exception message so that the failing input can be inspected.
          File problemtmp = File.createTempFile("problem", ".p");
          writeFile(problemtmp, readFile(problemFile));
          throw new Exception("tptp2X could not create the DFG problem file for "
                              + problemtmp.getAbsolutePath() + ".");
        }
        readFile(tmpProblem);
      }
      else {
        // Reached for any language other than the exact TSTP URI. The prover is never started in
        // that case.
        throw new Exception("Input format " + inputLanguage + " not known or not supported.");
      }

      /* Use the external command ... */

      String command = spassExecutable + " " 
                       + quoteArguments(foProverArguments) + " " 
                       + spassOptions + timeLimit + " " 
                       + tmpProblem.getAbsolutePath() + " > " 
                       + result.getAbsolutePath() + " 2>&1";

      // Silent while the level set in the constructor stays OFF.
      logger.debug("[SPASS] command: " + command);

      // Runs the command with both output streams redirected into the result file.
      start(command,spass_envs, this.defaultNice, timeLimit);


		// read in the result and extract the status
      logger.debug("reading result..." + result.getAbsolutePath());
      // Oversized output gives Unknown with the other three slots null, and nothing is parsed.
      if( result.exists() && result.length() > maxOutputLength ){
          System.out.println ( "length: " + result.length() );
          String[] ret = { "Unknown" , null , null, null};   return ret ;
        }
      String theResult = readFile(result);
        
      logger.debug("[SPASS] transforming to TSTP...");

      String[] res = theResult.split("\n");
      String theStatus = null;

// There is no break, so the last matching summary line wins. For example, if "Ran out of time."
// appears before "Proof found.", the result is Unsatisfiable.
for (int i = 0; i < res.length; i++) {

          if (res[i].startsWith("SPASS beiseite: Ran out of time.")) {
            theStatus = "Timeout";
          }
          else if (res[i].startsWith("SPASS beiseite: Proof found."))
          {
            theStatus = "Unsatisfiable";
          }
          else if (res[i].startsWith("SPASS beiseite: Completion found."))
          {
            theStatus = "Satisfiable";
          }
        }
                
        String[] ret = {theStatus, null, theResult, null};
        return ret;

      
    } catch (Exception e) {
      logger.debug("[Spass] Exception " + e);
      throw e;
    } finally {
      // Delete failures are only logged, so the returned result or the thrown exception is kept.
      try {
        if (tmpProblem != null) {
          tmpProblem.delete();
        }
        if (result != null) {
          result.delete();
        }
      } catch (Exception e) {
        logger.debug("[Spass] Exception " + e);
      }
    }
  }

  /**
   * Splits the prover arguments at white space and quotes every single argument for the shell.
   * @param arguments the prover arguments
   * @return the quoted arguments, each preceded by a blank
   */
  private static String quoteArguments(String arguments) {
    // Single-quotes each whitespace-separated argument and turns an inner quote into '\''. Blank
    // input yields an empty string.
    StringBuffer quoted = new StringBuffer();
    String[] parts = String.valueOf(arguments).trim().split("\\s+");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() > 0) {
        quoted.append(" '").append(parts[i].replace("'", "'\\''")).append("'");
      }
    }
    return quoted.toString();
  }

  /**
   * just a testdriver
   * 
   * @param args command line
   * @exception Exception
   */
  public static void main(String[] args) throws Exception {
    // Converts a fixed TPTP problem under mathserv.home into OWL, builds a time individual with
    // createTimeIndi(10, 10), and prints the result of proveProblem.
    String mathservHome = System.getProperty("mathserv.home");
    Spass spass = new Spass();
    OWLJDom owl = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String timeIndi = owl.createTimeIndi(10, 10);

    String problemOwl = creator
            .tstp2OWLProblem(mathservHome
                             + "/thirdParty/TPTPWorld/TPTP/Problems/TOP/TOP020+1.p");

    String result = spass.proveProblem(problemOwl,timeIndi);
    readFile("/home/someuser/core1.p");
    System.out.println("result2: " + result);
  }
}
