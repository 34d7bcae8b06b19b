/*
 * Binds game items to list rows that show the home and visiting teams, the score and a header
 * built from season and round. getView reuses or builds a LinearLayout wrapper and fills it from
 * the item at the given position. processHeader decides the header text and whether the header
 * takes any space.
 */
package pl.valdevik.pager.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.league.fixtures.GameDto;
import pl.valdevik.pager.util.StringUtils;

public class LastPlayedGameAdapter extends ArrayAdapter<GameDto> {
    private static final String TAG = LastPlayedGameAdapter.class.getSimpleName();

    /**
     * Layout resource inflated into each newly created wrapper row.
     */
    private final int resource;

    public LastPlayedGameAdapter(Context context, int resource, List<GameDto> objects) {
        super(context, resource, objects);
        this.resource = resource;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LinearLayout linearLayout;
        // A new row inflates the layout into a fresh LinearLayout with attachToRoot true, so the
        // wrapper becomes the row root. That is why a recycled convertView can be cast straight
        // back to LinearLayout.
        if (convertView == null) {
            linearLayout = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) convertView;
        }

        GameDto fixtureDto = getItem(position);
        // With no item the row is returned as it is, so a recycled row keeps the texts of the game
        // it showed before.
        if (fixtureDto == null) {
            return linearLayout;
        }

        TextView home = (TextView) linearLayout.findViewById(R.id.team_home);
        TextView visitors = (TextView) linearLayout.findViewById(R.id.team_visitors);
        TextView header = (TextView) linearLayout.findViewById(R.id.header);
        TextView score = (TextView) linearLayout.findViewById(R.id.score);

        home.setText(fixtureDto.getHome());
        visitors.setText(fixtureDto.getAway());

        processHeader(header, fixtureDto);
        score.setText(fixtureDto.getScore());

        return linearLayout;
    }

    /**
     * Joins season and round with " - ". For example, season "A" and round "B" give "A - B", a
     * blank season gives just "B", and a blank round leaves only "A". When both are blank the
     * header is set to GONE, so it takes no space in the row.
     */
    private void processHeader(TextView header, GameDto fixtureDto) {
        String headerText = fixtureDto.getSeason();
        String roundName = fixtureDto.getRound();

        if (StringUtils.isNotBlank(roundName)) {
            if (StringUtils.isNotBlank(headerText)) {
                headerText += " - ";
            } else {
                // Replaces a null or blank season with an empty string. Otherwise += on a null
                // would produce text such as "nullB".
                headerText = "";
            }

            headerText += roundName;
        }

        if (StringUtils.isNotBlank(headerText)) {
            header.setText(headerText);
            header.setVisibility(View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }
}
