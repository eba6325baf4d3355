package org.zennoza.atp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.SimpleLayout;
import org.jdom.Element;
import org.jdom.Namespace;
import org.zennoza.onto.OWLJDom;
import org.zennoza.util.tstp2X;
import org.zennoza.util.x2tstp;

/**
 * The base of the prover interfaces: it reads the problem document, runs the prover through
 * {@link #callProver} and writes the result document.
 */
public abstract class ATP {

  /** The name of the prover. */
  protected String name;

  /** The class of the problems the prover accepts. */
  protected String acceptedConcept;

  /** The class of the result document. */
  protected String resultConcept;

  /** The class of the proof, if the prover returns one. */
  protected String proofConcept;

  /** The calculus of the prover. */
  protected String calculusConcept;

  /** Output files longer than this are not parsed. */
  protected static int maxOutputLength = 80000;

  /** The time limit in seconds when the time document gives none. */
  private static int defaultTime = 60;

  protected tstp2X tstp2X = new tstp2X();

  protected x2tstp x2tstp = new x2tstp();

  protected OWLJDom owlJDom = OWLJDom.getInstance();

  /**
   * Runs the prover.
   * @return the status (may be null), the proof, the output (may be null)
   */
  public abstract String[] callProver(File problemFile, String inputLanguage, String outputLanguage, int timeLimit, String foProverArguments) throws Exception;

  /**
   * Proves the problem of a problem document made by TSTPCreator.
   * @param problemOwl the problem document
   * @param timeIndi the time document
   * @return the result document, or a failure document
   */
  public String proveProblem(String problemOwl, String timeIndi) {
    long start = System.currentTimeMillis();
    String base = null;
    File problemFile = null;
    try {
      Element root = owlJDom.getRootElement(problemOwl);
      base = root.getAttributeValue("base", Namespace.XML_NAMESPACE);
      Element problem = (Element) root.getChildren().get(0);
      if (!problem.getName().equals(acceptedConcept)) {
        return owlJDom.createFailure(base, start, System.currentTimeMillis(), "Problem has to be of class "
                                                                              + acceptedConcept + "!");
      }
      String language = problem.getChild("language", OWLJDom.MW_NS).getAttributeValue("resource", OWLJDom.RDF_NS);
      problemFile = File.createTempFile("problem", ".p");
      writeFile(problemFile, problem.getChildText("formalDescription", OWLJDom.MW_NS));
      Number wallClock = OWLJDom.TIME_RESOURCE_WC.numberValueOf(owlJDom.getRootElement(timeIndi));
      int timeLimit = Double.isNaN(wallClock.doubleValue()) ? defaultTime : wallClock.intValue();

      String[] results = callProver(problemFile, language, language, timeLimit, "");

      Element result = new Element(resultConcept, OWLJDom.MW_NS);
      if (results[0] != null) {
        result.addContent(new Element("status", OWLJDom.MW_NS).setText(results[0]));
      }
      result.addContent(new Element("system", OWLJDom.MW_NS).setText(name));
      result.addContent(new Element("calculus", OWLJDom.MW_NS).setText(calculusConcept));
      if (results[1] != null && results[1].length() > 0) {
        Element proof = new Element(proofConcept, OWLJDom.MW_NS);
        proof.addContent(new Element("formalDescription", OWLJDom.MW_NS).setText(results[1]));
        result.addContent(new Element("proof", OWLJDom.MW_NS).addContent(proof));
      }
      if (results[2] != null) {
        result.addContent(new Element("output", OWLJDom.MW_NS).setText(results[2]));
      }
      result.addContent(new Element("time", OWLJDom.MW_NS).setText(String.valueOf(System.currentTimeMillis() - start)));
      return owlJDom.newXMLDocument(owlJDom.newRDFElement(base).addContent(result));
    } catch (Exception e) {
      return owlJDom.createFailure(base, start, System.currentTimeMillis(), "Error: " + e.getMessage());
    } finally {
      if (problemFile != null) {
        problemFile.delete();
      }
    }
  }

  /**
   * Runs the command through sh -c at the nice level, with the environment added to the
   * inherited one, and stops it and every process it started once the time limit has passed.
   * @param timeLimit the limit in seconds
   */
  public static void start(String command, String[] envs, int nice, int timeLimit) throws IOException, InterruptedException {
    ProcessBuilder builder = new ProcessBuilder("nice", "-n", String.valueOf(nice), "sh", "-c", command);
    for (int i = 0; i < envs.length; i++) {
      int equals = envs[i].indexOf('=');
      builder.environment().put(envs[i].substring(0, equals), envs[i].substring(equals + 1));
    }
    builder.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD);
    Process process = builder.start();
    if (!process.waitFor(timeLimit, TimeUnit.SECONDS)) {
      process.descendants().forEach(ProcessHandle::destroyForcibly);
      process.destroyForcibly().waitFor();
    }
  }

  /**
   * @return the status word of the SZS status line, or null when there is none
   */
  protected static String extractStatusFromTSTP(String tstp) {
    String[] lines = tstp.split("\n");
    for (int i = 0; i < lines.length; i++) {
      int at = lines[i].indexOf("SZS status ");
      if (at > -1) {
        return lines[i].substring(at + 11).trim().split("\\s+")[0];
      }
    }
    return null;
  }

  /**
   * @return the Java system property, else the environment variable, else null
   */
  public static String getSystemProperty(String property, String variable) {
    String value = System.getProperty(property);
    return value != null ? value : System.getenv(variable);
  }

  /**
   * @return the path of the executable in home
   */
  public static String findSystemExecutable(String home, String unixName, String windowsName) {
    boolean windows = System.getProperty("os.name").startsWith("Windows");
    return new File(home, windows ? windowsName : unixName).getPath();
  }

  /**
   * @return an appender for the file; one that writes nothing when the file can't be opened
   */
  public static FileAppender newAppender(String fileName) {
    try {
      return new FileAppender(new SimpleLayout(), fileName, true);
    } catch (Exception e) {
      FileAppender silent = new FileAppender();
      silent.setThreshold(Level.OFF);
      return silent;
    }
  }

  /**
   * @return the content of the file, or null when it can't be read
   */
  public static String readFile(File file) {
    try {
      return new String(Files.readAllBytes(file.toPath()));
    } catch (IOException e) {
      return null;
    }
  }

  public static String readFile(String fileName) {
    return readFile(new File(fileName));
  }

  /**
   * @return false when the file can't be written
   */
  public static boolean writeFile(File file, String content) {
    try {
      Files.write(file.toPath(), content.getBytes());
      return true;
    } catch (IOException e) {
      return false;
    }
  }

  public static boolean writeFile(String fileName, String content) {
    return writeFile(new File(fileName), content);
  }
}
