/*
 * Holds shared constants: loader ids, the news limit, an error marker string, intent action names
 * for finished loading and the names of per-data-type preference files.
 */
package pl.valdevik.pager.util;

public class Constants {

    /**
     * Loader ids are distinct so loaders kept by one manager don't clash.
     */
    public static final int STANDINGS_LOADER_ID = 1;
    public static final int NEWS_LOADER_ID = 2;
    public static final int MENU_NEWS_LOADER_ID = 3;
    public static final int MENU_MESSAGES_LOADER_ID = 4;
    public static final int FIXTURES_LOADER_ID = 5;


    public static final int NEWS_LIMIT = 25;

    public static final String ERROR = "ERROR";

    public static final String INTENT_ACTION_STANDINGS_DATA_FINISHED_LOADING = "pl.valdevik.pager.intent.action.STANDINGS_DATA_FINISHED_LOADING";
    public static final String INTENT_ACTION_NEWS_DATA_FINISHED_LOADING = "pl.valdevik.pager.intent.action.NEWS_DATA_FINISHED_LOADING";
    public static final String INTENT_ACTION_FIXTURES_DATA_FINISHED_LOADING = "pl.valdevik.pager.intent.action.FIXTURES_DATA_FINISHED_LOADING";

    public static final String STANDINGS_SP_FILENAME = "sp_standings";
    public static final String NEWS_SP_FILENAME = "sp_news";
    public static final String FIXTURES_SP_FILENAME = "sp_fixtures";


}
