/*
 * Keeps the time of the last standings sync in the private preferences file "sp_standings", stored
 * as epoch milliseconds.
 */
package pl.valdevik.pager.league.standings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import pl.valdevik.pager.util.Constants;

public class StandingsSettings {
    private static final String TAG = "StandingsSettings";
    private static final String SP_KEY_LAST_SYNCHRONIZATION_MILLIS = "SP_KEY_LAST_SYNCHRONIZATION_MILLIS";

    private SharedPreferences sharedPreferences;

    public StandingsSettings(Context context) {
        sharedPreferences = context.getSharedPreferences(Constants.STANDINGS_SP_FILENAME, Context.MODE_PRIVATE);
    }

    public Date getLastSynchronizationDate() {
        // The default of -1, or any stored value that is not positive, returns null, which means
        // no sync has been recorded.
        long lastSynchroTimestamp = sharedPreferences.getLong(SP_KEY_LAST_SYNCHRONIZATION_MILLIS, -1);
        if (lastSynchroTimestamp > 0) {
            return new Date(lastSynchroTimestamp);
        }
        return null;
    }

    public void setLastSynchronizationDate(Date date) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SP_KEY_LAST_SYNCHRONIZATION_MILLIS, date.getTime());
        // commit writes synchronously, so a read right after this call sees the new time.
        editor.commit();
    }
}
