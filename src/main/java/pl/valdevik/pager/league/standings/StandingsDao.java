/*
 * Reads and writes the standings rows through the ContentResolver at the URI from UriProvider.
 * Writes turn StandingsDto objects into column values; reads return either a raw cursor or, for
 * the Arka row, a partly filled StandingsDto. Callers replace the table by calling deleteAll and
 * then addBulk.
 */
package pl.valdevik.pager.league.standings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.List;

import pl.valdevik.pager.common.contentprovider.ContentProviderHelper;
import pl.valdevik.pager.common.contentprovider.UriProvider;

public class StandingsDao {
    private static final String TAG = "StandingsDao";
    private ContentResolver contentResolver;
    private UriProvider uriProvider;
    private Uri uri;

    public StandingsDao(Context context) {
        this.contentResolver = context.getContentResolver();
        this.uriProvider = new UriProvider(context.getResources());
        this.uri = uriProvider.getStandingsUri();
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor findAll(String selection, String[] selectionArgs, String sortOrder) {
        return contentResolver.query(uri, StandingsTable.allColumns(), selection, selectionArgs, sortOrder);
    }

    public StandingsDto findArkaPosition() {
        // Matches rows whose arka column holds 1, which is the value a true boolean becomes when
        // stored through create.
        String[] selectionArgs = {String.valueOf(1)};
        Cursor cursor = contentResolver.query(uri, StandingsTable.allColumns(), "arka=?", selectionArgs, null);
        try {
            // Only a single match counts. Zero rows or several rows both fall through to null, and
            // so does a null cursor, whose getCount throw is caught and logged.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                return createDto(cursor);
            }
        } catch (Exception e) {
            Log.d(TAG, "Can't find Arka position", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public void add(StandingsDto dto) {
        contentResolver.insert(uri, create(dto));
    }

    /**
     * Builds all values first and sends them in one bulkInsert call. An empty list gives an empty
     * array.
     */
    public void addBulk(List<StandingsDto> list) {
        ContentValues[] values = new ContentValues[list.size()];
        int i = 0;
        for (StandingsDto dto : list) {
            values[i++] = create(dto);
        }
        contentResolver.bulkInsert(uri, values);
    }

    public void deleteAll() {
        contentResolver.delete(uri, null, null);
    }

    /**
     * The goals pair is split into the goals_for and goals_against columns that
     * StandingsCursorAdapter joins again for display.
     */
    private ContentValues create(StandingsDto dto) {
        ContentValues values = new ContentValues();
        values.put("position", dto.getPosition());
        values.put("team", dto.getTeam());
        values.put("played", dto.getPlayed());
        values.put("won", dto.getWon());
        values.put("drawn", dto.getDrawn());
        values.put("lost", dto.getLost());
        values.put("goals_for", dto.getGoalsDto().goalsFor);
        values.put("goals_against", dto.getGoalsDto().goalsAgainst);
        values.put("points", dto.getPoints());
        values.put("arka", dto.isArka());
        return values;
    }

    /**
     * Only team, position, points and arka are read. Played, won, drawn, lost and goals stay at
     * their defaults, which is all the position notification and the activity need.
     */
    private StandingsDto createDto(Cursor cursor) {
        StandingsDto standingsDto = new StandingsDto();
        standingsDto.setTeam(ContentProviderHelper.getString(cursor, "team"));
        standingsDto.setPosition(ContentProviderHelper.getInt(cursor, "position"));
        standingsDto.setPoints(ContentProviderHelper.getInt(cursor, "points"));
        standingsDto.setArka(ContentProviderHelper.getBoolean(cursor, "arka"));

        return standingsDto;
    }

}
