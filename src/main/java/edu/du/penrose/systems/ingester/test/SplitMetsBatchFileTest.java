/*
 * Splits every .xml batch file in a fixed input folder into single METS files, using
 * IngesterBatchFileSplitter. Each batch is then moved to the completed folder, or to the failed
 * folder if splitting throws. Batches whose ingestControl command is "u" go to the updates folder;
 * all others go to the new folder.
 */
package edu.du.penrose.systems.ingester.test;

import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.ThreadStatusMsg;
import edu.du.penrose.systems.ingester.util.IngesterBatchFileSplitter;

import java.io.File;
import java.io.FilenameFilter;

import junit.framework.TestCase;

/**
 * Splits up METS batch files into individual METS files, then moves each
 * batch file to the completed or failed directory.
 *
 */
public class SplitMetsBatchFileTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testRun() {
		
      String inputDirectoryPath = "/home/jdoe/ingester/kepi/work/FACTS_Ingest_09142009_Fixed/";
      String metsNewDirectoryPath = "/home/jdoe/ingester/kepi/mets/new/";
      String metsUpdatesDirectoryPath = "/home/jdoe/ingester/kepi/mets/updates/";
      String completedDirectoryPath = "/home/jdoe/ingester/kepi/completed/";
      String errorDirectoryPath = "/home/jdoe/ingester/kepi/failed/";
      String logDirectoryPath = "/home/jdoe/ingester/kepi/logs/";
      
      File inputDirectory = new File(inputDirectoryPath);
      File destinationDirectory = null;
      File inputFile = null;
      String batchSet = "discovery";

      // only accept .xml files
      class XmlFilter implements FilenameFilter 
      { 
        /**
         * The directory test needs the full path, so dir and name are joined first. Lowercasing
         * lets "A.XML" pass as well as "a.xml".
         */
        public boolean accept(File dir, String name) { 
    		// skip directories, then check the extension
    		if (new File(dir, name).isDirectory()){
    			return false;
    		}

    		name = name.toLowerCase();
    		return name.endsWith(".xml"); 
    	} 
      }; 

      // File.list returns null when the path is not a readable directory, and the loop below would
      // then throw before any batch is handled.
      String[] fileNames = inputDirectory.list(new XmlFilter());
      for (int fileIndex = 0;fileIndex < fileNames.length; fileIndex++){

  		try {
  	      // Plain concatenation works only because inputDirectoryPath ends with a slash.
  	      inputFile = new File(inputDirectoryPath + fileNames[fileIndex]);
  	      // With this flag true, each split file is named after its discovery ID, and the splitter
  	      // throws if a file with that name already exists.
  	      boolean nameFileByOBJID = true;
  	      IngesterBatchFileSplitter.splitMetsBatchFile(
				new BatchIngestOptions(), 
				new ThreadStatusMsg(),
				inputFile, 
				metsNewDirectoryPath,
				metsUpdatesDirectoryPath, 
				nameFileByOBJID);
  	      
  	      inputFile.renameTo(new File(completedDirectoryPath, inputFile.getName()));
  		} catch (Exception e) {
  			// Files split from this batch before the failure stay in the METS folders, because the
  			// splitter writes each file as it goes.
  			System.out.println("File Split FAILURE " + inputFile.getName() + " " + e.getMessage());
  			destinationDirectory = new File(errorDirectoryPath);
  			inputFile.renameTo(new File(errorDirectoryPath, inputFile.getName()));
  		}      
      }
	}
}
