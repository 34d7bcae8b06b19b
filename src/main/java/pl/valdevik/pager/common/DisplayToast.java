package pl.valdevik.pager.common;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a text as a toast when run, so it can be posted to the main thread through a Handler.
 */
public class DisplayToast implements Runnable {

	private Context context;
	private String text;

	public DisplayToast(Context context, String text) {
		this.context = context;
		this.text = text;
	}

	@Override
	public void run() {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
