/*
 * Sends XML update commands and select queries over HTTP to one Solr core, whose URL is built once
 * from the server and port. Every request goes through execute, which runs it on the one shared
 * HttpClient, decodes the body as UTF-8 and releases the connection even when the call throws.
 * isIdExists reads the hit count from an XML select reply, and commitDocuments posts a commit and
 * fails unless the reply holds the zero-status marker. The HTTP status code is never read; callers
 * judge the outcome from the reply body.
 */
package edu.du.penrose.systems.solr;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.jdom.Document;
import org.jdom.output.XMLOutputter;

/**
 * Posts XML commands to the kepi core of a Solr server and asks it for ids.
 */
public class SolrCommands {

	/** The part of a Solr XML reply that tells of success. */
	public static final String INGEST_SUCCESS_STATUS = "<int name=\"status\">0</int>";

	private final String coreURL;
	private final HttpClient client = new HttpClient();

	public SolrCommands(String server, String port) {
		coreURL = "http://" + server + ":" + port + "/solr/kepi/";
	}

	public boolean isIdExists(String id) throws Exception {
		GetMethod method = new GetMethod(coreURL + "select");
		// The id is put in double quotes, with its own quotes escaped, so it is searched as one
		// phrase; for id f1 the query is id:"f1".
		method.setQueryString(new NameValuePair[] { new NameValuePair("q", "id:\"" + id.replace("\"", "\\\"") + "\""),
				new NameValuePair("wt", "xml") });
		String reply = execute(method);
		java.util.regex.Matcher numFound = java.util.regex.Pattern.compile("numFound=\"(\\d+)\"").matcher(reply);
		if (!numFound.find()) {
			throw new Exception("Unexpected Solr reply: " + reply);
		}
		return Long.parseLong(numFound.group(1)) > 0;
	}

	/**
	 * @return Solr's reply
	 */
	public String sendSolrCommand(Document command) throws Exception {
		return post(new XMLOutputter().outputString(command));
	}

	public void commitDocuments() throws Exception {
		String reply = post("<commit/>");
		if (!reply.contains(INGEST_SUCCESS_STATUS)) {
			throw new Exception("Solr commit failed: " + reply);
		}
	}

	private String post(String xml) throws Exception {
		PostMethod method = new PostMethod(coreURL + "update?wt=xml");
		method.setRequestEntity(new StringRequestEntity(xml, "text/xml", "UTF-8"));
		return execute(method);
	}

	private String execute(HttpMethod method) throws Exception {
		try {
			client.executeMethod(method);
			return new String(method.getResponseBody(), "UTF-8");
		} finally {
			method.releaseConnection();
		}
	}
}
