package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

/**
 * The interface to DCTP.
 */
public class DCTP extends ATP {

  /**
   * The environment of this installation of DCTP, i.e. the environment that is used for all the commands
   * concerned with DCTP.By default it contains "DCTP_HOME"
   */
  public String DCTP_HOME = getSystemProperty("dctp.home", "DCTP_HOME");

  public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  public String[] dctp_envs = new String[] { "DCTP_HOME=" + DCTP_HOME };

  /**
   * The DCTP executable which will be used to prove the problems
   */
  public String dctpExecutable = findSystemExecutable(DCTP_HOME,"dctp-10.21p","Dctp-10.21p.exe");

  public String limitedRunExecutable = findSystemExecutable(TPTP_HOME + "/SystemExecution", "TreeLimitedRun", "TreeLimitedRun.exe");

  private static Logger logger = Logger.getLogger("DCTP");

  private static String logFileName = getSystemProperty("dctp.log.file", "DCTP_LOG_FILE");

  private static FileAppender appender = newAppender(logFileName);

  private static String sep = File.separator;

  /** The default nice when an external process is started. */
  private static final int defaultNice = 15;

  public DCTP() {
    name = "DCTP_10_21p";
    acceptedConcept = "TstpProblem";
    resultConcept = "FoAtpResult";
    proofConcept = "TstpCnfRefutation";
    calculusConcept = "dctp_calc";

    /* logging stuff: switched off by default */
    logger.setLevel(Level.ALL);
    // The second call wins, so logging is off after construction; raise this level to see the
    // debug messages.
    logger.setLevel(Level.OFF);
    // The logger is static and shared, so the appender is attached only once, however many
    // instances are created.
    if (!logger.getAllAppenders().hasMoreElements()) {
      logger.addAppender(appender);
    }

  }

  public String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments) throws Exception {

    File tmpProblem = null;
    File result = null;

    try {

      // The output file is created before the language check, so the finally block removes it even
      // when the input is rejected.
      result  = File.createTempFile("dctp", ".out");

      if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
        tmpProblem = tstp2X.tstp2X(problemFile, "oldtptp", "add_equality");
        readFile(tmpProblem);
      }
      else {
        throw new Exception("Input language " + inputLanguage + " not known or not supported.");
      }

      // Use the external command ...
      String command = dctpExecutable
        + " "
        + quoteArguments(foProverArguments)
        + " " + tmpProblem.getAbsolutePath()
        +" "+timeLimit
        + " > " + result.getAbsolutePath()
        + " 2>&1";


      // The time limit goes to DCTP as its last argument, after the problem path, and is also
      // handed to start.
      start(command,dctp_envs, this.defaultNice, timeLimit);




      // Oversized output is not parsed; the result is Unknown with the proof and output slots
      // null.
      if( result.exists() && result.length() > maxOutputLength ){
        System.out.println ( "length: " + result.length() );
        String[] ret = { "Unknown" , null , null };        return ret ;
      }
      String[] results = readFile(result).split("\n");

      String status="Unknown";

      // the first line reporting a result decides the status
      for (int i = 0; i < results.length; i++) {
        // Lines of 10 characters or fewer cannot hold any marker ("PROOF found" has 11), so
        // skipping them loses no match.
        if (results[i].length() > 10 ) {
          if (results[i].indexOf("PROOF found") > -1) {
            status = "Unsatisfiable";
            // Jumping i to the end stops the loop, so the first matching line decides the status.
            i = results.length;
          }
          else if (results[i].indexOf("MODEL found") > -1 ){
            status = "Satisfiable";
            i = results.length;
          }else if (results[i].indexOf("has status FAIL") > -1 ) {
            status = "GaveUp";
            i = results.length;
          }

        }
      }
      // Only the status is returned; the proof and output slots are null.
      String[] ret = {status, null, null};

      return ret;

    } catch (Exception e) {
      logger.debug("[DCTP] Exception " + e);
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
        logger.debug("[DCTP] Exception " + e);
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
    // A null argument string becomes "null" and is passed as one argument; an empty one yields "".
    // For example, "-a it's" gives " '-a' 'it'\''s'".
    String[] parts = String.valueOf(arguments).trim().split("\\s+");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() > 0) {
        // Each quote inside an argument closes the quoting, adds an escaped quote and reopens it.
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
    DCTP dctp = new DCTP();
    OWLJDom owl = OWLJDom.getInstance();
    TSTPCreator creator = new TSTPCreator();
    String timeIndi = owl.createTimeIndi(10, 10);

    System.out.println("path: " + System.getProperty("java.library.path") );
     creator.tstp2OWLProblem(mathservHome + "/thirdParty/TPTPWorld/TPTP/Problems/NLP/NLP043+1.p" );
  
    String problemOwl = creator.tstp2OWLProblem("/project/omega-nb/zennoza/Casc/Active/Problems/NEQ/NoTransform/tptp/SWV/SWV254-1+short+ran.p");
    try {
      System.out.println(timeIndi);

      String result = dctp.proveProblem(problemOwl, timeIndi);

      System.out.println(result);
    } catch (Exception e) {
      e.printStackTrace();
      System.out.println(e);
    }
  }
}
