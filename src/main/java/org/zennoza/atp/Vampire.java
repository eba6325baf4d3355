/*
 * Runs the Vampire prover as an external process on a TSTP problem and maps its output to a result
 * status. callProver converts the problem with tstp2X into the "oldtptp" syntax and builds a
 * command line. That line holds the shell-quoted options, a -t CPU limit and a redirect into a
 * temp file. It hands the command to start with a nice level of 15, then classifies the output by
 * its first line. Both temp files are deleted whether the call returns or throws. The constructor
 * sets the prover's name and concept names and attaches the shared file appender to the class-wide
 * logger once.
 */
package org.zennoza.atp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.TSTPCreator;

public class Vampire extends ATP {
    public String VAMPIRE_HOME = getSystemProperty("vampire.home", "VAMPIRE_HOME");
    /**
     * Environment passed to the child process, so the prover sees the same home directory this
     * class resolved.
     */
    public String vampire_envs[] = new String[]{"VAMPIRE_HOME=" + VAMPIRE_HOME};
    public String vampireExecutable = findSystemExecutable(VAMPIRE_HOME, "vampire","Vampire.exe");
    private static String sep = File.separator;
    private final static int defaultNice = 15;

    private static Logger logger = Logger.getLogger(Vampire.class.getSimpleName());
    private static String logFileName = getSystemProperty("vampire.log.file", "VAMPIRE_LOG_FILE");
    private static FileAppender appender = newAppender(logFileName);
    /**
     * When set, the converted problem is copied to this path before the prover runs, so it
     * survives the deletion of the temp file in the finally block.
     */
    private static String problemCopyName = getSystemProperty("vampire.problem.file", "VAMPIRE_PROBLEM_FILE");

    public Vampire() {
        // set atp name!
        super.name = "Vampire_8_0";
        // add accepted, result, proof and calculus concepts
        super.acceptedConcept = "TstpProblem";
        super.resultConcept = "FoAtpResult";
        super.proofConcept = "TstpCnfRefutation";
        super.calculusConcept = "vampire_res_calc";

        logger.setLevel(Level.ALL);
        logger.setLevel(Level.OFF);//switches logging off per default
        // The logger and appender are static and shared, so the appender is added only when the
        // logger has none; building a second Vampire does not attach a duplicate.
        if (!logger.getAllAppenders().hasMoreElements()) {
            logger.addAppender(appender);
        }
    }

    public String[] callProver(File problemFile, String inputLanguage, String problemName, int cpuLimit, String options) throws Exception {
        File tstpFile = null;
        File output = null;
        try {
            output = File.createTempFile("vampire", ".out");
            // Only the TSTP input-language URI is handled; any other value throws below, and the
            // already created output file is still deleted in the finally block.
            if (inputLanguage.equals("http://www.zennoza.org/owl/zennoza.owl#TSTP")) {
                tstpFile = tstp2X.tstp2X(problemFile, "oldtptp", "none");
                if (problemCopyName != null) writeFile(problemCopyName, readFile(tstpFile));
                // User options pass through quoteOptions before they are joined into the command;
                // stdout and stderr both end up in the temp output file that is read back after
                // start returns.
                String command = vampireExecutable + " " + quoteOptions(options) + " -t " + cpuLimit + " " + tstpFile.getAbsolutePath() + " > "
                        + output.getAbsolutePath() + " 2>&1";

                start(command, vampire_envs,  defaultNice, cpuLimit);

                String finalResult= "Unknown";

                // get output
                String vampireOutput = null;
                // An over-long output is not read whole; only the bytes up to the first newline
                // (10) are kept. That is enough, because the checks below look only at how the
                // output starts.
                if(output.exists() && output.length() > maxOutputLength) {
                    // output too long: only read its first line
                    FileInputStream fis = null;
                    StringBuffer out = new StringBuffer();
                    try {
                        fis = new FileInputStream(output);
                        int read = fis.read();
                        while(read != 10 && read != -1) {
                            out.append((char) read);
                            read = fis.read();
                        }
                        fis.close();
                    } catch (java.io.IOException ioe) {
                        // A read failure yields null instead of a result array, and the finally
                        // block still removes both temp files.
                        return null;
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {}
                        }
                    }
                    vampireOutput = out.toString();
                } else {
                    vampireOutput = readFile(output);
                }

                // Only the start of the output counts: "Refutation found" means Unsatisfiable,
                // "Satisfiability detected" means Satisfiable, and anything else, including empty
                // output, means Unknown.
                if(vampireOutput.startsWith("Refutation found")) {
                    finalResult = "Unsatisfiable";
                } else if (vampireOutput.startsWith("Satisfiability detected")) {
                    finalResult = "Satisfiable";
                } else
                    finalResult = "Unknown";


                return new String[]{finalResult, null, null};
            } else {
                throw new Exception("Input format " + inputLanguage + " not known or not supported.");
            }
        } catch (Exception e) {
            logger.debug("[Vampire] Exception " + e);
            throw e;
        } finally {
            try {
                if(tstpFile != null) tstpFile.delete();
                if(output != null) output.delete();
            } catch (Exception e) {
                logger.debug("[Vampire] Exception " + e);
            }
        }
    }

    /**
     * Splits on runs of whitespace and wraps each token in single quotes, writing an embedded
     * quote as '\''. For example "-m 'x" becomes '-m' ''\''x'. Null or blank options give an empty
     * string.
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
     * Manual demo that builds a time individual, converts a fixed TSTP file to an OWL problem and
     * prints the result of proveProblem.
     */
    public static void main(String[] args) throws Exception {
        String home = System.getProperty("mathserv.home");
        Vampire vampire = new Vampire();
        OWLJDom owlHandler = OWLJDom.getInstance();
        TSTPCreator tstpCreator = new TSTPCreator();

        String problemTime = owlHandler.createTimeIndi(10, 10);

        String owlProblem = readFile(home + "/examples/owl/fof3.owl");

        String res = vampire.proveProblem( tstpCreator.tstp2OWLProblem("/home/someuser/nb/casc-test/Active/Problems/EPT/NoTransform/tptp/SYN/SYN881-1+short+ran.p"), problemTime );
        System.out.println("result2: " + res);

    }

} // Vampire
