package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;
import edu.du.penrose.systems.fedoraApp.batchIngest.bus.BatchIngestController;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestXMLhandler;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.ThreadStatusMsg;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;
import edu.du.penrose.systems.ingester.IngesterConstants;
import edu.du.penrose.systems.ingester.derby.DerbyDb;
import edu.du.penrose.systems.ingester.exception.SolrIngestDocumentCheckException;
import edu.du.penrose.systems.ingester.indexer.data.IndexableMetsObject;
import edu.du.penrose.systems.ingester.util.IngesterBatchFileSplitter;
import edu.du.penrose.systems.kepi.util.XMLutilities;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;

import org.htmlparser.beans.LinkBean;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.Filter;

/**
 * Indexes METS documents into Solr, reusing the parent's XML handlers, report, status and
 * completed counts.
 */
public class BatchIndexerController extends BatchIngestController {
	static final int MAX_RETRIES = 3;
	static final int TIME_DELAY_SECONDS = 10;
	public static final String FILE_PROTOCOL = "file";
	public static final String HTTP_PROTOCOL = "http";
	public static final String XML_FILE_SUFFIX = ".xml";

	public BatchIndexerController(String institution, String batchSet,
			BatchIngestOptions batchOptions) throws FatalException {
		super(institution, batchSet, batchOptions);
	}

	/**
	 * Request the indexing of all the mets files contained in the
	 * metsFileFolder.
	 */
	public void indexAllMetsFiles(boolean solrRecordUpdates, URL metsFileFolder,
			URL errorFolder, URL completedFolder) throws Exception {

		// Protocol names are compared ignoring case. The file branch works from the handlers the
		// parent set up, not from the folder URLs given here.
		if (metsFileFolder.getProtocol().equalsIgnoreCase(FILE_PROTOCOL)) {

			handleFileProtocol();

		} else if (metsFileFolder.getProtocol().equalsIgnoreCase(HTTP_PROTOCOL)) {
			// indexing many METS files by pointing to a single URL,

			handleHTTPProtocol(metsFileFolder, solrRecordUpdates);

		} else {
			// some protocol we don't handle
			throw new Exception("Unsupported protocol");
		}
	}

	private void handleFileProtocol() throws FatalException {

			try {
				// Only a batch whose description differs from the default is recorded in Derby.
				// Any failure there ends the batch before indexing starts.
				if (this.getBatchOptions().getBatchDescription().compareTo(IngesterConstants.DEFAULT_BATCH_DESCRIPTION) != 0)
					DerbyDb.insertIngestInfo(getBatchOptions().getBatchDescription(), getBatchOptions().getBatchIngestDate());
			} catch (Exception e) {
				throw new FatalException("Unable to save ingest date info to Derby DB:" + e.getMessage());
			}
			// New objects are processed before updates. The flag is set before each pass because
			// the options object is handed to the indexer with every document.
			getBatchOptions().setBatchIsUpdates(false);
			performBatchOperation(this.batchIngestXMLhandler_new);
			// take note of current completed count. That is approximately how many were new objects
			int totalNew = this.getCurrentCompleted();
			getBatchOptions().setBatchIsUpdates(true);
				performBatchOperation(this.batchIngestXMLhandler_updates);
				// completed count now includes the new objects, so the updates are what came after
				int totalUpdated = this.getCurrentCompleted() - totalNew;
				
				getReport().outputSeperateLineToReport("Total New:"+ totalNew + "  Total Updated:" + totalUpdated);
	
	}
	private void performBatchOperation(BatchIngestXMLhandler batchIngestXMLhandler) throws FatalException {
		// The handler handles the job of keeping track of the current
		// file, going to next etc.
		this.setBatchIngestXMLhandler(batchIngestXMLhandler);

		BatchIndexerThreadManager.setIngestReportURL(this.getBatchSet(), this
				.getBatchURLhandler().getIngestReportLocationURL());

		// Read once per pass. new Boolean(String) is true only for "true", ignoring case, so a
		// missing property means false.
		String validate = ProgramProperties.getInstance(
				FedoraAppConstants.getProgramPropertiesURL()).getProperty(
				FedoraAppConstants.BATCH_INGEST_XML_VALIDATE_PROPERTY);
		String schemaCheck = ProgramProperties.getInstance(
				FedoraAppConstants.getProgramPropertiesURL()).getProperty(
				FedoraAppConstants.BATCH_INGEST_XML_SCHEMA_CHECK_PROPERTY);

		// A halt request is checked only between documents, so a document already in progress is
		// finished first.
		while (!this.getHaltCommand() && this.getBatchIngestXMLhandler().hasNext()) {
			Document xmlDocument = null;
			try {
				xmlDocument = this.getBatchIngestXMLhandler()
						.getNextXMLdocument(new Boolean(validate),
								new Boolean(schemaCheck));
			} catch (Exception e) {
				// A document that cannot be read or parsed ends the whole pass, not only that
				// file.
				throw new FatalException("Failed Solr ingest for "
						+ this.getBatchIngestXMLhandler()
								.getCurrentDocumentName() + "  "
						+ e.getMessage());
			}
			
			// do the work and log about it
			this.updateStatusMsg("Processing: "
					+ this.getBatchIngestXMLhandler()
							.getCurrentDocumentName());
			// Failed attempts will be retried
			int loopCount = 0;
			boolean done = false;
			// A check failure or other exception marks this document failed and moves on. A
			// FatalException is reported and rethrown to stop the batch.
			while (!done) {
				try {
					this.indexXmlDocument(xmlDocument, this.getReport(),
							getBatchOptions().getBatchIngestDate());

					done = true;
					this.markAsCompleted();
				} catch (SolrIngestDocumentCheckException e) {
					// Don't want to have to keep trying to ingest the failed
					// document
					done = true;
					String errorMsg = e.getMessage();
					logger.error(errorMsg);
					this.markAsFailed(errorMsg);
				} catch (FatalException e) {
					this.getReport().outputSeperateLineToReport(e.getMessage());
					done = true;
					// want to give control back up to top and exit as a whole
					throw e;
				} catch (Exception e) {
					done = true;
					String errorMsg = "Failed Solr ingest for "
							+ this.getBatchIngestXMLhandler()
									.getCurrentDocumentName() + "  "
							+ e.getMessage();
					
				System.out.println(errorMsg);
				this.markAsFailed(errorMsg);
				} finally {
					// After MAX_RETRIES, that is 3 retries, the document is counted as completed.
					// Each retry first waits TIME_DELAY_SECONDS * 1000L, which is 10 * 1000 =
					// 10000 ms.
					if (!done) {
						loopCount++;
						if (loopCount > MAX_RETRIES) {
							// Give up retrying
							done = true;
							this.markAsCompleted();
						}
						try {
							Thread.sleep(TIME_DELAY_SECONDS * 1000L);
						} catch (InterruptedException e) {
							// Being interrupted during the wait ends the batch as fatal.
							throw new FatalException(e.getMessage());
						}
					}
				}
			}
			}
	}

	private void handleHTTPProtocol(URL fileFolder,
			boolean solrRecordUpdates) throws Exception {
		// the URL is a directory listing of files

		LinkBean linkExtractor = new LinkBean();
		linkExtractor.setURL(fileFolder.toString());
		// Every link in the listing is visited, but only paths ending in .xml (ignoring case) are
		// read.
		URL[] allLinks = linkExtractor.getLinks();
		for (int i = 0; i < allLinks.length; i++) {
			URL link = allLinks[i];
			String inputLine = null;
			
	System.out.println(link.toString());		
			if (link.getFile().toLowerCase().endsWith(
					XML_FILE_SUFFIX)) {
				// will read file into memory at this point
				System.out.println(link);

				// Read as UTF-8, then re-encoded as UTF-8 for the parser.
				BufferedReader in = new BufferedReader(new InputStreamReader(
						link.openStream(), "UTF-8"));

				StringBuffer inputBuffer = new StringBuffer();
				try {
					// readLine drops line breaks, so each line is put back with its own break.
					while ((inputLine = in.readLine()) != null) {
						inputBuffer.append(inputLine).append('\n');
	System.out.println(inputLine);				
					}
				} finally {
					in.close();
				}

				// Now I will have an actual XML input stream to index
				byte[] byteArray = inputBuffer.toString().getBytes("UTF-8");
				ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(
						byteArray);
				// A parse or index failure is only logged, and the loop goes on with the next
				// link.
				try {
					// Validation and schema checking are both off for documents fetched over HTTP.
					Document xmlDocument = XMLutilities.buildDocumentCheckValid(xmlInputStream, false, false);
					this.indexXmlDocument(xmlDocument, this.getReport(),
							getBatchOptions().getBatchIngestDate());
				} catch (Exception e) {
					this.logger
							.warn("Failed to parse METS file: "
									+ link.toString()
									+ "  " + e.getMessage());
System.out.println(inputLine + "  " + e.getMessage());	
				}
			}
		}
	}

	/**
	 * Start the indexing of a METS xml file
	 * 
	 * @throws SolrIngestDocumentCheckException
	 */
	private void indexXmlDocument(Document xmlDocument,
			BatchIngestReport batchIngestReport, Date batchCreationDate) throws SolrIngestDocumentCheckException, Exception {
		MetsToSolrIndexer solrIndexer = new MetsToSolrIndexer();
		IndexableMetsObject indexableObject = null;
		String solrID = null;
		// The OBJID is taken from the root mets element only. A missing or empty OBJID raises a
		// check exception, so the batch marks the document failed instead of stopping.
		Iterator<Element> idIterator = xmlDocument.getDescendants(new UniqueIDFilter());
		if (idIterator.hasNext()) {
	Element idElement = idIterator.next();
	String objID = idElement.getAttributeValue("OBJID");
	if (objID != null && objID.length() > 0)
		solrID = objID;
		}
		if (solrID == null)
		throw new SolrIngestDocumentCheckException("No Discovery ID! "
						+ "OBJID not found in file: ");
		

		// The OBJID becomes the Solr ID of the indexed object.
		indexableObject = new IndexableMetsObject(xmlDocument, solrID);
		
		solrIndexer.indexObject(indexableObject, this.getBatchOptions(), batchIngestReport, batchCreationDate);
	}

	/**
	 * Filter to fetch the batchDescription element of a batch element
	 **/
	class BatchDescriptionFilter implements Filter {
		public boolean matches(Object testObj) {
			// Non-element nodes, such as text or comments, never match.
			if (Element.class.isAssignableFrom(testObj.getClass())) {
				Element element = (Element) testObj;
				// Matches a batchDescription only directly under a batch element, with names
				// compared ignoring case.
				if (element.getName().compareToIgnoreCase("batchDescription") == 0
						&& element.getParentElement().getName()
								.compareToIgnoreCase("batch") == 0) {
					return true;
				}
			}
			return false;
		}
	} // end class BatchDescriptionFilter

	/**
	 * Filter to fetch the root mets element
	 **/
	class UniqueIDFilter implements Filter {
		public boolean matches(Object testObj) {
			if (Element.class.isAssignableFrom(testObj.getClass())) {
				Element element = (Element) testObj;
				// Only the root element has no parent element, so at most one element matches.
				if (element.getName().compareToIgnoreCase("mets") == 0
						&& element.getParentElement() == null) {
					return true;
				}
			}
			return false;
		}
	} // end class UniqueIDFilter

	/**
	 * Log and update the current status of the batch set
	 */
	protected void updateStatusMsg(String statusMsg) {
		this.logger.info(statusMsg);
		// Status is stored per batch set so the thread manager can report it.
		BatchIndexerThreadManager.setBatchSetStatus(getBatchSet(), statusMsg);
	}

	protected void callFileSplitter(BatchIngestOptions ingestOptions, ThreadStatusMsg threadStatus,
			File fileToSplit, String MetsNewDirectory, String MetsUpdatesDirectory) throws Exception {
		// The splitter is always asked to name its output files from each OBJID.
		boolean nameFileFromOBJID = true;
		IngesterBatchFileSplitter.splitMetsBatchFile(ingestOptions, threadStatus, 
				fileToSplit, MetsNewDirectory, MetsUpdatesDirectory, nameFileFromOBJID);
	}
	
	/**
	 * Run the batch, using the file protocol only
	 */
	public void runBatch() throws FatalException {
		// Runs the new-object pass, then the updates pass.
		this.handleFileProtocol();
	}

}
