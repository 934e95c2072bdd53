package edu.du.penrose.systems.ingester.util;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.ThreadStatusMsg;
import edu.du.penrose.systems.fedoraApp.util.MetsBatchFileSplitter;
import edu.du.penrose.systems.utils.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Splits up a METS batch file into individual METS files.
 *
 */
public class IngesterBatchFileSplitter {
	
	public enum ingestDataType {
		ALL,
		META,
		PCO
	}
	/**
	 * Private constructor
	 *
	 */
	private IngesterBatchFileSplitter(){
	}
	/**
	 * Parse BatchXML files into their individual METS files.  Outputs generated files
	 * into output directory.
	 * 
     * Batches with an update command are written to the updates directory, all others
     * to the new directory.
	 * 
	 *
	 */
	@SuppressWarnings("resource")
	public static void splitMetsBatchFile(
			BatchIngestOptions ingestOptions,
			ThreadStatusMsg threadStatus,
			File inFile, 
			String metsNewDirectory,
			String metsUpdatesDirectory,
			boolean nameFileFromOBJID) throws FatalException {

		// Logs under the MetsBatchFileSplitter category, so output follows that logger's
		// configuration.
		Log logger = LogFactory.getLog("edu.du.penrose.systems.fedoraApp.batchIngest.data.MetsBatchFileSplitter");		
		
		String metsDirectory = null;
		
		String oneLine;

		FileInputStream batchFileInputStream;
		
		String documentType = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String batchCreationDate = null;
		StringBuffer batchDescription = null;

		boolean isUpdate = false;
		
		ingestDataType dataType = ingestDataType.ALL;
		
		// open input stream
		try {
			batchFileInputStream = new FileInputStream(inFile);
		} catch (FileNotFoundException e) {
			throw new FatalException(e.getMessage());
		}
		
		// assign input stream to a reader
		DataInputStream  batchFileDataInputStream = new DataInputStream(batchFileInputStream);
		// Batch files are read as UTF-8, as split files are written.
		BufferedReader batchFileBufferedReader = new BufferedReader(new InputStreamReader(batchFileDataInputStream, Charset.forName("UTF-8")));

		File outFile = null;
        FileOutputStream metsFileOutputStream = null;
        BufferedWriter metsBufferedWriter = null;
		String errorMsg;
		
        int fileCount = 0;
        
  		try{
  			while (batchFileBufferedReader.ready()){
  				oneLine = batchFileBufferedReader.readLine();
  				
  				// get XML Header && position to where METS begin
  				if (oneLine.contains("<?xml version")){
  					documentType = oneLine;
  				}

  				// Only version 2 batches are split. The called method reads until the reader is no
  				// longer ready, so this loop then ends.
  				if ((oneLine.contains("<batch")) && (oneLine.contains("version=\"2\""))) {
  					splitMetsBatchFile_version_2(
  							ingestOptions, 
  							batchFileBufferedReader,
  							threadStatus,
  							inFile,
  							metsNewDirectory,
  							metsUpdatesDirectory,
  							nameFileFromOBJID);
  				}
  			}		
  		} catch (NullPointerException e){
			errorMsg = "Unable to split files, Permature end of file: Corrupt:" + 
				inFile.toString() + " ?";
			throw new FatalException(errorMsg);
		}catch (Exception e) {
			errorMsg = "Unable to split files: " + e.getMessage();
			logger.fatal(errorMsg);
			throw new FatalException(errorMsg);
		} finally {
      		// Close reading and writing streams
			try {
				if (batchFileBufferedReader != null){
					// Closing the reader also closes the wrapped file stream.
					batchFileBufferedReader.close();
				}			
				// close outputStream (not the initial handle)
				if (metsBufferedWriter != null){
					metsBufferedWriter.close();
				}
			} catch (IOException e) {
				throw new FatalException(e.getMessage());
			}
		}
	}

	/**
	 * @param ingestOptions 
	 * @param batchFileBufferedReader
	 * @param threadStatus 
	 * @param inFile
	 * @param metsNewDirectory
	 * @param metsUpdatesDirectory
	 * @param nameFileFromOBJID 
	 * @throws FatalException
	 */
	private static void splitMetsBatchFile_version_2(
			BatchIngestOptions ingestOptions,
			final BufferedReader batchFileBufferedReader, 
			ThreadStatusMsg threadStatus,
			File inFile, 
			String metsNewDirectory,
			String metsUpdatesDirectory, 
			boolean nameFileFromOBJID) throws Exception {
		
		Log logger = LogFactory.getLog("edu.du.penrose.systems.fedoraApp.batchIngest.data.MetsBatchFileSplitter");
		String oneLine = null;
		String ingestControlLine = null;
		String bibLine = "";
		int fileCount = 0;
		
		String documentType = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		String batchCreationDate = null;
		String batchDescription = null;

		boolean isUpdate = false;
		
		MetsBatchFileSplitter.BatchType ingestType = MetsBatchFileSplitter.BatchType.NEW;
		String metsDirectory = null;
		
		ingestDataType dataType = ingestDataType.ALL;
        
        File outFile = null;
        FileOutputStream metsFileOutputStream = null;
        BufferedWriter metsBufferedWriter = null;
        
        while (batchFileBufferedReader.ready()) {

            oneLine = batchFileBufferedReader.readLine();
			
			// get XML Header && position to where METS begin
			if (oneLine.contains("<?xml version") && (oneLine.trim().startsWith("<"))){
				documentType = oneLine;
			}

			// Lines containing "<!" are skipped, so commented-out elements are ignored. The same
			// test guards the ingestControl, bibId and mets:mets checks.
			if (oneLine.toLowerCase().contains("<batchdescription") && 
				(oneLine.indexOf("<!") == -1)){

				// 19 is the length of batchcreationdate=". The index is found in the lowercased
				// line and used on the original, so for batchCreationDate="abc" the date is "abc".
				// Without the attribute on this line the date stays null, and a described batch
				// then fails on its missing date.
				int tempLocation1 = oneLine.toLowerCase().indexOf("batchcreationdate=\"");
				if (tempLocation1 != -1){
					int tempLocation2 = oneLine.indexOf("\"", tempLocation1 + 19);
					batchCreationDate = oneLine.substring(tempLocation1 + 19, tempLocation2);
				}
				
				// get Description - assume that only the literal is used here.
				oneLine = batchFileBufferedReader.readLine();
				
				// The line after batchDescription must open a <literal>. The literal may span
				// several lines until </literal>.
				if (!oneLine.contains("<literal>")){
					throw new FatalException("Invalid batchDescription");
				}
				
				StringBuffer tempBatchDescription = new StringBuffer();
				boolean endBatchDescription = false;
				do {
					// Lines are joined with no separator, so a multi-line description loses its
					// line breaks.
					tempBatchDescription.append(oneLine);
					
					if (oneLine.contains("</literal>")){
						endBatchDescription = true;
						batchDescription = tempBatchDescription.toString().trim();
						batchDescription = batchDescription.replace("<literal>", "");
						batchDescription = batchDescription.replace("</literal>", "");
						
						// The batch date is recorded only when the description is not empty.
						if (batchDescription.length() > 0){
							ingestOptions.setBatchIngestDate(batchCreationDate);
						}
					}
					
					// This reads one line past </literal>. That line is then run through the
					// ingestControl, bibId and mets:mets checks below in the same pass.
					oneLine = batchFileBufferedReader.readLine();
				} while (endBatchDescription == false);
				
				ingestOptions.setBatchDescription(batchDescription.trim());
			}
			
			if (oneLine.toLowerCase().contains("<ingestcontrol") && 
				(oneLine.indexOf("<!") == -1)){
				// "command" and "type" only need to appear somewhere in the line. The type value
				// is never read.
				if (!(oneLine.contains("command")) || !(oneLine.contains("type"))){
					throw new FatalException("Invalid batchDescription - bad command:" + oneLine);
				}

				ingestControlLine = oneLine.trim();
								
				// <ingestControl command="C" type="meta"/>
				int tempLocation1 = oneLine.indexOf("command=\"");
				// 9 is the length of command=". For command="C" this yields "C".
				int tempLocation2 = oneLine.indexOf("\"", tempLocation1 + 9);
				String command = oneLine.substring(tempLocation1 + 9, tempLocation2);
				
				// Only "u" or "U" routes output to the updates directory. Any other command goes
				// to the new directory.
				if (command.toLowerCase().equals("u")){
					isUpdate = true;
				} else {
					isUpdate = false;
				}
			
				if (isUpdate){
					// ingestControl must come before the first mets:mets element, because
					// metsDirectory is null until then.
					metsDirectory = metsUpdatesDirectory; 
				} else {
					metsDirectory = metsNewDirectory;
				}
			}

			if (oneLine.toLowerCase().contains("<bibid") && 
				(oneLine.indexOf("<!") == -1)){
				// The most recent bibId line is copied into the header of every METS file that
				// follows.
				bibLine = oneLine.trim();
			}

			/**
			 *  This logic (while loop) separates the output METS files from the concatenated
			 *  input METS file.
			 *  
			 */
			if (oneLine.contains("<mets:mets") && 
				(oneLine.indexOf("<!") == -1)){
				boolean haveEntireMetsLine = false;
				// Lines are joined until one contains ">", so the discovery ID is read from the
				// whole start tag.
				do {
					StringBuffer tempBuffer = new StringBuffer(oneLine);
					
					String moreOfMetsLine = null;
					
					if (!oneLine.contains(">")){
						moreOfMetsLine = batchFileBufferedReader.readLine();
						tempBuffer.append(moreOfMetsLine);
						
						if (moreOfMetsLine.contains(">")){
							haveEntireMetsLine = true;
							oneLine = tempBuffer.toString();
						} else {
							oneLine = tempBuffer.toString();

							continue;
						}
					} else {
						haveEntireMetsLine = true;
					}
					
					break;
				} while (true);
				
				if (metsDirectory == null){
					throw new FatalException("Invalid batch - no ingestControl before: " + oneLine);
				}
				
				// name the output file after the discovery ID
				if (nameFileFromOBJID){
					
					String discoveryID = MetsBatchFileSplitter.getDiscoveryID(oneLine, logger);
					
					outFile = new File(metsDirectory + discoveryID + ".xml"); 

					// Canonical paths reject an ID that leaves metsDirectory, such as "../x" or
					// one containing a separator.
					if (!isInDirectory(metsDirectory, outFile)){
						String errorMsg = "Invalid discovery Id:" + discoveryID;
						logger.error(errorMsg);
						throw new FatalException(errorMsg);
					}

					logger.info("outputSplitFile METS file: " + metsDirectory + discoveryID + ".xml");  
					
					// An existing file is never overwritten. The whole batch fails instead.
					if (outFile.exists()){
						String errorMsg = "discovery Id already exists:" + outFile.getName();
						System.out.println(errorMsg);
						logger.error(errorMsg);
						throw new FatalException(errorMsg);
					}
				} else {
					outFile = new File(metsDirectory +
						FileUtil.getDateTimeMilliSecondEnsureUnique() + ".xml");  
				};
				
				logger.info("outputSplitFile METS file: " + outFile.toString() + "\n\n");

				try{
					// create reference to METS output File
					metsFileOutputStream = new FileOutputStream(outFile); 		
					
					metsBufferedWriter = new BufferedWriter(new OutputStreamWriter(metsFileOutputStream, "UTF-8"));

					// write METS document header
					metsBufferedWriter.write(documentType); // tag line 1
					metsBufferedWriter.newLine();
					metsBufferedWriter.write("<!--" + ingestControlLine + "-->"); // tag line 2
					metsBufferedWriter.newLine();
					metsBufferedWriter.write("<!--" + bibLine + "-->"); // tag line 3
					metsBufferedWriter.newLine();
				
					// Copies up to and including the line containing </mets:mets. Reaching end of
					// file first gives a NullPointerException.
					while (!oneLine.contains("</mets:mets")) {
						metsBufferedWriter.write(oneLine);
						metsBufferedWriter.newLine();
						
						oneLine = batchFileBufferedReader.readLine();
					}
					
					// insert last line
					metsBufferedWriter.write(oneLine);
					metsBufferedWriter.newLine();

					// flush last of Metadata for current METS file
					metsBufferedWriter.close();

				} finally{
					// A second close on BufferedWriter has no effect. This one covers the
					// exception path; the writer is null when the first file could not be opened.
					if (metsBufferedWriter != null){
						metsBufferedWriter.close();
					}
				}
				
				fileCount += 1;
				
				threadStatus.setStatus("Spliting XML file #: " + fileCount);
			}
		}
	}

	/**
	 * Check that a file built from the directory prefix lands in the same folder as
	 * any plain file name appended to that prefix.
	 */
	private static boolean isInDirectory(String directoryPrefix, File file) throws IOException {
		// Appending "x" makes a plain child name, so its canonical parent is the directory the
		// prefix names. "/a/new/" gives "/a/new", but "/a/new" gives "/a".
		File expectedParent = new File(directoryPrefix + "x").getCanonicalFile().getParentFile();
		File actualParent = file.getCanonicalFile().getParentFile();
		// Two null parents count as the same location.
		if (expectedParent == null){
			return actualParent == null;
		}
		return expectedParent.equals(actualParent);
	}
}
