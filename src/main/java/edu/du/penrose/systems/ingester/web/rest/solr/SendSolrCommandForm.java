/*
 * Spring form controller whose submit step takes no action and only sends the browser to the
 * configured success view.
 */
package edu.du.penrose.systems.ingester.web.rest.solr;

import edu.du.penrose.systems.kepi.Constants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.validation.BindException;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;
import org.springframework.web.servlet.view.RedirectView;

/**
 * Send Solr commands. 
 */
public class SendSolrCommandForm extends SimpleFormController {

    /**
     * The command and binding errors are ignored. The target is "/" plus the web application name
     * plus the success view, so an application named "ingester" with success view "/done.htm"
     * redirects to "/ingester/done.htm".
     */
    public ModelAndView onSubmit(HttpServletRequest request, HttpServletResponse response, Object command,
            BindException errors) throws Exception {
        return new ModelAndView(
                new RedirectView("/" + Constants.getWebApplicatonName() + getSuccessView()));
    }
}
