/*
 * Runs the E prover on a TSTP problem and reports the status line it prints. callProver converts
 * the problem with tstp2X and builds a command from the quoted caller arguments plus fixed E
 * options. It runs that command through the inherited start method with the E_HOME environment, a
 * nice of 15 and the time limit, then scans the captured output for a status line. The temporary
 * problem and output files are deleted in a finally block whether the run succeeds or throws.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * The interface to the E prover.
 */
public class E extends ATP {
  protected boolean verbose = true;

  /**
   * The environment of this installation of EProver, i.e. the environment that is used for all the
   * commands concerned with Eprover.By default it contains "E_HOME"
   */
  private String E_HOME = getSystemProperty("e.home", "E_HOME");

  /**
   * Passed to start as the environment of the prover process. E_HOME is read once, when the
   * instance is created.
   */
  private String[] e_envs = new String[] { "E_HOME=" + E_HOME };

  /**
   * The EPROVER executable which will be used to prove the problems
   */
  private String eExecutable = findSystemExecutable(E_HOME, "eprover", "EProver.exe");

  /** The default nice when an external process is started. */
  private static final int defaultNice = 15;

  private static Logger logger = Logger.getLogger("Ep");

  private static String logFileName = getSystemProperty("e.log.file", "E_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  /**
   * The logger is looked up by name and shared by all instances, so the appender is added only
   * while it has none; repeated construction therefore does not log each message twice. The level
   * ends at OFF, so the debug calls below are silent unless the level is raised.
   */
  public E() {
    name = "EP_0_91";
    acceptedConcept = "TstpProblem";
    resultConcept = "FoAtpResult";
    proofConcept = "TstpCnfRefutation";
    calculusConcept = "ep_res_calc";

    logger.setLevel(Level.ALL);
    logger.setLevel(Level.OFF);
    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender);
    }
  }

  /**
   * Returns status, proof text and raw output, in that order. On a normal run the proof slot is an
   * empty string, because nothing is ever appended to TPTPproof.
   */
  public String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments) throws Exception {
    File result = null;
    File tmpProblem = null;

    try {
      // Created before the input check, so the finally block has a file to delete even when the
      // language is rejected.
      result = File.createTempFile("eprover", ".out");

      // Only this exact TSTP URI is accepted. Any other value ends in an exception before the
      // prover is started.
      if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
        tmpProblem = tstp2X.tstp2X(problemFile, "tptp", "none");
        readFile(tmpProblem);
      }
      else {
        throw new Exception("Input language " + inputLanguage + " not known or not supported.");
      }
      // The caller's arguments come first, then the fixed E options. Standard output and standard
      // error are both redirected into the result file that is read below.
      String command = eExecutable + " "
                       + quoteArguments(foProverArguments)
                       + " "
                       + " -s --print-statistics  -xAuto -tAuto --memory-limit=1512 --tstp-in "
                       + " " + tmpProblem.getAbsolutePath() + " > " + result.getAbsolutePath() + " 2>&1";

      start(command,e_envs, this.defaultNice, timeLimit);

     // Oversized output is not parsed: the status is Unknown and both other slots are null. The
     // finally block still removes both files.
     if( result.exists() && result.length() > maxOutputLength ){
        System.out.println ( "length: " + result.length() );
        String[] ret = { "Unknown" , null , null };        return ret ;
      }

      String theResult = readFile(result);
      String[] results = theResult.split("\n");

      StringBuffer TPTPproof = new StringBuffer();
      String status = null;

      // Only the first qualifying line sets the status, because once it is set the null check
      // skips every later line. The length test means an SZS line needs a status word of at least
      // five characters: "# SZS status: Theorem" gives Theorem.
      for (int i = 0; i < results.length; i++) {
        if (results[i].length() > 18 && status == null) {
          if (results[i].startsWith("# TSTP exit status: ")) {
              status = results[i].substring(20);
          }else if( results[i].startsWith("# SZS status: ")){
            status = results[i].substring(14);
          }else if( results[i].startsWith("# Cannot determine problem status: Terminated by signal.")){
              status = "Timeout";
          }
        }
      }

      // Used when no line matched, which includes empty output.
      if (status == null) {
        status = "Unknown";
      }
      String[] ret = { status, TPTPproof.toString(), theResult };

      return ret;

    } catch (Exception e) {
      logger.debug("[E] Exception " + e);
      throw e;
    } finally {
      // Failures here are only logged, so they never replace the returned result or the exception
      // from the try block.
      try {
        if (tmpProblem != null) {
          tmpProblem.delete();
        }
        if (result != null) {
          result.delete();
        }
      } catch (Exception e) {
        logger.debug("[E] Exception " + e);

      }
    }

  }


  /**
   * Splits the prover arguments at white space and quotes every single argument for the shell.
   * @param arguments the prover arguments
   * @return the quoted arguments, each preceded by a blank
   */
  private static String quoteArguments(String arguments) {
    // Blank input yields an empty string, because trim and split leave one empty part and the
    // length check drops it. Each part is wrapped in single quotes, and an inner quote becomes
    // '\''. For example, -s a'b becomes " '-s' 'a'\''b'".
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
    // Converts a fixed TPTP problem under mathserv.home into its OWL form, builds a time
    // individual with createTimeIndi(5, 5), and prints what proveProblem returns.
    String mathservHome = System.getProperty("mathserv.home");
    E e = new E();
    OWLJDom owl = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String timeIndi = owl.createTimeIndi(5, 5);

    String file = readFile(mathservHome + "/examples/owl/fof3.owl");

    String problemOwl = creator.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/NLP/NLP123+1.p" );

    readFile("/home/someuser/core1.p");
    readFile("/home/someuser/import/MathServe/examples/tptp/RelationsAndOrders_Nat_trans.tptp");

    String result = e.proveProblem( problemOwl, timeIndi );

    System.out.println(result);
  }
}
