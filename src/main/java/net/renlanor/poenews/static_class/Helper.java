package net.renlanor.poenews.static_class;

/**
 * Addresses of the app's server, all built on one base URL: the system property "poenews.server",
 * by default the server on this machine.
 */
public class Helper {
    public static final String URL_BASE = System.getProperty("poenews.server", "http://localhost:8089");
    public static final String URL_INDEX = URL_BASE + "/news";
    public static final String URL_ARTICLE = URL_BASE + "/thread";
    public static final String URL_BUILDS = URL_BASE + "/builds";
    public static final String URL_CHECK = URL_BASE + "/check";

    /** The news list of a language, e.g. prepareUrl(URL_INDEX, "fr"). */
    public static String prepareUrl(String url, String language) {
        return url + "?lng=" + language;
    }

    /** The builds of a game version. */
    public static String prepareUrlBuilds(String version) {
        return URL_BUILDS + "?version=" + version;
    }

    /** How many news of a language arrived after the given time in ms: {"lastnews": "N"}. */
    public static String prepareUrlCheck(String language, long time) {
        return prepareUrl(URL_CHECK, language) + "&time=" + time;
    }

    /** The same check, marked as a test call. */
    public static String prepareUrlCheckTest(String language, long time) {
        return prepareUrlCheck(language, time) + "&test=1";
    }
}
