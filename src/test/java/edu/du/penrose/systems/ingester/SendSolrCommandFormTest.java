/*
 * Loads the ingester servlet's Spring context from WebContent, looks the form bean up by its URL
 * name, and checks that submitting it, with every argument null, redirects to
 * /ingester/sendSolrCommandSuccess.html.
 */
package edu.du.penrose.systems.ingester;

import edu.du.penrose.systems.ingester.web.rest.solr.SendSolrCommandForm;

import org.springframework.context.support.FileSystemXmlApplicationContext;
import org.springframework.web.servlet.view.RedirectView;

import junit.framework.TestCase;

public class SendSolrCommandFormTest extends TestCase {

	public void testSubmitRedirectsToTheSuccessPage() throws Exception {
		FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("WebContent/WEB-INF/ingester-servlet.xml");
		SendSolrCommandForm form = (SendSolrCommandForm) context.getBean("/sendSolrCommand.htm");
		RedirectView view = (RedirectView) form.onSubmit(null, null, null, null).getView();
		assertEquals("/ingester/sendSolrCommandSuccess.html", view.getUrl());
		context.close();
	}
}
