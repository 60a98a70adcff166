/*
 * A base activity that builds the navigation drawer: a profile header row, fixed menu entries, a
 * logout footer and the hamburger toggle. onCreate sets activity_main before the superclass runs,
 * then setupDrawer fills the list and the toggle is wired to the toolbar. Clicks reach
 * onMenuItemSelected through DrawerItemClickListener, which either replaces the screen with the
 * target activity or opens help. loadOverview fills the header from the cached profile or from a
 * LoadOverviewTask whose result reaches showOverview. When showOverview gets a null profile while
 * AppReference.loggedIn is set, it sends the user to login. Subclasses supply getCurrentSection,
 * which marks the selected entry.
 */
package de.daldazo.mobile.mfa.common;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.company.CompanyActivity;
import de.daldazo.mobile.mfa.impressum.ImpressumActivity;
import de.daldazo.mobile.mfa.impressum.TermsActivity;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.overview.DrawerAdapter;
import de.daldazo.mobile.mfa.overview.DrawerItem;
import de.daldazo.mobile.mfa.profile.ProfileViewActivity;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;
import de.daldazo.mobile.mfa.tutorial.TutorialActivity;

import java.util.ArrayList;

/**
 * Basis-Activity zur gemeinsamen Nutzung von Navigations-Menü
 */
public abstract class DrawerActivity extends BaseActivity {
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;

    /**
     * Found from the same drawer_layout id as drawerLayout; setupDrawer uses this field and
     * onCreate uses the other.
     */
    DrawerLayout navDrawer;
    RelativeLayout drawerContent;

    private ListView drawerList;
    /**
     * The header row at position 0. showOverview changes its title, subtitle and icon in place,
     * and the list is then redrawn.
     */
    private DrawerItem profileItem;
    /**
     * Holds the most recent overview load, so that onStop can cancel it if it has not finished.
     */
    private LoadOverviewTask loadTask;

    /**
     * Both bitmaps are decoded on every call. titleRes doubles as the action id that
     * onMenuItemSelected compares against main_menu_help.
     */
    private DrawerItem createMenuItem(Class targetClass, int titleRes, int drawableSelected, int drawable, boolean separatorVisible, boolean selected) {
        Resources res = getResources();

        Bitmap bitmap = BitmapFactory.decodeResource(res, drawable);
        BitmapDrawable icon = new BitmapDrawable(res, bitmap);

        Bitmap bitmapHighlight = BitmapFactory.decodeResource(res, drawableSelected);
        BitmapDrawable iconHighlight = new BitmapDrawable(res, bitmapHighlight);

        return new DrawerItem(targetClass, res.getString(titleRes), iconHighlight, icon, separatorVisible, selected, false, titleRes);
    }

    /**
     * Called from onCreate after super.onCreate, so the activity_main views exist. It calls
     * getCurrentSection, so a subclass's answer must not depend on state set later in its own
     * onCreate.
     */
    private void setupDrawer() {
        // An entry is marked by comparing getCurrentSection with a fixed name: trips, companies,
        // info or terms. Help and tutorial are never marked. For example, ImpressumActivity
        // answers info and only the Impressum entry is highlighted.
        ArrayList<DrawerItem> drawerItems = new ArrayList<DrawerItem>();

        // Benutzername und Avatar
        profileItem = new DrawerItem(ProfileViewActivity.class, true);
        // The profile is at position 0. The adapter and the click listener share this list, so
        // list order equals click position.
        drawerItems.add(profileItem);

        // Menüpunkt "Meine Fahrten"
        drawerItems.add(createMenuItem(TripsOverviewActivity.class, R.string.main_menu_my_trips, R.drawable.ic_menu_marker_red, R.drawable.ic_menu_marker_grey, false, getCurrentSection().equals("trips")));

        // Menüpunkt "Meine Firmen"
        drawerItems.add(createMenuItem(CompanyActivity.class, R.string.main_menu_sharers, R.drawable.ic_menu_fahrgemeinschaft_red, R.drawable.ic_menu_fahrgemeinschaft, true, getCurrentSection().equals("companies")));

        // Menüpunkt "Hilfe"
        drawerItems.add(createMenuItem(null, R.string.main_menu_help, R.drawable.ic_menu_help_red, R.drawable.ic_menu_help, false, false));

        // Menüpunkt "Impressum"
        drawerItems.add(createMenuItem(ImpressumActivity.class, R.string.main_menu_impressum, R.drawable.ic_menu_info_red, R.drawable.ic_menu_info, false, getCurrentSection().equals("info")));

        // Menüpunkt "Allgemeine Geschäftsbedingungen"
        drawerItems.add(createMenuItem(TermsActivity.class, R.string.main_menu_terms, R.drawable.ic_terms_of_use_red, R.drawable.ic_terms_of_use, false, getCurrentSection().equals("terms")));

        // Menüpunkt "Tutorial"
        drawerItems.add(createMenuItem(TutorialActivity.class, R.string.main_menu_tutorial, R.drawable.ic_menu_tutorial_red, R.drawable.ic_menu_tutorial, false, false));

        // The drawer views come from activity_main, which was set before super.onCreate.
        navDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerContent = (RelativeLayout) findViewById(R.id.left_drawer);
        drawerList = (ListView) findViewById(R.id.left_drawer_list);

        // Schatten für den Drawer setzen
        navDrawer.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // Drawer-Einträge aktivierbar machen und Events verarbeiten
        drawerList.setOnItemClickListener(new DrawerItemClickListener(this, drawerItems));

        // Logout-Element
        View listFooter = findViewById(R.id.list_footer);

        // The logout footer is filled here in code with its text and close icon, apart from the
        // adapter's items.
        TextView footerText = (TextView) findViewById(R.id.footer_item_text);
        footerText.setText(getResources().getString(R.string.main_menu_logout));

        ImageView footerIcon = (ImageView) findViewById(R.id.footer_item_icon);
        footerIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_close));

        listFooter.setOnClickListener(new LogoutClickListener(this));

        // Drawer-Menüeinträge dem Listenelement zuweisen
        drawerList.setAdapter(new DrawerAdapter(drawerItems));
    }

    // Öffnen der instanziierten Activity basierend auf dem Menüeintrag im Drawer
    protected void onMenuItemSelected(DrawerItem selectedItem) {
        // Items without a target class open no activity. Only the help item is matched, by its
        // title resource.
        if (selectedItem != null) {
            Class targetActivity = selectedItem.getTargetClass();

            if (targetActivity != null) {
                // The help entry has a null target class, so it never builds an intent here.
                Intent intent = new Intent(this, targetActivity);

                // Gewählte Activity muss anstelle des aktuellen Screens geöffnet werden
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The current screen finishes after the start, so back does not return to it.
                startActivity(intent);
                // Every activity entry replaces the current screen, including the entry of the
                // screen already shown.
                finish();

                // Ohne Übergangsanimation wechseln
                overridePendingTransition(0, 0);
            }
            else {
                // The subclass's getHelpSegment picks the place in the help page, e.g. #navimenu
                // from ImpressumActivity.
                if (selectedItem.getActionId() == R.string.main_menu_help) {
                    openHelp(this, getHelpSegment());
                }
            }
        }
    }

    /**
     * Receives the cached or freshly loaded profile, or null when the load gave none. It must run
     * after setupDrawer, because it writes to profileItem and drawerList.
     */
    public void showOverview(Person person) {
        if (person != null) {
            // A loaded profile clears loggedIn, so only a load while the flag is set can redirect
            // to login below.
            if (AppReference.loggedIn) {
                AppReference.loggedIn = false;
            }

            // Namen setzen
            profileItem.setTitle(person.getDisplayName());

            // Anzahl der Fahrzeuge setzen
            int numberOfCars = 0;

            // Errors from getCars are swallowed and the count stays 0.
            try {
                if (person.getCars() != null) {
                    numberOfCars = person.getCars().size();
                }
            } catch (Exception e) {
            }

            String textToSet = null;

            // 0 gives no subtitle and 1 uses the singular string. Otherwise the count is prefixed,
            // e.g. "3 " plus the plural string.
            if (numberOfCars == 0) {
                textToSet = null;
            }
            else if (numberOfCars == 1) {
                textToSet = "1 " + getResources().getString(R.string.main_menu_car);
            }
            else {
                textToSet = String.valueOf(numberOfCars) + " " +  getResources().getString(R.string.main_menu_cars);
            }

            profileItem.setSubtitle(textToSet);

            // Avatar setzen
            Drawable icon = person.getPhotoHighRes();
            profileItem.setIcon(icon);

            // Redraws the rows so the new title, subtitle and avatar appear.
            drawerList.invalidateViews();
        }
        else {
            // With the flag cleared, a null profile leaves the drawer as it is.
            if (AppReference.loggedIn) {
                // Kein Profil geladen; Login-Screen sofort anzeigen
                AppReference.loggedIn = false;

                // The session cookie is cleared before the login screen opens.
                SessionCookie.getInstance().clearCookie();

                // Opens the login screen and finishes this one, the same way as a menu entry.
                Intent intent = new Intent(this, LoginActivity.class);

                // In neuem Task starten
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
                finish();

                // Ohne Übergangsanimation wechseln
                overridePendingTransition(0, 0);
            }
        }
    }

    public void loadOverview(boolean force) {
		// The cached profile is used unless force is set. Each load replaces loadTask, so onStop
		// can only cancel the latest one.
		if (UserService.getInstance().getCachedProfile() == null || force) {
			// A new task every time, because an AsyncTask instance can be executed only once.
			loadTask = new LoadOverviewTask(this);
			loadTask.execute();
		} else {
			// With a cached profile the header is filled at once, on the calling thread, and no
			// task is started.
			showOverview(UserService.getInstance().getCachedProfile());
		}

    }

    /**
     * The name that setupDrawer matches (trips, companies, info or terms); ImpressumActivity also
     * uses it as the name of its asset file.
     */
    protected abstract String getCurrentSection();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must come before super.onCreate. contentFrame is still null here, so this becomes
        // the whole content and BaseActivity can find content_frame and tool_bar in it.
        setContentView(R.layout.activity_main);

        super.onCreate(savedInstanceState);

        // Must precede any loadOverview call from a subclass's onCreate, because profileItem and
        // drawerList are only set here.
        setupDrawer();

        // The same view as navDrawer, looked up again for the toggle.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // toolbar is only assigned by super.onCreate, so this must follow it. Both description
        // resources are the same string.
        drawerToggle = new NavDrawerToggle(this, this, drawerLayout, toolbar, R.string.hello_world, R.string.hello_world);

        // Register DrawerListener for Hamburger button and animation
        drawerLayout.setDrawerListener(drawerToggle);
        // Makes the hamburger icon match whether the drawer is open at this moment.
        drawerToggle.syncState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh-Anzeige starten
        if (swipeRefreshLayout != null) {
            // Measured first so the indicator can appear before the first layout pass. Subclasses
            // must call stopRefreshing to end it.
            swipeRefreshLayout.measure(0, 0);
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Asynchrone Lade-Task abbrechen, wenn sie noch läuft
        if (loadTask != null) {
            // After cancel, AsyncTask does not call onPostExecute, so showOverview never runs for
            // a stopped screen.
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                // With true, a running background thread is also interrupted.
                loadTask.cancel(true);
            }
        }
    }
}
