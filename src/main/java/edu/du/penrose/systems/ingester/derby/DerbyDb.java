/*
 * Records a batch's description and date as one row in an embedded Derby database. Each call opens
 * a new connection, creates the database and table if they are absent, and closes the connection
 * at the end.
 */
package edu.du.penrose.systems.ingester.derby;

import edu.du.penrose.systems.fedoraApp.FedoraAppConstants;
import edu.du.penrose.systems.fedoraApp.ProgramProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;

/**
 * The embedded Derby database of described batches, in the folder the DERBY_DB_FOLDER setting
 * names; the database and its table are made on first use.
 */
public class DerbyDb {

	public static final String INGEST_INFO_TABLE = "INGEST_INFO";

	/**
	 * Synchronized so two callers cannot both find the table absent and both try to create it.
	 */
	public static synchronized void insertIngestInfo(String description, Date ingestDate) throws Exception {
		// Loads the embedded driver so DriverManager can resolve jdbc:derby URLs.
		Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
		String folder = ProgramProperties.getInstance(FedoraAppConstants.getProgramPropertiesURL())
				.getProperty(FedoraAppConstants.DERBY_DB_FOLDER_PROPERTY);
		Connection connection = DriverManager.getConnection("jdbc:derby:" + folder + ";create=true");
		try {
			// The table name is given in uppercase, the form in which Derby stores unquoted names.
			ResultSet tables = connection.getMetaData().getTables(null, null, INGEST_INFO_TABLE, null);
			if (!tables.next()) {
				connection.createStatement().execute("CREATE TABLE " + INGEST_INFO_TABLE
						+ " (DESCRIPTION VARCHAR(4000), INGEST_DATE TIMESTAMP)");
			}
			tables.close();
			PreparedStatement insert = connection.prepareStatement("INSERT INTO " + INGEST_INFO_TABLE
					+ " (DESCRIPTION, INGEST_DATE) VALUES (?, ?)");
			insert.setString(1, description);
			// The Date's milliseconds carry into the timestamp unchanged.
			insert.setTimestamp(2, new Timestamp(ingestDate.getTime()));
			insert.executeUpdate();
			insert.close();
		} finally {
			connection.close();
		}
	}
}
