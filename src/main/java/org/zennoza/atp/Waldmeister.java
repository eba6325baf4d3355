/*
 * Runs the Waldmeister prover as an external process on a TSTP problem and turns its status lines
 * into a result. callProver converts the problem with tstp2X into the "waldmeister" syntax, builds
 * a command from the executable, the shell-quoted options and the file, and redirects all output
 * into a temp file. It passes that command to start with a nice level of 15 and the CPU limit. The
 * output is then read back and scanned line by line for known status messages. Unlike the status
 * alone, the full raw output is returned as the third array element. Temp files are deleted in
 * every case.
 */
package org.zennoza.atp;

import java.io.File;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Waldmeister extends ATP {
    public String WALDMEISTER_HOME = getSystemProperty("waldmeister.home", "WALDMEISTER_HOME");
    public String TPTP_HOME = getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");
    public String waldmeister_envs[] = new String[]{"WALDMEISTER_HOME=" + WALDMEISTER_HOME};
    public String waldmeisterExecutable = findSystemExecutable(WALDMEISTER_HOME, "WaldmeisterII.comp"," WaldmeisterII.comp");
    /**
     * Looked up under the TPTP home's SystemExecution directory, with separate names for Unix-like
     * and Windows builds.
     */
    public String limitedRunExecutable = findSystemExecutable(TPTP_HOME + "/SystemExecution", "TreeLimitedRun","TreeLimitedRun.exe");
    
    private static Logger logger = Logger.getLogger(Waldmeister.class.getSimpleName());
    private static String logFileName = getSystemProperty("waldmeister.log.file", "WALDMEISTER_LOG_FILE");
    private static FileAppender appender = newAppender(logFileName);
    private static String sep = File.separator;
    private static String proofStart  = "START OF PROOF";
    private static String proofEnd = "END OF PROOF";
    private final static int defaultNice = 15;

    /**
     * Sets the prover's name and its accepted, result and calculus concept names. It then attaches
     * the shared appender to the static logger once, which leaves logging switched off by default.
     */
    public Waldmeister() {
        // set atp name!
        super.name = "Waldmeister_704";

        // add accepted, res and calculus concept
        super.acceptedConcept = "TstpProblem";
        super.resultConcept = "FoAtpResult";
        super.calculusConcept = "waldmeister_calc";


        logger.setLevel(Level.ALL);
        logger.setLevel(Level.OFF);//switches logging off per default
        if (!logger.getAllAppenders().hasMoreElements()) {
            logger.addAppender(appender);
        }
    }

    public String[] callProver(File problemFile, String inputLanguage, String problemName, int cpuLimit, String options) throws Exception {
        File tstpFile = null;
        File output = null;
        try {
            // Created before the input language is checked, so the finally block can delete it on
            // every path.
            output = File.createTempFile("waldmeister", ".out");
            if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
                    tstpFile = tstp2X.tstp2X(problemFile, "waldmeister", "none");

                    // execute waldmeister with options to write the output in the outfile
                    String command = waldmeisterExecutable + " " + quoteOptions(options) + " " + tstpFile.getAbsolutePath()+ " > " + output.getAbsolutePath() + " 2>&1";
                    logger.info("[WALDMEISTER] command: " + command);
                    logger.info("[WALDMEISTER] starting prover...");
                    start(command, waldmeister_envs, defaultNice, cpuLimit);

                    // get output
                    String waldmeisterOutput = null;
                    // Output longer than maxOutputLength is not read at all; the call returns
                    // Unknown at once with no output attached.
                    if(output.exists() && output.length() > maxOutputLength) {
                        System.out.println("length: " + output.length());
                        return new String[]{"Unknown", null, null};
                    } else {
                        waldmeisterOutput = readFile(output);
                    }

                    String waldmeisterOutputLines[] = waldmeisterOutput.split("\n");
                    // Stays Timeout when no line matches, for example when the prover was stopped
                    // before printing a status.
                    String finalResult= "Timeout";
                    String line;

                    for(int lineIndex=0; lineIndex< waldmeisterOutputLines.length; lineIndex++) {
                        line = waldmeisterOutputLines[lineIndex];
                                         
                        // Lines of ten characters or fewer can hold none of the status messages
                        // and are skipped. The first matching line decides the result, and setting
                        // lineIndex to the array length ends the loop.
                        if(line.length() > 10) {
                            if ( line.startsWith("Waldmeister states: Goal proved") ) {
                                finalResult = "Unsatisfiable";
                                lineIndex = waldmeisterOutputLines.length;
                            } else if ( line.startsWith("Waldmeister states: System completed.") ) {
                                finalResult = "Satisfiable";
                                lineIndex = waldmeisterOutputLines.length;
                            } else if ( line.startsWith("Waldmeister states: Unfair completion run out of critical pairs.") ) {
                                finalResult = "GaveUp";
                                lineIndex = waldmeisterOutputLines.length;
                            } else if ( line.trim().equals("Terminated: no specification")) {
                                finalResult = "Unknown";
                                lineIndex = waldmeisterOutputLines.length;
                            }
                        }
                    }

                    // Element 0 is the status, element 1 stays null, and element 2 holds the
                    // complete prover output.
                    return new String[]{finalResult, null, waldmeisterOutput};

            } else {
                throw new Exception("Input language " + inputLanguage + " not known or not supported.");
            }
        } catch (Exception e) {
            logger.debug("[WALDMEISTER] Exception " + e);
            throw e;
        } finally {
            try {
                if(tstpFile != null) tstpFile.delete();
                if(output != null) output.delete();
            } catch (Exception e) {
                logger.debug("[WALDMEISTER] Exception " + e);
            }
        }
    }

    /**
     * Quotes each whitespace-separated token on its own, turning every embedded single quote into
     * '\''; null input gives an empty string, so no options are added.
     */
    private static String quoteOptions(String options) {
        if (options == null) return "";
        StringBuilder quoted = new StringBuilder();
        for (String token : options.trim().split("\\s+")) {
            if (token.length() == 0) continue;
            if (quoted.length() > 0) quoted.append(' ');
            quoted.append('\'').append(token.replace("'", "'\\''")).append('\'');
        }
        return quoted.toString();
    }

    /**
     * Manual demo that converts COL002-4.p from the TPTP tree under mathserv.home to an OWL
     * problem and prints it, then prints the result of proveProblem. Exceptions are printed
     * instead of rethrown.
     */
    public static void main(String[] args) throws Exception {
        String home = System.getProperty("mathserv.home");
        Waldmeister wald = new Waldmeister();
        OWLJDom owlHandler = OWLJDom.getInstance();
        TSTPCreator tstpCreator = new TSTPCreator();


        String problemTime = owlHandler.createTimeIndi(10, 10);
        System.out.println("path: " + System.getProperty("java.library.path"));

        String limlib = readFile(home + "/examples/owl/cnf2.owl");
        String tstpFile = home + "/thirdParty/TPTPWorld/TPTP/Problems/COL/COL002-4.p";
        String owlProblem = tstpCreator.tstp2OWLProblem(tstpFile);
        System.out.println(owlProblem);
        try {
          
            System.out.println(problemTime);
            String res = wald.proveProblem( owlProblem, problemTime );
            System.out.println(res);

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(e);
        }


    }

}
