/*
 * Reads tab-separated result tables and a plain-text prover log, and prints selected rows to
 * standard output. merge prints, for each row of the second table, the row with the same name from
 * the first table if there is one. unsolved filters one table by its status column. checkE first
 * collects Vampire times per problem from the log, then prints matching lines from a third table
 * for rows whose tool maps to Ep. Each method reads its own files through readFile and keeps no
 * state between calls.
 */
package org.zennoza.eval;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.zennoza.onto.OWLJDom;

public class Merge {
	private static int delay = 1;
	protected static String msHome =  System.getProperty("mathserv.home");
	public String TPTP_HOME = msHome + "/thirdParty/TPTPWorld";

	private static OWLJDom owlJDom = OWLJDom.getInstance();

	private boolean busy = false;

	/**
	 * Reads one byte at a time and casts each byte to a char, so multi-byte characters come out as
	 * several chars; returns null on any IOException.
	 */
	public String readFile(String path2File) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(path2File);
			StringBuffer sb = new StringBuffer();
			int c = fis.read();
			while (c > -1) {
				sb.append((char) c);
				c = fis.read();
			}
			fis.close();
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					// nothing to do here
				}
			}
		}
	}

	/**
	 * Encodes the content with the platform default charset and reports success as true or false
	 * instead of throwing.
	 */
	protected boolean writeFile(String fileName, String content) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileName);
			fos.write(content.getBytes());
			fos.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
					// nothing to do here
				}
			}
		}
	}
	
	public void merge(String vJ, String oJ){
		try {
			String vIn = readFile(vJ);
			String oIn = readFile(oJ);
			String[] vLines = vIn.split("\n");
			String[] oLines = oIn.split("\n");
			Hashtable results = new Hashtable();

			String vName = "";
			String segment = "";
			String type = "";
			String status;
			// collect the entries of the first file by name
			for (int i = 0; i<vLines.length; i++) {
				String aLine = vLines[i];
				// Collapses a doubled tab so an empty field does not shift the later column
				// indexes, e.g. "a\t\tb" becomes "a\tb".
				aLine = aLine.replaceAll("\t\t", "\t");
				String[] cols = aLine.split("\t");
				// Rows with fewer than five columns are skipped here.
				if (cols.length>4) {
					vName = cols[0].trim();
					segment = cols[1].trim();
					type = cols[2].trim();
					String raw = cols[4].trim();
					// The status is the text after the first '#', e.g. "x # Theorem" gives
					// "Theorem"; without a '#' the whole field is used.
					String[] check = raw.split("#");
					status = null;
					if (check.length>1) {
						status = check[1].trim();
					} else {
						status = raw;
					}
					// The whole normalised line is stored under its name, so a later row with the
					// same name replaces an earlier one.
					results.put(vName, aLine);

				}
			}
			for (int i = 0; i<oLines.length; i++) {
				String aLine = oLines[i];
				aLine = aLine.replaceAll("\t\t", "\t");
				String[] cols = aLine.split("\t");
				if (cols.length>4) {
					vName = cols[0].trim();
					segment = cols[1].trim();
					type = cols[2].trim();
					status = cols[4].trim();
					// A row from the first table takes precedence over the second table's row with
					// the same name.
					if (results.containsKey(vName)) {
						System.out.println(results.get(vName));
					} else {
						System.out.println(aLine);
					}
					

				} else {
					System.out.println("FAIL " + aLine);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void unsolved(String vJ) {
		try {
			String vIn = readFile(vJ);
			String[] vLines = vIn.split("\n");
			Hashtable results = new Hashtable();

			String vName = "";
			String segment = "";
			String type = "";
			String status;
			for (int i = 0; i<vLines.length; i++) {
				String aLine = vLines[i];
				aLine = aLine.replaceAll("\t\t", "\t");
				String[] cols = aLine.split("\t");
				if (cols.length>4) {
					// This table puts the name in column 1 and the type in column 0, unlike the
					// tables read by merge.
					vName = cols[1].trim();
					segment = cols[2].trim();
					type = cols[0].trim();
					String raw = cols[4].trim();
					String[] check = raw.split("#");
					status = null;
					if (check.length>1) {
						status = check[1].trim();
					} else {
						status = raw;
					}
					// Only rows whose status is one of these three values are printed.
					if ( status.equals("Unknown") || 
							status.equals("GaveUp") ||
							status.equals("ResourceOut") ) {
						System.out.println(aLine);
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void checkE(String praetoriaLog, String leantaptpJ, String reallyFinalJ) {
		Hashtable times = new Hashtable();
		try {
			String praetorio = readFile(praetoriaLog);
			String[] pretLines = praetorio.split("\n");
			// k is advanced only inside the inner loops, which read the log one line at a time.
			for (int k = 0; k<pretLines.length; ) {
				String line = null;
				int head = 0;
				boolean done=false;
				while ((head==0)&&(!done)) {
					if (k<pretLines.length) {
						line = pretLines[k];
						k++;
						// A section header is any line longer than two characters that does not
						// begin with two spaces.
						if ((line.length()>2)&&(!line.substring(0, 2).equals("  "))) {
							head = 1;
						}
						if (k>pretLines.length) {
							done = true;
						}
					} else {
						done = true;
					}
				}
				if (head!=0) {
					// this is the first line of a new section for a problem
					// get the file name
					String[] aLine = line.split(" ");
					String fName = aLine[0];
					done = false;
					int isVampire = 0;
					// Scans forward until a line starts with the Vampire prefix or a blank line
					// ends the section.
					while ((isVampire==0)&&(!done)) {
						if (k<pretLines.length) {
							line = pretLines[k];
							k++;
							if (line.equals("")) {
								done = true;
							} else {
								if ((line.length()>19)&&(line.substring(0, 19).equals("   Vampire      8.0"))) {
									isVampire = 1;
								}
							}
						} else {
							done = true;
						}
					}
					if (isVampire!=0) {
						// The length check keeps substring(29, 36) in range; the trimmed time is
						// stored under the file name plus ".p" so it matches the names in the
						// second table.
						if (line.length()>35) {
							String tString = line.substring(29, 36);
							tString = tString.trim();
							times.put(fName + ".p", tString);
						}
					} 
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		String leantap = readFile(leantaptpJ);
		String reallyFinal = readFile(reallyFinalJ);
		String[] lLines = leantap.split("\n");
		String[] reallyFinalLines = reallyFinal.split("\n");
		for (int i = 0; i<lLines.length; i++) {
			String aLine = lLines[i];
			aLine = aLine.replaceAll("\t\t", "\t");
			String[] cols = aLine.split("\t");
			if (cols.length>4) {
				String result = cols[1].trim();
				String segment = cols[2].trim();
				String name = cols[0].trim();
				String tool = cols[3].trim();
				String humanTime = cols[4].trim();
				
				// Each later match overwrites an earlier one, so a tool string containing both
				// "Ep" and "Otter" maps to "Otter".
				String shortTp = "unknown";
				if (tool.indexOf("Ep")>-1) {
					shortTp = "Ep";
				} 
				if (tool.indexOf("Spass")>-1) {
					shortTp = "Spass";
				}
				if (tool.indexOf("Vampire")>-1) {
					shortTp = "Vampire";
				}
				if (tool.indexOf("Otter")>-1) {
					shortTp = "Otter";
				}
				
				String vampireTime = (String) times.get(name);
				// Rows without a logged time, or whose time is Timeout or GaveUp, are skipped.
				if ((vampireTime!=null)&&(!vampireTime.equals("Timeout")&&(!vampireTime.equals("GaveUp")))) {
						boolean ok = false;
						String prove = "";
						name = name.replaceAll(".p", "");
						for (int j = 0; j<reallyFinalLines.length; j++) {
							if (reallyFinalLines[j].indexOf(name)>-1) {
								// matching line found
								prove = reallyFinalLines[j];
								ok = true;
								// Setting j to the array length ends the search at the first line
								// that contains the name.
								j = reallyFinalLines.length;
							}
						}
						// The matching line is printed only if one was found and the tool maps to
						// Ep.
						if ((ok)&&(shortTp.equals("Ep"))) {
							System.out.println(prove + "\t" + shortTp + "\t" + result + "\t" + segment + "\t" + humanTime );
						}
				}
			}
		}
		
	}
	
	/**
	 * Expects three paths in order: the prover log, the table scanned per row, and the table
	 * searched for matching lines.
	 */
	public static void main(String[] args) {
		Merge merge = new Merge();
		merge.checkE(args[0], args[1], args[2]);
	}
}
