/*
 * Mutable settings carried through a batch. The description and ingest date default to the
 * constant description and the moment of construction, and both update flags start false.
 */
package edu.du.penrose.systems.fedoraApp.batchIngest.data;

import edu.du.penrose.systems.ingester.IngesterConstants;
import edu.du.penrose.systems.kepi.util.DateParser;

import java.util.Date;

/**
 * The settings of one batch: its description and date (set from the batch file), whether the
 * current pass is updates, and whether updates are strict.
 */
public class BatchIngestOptions {

	private String batchDescription = IngesterConstants.DEFAULT_BATCH_DESCRIPTION;
	/**
	 * Defaults to when the options object was made, until setBatchIngestDate parses a date.
	 */
	private Date batchIngestDate = new Date();
	private boolean batchIsUpdates = false;
	private boolean strictUpdates = false;

	public String getBatchDescription() {
		return batchDescription;
	}

	public void setBatchDescription(String batchDescription) {
		this.batchDescription = batchDescription;
	}

	public Date getBatchIngestDate() {
		return batchIngestDate;
	}

	/**
	 * @param yyyyMMdd a date such as 2009-09-14
	 */
	public void setBatchIngestDate(String yyyyMMdd) throws Exception {
		// Parsed in UTC with lenient parsing off, so a month of 13 or trailing text throws instead
		// of rolling over.
		batchIngestDate = DateParser.getDateApplyPatterns(yyyyMMdd, new String[] { "yyyy-MM-dd" });
	}

	/**
	 * Whether the current pass is over updates rather than new objects; only callers change it.
	 */
	public boolean isBatchIsUpdates() {
		return batchIsUpdates;
	}

	public void setBatchIsUpdates(boolean batchIsUpdates) {
		this.batchIsUpdates = batchIsUpdates;
	}

	public boolean isStrictUpdates() {
		return strictUpdates;
	}

	public void setStrictUpdates(boolean strictUpdates) {
		this.strictUpdates = strictUpdates;
	}
}
