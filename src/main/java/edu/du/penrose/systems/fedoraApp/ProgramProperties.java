/*
 * Loads a properties file from a URL into an insertion-ordered map, recording each key as
 * java.util.Properties loads it, so names come back in file order. Every getInstance call opens
 * and reads the URL again and nothing is cached, so edits to the file show on the next call.
 */
package edu.du.penrose.systems.fedoraApp;

import edu.du.penrose.systems.exceptions.FatalException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * A properties file, read anew on every getInstance call, that keeps its keys in file order.
 */
public class ProgramProperties {

	private final Map<String, String> properties = new LinkedHashMap<String, String>();

	private ProgramProperties() {
	}

	public static ProgramProperties getInstance(java.net.URL propertiesURL) throws FatalException {
		final ProgramProperties programProperties = new ProgramProperties();
		// Properties.put is called in file order, so the ordered map keeps that order.
		Properties reader = new Properties() {
			@Override
			public synchronized Object put(Object key, Object value) {
				// Keys and values from Properties.load are always strings, so the casts hold. A
				// key repeated in the file keeps the position of its first appearance but takes
				// the last value.
				programProperties.properties.put((String) key, (String) value);
				return super.put(key, value);
			}
		};
		try {
			InputStream in = propertiesURL.openStream();
			try {
				reader.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new FatalException("Unable to read properties " + propertiesURL + ": " + e.getMessage());
		}
		return programProperties;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public String[] getPropertyNamesAsOrderedArray() {
		List<String> names = new ArrayList<String>(properties.keySet());
		return names.toArray(new String[names.size()]);
	}
}
