/*
 * Turns one METS XML document into a Solr add document with an XSLT stylesheet, adds extra fields,
 * checks the result and posts and commits it to a Solr server. The constructor builds the
 * stylesheet transformer once and sets the static date field names. indexObject then transforms
 * the METS, finds the <doc> element under <add>, and appends the id, the optional ADR PID, file
 * locations, date and timestamp fields to it. The field-count and identifier checks run next, and
 * only then does indexAndCommit check whether the record already exists, send the document and
 * commit. The date fields depend on the static names, so an instance must be constructed before
 * any indexing.
 */
package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.exceptions.FatalException;
import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;
import edu.du.penrose.systems.ingester.IngesterConstants;
import edu.du.penrose.systems.ingester.exception.SolrIngestDocumentCheckException;
import edu.du.penrose.systems.ingester.indexer.data.IndexableMetsObject;
import edu.du.penrose.systems.ingester.util.IngesterUtils;
import edu.du.penrose.systems.kepi.search.web.gwt.displayIndex.client.util.KepiGwtUtils;
import edu.du.penrose.systems.kepi.util.DateParser;
import edu.du.penrose.systems.kepi.xmlDataTypes.MetsFileGrpElement;
import edu.du.penrose.systems.solr.SolrCommands;
import edu.du.penrose.systems.util.WebContext;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.filter.Filter;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.XSLTransformException;
import org.jdom.transform.XSLTransformer;

public class MetsToSolrIndexer {

	protected final Log logger = LogFactory.getLog(getClass());
	 
	/**
	 * These are null until a constructor runs. Each construction copies the same constants into
	 * them, and parseDateCreatedField uses them as the Solr field names.
	 */
	public static String SOLR_SCHEMA_START_DATE_FIELD_NAME=null;
	public static String SOLR_SCHEMA_END_DATE_FIELD_NAME=null;
	public static String SOLR_SCHEMA_EXACT_DATE_FIELD_NAME=null;
	
	/**
	 * Built once in the constructor and reused by every indexObject call on this instance.
	 */
	XSLTransformer transformer=null;

	public MetsToSolrIndexer() throws FatalException {

		logger.info("Set java default XSLT processor to com.icl.saxon.TransformerFactoryImpl");
		// This is set before the XSLTransformer below is created, so the factory lookup done while
		// building it sees the setting; as a system property it applies to the whole JVM.
		System.setProperty(IngesterConstants.TRANSFORM_FACTORY_KEY,
				IngesterConstants.SAXON_6_5_SYSTEM_FACTORY);
		 
		// The config path and the stylesheet name are joined with no separator added between them.
		File xsltFile = new File( WebContext.getApplicationConfigPath()+ IngesterConstants.METS_TO_SOLR_XSL);

		SOLR_SCHEMA_START_DATE_FIELD_NAME=IngesterConstants.SOLR_SCHEMA_START_DATE_FIELD_NAME;
		SOLR_SCHEMA_END_DATE_FIELD_NAME=IngesterConstants.SOLR_SCHEMA_END_DATE_FIELD_NAME;
		SOLR_SCHEMA_EXACT_DATE_FIELD_NAME= IngesterConstants.SOLR_SCHEMA_EXACT_DATE_FIELD_NAME;
	 

		// The result is only logged; construction goes on whether or not the file exists.
		logger.info("LETS SEE IF XSLT FILE EXISTS = " + xsltFile.exists());

		// Both failures become FatalException, so no instance exists without a working
		// transformer.
		try {
			transformer = new XSLTransformer(xsltFile);
		} catch (XSLTransformException e) {
			String errorMsg = "Unable to create Solr Transform"
					+ e.getLocalizedMessage();
			logger.fatal(errorMsg);
			throw new FatalException(errorMsg);		}
		catch (TransformerFactoryConfigurationError e) {
			String errorMsg = "Unable to create Solr Transform (Library missing?) "
					+ e.getLocalizedMessage();
			logger.fatal(errorMsg);
			throw new FatalException(errorMsg);		}

		
	}
	 
	/**
	 * The steps run in a fixed order: transform, locate <doc>, append fields, check, then send.
	 * The checks run before indexAndCommit, so a document that fails them is never posted to Solr.
	 */
	public void indexObject(IndexableMetsObject indexableObject, 
			BatchIngestOptions batchIngestOptions,
			BatchIngestReport batchIngestReport,
			Date batchCreationDate) throws SolrIngestDocumentCheckException, Exception {

		Document solrDocument=null;
		Element docAddElement=null;
		
		logger
				.info("Transform METS to SOLR, ");
 
 
		// Transforms the given METS XML document to a SOLR document
		solrDocument=transformMETStoSOLRdocument(indexableObject.getMets());

		
		// Only the first <doc> whose parent is <add> is used; every field added below is appended
		// to it.
		Iterator<Element> elementIterator= solrDocument.getDescendants(new DocAddFilter());
		
		if(!elementIterator.hasNext()) {
			String errorMsg = " Unable to find <add> element in solr document. ";
			logger.error(errorMsg );
			throw new Exception(errorMsg);
		}

		docAddElement=elementIterator.next();
  

		addIdElementToSolrDocument(solrDocument, indexableObject, docAddElement);
		
		//check for a PID...if it exists lets add it to solr.
		String adrPid=null;
		// Searches the source METS, not the Solr output, and only the first
		// mods/identifier[@type=pid] counts. Empty text leaves adrPid null, so no adrPid field and
		// no thumbnail check follow; non-empty text that fails validation aborts the whole object.
		Iterator<Element> idIterator= indexableObject.getMets().getDescendants(new ModsIdentifierTypeOfPid());
		
		if(idIterator.hasNext()) {
			String pid=idIterator.next().getText();
			if(pid!=null && pid.length()>0) {
				if(!KepiGwtUtils.checkValidAdrPid(pid)) {
					String errorMsg = " Invalid Adr PID:" + pid;
					logger.error(errorMsg);
					throw new Exception(errorMsg );
				}
				adrPid=pid;
			}
		} 
		
		if(adrPid !=null) {
			addAdrPidElementToSolrDocument(solrDocument, adrPid, docAddElement);
		}
		
		// These append, in order, one pcoLocation per file group, the begin/end/exact date fields
		// and the two timestamp fields.
		addPCOlocations(indexableObject, docAddElement);
		parseDateCreatedField(indexableObject, docAddElement);
		addTimestamp(indexableObject, docAddElement, batchCreationDate);
		logger.info("Index and Commit "+indexableObject);
		 
		// tests if the fact structure of the solr document is valid; throws exceptions if fact check fails
		checkValidFactsDocument(solrDocument, indexableObject, adrPid, batchIngestReport);
		// Server and port are passed as null, so indexAndCommit reads both from the program
		// properties.
		indexAndCommit(solrDocument, batchIngestOptions, indexableObject.getUniqueID(),null,null);

	}

	/**
	 * Both values come from the batch creation date, not the time of indexing, so every object in
	 * one batch gets the same timestamp: a full Solr date string plus a YYYYMMDD string.
	 */
	private void addTimestamp(IndexableMetsObject indexableObject, Element docAddElement, Date timestamp) {
		
		Element timestampFieldElement = new Element("field");
		timestampFieldElement.setAttribute("name", "timestamp");
		timestampFieldElement.addContent(new Text(DateParser.getSolrDateString(timestamp)));
		docAddElement.addContent(timestampFieldElement);
		
		Element whatsNewElement = new Element("field");
		whatsNewElement.setAttribute("name", "timestampYYYYMMDD");
		whatsNewElement.addContent(new Text(DateParser.getYYYYMMDDstring(timestamp)));
		docAddElement.addContent(whatsNewElement);

		
	}
 
	// checks that a fileunit or container (typeOfResource) has a unique record id starting with 'f'
	private void checkValidDiscoveryIdBasedOnResourceType(Document solrDocument, IndexableMetsObject indexableObject)
			throws SolrIngestDocumentCheckException  {
		String typeOfResource=null;
		Element typeOfResourceElement=null;
		
		// Only the first typeOfResource field is looked at. A missing or blank value throws. For
		// "fileunit" or "container", in any case, the unique ID must start with lowercase "f":
		// "f123" passes, while "F123" or "123" throws. Other resource types are not checked.
		Iterator<Element> fieldIterator= solrDocument.getDescendants(new SolrFieldFilter("typeOfResource"));
		
		if(fieldIterator.hasNext()) {
			typeOfResourceElement=fieldIterator.next();
			typeOfResource=typeOfResourceElement.getTextTrim();
				if(typeOfResource ==null || typeOfResource.length()==0  ) {
					String errorMsg = " Unable to find <SolrTypeOfResource> element in solr document. ";
					logger.error(errorMsg );
					throw new SolrIngestDocumentCheckException(errorMsg);
				}
				else if( typeOfResource.equalsIgnoreCase("fileunit") 
						|| typeOfResource.equalsIgnoreCase("container")) {
					if(indexableObject.getUniqueID() ==null || !indexableObject.getUniqueID().startsWith("f")) {
						String errorMsg = " Invalid unique solr id (discovery id) in solr document:" + indexableObject.getUniqueID();
						logger.error(errorMsg );
						throw new SolrIngestDocumentCheckException(errorMsg);
					}
					
				}
				
		}else {
			String errorMsg = " Unable to find <typeOfResource> element in solr document. ";
			logger.error(errorMsg );
			throw new SolrIngestDocumentCheckException(errorMsg);
		}
		
	}

	/**
	 * A missing thumbnail only adds a warning to the report and prints it; it never fails the
	 * object. Only image groups whose location contains "_access" or "_master" are checked.
	 */
	private void checkMetsFileGroupHasADRthumbnail(IndexableMetsObject indexableObject, String adrPid, BatchIngestReport batchIngestReport) throws Exception {
		
		boolean hasValidThumbnail=false;
		String adrExceptionMessage="";
		String fileName=null;
		
		Iterator<Map.Entry<String, MetsFileGrpElement>> fileGrpIterator= indexableObject.getStructureMap().entrySet().iterator();
		 
		while(fileGrpIterator.hasNext()) {
			MetsFileGrpElement fileGroup = fileGrpIterator.next().getValue();
			String mimeType=fileGroup.getMimeType();
			String fileLocation=fileGroup.getLocation();
			
			// For example, "file:abc_access.jpg" becomes "abc.jpg", while "file:abc_master.jpg"
			// keeps "_master" and becomes "abc_master.jpg".
			if(adrPid!=null &&  mimeType.contains("image") && (  fileLocation.contains("_access") || fileLocation.contains("_master") ) ){
				// check ADR has a thumbnail
				 fileName=fileLocation.replace("file:", "").replace("_access", "");
				// Reset for each group so that a result or error message from an earlier group
				// does not carry over into this group's warning.
				hasValidThumbnail=false;
				adrExceptionMessage="";
				try {
					// An exception from the lookup is kept as message text and counted as "no
					// thumbnail" instead of stopping the loop.
					hasValidThumbnail=IngesterUtils.checkForValidADRthumbnail( adrPid, fileName );
				}catch(Exception e) {
					adrExceptionMessage=e.getMessage();
				}
				
				if(!hasValidThumbnail) {
					String warningMessage="\nWARNING: ADR thumbnail not found for id:"
					+ indexableObject.getUniqueID()
					+ ", pid:"
					+ adrPid
					+ ", "
					+ KepiGwtUtils.getAdrThumbnailLocationString(adrPid, fileName)
					+ " : "
					+ adrExceptionMessage;
					System.out.println(warningMessage);
					batchIngestReport.incrementWarningCount(warningMessage);
				}				
			}
		}
	}	


	/**
	 * The two try blocks are independent, so a failed range parse does not stop the exact-date
	 * attempt. Failures are only logged, and the affected fields are simply left out of the
	 * document.
	 */
	private void parseDateCreatedField(IndexableMetsObject indexableObject, Element docAddElement) {

		Date exactDate=null;
		
		String dateCreatedElementText=null;
		
		try {
			dateCreatedElementText=indexableObject.getModsHandler().getDateCreatedString();
			// Index 0 is used as the begin year and index 1 as the end year.
			Date[] beginAndEndDates= DateParser.getBeginAndEndYears(dateCreatedElementText);
			// create beginYear Element
			Element beginYearElement= new Element("field");
			beginYearElement.setAttribute("name",SOLR_SCHEMA_START_DATE_FIELD_NAME);
			beginYearElement.addContent(new  Text(DateParser.getSolrDateString(beginAndEndDates[0])));
			docAddElement.addContent(beginYearElement);
			
			// create endYear element
			Element endYearElement= new Element("field");
			endYearElement.setAttribute("name",SOLR_SCHEMA_END_DATE_FIELD_NAME);
			endYearElement.addContent(new  Text(DateParser.getSolrDateString(beginAndEndDates[1])) );
			docAddElement.addContent(endYearElement);
		}catch(Exception e) {
			//problem parsing date; just log error and continue
			logger.warn(e.getMessage() + "-" + indexableObject);
					
		}
		//lets try and get a real date now.
		try {
			// The date patterns are the property names of a file in the config directory, taken in
			// their stored order. If getDateCreatedString failed above, the text passed here is
			// still null.
			String[] datePatterns=ProgramProperties.getInstance( new URL("file:///"+WebContext.getApplicationConfigPath()+IngesterConstants.DATE_FORMAT_PROPERTIES_FILE_NAME) ).getPropertyNamesAsOrderedArray();
			exactDate=DateParser.getDateApplyPatterns(dateCreatedElementText,datePatterns);
			// create dateCreated element
			Element dateCreatedDATEelement = new Element("field");
			dateCreatedDATEelement.setAttribute("name",SOLR_SCHEMA_EXACT_DATE_FIELD_NAME);
			dateCreatedDATEelement.addContent(new  Text(DateParser.getSolrDateString(exactDate)));
			docAddElement.addContent(dateCreatedDATEelement);
 
		}catch(Exception e) {
			//problem parsing date; just log error and continue
			logger.warn(e.getMessage() + "-" + indexableObject);
					
		}
		
	}

	 
	private void addPCOlocations(IndexableMetsObject indexableObject,
			Element docAddElement) {
		// One pcoLocation field is added per structure-map entry, with the entry's location as its
		// value; an empty map adds none.
		Iterator<Map.Entry<String, MetsFileGrpElement>> fileGrpIterator= indexableObject.getStructureMap().entrySet().iterator();
		
		while(fileGrpIterator.hasNext()) {
			// create PCO element
			Element pcoFieldElement = new Element("field");
			pcoFieldElement.setAttribute("name","pcoLocation");
			pcoFieldElement.addContent(new  Text(fileGrpIterator.next().getValue().getLocation() )  );
			docAddElement.addContent(pcoFieldElement);
		}
		
	}


	/**
	 * Serializes the MODS element that sits under xmlData and stores it as escaped text in a
	 * "mods" field. If no such element exists, it logs an error and returns without adding
	 * anything.
	 */
	private void addMODSasField(IndexableMetsObject indexableObject,
			Element docAddElement) {
		Iterator<Element> elementIterator= indexableObject.getMets().getDescendants(new ModsInDatastreamFilter());
		
		if(!elementIterator.hasNext()) {
			String errorMsg = "Document not indexed, Unable to find MODS element in Solr document : " + indexableObject;
			logger.error(errorMsg );
			return;
		}
	
		// create MODS element
		Element modsFieldElement = new Element("field");
		modsFieldElement.setAttribute("name","mods");
		Element modsElement=elementIterator.next();
		StringWriter sw=new StringWriter();
		try {
			// On an IOException the trace is printed and whatever text was written so far is still
			// stored.
			new XMLOutputter().output(modsElement,  sw);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String elementAsString=sw.toString();
		// Angle brackets are replaced with entity text so the markup is stored as plain field
		// content.
		elementAsString=elementAsString.replaceAll("<", "&lt;");
		elementAsString=elementAsString.replaceAll(">", "&gt;");
		
		modsFieldElement.addContent(new  Text(elementAsString)  );
		docAddElement.addContent(modsFieldElement);	
		
	}

	
    
	
	 
	/**
	 * The value is the object's unique ID, and the fact checks later test that ID for the "f"
	 * prefix.
	 */
	public void addIdElementToSolrDocument(Document solrDocument,
			IndexableMetsObject indexableObject, Element docAddElement) {
		// create ID Element
		Element idFieldElement = new Element("field");
		idFieldElement.setAttribute("name","id");
		idFieldElement.addContent(new  Text(indexableObject.getUniqueID() ) );
		docAddElement.addContent(idFieldElement);
	}
	public void addAdrPidElementToSolrDocument(Document solrDocument,String adrPid,  Element docAddElement) {
		 
		// create ID Element
		Element idFieldElement = new Element("field");
		idFieldElement.setAttribute("name","adrPid");
		idFieldElement.addContent(new  Text(adrPid) );
		docAddElement.addContent(idFieldElement);
	}

	
	/**
	 * Element names are compared case-insensitively and without their namespace.
	 */
	class DocAddFilter implements Filter { 
		
		 public boolean matches( Object testObj) {
			 
			 if(  Element.class.isAssignableFrom(testObj.getClass()) ) {
				 Element element= (Element)testObj;
				 if( element.getName().compareToIgnoreCase("doc")==0 &&
					element.getParentElement().getName().compareToIgnoreCase("add")==0) {
					return true;
				}
			 }
			 return false;
		 }
		 
	}
	
	/**
	 * Matches <field> elements whose name attribute equals the given field name, ignoring case.
	 */
	class SolrFieldFilter implements Filter { 
		
		String fieldName;
		SolrFieldFilter(String solrFieldName){
			fieldName=solrFieldName;
		}
		
		 public boolean matches( Object testObj) {
			 
			 if(  Element.class.isAssignableFrom(testObj.getClass()) ) {
				 Element element= (Element)testObj;
				 if( element.getName().compareToIgnoreCase("field")==0 &&
						 element.getAttribute("name").getValue().compareToIgnoreCase(fieldName)==0) {
					return true;
				}
			 }
			 return false;
		 }
		 
	}
	
	/**
	 * Matches a <mods> element whose direct parent is <xmlData>, ignoring case.
	 */
	class ModsInDatastreamFilter implements Filter { 
		
		 public boolean matches( Object testObj) {
			 
			 if(  Element.class.isAssignableFrom(testObj.getClass()) ) {
				 Element element= (Element)testObj;
				 if( element.getName().compareToIgnoreCase("mods")==0 &&
						 element.getParentElement().getName().compareToIgnoreCase("xmlData")==0) {
					return true;
				}
			 }
			 return false;
		 }
		 
	}
	
	
	/**
	 * Uses the single transformer built in the constructor.
	 */
	protected Document transformMETStoSOLRdocument(Document metsDocument) throws Exception {
		//transform the METS to Solr
		return transformer.transform(metsDocument);
	}
	
	/**
	 * Null server or port falls back to the program properties. With strict updates on, an update
	 * batch needs an existing record and an insert batch needs the record to be absent. For
	 * example, an insert whose ID is already in Solr throws before anything is sent. With strict
	 * updates off, the document is sent in both cases.
	 */
	public void indexAndCommit(Document solrDocument,
			BatchIngestOptions batchIngestOptions, String uniqueID, String server, String  port) throws SolrIngestDocumentCheckException, Exception {
		
		if(server==null) server=ProgramProperties.getInstance(FedoraAppConstants.getProgramPropertiesURL()).getProperty(IngesterConstants.SOLR_SERVER_PROPERTY);
		if(port==null) port=ProgramProperties.getInstance(FedoraAppConstants.getProgramPropertiesURL()).getProperty(IngesterConstants.SOLR_SERVER_PORT_PROPERTY);
		
		SolrCommands solrCmdObj = new SolrCommands(server,port);
		
		// This lookup runs for every document, even when strict updates are off and the result
		// goes unused.
		boolean factsRecordExists=solrCmdObj.isIdExists(uniqueID);
		 
		if (batchIngestOptions.isStrictUpdates()
				&& batchIngestOptions.isBatchIsUpdates() && !factsRecordExists) {
			throw new SolrIngestDocumentCheckException("Record update requested, but solr record does not exists for id:"+uniqueID);
			
		}

		if (batchIngestOptions.isStrictUpdates()
				&& !batchIngestOptions.isBatchIsUpdates() && factsRecordExists) {
			throw new SolrIngestDocumentCheckException("Record insert attempted, but solr record already exists for id:"+uniqueID);

		}
	
		//now index the document
		indexSolrDocument( solrCmdObj, solrDocument);
		// now commit new documnets
		solrCmdObj.commitDocuments();
	
	}
	 
	
	private void indexSolrDocument( SolrCommands solrCmdObj,
			Document solrDocument) throws Exception {
		// The response must contain the success marker; otherwise only its first line goes into
		// the error, which is logged, printed and thrown.
		String results = solrCmdObj.sendSolrCommand(solrDocument);
		
		logger.info("results of solr document posted to SOLR are: "
				+ results);
		// A dot is printed for each posted document as console progress.
		System.out.print(".");
		
		if (!results.contains(SolrCommands.INGEST_SUCCESS_STATUS)) {
			String errorMsg="\nUnsucessfull SOLR document add: "
					+ results.split("\n")[0];

			logger.error(errorMsg);
			
			System.out.println(errorMsg);

			throw new Exception(errorMsg);
		}

		
	}
	
	
	/**
	 * Matches an <identifier> directly under <mods> whose type attribute is "pid", ignoring case.
	 * Calling equalsIgnoreCase on the literal means a missing type attribute gives false rather
	 * than an error.
	 */
	class ModsIdentifierTypeOfPid implements Filter { 
		
		 public boolean matches( Object testObj) {
			 
			 if(  Element.class.isAssignableFrom(testObj.getClass()) ) {
				 Element element= (Element)testObj;
				 if( element.getName().compareToIgnoreCase("identifier")==0 &&
						 element.getParentElement().getName().compareToIgnoreCase("mods")==0 && 
						 "pid".equalsIgnoreCase(element.getAttributeValue("type")) ) {
					return true;
				}
			 }
			 return false;
		 }
		 
	}
	
	 // method checks for a solr element exists n:m times in xml doc (to be used by fact checker)
	public void checkSolrFieldExists(Document solrDocument, String solrId, String fieldName, int minOccurances, int maxOccurances) throws SolrIngestDocumentCheckException {
		// Both bounds are inclusive: with 1..2, a count of 1 or 2 passes and a count of 0 or 3
		// throws.
		Iterator<Element> fieldIterator= solrDocument.getDescendants(new SolrFieldFilter(fieldName));
		int elementCount=0;
		while(fieldIterator.hasNext()) {
			elementCount++; fieldIterator.next();
		}
		if(elementCount<minOccurances || elementCount>maxOccurances) {
			throw new SolrIngestDocumentCheckException("Invalid Solr element count:"+elementCount+" for field:"+fieldName+", id:"+solrId);
		}
	}

	
	// here we run a few tests to prove the solr document is valid/exists
	private void checkValidFactsDocument(Document solrDocument, IndexableMetsObject indexableObject, String adrPid, BatchIngestReport batchIngestReport) throws SolrIngestDocumentCheckException, Exception {
 
		// The first failing check throws and stops the rest. The field counts are taken on the
		// enriched document, but title, collection, dateCreated and identifierCurrent are not
		// added by this class, so they must come from the stylesheet.
		checkValidDiscoveryIdBasedOnResourceType(solrDocument,indexableObject);
		checkSolrFieldExists(solrDocument,indexableObject.getUniqueID(),"title",1,2);
		checkSolrFieldExists(solrDocument,indexableObject.getUniqueID(),"collection",1,1);
		checkSolrFieldExists(solrDocument,indexableObject.getUniqueID(),"dateCreated",1,1);
		checkSolrFieldExists(solrDocument,indexableObject.getUniqueID(),"identifierCurrent",1,1);
		// The thumbnail check only runs when a PID was found, and it adds warnings without failing
		// the object.
		if(adrPid !=null) {
			checkMetsFileGroupHasADRthumbnail(indexableObject, adrPid,batchIngestReport);
		}
	}
  
	
}
