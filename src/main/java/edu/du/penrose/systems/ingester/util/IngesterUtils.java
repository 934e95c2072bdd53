/*
 * Checks over HTTP whether an ADR thumbnail for a pid and file name comes back as an image. The
 * primary thumbnail URL is tried first. The access URL is tried only if that first request does
 * not answer 200. A 200 with an image Content-Type gives true, and a 200 with any other type gives
 * false.
 */
package edu.du.penrose.systems.ingester.util;

import edu.du.penrose.systems.kepi.search.web.gwt.displayIndex.client.util.KepiGwtUtils;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Various static methods needed in the Ingester.
 *
 */
public class IngesterUtils {

	/**
	 * 
	 * @param adrPid
	 * @param fileName
	 * @return  TRUE if an image is returned, otherwise FALSE (throws if the access location does not answer with 200)
	 */
	public static boolean checkForValidADRthumbnail(String adrPid, String fileName) throws Exception {
		HttpClient client = new HttpClient();

		String thumbnailHTML = KepiGwtUtils.getAdrThumbnailLocationString(adrPid, fileName);
		GetMethod method = new GetMethod(thumbnailHTML);
		// Redirects are not followed, so a 3xx answer counts as non-200 and sends the check on to
		// the access location.
		method.setFollowRedirects(false);
		int statusCode = client.executeMethod(method);

		method.releaseConnection(); 

		// A 200 here settles the result. A non-image type returns false without trying the access
		// location.
		if (statusCode == HttpStatus.SC_OK){
			method.getResponseBodyAsString();
			if (method.getResponseHeader("Content-Type").toString().contains("image")){
				return true;
			}
		} else {
			thumbnailHTML = KepiGwtUtils.get_access_AdrThumbnailLocationString(adrPid, fileName);
			method = new GetMethod(thumbnailHTML);
			method.setFollowRedirects(false);
			statusCode = client.executeMethod(method);
			method.releaseConnection(); 
			if (statusCode == HttpStatus.SC_OK){
				method.getResponseBodyAsString();
				if (method.getResponseHeader("Content-Type").toString().contains("image")){
					return true;
				}
			} else {
				// Only a non-200 from the second location raises, and its status is the one
				// reported.
				throw new Exception("Unexpected HTTP status code from ADR:" + statusCode);
			}
		}

		return false;
	}
}
