/**
 * Starts the real Solr, embedded in Jetty, over a Solr home folder: main(home, port).
 * Listens on 127.0.0.1; exits 1 when a core fails to load.
 */
public class SolrLauncher {
	public static void main(String[] args) throws Exception {
		org.apache.solr.embedded.JettySolrRunner solr = new org.apache.solr.embedded.JettySolrRunner(
				args[0], "/solr", Integer.parseInt(args[1]));
		solr.start();
		if (!solr.getCoreContainer().getCoreInitFailures().isEmpty()) {
			System.err.println(solr.getCoreContainer().getCoreInitFailures());
			solr.stop();
			System.exit(1);
		}
	}
}
