package pl.valdevik.pager.common.navigation;

/**
 * One drawer row: icon, title, an optional counter and a mark for links that leave the app.
 */
public class NavDrawerItem {

	private String title;
	private int icon;
	private String count;
	private boolean counterVisibility;
	private boolean external;

	public NavDrawerItem(String title, int icon, String count, boolean counterVisibility, boolean external) {
		this.title = title;
		this.icon = icon;
		this.count = count;
		this.counterVisibility = counterVisibility;
		this.external = external;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public String getCount() {
		return count;
	}

	public boolean getCounterVisibility() {
		return counterVisibility;
	}

	public boolean isExternal() {
		return external;
	}
}
