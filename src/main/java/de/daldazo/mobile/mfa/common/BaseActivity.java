/*
 * Base screen that every activity here extends. onCreate registers the activity as app context,
 * locks portrait, creates a fresh TaskRunner and looks up the content frame and toolbar,
 * installing the toolbar as action bar. Later setContentView calls inflate into that frame once it
 * is found. The help menu item opens the help screen with the segment from getHelpSegment. The
 * menu key toggles the toolbar overflow, and helpers drive a blocking progress dialog and an
 * optional swipe refresh.
 */
package de.daldazo.mobile.mfa.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.tutorial.HelpActivity;

/**
 * Basis-Activity von der alle Screens ableiten
 */
public abstract class BaseActivity extends AppCompatActivity {
	/**
	 * Übergibt die Segment-ID für die Hilfe-Funktion an das Hilfe-Activity
	 *
	 * @param context  Context des Aufrufers
	 * @param segment  ID des Hilfe-Segments
	 */
	public static void openHelp(Context context, String segment) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context should be an Activity; the only
		// caller in this class passes the activity itself.
		Intent intent = new Intent(context, HelpActivity.class);
		intent.putExtra("segment", segment);
		context.startActivity(intent);
	}

	/**
	 * Liefert die ID für das Hilfe-Segment zurück
	 *
	 * @return Segment-ID
	 */
	public abstract String getHelpSegment();

	/**
	 * Servicemethode zum Setzen des Action Bar-Titels anhand einer Resource-ID.
	 *
	 * @param resource Resource-ID
	 */
	protected void setActionBarTitleRes(int resource) {
		// getSupportActionBar is null until onCreate has called setSupportActionBar, so both title
		// setters work only after that.
		getSupportActionBar().setTitle(resource);
	}

	/**
	 * Servicemethode zum Setzen des Action Bar-Titels
	 *
	 * @param title    Titel
	 */
	protected void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public void setTextViewTextRes(int viewId, int textRes) {
		// viewId must name a TextView in the current layout; any other view type throws
		// ClassCastException.
		TextView view = (TextView) findViewById(viewId);
		view.setText(textRes);
	}

	public void setTextViewText(int viewId, String text) {
		TextView view = (TextView) findViewById(viewId);
		view.setText(text);
	}

	/**
	 * Replaced by a new instance on every onCreate.
	 */
	public TaskRunner dataStore;

	/**
	 * Null until onCreateOptionsMenu has run.
	 */
	protected Menu menu;

	protected void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
		// Layouts without swipeRefreshLayout leave the field null, which makes both this method
		// and stopRefreshing no-ops.
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(listener);
		}
	}

	public void stopRefreshing() {
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setRefreshing(false);
		}
	}

	protected ProgressDialog progressDialog;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected Toolbar toolbar;
	protected ViewGroup contentFrame;

	protected ViewGroup getContentContainer() {
		return contentFrame;
	}

	public void showProgressDialog() {
		// Each call creates a new dialog and overwrites the field, so hideProgressDialog dismisses
		// only the latest one. It cannot be cancelled by the user, so hiding it is the only way
		// out.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.loading));
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Also set again in onResume, so the activity in front is the one registered.
		AppReference.setAppContext(this);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		dataStore = new TaskRunner();

		// This is null when the subclass has not set a layout yet; setContentView then falls back
		// to the normal call.
		contentFrame = (ViewGroup) findViewById(R.id.content_frame);

		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// The help entry from this menu is handled in onOptionsItemSelected.
		inflater.inflate(R.menu.menu_minimal, menu);

		this.menu = menu;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean callSuper = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (toolbar.isOverflowMenuShowing()) {
				toolbar.hideOverflowMenu();
			} else {
				toolbar.showOverflowMenu();
			}
			// The menu key is consumed here, so super never sees it and true is returned.
			callSuper = false;
		}

		if (callSuper) {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = true;
		int id = item.getItemId();

		if (id == R.id.action_help) {
			openHelp(this, getHelpSegment());
			callSuper = false;
		}

		if (callSuper) {
			return super.onOptionsItemSelected(item);
		} else {
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AppReference.setAppContext(this);
	}

	@Override
	public void setContentView(int resource) {
		/*
		 * frame layout is not yet loaded because we are inside the
		 * oncreate method of the subclass, call normal setcontentview
		 */
		if (contentFrame == null) {
			super.setContentView(resource);
		} else {
			LayoutInflater inflater = getLayoutInflater();

			// Inflating with a non-null root attaches the layout as a child of the content frame.
			inflater.inflate(resource, getContentContainer());
		}
	}
}
