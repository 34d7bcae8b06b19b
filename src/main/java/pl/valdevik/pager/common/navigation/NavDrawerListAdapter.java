/*
 * Adapts a list of NavDrawerItem objects to rows of the menu_item layout, each showing the item's
 * icon, title, an optional counter and an optional external marker.
 */
package pl.valdevik.pager.common.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import pl.valdevik.pager.R;

public class NavDrawerListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * The list is kept by reference, not copied, so changes made by the caller appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;
	
	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {		
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay stable only while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as given, so every view below must be set for each position, or
        // values from a previous item would remain.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.menu_item, null);
        }

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView counter = (TextView) convertView.findViewById(R.id.counter);
        ImageView external = (ImageView) convertView.findViewById(R.id.external);

        NavDrawerItem item = navDrawerItems.get(position);

        icon.setImageResource(item.getIcon());
        title.setText(item.getTitle());
        counter.setText(item.getCount());
        counter.setVisibility(item.getCounterVisibility() ? View.VISIBLE : View.GONE);
        external.setVisibility(item.isExternal() ? View.VISIBLE : View.GONE);

        return convertView;
    }

}
