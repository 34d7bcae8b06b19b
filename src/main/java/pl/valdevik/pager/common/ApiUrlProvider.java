/*
 * Builds the server endpoint URLs by appending fixed paths to a base URL, which is read from the
 * pager.api.url system property or falls back to a default.
 */
package pl.valdevik.pager.common;

public class ApiUrlProvider {

	private static String BASE_URL = System.getProperty("pager.api.url", "http://api.example/");

	public static String getRegistrationUrl() {
		return BASE_URL + "v1/registration/android";
	}

	public static String getUnRegistrationUrl() {
		return BASE_URL + "v1/unregister";
	}

	public static String getTableUrl() {
		return BASE_URL + "v1/table";
	}

	public static String getNewsUrl() {
		// The {timestampInMillis} placeholder is returned as literal text for the caller to fill
		// in.
		return BASE_URL + "v1/news?since={timestampInMillis}";
	}

	public static String getFixturesUrl() {
		return BASE_URL + "v1/fixtures";
	}

}
