package org.zennoza.util;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.zennoza.atp.ATP;

/**
 * Translates TSTP problems into the input formats of the provers with tptp2X of the TPTP library.
 */
public class tstp2X {

  /** The TPTP World folder; tptp2X lies in its TPTP/TPTP2X folder. */
  private String TPTP_HOME = ATP.getSystemProperty("tptp.home.dir", "TPTP.HOME.DIR");

  private String tptp2XExecutable = ATP.findSystemExecutable(TPTP_HOME + "/TPTP/TPTP2X", "tptp2X", "tptp2X.exe");

  /** The time limit of a translation in seconds. */
  private static final int timeLimit = 60;

  /**
   * @param problem the TSTP problem file
   * @param format the tptp2X format, as it goes into the shell command line
   * @param transform the tptp2X transformations
   * @return the translated problem file, or null when the translation failed
   */
  public File tstp2X(File problem, String format, String transform) throws Exception {
    File dir = Files.createTempDirectory("tptp2X").toFile();
    try {
      String command = tptp2XExecutable + " -q0 -f" + format + " -t" + transform + " -d" + dir.getAbsolutePath() + " "
                       + problem.getAbsolutePath();
      ATP.start(command, new String[0], 0, timeLimit);
      File[] written = dir.listFiles();
      if (written.length == 0) {
        return null;
      }
      File translated = File.createTempFile("tptp2X", written[0].getName());
      Files.move(written[0].toPath(), translated.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return translated;
    } finally {
      for (File file : dir.listFiles()) {
        file.delete();
      }
      dir.delete();
    }
  }
}
