/*
 * Immutable host and port pair, read by the indexer to build the repository's HTTP address.
 */
package edu.du.penrose.systems.fedora.client;

/**
 * The connection details of a Fedora repository.
 */
public class Administrator {

	private final String host;
	private final int port;

	public Administrator(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
