/*
 * Runs the Paradox model finder on a TSTP problem and classifies its output as satisfiable or
 * unsatisfiable. callProver translates the problem with tstp2X and appends the option that prints
 * a model. It then runs the command through start with the PARADOX_HOME environment, a nice of 15
 * and the time limit, and scans the captured output. The status is returned together with the raw
 * output, and the temporary files are removed in a finally block.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Paradox extends ATP {

  /**
   * The environment of this installation of Paradox, i.e. the environment that is used for all the commands
   * concerned with Paradox.By default it contains "PARADOX_HOME"
   */
  public String PARADOX_HOME = getSystemProperty("paradox.home", "PARADOX_HOME");

  public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  /**
   * Passed to start as the environment of the prover process.
   */
  public String[] paradox_envs = new String[] { "PARADOX_HOME=" + PARADOX_HOME };

  /**
   * The PARADOX executable which will be used to prove the problems
   */
  public String paradoxExecutable = findSystemExecutable(PARADOX_HOME,"paradox","Paradox.exe");

  private static Logger logger = Logger.getLogger("Paradox");

  private static String logFileName = getSystemProperty("paradox.log.file", "PARADOX_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  private static String sep = File.separator;

  private static final int defaultNice = 15;

  /**
   * The logger is left at level ALL, so its debug messages reach the appender. The appender is
   * added only when the shared named logger has none yet.
   */
  public Paradox() {
    this.name = "Paradox_1_3";
    this.acceptedConcept = "TstpProblem";
    this.resultConcept = "FOBrFPResult";
    this.proofConcept = "TstpCnfRefutation";
    this.calculusConcept = "paradox_calc";

    /* logging stuff */
    logger.setLevel(Level.ALL);
    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender);
    }
  }

  /**
   * Returns status, a null proof slot and the raw output. The status stays null when no line
   * matches.
   */
  public String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments) throws Exception {


    File tmpProblem = null;
    File result = null;

    try {

      // Created first, so the finally block can delete it even if the input check fails.
      result  = File.createTempFile("paradox", ".out");

      if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
        // Create temp file...
        tmpProblem = tstp2X.tstp2X(problemFile, "oldtptp", "none");
        readFile(tmpProblem);

      }
      else {
        // Thrown for any language other than the exact TSTP URI. The finally block still deletes
        // the output file.
        throw new Exception("Input language " + inputLanguage + " not known or not supported.");
      }



      // Appended before quoting, so --print and Model become two separately quoted arguments after
      // the caller's own ones.
      foProverArguments += " --print Model";

      // Use the external command ...
      String command = paradoxExecutable
        + " "
        + quoteArguments(foProverArguments)
        + " " + tmpProblem.getAbsolutePath()
        + " > " + result.getAbsolutePath()
        + " 2>&1";

      // Standard output and error of the run both end up in the result file.
      start(command,paradox_envs, defaultNice, timeLimit);

      // Oversized output is not parsed: the status is Unknown and both other slots are null.
      if( result.exists() && result.length() > maxOutputLength ){
        System.out.println ( "length: " + result.length() );
        String[] ret = { "Unknown" , null , null };        return ret ;
      }
      String theResult  = readFile(result);
      String[] results = theResult.split("\n");

      String status = null;
      // Setting i to the array length ends the loop, so the first matching line decides. A line
      // containing SATISFIABLE is checked before CONTRADICTION, and lines of 10 or fewer
      // characters never match.
      for (int i = 0; i < results.length; i++) {
        if (results[i].length() > 10 && results[i].indexOf("SATISFIABLE") > -1) {
            status = "Satisfiable";
            i = results.length;
        }else if (results[i].length() > 12 && results[i].indexOf("CONTRADICTION") > -1) {
            status = "Unsatisfiable";
            i = results.length;
          }
        }
      String[] ret = {status, null, theResult};

      return ret;

    } catch (Exception e) {
      // Rethrown without logging; only the cleanup below logs.
      throw e;
    } finally {
      try {
        // Failures while deleting are logged and swallowed, so they never hide the result or the
        // exception.
        if (tmpProblem != null) {
          tmpProblem.delete();
        }
        if (result != null) {
          result.delete();
        }
      } catch (Exception e) {
        logger.debug("[Paradox] Exception " + e);
      }
    }
  }

  /**
   * Splits the prover arguments at white space and quotes every single argument for the shell.
   * @param arguments the prover arguments
   * @return the quoted arguments, each preceded by a blank
   */
  private static String quoteArguments(String arguments) {
    // Each whitespace-separated part is single-quoted, with an inner quote written as '\''. Empty
    // or blank input produces an empty string.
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
   * @param args command line
   * @exception Exception
   */
  public static void main(String[] args) throws Exception {
    // Translates a fixed TPTP problem under mathserv.home into OWL, builds a time individual with
    // createTimeIndi(20, 20), and prints the returned result.
    String mathservHome = System.getProperty("mathserv.home");
    Paradox paradox = new Paradox();
    OWLJDom owl = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String timeIndi = owl.createTimeIndi(20, 20);

    System.out.println("path: " + System.getProperty("java.library.path") );

    String problemOwl = creator.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/GRP/GRP394+3.p");
    String result = paradox.proveProblem(problemOwl,timeIndi);
    System.out.println("result2: " + result);
  }
}
