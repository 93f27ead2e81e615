/*
 * Splits a link by hand. UrlPage strips the query, fragment, scheme and host; getwoyxPage picks
 * the page name from that path; URLRequest decodes the query into a map.
 */
package com.valvalio.QHwoyx.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Reads a link's page and query: which shop page it names and its parameters.
 */
public class UrlParamsDecoder {

	/** The link's path without scheme, host and query: "http://h/cssapp/qry?a=1" gives "cssapp/qry". */
	public static String UrlPage(String url) {
		String page = url;
		int end = indexOrLength(page, '?');
		// The path ends at whichever of ? or # comes first: "a/b.do#x?y" gives "a/b.do".
		end = Math.min(end, indexOrLength(page, '#'));
		page = page.substring(0, end);
		int scheme = page.indexOf("://");
		if (scheme >= 0) {
			int slash = page.indexOf('/', scheme + 3);
			page = slash < 0 ? "" : page.substring(slash + 1);
		}
		// Leading slashes are removed, so "/cssapp/qry" with no scheme also gives "cssapp/qry".
		while (page.startsWith("/")) {
			page = page.substring(1);
		}
		return page;
	}

	/**
	 * The shop page a path names, whatever folder the shop is served under: a "*.do" page with its
	 * folder ("cssapp/emallorder/choiceTreaty.do" gives "emallorder/choiceTreaty.do"), else the last
	 * name ("cssapp/qry" gives "qry").
	 */
	public static String getwoyxPage(String page) {
		String[] parts = page.split("/");
		int n = parts.length;
		// A lone "x.do" has no folder, so the n >= 2 check returns it as it is.
		if (parts[n - 1].endsWith(".do") && n >= 2) {
			return parts[n - 2] + "/" + parts[n - 1];
		}
		return parts[n - 1];
	}

	/** The query's parameters, decoded as UTF-8; a name without '=' gets "". */
	public static HashMap<String, String> URLRequest(String url) {
		HashMap<String, String> params = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return params;
		}
		int end = indexOrLength(url, '#');
		// When # comes before ?, end is below start and the query runs to the end of the link.
		String query = url.substring(start + 1, end < start ? url.length() : end);
		for (String pair : query.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			// Empty pairs from && are skipped, and a repeated name keeps its last value.
			params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return params;
	}

	private static int indexOrLength(String s, char c) {
		int i = s.indexOf(c);
		return i < 0 ? s.length() : i;
	}

	private static String decode(String s) {
		try {
			// '+' decodes to a space. A bad escape such as %zz throws, and the text is then kept
			// undecoded.
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return s;
		}
	}
}
