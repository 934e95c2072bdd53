/*
 * Asks the repository's objects endpoint for the pids of objects created at or after a given time.
 * It then fetches each object's METS datastream and passes it, keyed by its OBJID, to a Solr
 * indexer. A failure on one object is written to the report and skipped, so one bad object does
 * not stop the rest, while a failing pid query ends the whole call. A closing report line gives
 * how many objects were found and how many were indexed.
 */
package edu.du.penrose.systems.ingester.indexer.bus;

import edu.du.penrose.systems.fedora.client.Administrator;
import edu.du.penrose.systems.fedoraApp.batchIngest.data.BatchIngestOptions;
import edu.du.penrose.systems.fedoraApp.reports.BatchIngestReport;
import edu.du.penrose.systems.ingester.indexer.data.IndexableMetsObject;
import edu.du.penrose.systems.kepi.util.DateParser;
import edu.du.penrose.systems.kepi.util.XMLutilities;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.filter.Filter;

/**
 * Indexes into Solr the METS datastream of each Fedora object created since a date; the Solr id
 * is the METS OBJID.
 */
public class FedoraIndexerForMETS extends FedoraIndexer {

	public void indexAdditionsSinceDate(Administrator admin, Date searchStartDateTime,
			BatchIngestOptions batchOptions, BatchIngestReport batchIngestReport) throws Exception {
		String fedoraURL = "http://" + admin.getHost() + ":" + admin.getPort() + "/fedora/objects";
		HttpClient client = new HttpClient();

		GetMethod query = new GetMethod(fedoraURL);
		query.setQueryString(new NameValuePair[] {
				new NameValuePair("query", "cDate>=" + DateParser.getSolrDateString(searchStartDateTime)),
				new NameValuePair("pid", "true"), new NameValuePair("resultFormat", "xml") });
		List<String> pids = new ArrayList<String>();
		// Only pid elements directly inside objectFields are taken, so pid text elsewhere in the
		// response is not counted.
		Iterator<?> pidElements = fetchDocument(client, query).getDescendants(new Filter() {
			public boolean matches(Object node) {
				return node instanceof Element && ((Element) node).getName().equals("pid")
						&& ((Element) node).getParentElement().getName().equals("objectFields");
			}
		});
		while (pidElements.hasNext()) {
			pids.add(((Element) pidElements.next()).getTextTrim());
		}

		MetsToSolrIndexer solrIndexer = new MetsToSolrIndexer();
		int indexed = 0;
		for (String pid : pids) {
			try {
				Document mets = fetchDocument(client, new GetMethod(fedoraURL + "/" + pid + "/datastreams/METS/content"));
				// OBJID is read without a namespace from the METS root element.
				String objID = mets.getRootElement().getAttributeValue("OBJID");
				if (objID == null || objID.length() == 0) {
					throw new Exception("No OBJID in the METS of " + pid);
				}
				solrIndexer.indexObject(new IndexableMetsObject(mets, objID), batchOptions, batchIngestReport,
						batchOptions.getBatchIngestDate());
				indexed++;
			} catch (Exception e) {
				batchIngestReport.outputSeperateLineToReport("Failed Solr ingest for Fedora object " + pid + "  " + e.getMessage());
			}
		}
		// For example, 10 pids with 2 failures gives 10 found and Indexed:8.
		batchIngestReport.outputSeperateLineToReport("Fedora objects created since "
				+ DateParser.getSolrDateString(searchStartDateTime) + ": " + pids.size() + "  Indexed:" + indexed);
	}

	private Document fetchDocument(HttpClient client, GetMethod method) throws Exception {
		try {
			int status = client.executeMethod(method);
			if (status != HttpStatus.SC_OK) {
				throw new Exception("Fedora answered " + status + " for " + method.getURI());
			}
			InputStream in = method.getResponseBodyAsStream();
			return XMLutilities.buildDocumentCheckValid(in, false, false);
		} finally {
			// The connection is released even on error; by then the document has been fully built
			// from the stream.
			method.releaseConnection();
		}
	}
}
