/*
 * Binds game items to cards showing both teams with logos taken from ImageStorage, a season and
 * round header, a day and time line, and an attendance and referee footer. getView reuses or
 * creates the LinearLayout wrapper and resets the views a previous game may have changed. It then
 * fills the names and logos and calls processHeader, processDateTime and processFooter. The date
 * formatters are created once per adapter and reused for every row.
 */
package pl.valdevik.pager.main;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.valdevik.pager.R;
import pl.valdevik.pager.common.ImageStorage;
import pl.valdevik.pager.league.fixtures.GameDto;
import pl.valdevik.pager.util.StringUtils;

public class NextGameAdapter extends ArrayAdapter<GameDto> {

    private static final String TAG = NextGameAdapter.class.getSimpleName();

    private final Context context;
    private final int resource;
    /**
     * Kept alongside the base class list, but getView reads items through getItem.
     */
    private List<GameDto> games;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dayFormat;
    private SimpleDateFormat timeFormat;
    private ImageStorage imageStorage;

    public NextGameAdapter(Context context, int resource, List<GameDto> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;
        this.games   = objects;

        // Without a Locale argument, each format uses the device's default locale for month and
        // day names. The instances are shared but are used only from getView.
        dateFormat  = new SimpleDateFormat("d MMM yyyy");
        // "EEEE" is the full day name; Android's stand-alone "cccc" is not known to the Java
        // SimpleDateFormat of the JVM host, and gives the same Polish names.
        dayFormat   = new SimpleDateFormat("EEEE");
        timeFormat  = new SimpleDateFormat("HH:mm");

        imageStorage = new ImageStorage(context, "fixtures");
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LinearLayout linearLayout;
        if (convertView == null) {
            linearLayout = new LinearLayout(getContext());
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi.inflate(resource, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) convertView;
        }

        GameDto fixtureDto = getItem(position);
        if (fixtureDto == null) {
            return linearLayout;
        }

        LinearLayout home = (LinearLayout) linearLayout.findViewById(R.id.home);
        LinearLayout away = (LinearLayout) linearLayout.findViewById(R.id.away);
        TextView homeName = (TextView)home.findViewById(R.id.name);
        ImageView homeImage = (ImageView)home.findViewById(R.id.image);
        TextView awayName = (TextView)away.findViewById(R.id.name);
        ImageView awayImage = (ImageView)away.findViewById(R.id.image);

        TextView header = (TextView)linearLayout.findViewById(R.id.header);
        TextView footer = (TextView)linearLayout.findViewById(R.id.footer);
        TextView date = (TextView)linearLayout.findViewById(R.id.date);

        Button ticketsBtn = (Button)linearLayout.findViewById(R.id.ticketsBtn);
        TextView score = (TextView)linearLayout.findViewById(R.id.score);
        TextView scoreH = (TextView)linearLayout.findViewById(R.id.score_half_time);

        // The tickets button, score and half-time score are always hidden in this card. The reset
        // also clears whatever state a recycled row had.
        ticketsBtn.setVisibility(View.GONE);
        score.setVisibility(View.GONE);
        scoreH.setVisibility(View.GONE);

        homeImage.setImageBitmap(null);
        awayImage.setImageBitmap(null);

        homeName.setText(fixtureDto.getHome());
        homeImage.setImageBitmap(imageStorage.getBitmap(fixtureDto.getHomeLogoUrl()));
        awayName.setText(fixtureDto.getAway());
        awayImage.setImageBitmap(imageStorage.getBitmap(fixtureDto.getAwayLogoUrl()));

        processHeader(header, fixtureDto);
        processDateTime(date, fixtureDto);
        processFooter(footer, fixtureDto);

        return linearLayout;
    }

    /**
     * Builds the footer text. Attendance 1200 with referee "R" gives "Widzów: 1200, Sędzia: R". A
     * null or zero attendance is dropped, a blank referee is dropped, and with neither the footer
     * is set to GONE.
     */
    private void processFooter(TextView footerView, GameDto fixtureDto) {
        List<String> items = new ArrayList<String>();
        Integer attendance = fixtureDto.getAttendance();
        if (attendance != null && attendance > 0) {
            items.add("Widzów: " + attendance);
        }
        String referee = fixtureDto.getReferee();
        if (StringUtils.isNotBlank(referee)) {
            items.add("Sędzia: " + referee);
        }

        if (items.size() == 0) {
            footerView.setVisibility(View.GONE);
            return;
        }

        String footerText = "";
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                footerText += ", ";
            }
            footerText += items.get(i);
        }

        footerView.setVisibility(View.VISIBLE);
        footerView.setText(footerText);
    }

    /**
     * Same rule as in LastPlayedGameAdapter: season and round are joined with " - ", and the
     * header is hidden when both are blank.
     */
    private void processHeader(TextView header, GameDto fixtureDto) {
        String headerText = fixtureDto.getSeason();
        String roundName = fixtureDto.getRound();

        if (StringUtils.isNotBlank(roundName)) {
            if (StringUtils.isNotBlank(headerText)) {
                headerText += " - ";
            } else {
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

    private void processDateTime(TextView dateView, GameDto fixtureDto) {
        Date gameDateTime = fixtureDto.getDateTime();

        // Without a date the line is hidden entirely.
        if (gameDateTime == null) {
            dateView.setVisibility(View.GONE);
            return;
        }
        dateView.setVisibility(View.VISIBLE);

        String day = dayFormat.format(gameDateTime);
        String time = timeFormat.format(gameDateTime);
        // A time of exactly 00:00 is shown as the day name alone, in gray. Any other time, such as
        // 18:30, gives "day, 18:30" in the score-dependent colour. In both cases the "d MMM yyyy"
        // date follows on a second line.
        if ("00:00".equals(time)) {
            dateView.setTextColor(Color.GRAY);
        } else {
            day += ", " + time;
            dateView.setTextColor(getTextColor(fixtureDto.getScore()));
        }
        String date = dateFormat.format(gameDateTime);

        String dateText = day + "\n" + date;
        dateView.setText(dateText);
    }

    private int getTextColor(String resultText) {
        // A blank score, meaning no result yet, gives the bold font colour; a game with a score
        // gives the normal colour.
        int colorId = (StringUtils.isBlank(resultText)) ? R.color.font_color_bold : R.color.font_color_normal;
        return context.getResources().getColor(colorId);
    }
}
