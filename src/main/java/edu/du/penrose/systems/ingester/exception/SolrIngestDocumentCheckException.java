/*
 * Signals a rejected document; the batch indexer marks it failed without retrying.
 */
package edu.du.penrose.systems.ingester.exception;

public class SolrIngestDocumentCheckException extends Exception {
	private SolrIngestDocumentCheckException() {
		
	}
	public SolrIngestDocumentCheckException(String message) {
		super(message);
	}
}
