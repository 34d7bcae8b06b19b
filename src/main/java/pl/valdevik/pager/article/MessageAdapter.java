/*
 * Renders message rows for a list view, showing each title in bold while the message is unread and
 * picking an icon from its category. getView reuses the recycled row when the list passes one in.
 * Otherwise it inflates the layout into a new LinearLayout, then binds the title, typeface and
 * icon for the item at that position.
 */
package pl.valdevik.pager.article;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import pl.valdevik.pager.R;

public class MessageAdapter extends ArrayAdapter<MessageDto> {

    private static final String TAG = "MessageAdapter";

    private final int resource;

    public MessageAdapter(Context context, int resource, List<MessageDto> messages) {
        super(context, resource, messages);
        this.resource = resource;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;

        // A new row is made by inflating the resource into a fresh LinearLayout with attachToRoot
        // set to true. The cast of convertView below holds because every row comes from this
        // branch.
        if (convertView == null) {
            linearLayout = new LinearLayout(getContext());
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(resource, linearLayout, true);
        } else {
            linearLayout = (LinearLayout) convertView;
        }
        MessageDto messageDto = getItem(position);

        // A null item leaves the row as it was, whether freshly inflated or recycled, without
        // binding anything.
        if (messageDto == null) {
            return linearLayout;
        }

        TextView titleView = (TextView) linearLayout.findViewById(R.id.news_title);
        if (titleView != null) {
            titleView.setText(messageDto.getTitle());
            // Both branches set the typeface explicitly because a recycled row keeps the previous
            // row's bold or normal state.
            if (!messageDto.isRead()) {
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                titleView.setTypeface(Typeface.DEFAULT);
            }
        }
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.news_icon);
        Integer iconId = resolveIcon(messageDto.getCategory());
        Drawable icon = getContext().getResources().getDrawable(iconId);
        // Below Lollipop the icon is tinted with the menu background colour using SRC_IN, which
        // keeps the icon's shape and replaces its colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon.setColorFilter(getContext().getResources().getColor(R.color.menu_background), PorterDuff.Mode.SRC_IN);
        }
        imageView.setBackground(icon);

        return linearLayout;
    }

    /**
     * Maps a category string to an icon resource. Any unlisted category, for example "news", gets
     * the announcement icon.
     */
    private int resolveIcon(String category) {
        switch (category) {
            case "game_home":
                return R.drawable.ic_home_white_24dp;
            case "game_away":
                return R.drawable.ic_location_on_white_24dp;
            case "promotion":
                return R.drawable.ic_whatshot_white_24dp;
            default:
                return R.drawable.ic_announcement_white_24dp;
        }
    }
}
