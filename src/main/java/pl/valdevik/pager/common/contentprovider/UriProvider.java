package pl.valdevik.pager.common.contentprovider;

import android.content.res.Resources;
import android.net.Uri;

import pl.valdevik.pager.R;

public class UriProvider {
    private Resources resources;

    public UriProvider(Resources resources) {
        this.resources = resources;
    }

    public String getMainContentProviderAuthority() {
        return resources.getString(R.string.league_content_provider);
    }

    public Uri getStandingsUri() {
        return createTableUri("Standings");
    }

    public Uri getNewsUri() {
        return createTableUri("News");
    }

    public Uri getFixturesUri() {
        return createTableUri("Fixtures");
    }

    public Uri getMessagesUri() {
        // This URI targets the table named Article.
        return createTableUri("Article");
    }

    private Uri createTableUri(String table) {
        return Uri.parse("content://" + getMainContentProviderAuthority() + "/" + table);
    }
}
