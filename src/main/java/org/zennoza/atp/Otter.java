package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * The interface to Otter
 */
public class Otter extends ATP {

  /**
   * The environment of this installation of OTTER, i.e. the environment that is used for all the commands
   * concerned with OTTER.By default it contains "OTTER_HOME"
   */
  public String OTTER_HOME = getSystemProperty("otter.home", "OTTER_HOME");

  public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  public String[] otter_envs = new String[] { "OTTER_HOME=" + OTTER_HOME };

  /**
   * The OTTER executable which will be used to prove the problems
   */
  public String otterExecutable = findSystemExecutable(OTTER_HOME,"otter","Otter.exe");

  public String limitedRunExecutable = findSystemExecutable(TPTP_HOME + "/SystemExecution", "TreeLimitedRun", "TreeLimitedRun.exe");

  private static Logger logger = Logger.getLogger("Otter");

  private static String logFileName = getSystemProperty("otter.log.file", "OTTER_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  /** The default nice when an external process is started. */
  private static final int defaultNice = 15;


  public Otter() {
    name = "Otter_3_3";
    acceptedConcept = "TstpProblem";
    resultConcept = "FOBrFPResult";
    proofConcept = "TstpCnfBrFPRefutation";
    calculusConcept = "otter_calc";

    /* logging stuff: switched off by default */
    logger.setLevel(Level.ALL);
    // The second call wins, so logging is off; raise this level to see the debug messages.
    logger.setLevel(Level.OFF);
    // The logger is static, so the appender is attached only once, however many instances are
    // created.
    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender);
    }
  }

  public String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments) throws Exception {

    File result = null;
    File tmpProblem = null;
    byte[] res = null;

    try {
        // Quoting happens before any file is created, so a null argument string becomes the single
        // argument 'null'.
        String options = quoteArguments(foProverArguments);
        result  = File.createTempFile("otter", ".out");
        if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
          tmpProblem = tstp2X.tstp2X(problemFile, "\"otter:hypothesis:set(auto),clear(print_given)\"", "add_equality:r");
        }
        else {
          throw new Exception("Input format " + inputLanguage + " not known or not supported.");
        }
        // Unlike the other provers, Otter reads the problem from standard input.
        String command = this.otterExecutable
        + " "+ options
        + " "
        + "< " + tmpProblem.getAbsolutePath()
        + " > " + result.getAbsolutePath() + " 2>&1";

        logger.debug("[OTTER] command: "+command);

        logger.debug("[OTTER] starting prover...");

        start(command,otter_envs, this.defaultNice, timeLimit);

        logger.debug("reading result..." + result.getAbsolutePath() );

        // Oversized output is neither translated nor returned; the result is Unknown with null
        // slots.
        if( result.exists() && result.length() > maxOutputLength ){
          System.out.println ( "length: " + result.length() );
          String[] ret = { "Unknown" , null , null };        return ret ;
        }
        String theResult = readFile(result);
        // replace BEL characters by blanks in the raw output
        res = theResult.getBytes() ;
        for( int i = 0 ; i< res.length;i++)
        {
          if ( res[i] == 7)
            res[i] = 32;
        }
        logger.debug("[OTTER] transforming to TSTP...");

        // The status is taken from the TSTP translation, not from the raw Otter output.
        String foBrFPResult = x2tstp.x2tstp(theResult, "Otter---3.3"); /* Otter... not OTTER */

        String status = extractStatusFromTSTP(foBrFPResult);

        // Slots: status, the TSTP translation with a trailing newline, and the raw output with
        // BELs blanked.
        String[] ret = {status,
                        foBrFPResult+"\n",
                        new String( res ) };

        return ret;

    } catch (Exception e) {
      logger.debug("[Otter] Exception " + e);
      throw e;
    } finally {
      try {
        if (tmpProblem != null) {
          tmpProblem.delete();
        }
        if (result != null) {
          result.delete();
        }
      } catch (Exception e) {
        logger.debug("[Otter] Exception " + e);
      }
    }
  }

  /**
   * Splits the prover arguments at white space and quotes every single argument for the shell.
   * @param arguments the prover arguments
   * @return the quoted arguments, each preceded by a blank
   */
  private static String quoteArguments(String arguments) {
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
    String mathservHome = System.getProperty("mathserv.home");
    Otter otter = new Otter();
    OWLJDom owl = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String timeIndi = owl.createTimeIndi(20, 20);

    System.out.println("path: " + System.getProperty("java.library.path") );

    String file = mathservHome + "/examples/owl/fof2.owl";
    file =  readFile(mathservHome + "/examples/owl/cnf2.owl");
    String problemOwl = creator.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/PUZ/PUZ001+1.p" );

    System.out.println(problemOwl);
    try {
      System.out.println(timeIndi);

      String proof = otter.proveProblem(problemOwl, timeIndi );
      otter.writeFile(mathservHome + "/examples/owl/otter-proof2.owl",proof);
      System.out.println(proof);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e);
    }
  }
}
