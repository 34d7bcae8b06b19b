/*
 * Shows the stored messages in a list and keeps it in step with storage. onCreate loads the
 * messages, binds an adapter and registers the device when no registration id is saved. Each
 * onResume reloads the list and listens for the UPDATE_MESSAGE_LIST broadcast until onPause. List
 * positions from taps and menus index the messages field, so it must hold what the current adapter
 * shows. The activity also receives registration and unregistration results and reports them as
 * toasts.
 */
package pl.valdevik.pager.article;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.valdevik.pager.ActivityLauncher;
import pl.valdevik.pager.R;
import pl.valdevik.pager.common.BaseActivity;
import pl.valdevik.pager.registration.Registration;
import pl.valdevik.pager.registration.RegistrationAsyncTask;
import pl.valdevik.pager.registration.RegistrationAsyncTaskDelegate;
import pl.valdevik.pager.registration.UnRegistrationAsyncTaskDelegate;

public class MessageListActivity extends BaseActivity implements RegistrationAsyncTaskDelegate, UnRegistrationAsyncTaskDelegate {

	private static final String TAG = "MessageListActivity";

	/**
	 * Action of the broadcast that makes the list reload; the receiver only listens between
	 * onResume and onPause.
	 */
	public static final String UPDATE_LIST_ACTION = "UPDATE_MESSAGE_LIST";

	/**
	 * Set to this before super.onCreate and passed to the registration task as its delegate from
	 * the background thread.
	 */
	private MessageListActivity activity;
	/**
	 * Kept from onCreateOptionsMenu so the delete-all item can be shown or hidden later; it stays
	 * null until the menu is first created, and until then visibility changes are skipped.
	 */
	private Menu optionsMenu;

	private List<MessageDto> messages = new ArrayList<MessageDto>();        // Values for message list
	private MessageAdapter adapter;
	private MessageStorage messageStorage;

	private ActivityLauncher activityLauncher = new ActivityLauncher();

	/**
	 * Item id of the context menu's delete entry, matched in onContextItemSelected.
	 */
	private static final int CMD_DELETE = Menu.FIRST + 9;

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "mMessageReceiver receive");
			reloadMessages();
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.message_list_activity);

		messageStorage = new MessageStorage(getApplicationContext());
		messages = messageStorage.findAll();

		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// Must come after setContentView, since getListView finds the list in the window.
		prepareAdapter();
		// Registration runs only when no registration id is stored, so later launches skip it.
		if (new Registration(getApplicationContext()).getRegistrationId() == null) {
			tryToRegisterDevice();
		}

		LayoutInflater inflater = getLayoutInflater();
		View emptyView = inflater.inflate(R.layout.message_list_empty, null);

		// The empty view is added to the list's parent so that it is part of the layout;
		// setEmptyView then shows it in place of the list whenever the adapter has no items.
		ListView listView = getListView();
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				MessageDto item = messages.get(position);
				activityLauncher.startMessageDetails(MessageListActivity.this, item);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		reloadMessages();
		// Registered on the application context, so onPause must unregister it on that same
		// context; unregistering without a matching register throws IllegalArgumentException.
		getApplicationContext().registerReceiver(mMessageReceiver, new IntentFilter(UPDATE_LIST_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();

		getApplicationContext().unregisterReceiver(mMessageReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.message_list_menu, menu);
		// Hides delete-all when there is nothing to delete at the time the menu is built;
		// BaseActivity's onCreateOptionsMenu then tints the inflated icons.
		assignDeleteAllVisibility(messages.size() > 0);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Now only possible option is deleting

		switch (item.getItemId()) {
			case R.id.message_delete_all:
				showDeleteAllConfirmationDialog();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		menu.setHeaderIcon(android.R.drawable.ic_menu_help);
		menu.setHeaderTitle(messages.get(info.position).getTitle());

		menu.add(0, CMD_DELETE, 0, "Usu\u0144");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		MessageDto message = messages.get(info.position);

		// Returns true whether or not the storage removed the row; the list is rebuilt and the
		// toast shown only when remove reports success.
		if (item.getItemId() == CMD_DELETE) {
			if (messageStorage.remove(message)) {
				updateFragmentData();
				Toast.makeText(this, getString(R.string.message_deleted_success), Toast.LENGTH_LONG).show();
			}
			return true;
		} else {
			return super.onContextItemSelected(item); // Do not handle this event
		}
	}


	@Override
	public void registrationSuccessful() {
		Toast.makeText(this, getString(R.string.registration_success), Toast.LENGTH_LONG).show();
	}

	@Override
	public void registrationFailed() {
		Toast.makeText(this, getString(R.string.registration_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void unRegistrationSuccessful() {
		Toast.makeText(this, "Wyrejestrowano pomy\u015blnie!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void unRegistrationFailed() {
		Toast.makeText(this, "B\u0142\u0105d wyrejestrowywania", Toast.LENGTH_LONG).show();
	}

	/**
	 * Replaces both the messages list and the adapter with a fresh load, so the positions used by
	 * clicks and menus keep matching the rows on screen.
	 */
	public void updateFragmentData() {
		messages = messageStorage.findAll();
		MessageAdapter adapter = new MessageAdapter(this, R.layout.message_list_item, messages);
		getListView().setAdapter(adapter);
	}

	private void tryToRegisterDevice() {

		// The registration AsyncTask is created and executed from a new thread, with this activity
		// as the delegate for its result.
		new Thread(new Runnable() {
			public void run() {
				RegistrationAsyncTask task = new RegistrationAsyncTask(activity, getApplicationContext());
				task.execute();
			}
		}).start();
	}

	/**
	 * Refills messages in place, sets delete-all visibility from the new count, and then
	 * updateFragmentData loads again and swaps in a new list and adapter. Example: when storage
	 * returns 0 items, the menu item is hidden and the empty view shows.
	 */
	private void reloadMessages() {
		List<MessageDto> result = messageStorage.findAll();
		messages.clear();
		assignDeleteAllVisibility(result.size() > 0);
		messages.addAll(result);
		updateFragmentData();
	}

	private void assignDeleteAllVisibility(boolean isVisible) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.message_delete_all).setVisible(isVisible);
		}
	}

	private ListView getListView() {
		// Looked up in the window because BaseActivity's setContentView places this layout inside
		// the drawer's content frame.
		return (ListView) getWindow().findViewById(R.id.message_list);
	}

	private void prepareAdapter() {
		adapter = new MessageAdapter(this, R.layout.message_list_item, messages);
		getListView().setAdapter(adapter);
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					deleteAll();
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					break;
			}
		}
	};

	private void showDeleteAllConfirmationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ArkaDialogTheme);
		builder.setMessage(R.string.menu_message_delete_all_question)
				.setPositiveButton(android.R.string.yes, dialogClickListener)
				.setNegativeButton(android.R.string.no, dialogClickListener)
				.show();
	}

	private void deleteAll() {
		messageStorage.deleteAll();
		reloadMessages();
	}

}
