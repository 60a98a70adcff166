/*
 * Tests the navigation drawer shared by the drawer screens under Robolectric, and the help,
 * tutorial, legal and up-navigation screens it leads to. Each test starts from an empty backend,
 * logs in through TestSupport, and launches an activity. It then drives the activity through views
 * or menu items and checks the intent that TestSupport.nextStarted records. The helpers drawer and
 * item force a layout on the drawer list so that row views exist before they are read or clicked.
 * The open helper combines launch, wait and click for one row. All tests rely on a fixed row
 * order: the header first, then six entries.
 */
package de.daldazo.mobile.mfa.overview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.TestSupport;
import de.daldazo.mobile.mfa.common.DrawerActivity;
import de.daldazo.mobile.mfa.common.LogoutActivity;
import de.daldazo.mobile.mfa.company.CompanyActivity;
import de.daldazo.mobile.mfa.company.CompanyFrequencyActivity;
import de.daldazo.mobile.mfa.company.CompanyMapActivity;
import de.daldazo.mobile.mfa.impressum.ImpressumActivity;
import de.daldazo.mobile.mfa.impressum.TermsActivity;
import de.daldazo.mobile.mfa.model.Person;
import de.daldazo.mobile.mfa.profile.ProfileEditActivity;
import de.daldazo.mobile.mfa.profile.ProfileViewActivity;
import de.daldazo.mobile.mfa.profile.ProfileViewFellowActivity;
import de.daldazo.mobile.mfa.proposal.ProposalActivity;
import de.daldazo.mobile.mfa.service.UserService;
import de.daldazo.mobile.mfa.trips.NewTripActivity;
import de.daldazo.mobile.mfa.trips.TripDetailActivity;
import de.daldazo.mobile.mfa.trips.TripsOverviewActivity;
import de.daldazo.mobile.mfa.tutorial.HelpActivity;
import de.daldazo.mobile.mfa.tutorial.TutorialActivity;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // Resets the backend before every test so that logins, profile edits and cars never carry
        // over from one test to the next.
        TestSupport.freshBackend();
    }

    private static ListView drawer(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.left_drawer_list);
        // A ListView creates no child rows until it is measured and laid out, so getChildAt would
        // return null without this. A height of 2000 px gives room for all seven rows.
        list.measure(0, 0);
        list.layout(0, 0, 400, 2000);
        return list;
    }

    private static DrawerItem item(Activity screen, int pos) {
        // Reads the adapter's model object rather than the row view, so it also works for
        // positions that are scrolled out of the laid-out area.
        return (DrawerItem) drawer(screen).getAdapter().getItem(pos);
    }

    /** Clicks a drawer row of a new drawer screen and returns the screen that opens. */
    private static Intent open(Class<? extends Activity> screen, int pos) {
        Activity a = TestSupport.launch(screen, new Intent());
        // The header title stays null until the profile has loaded, so waiting for it ensures the
        // adapter holds its final items before a row is clicked.
        TestSupport.waitFor(() -> item(a, 0).getTitle() != null);
        ListView list = drawer(a);
        // The position also serves as the row id, and the clicked view comes from the layout done
        // in drawer().
        list.performItemClick(list.getChildAt(pos), pos, pos);
        Intent next = TestSupport.nextStarted(a);
        // Row 3 (help in the targets list below) opens on top of the current screen and leaves it
        // running; every other entry finishes the screen it was picked from.
        assertEquals(pos != 3, a.isFinishing());
        return next;
    }

    @Test
    public void drawerShowsProfileAndOpensEachEntry() {
        TestSupport.login("anna");
        Activity trips = TestSupport.launch(TripsOverviewActivity.class, new Intent());
        TestSupport.waitFor(() -> item(trips, 0).getTitle() != null);
        ListView list = drawer(trips);
        View header = list.getChildAt(0);
        // The header row at position 0 shows the logged-in user's full name, and its subtitle
        // shows the car count in singular form for one car.
        assertEquals("Anna Berger", ((TextView) header.findViewById(R.id.drawer_item_text)).getText().toString());
        assertEquals("1 Fahrzeug", ((TextView) header.findViewById(R.id.drawer_subitem_text)).getText().toString());
        assertNotNull(item(trips, 0).getIcon());
        // One header and six navigation entries.
        assertEquals(7, list.getAdapter().getCount());
        for (int i = 1; i < 7; i++) {
            // On TripsOverviewActivity only row 1, the screen's own entry, is marked selected; the
            // header at 0 is skipped.
            assertEquals("selected " + i, i == 1, item(trips, i).isSelected());
        }
        // a short drawer scrolled down: the row of the selected item is reused for others
        list.layout(0, 0, 400, 150);
        // A 150 px list shows only a few rows, so scrolling 180 px in total pushes the selected
        // row out and reuses its view for other rows. Every visible title must then be black,
        // which fails if a reused row keeps the highlight color.
        list.scrollListBy(120);
        list.scrollListBy(60);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.drawer_item_text);
            assertEquals(title.getText().toString(), trips.getColor(R.color.black), title.getCurrentTextColor());
        }
        // The logout footer sits outside the list, so it is found on the activity and not through
        // the adapter.
        assertEquals("Abmelden", ((TextView) trips.findViewById(R.id.footer_item_text)).getText().toString());

        // Indexed by drawer position, including the header at 0, which opens the own profile.
        Class[] targets = {ProfileViewActivity.class, TripsOverviewActivity.class, CompanyActivity.class,
                HelpActivity.class, ImpressumActivity.class, TermsActivity.class, TutorialActivity.class};
        for (int i = 0; i < targets.length; i++) {
            // A fresh OverviewMainActivity is launched for each click, because most entries finish
            // the screen they were clicked on.
            Intent next = open(OverviewMainActivity.class, i);
            assertEquals(targets[i].getName(), next.getComponent().getClassName());
        }
        // The help entry passes a "segment" extra that depends on the screen it was opened from,
        // so help opens at the matching part of its page.
        assertEquals("#navimenu", open(OverviewMainActivity.class, 3).getStringExtra("segment"));
        assertEquals("#suchebiete", open(TripsOverviewActivity.class, 3).getStringExtra("segment"));

        // Logging out starts LogoutActivity and finishes the current screen.
        trips.findViewById(R.id.list_footer).performClick();
        assertEquals(LogoutActivity.class.getName(), TestSupport.nextStarted(trips).getComponent().getClassName());
        assertTrue(trips.isFinishing());
    }

    @Test
    public void carCountAndSelectedSection() {
        TestSupport.login("bernd");
        // The launch is typed as DrawerActivity so that showOverview can be called directly
        // further down.
        DrawerActivity terms = TestSupport.launch(TermsActivity.class, new Intent());
        TestSupport.waitFor(() -> item(terms, 0).getTitle() != null);
        for (int i = 1; i < 7; i++) {
            // On TermsActivity only row 5 is selected.
            assertEquals("selected " + i, i == 5, item(terms, i).isSelected());
        }
        ImageView icon = (ImageView) drawer(terms).getChildAt(5).findViewById(R.id.drawer_item_icon);
        // The selected row's icon view must hold the same drawable that the item returns as its
        // selected icon.
        assertEquals(item(terms, 5).getSelectedIcon(), icon.getDrawable());

        Person person = UserService.getInstance().getCachedProfile();
        Object car = person.getCars().get(0);
        // Putting the same car twice into the cached profile is enough to get a count of two
        // without asking the server.
        person.setCars(new ArrayList(Arrays.asList(car, car)));
        terms.showOverview(person);
        // Two cars give the plural subtitle.
        assertEquals("2 Fahrzeuge", item(terms, 0).getSubtitle());
        person.setCars(new ArrayList());
        terms.showOverview(person);
        // With no cars the subtitle is null, not a zero count, so the header shows no second line.
        assertNull(item(terms, 0).getSubtitle());
    }

    @Test
    public void helpOpensAtSegmentAndCloses() {
        TestSupport.login("anna");
        OverviewMainActivity overview = TestSupport.launch(OverviewMainActivity.class, new Intent());
        assertEquals(overview.getString(R.string.main_menu_overview), overview.getSupportActionBar().getTitle());
        // The help menu item starts HelpActivity; the resulting intent is launched by hand below.
        overview.onOptionsItemSelected(new RoboMenuItem(R.id.action_help));
        Intent next = TestSupport.nextStarted(overview);
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        HelpActivity help = TestSupport.launch(HelpActivity.class, next);
        // Help loads the bundled index page, with the segment from the intent appended as the URL
        // fragment.
        assertEquals("file:///android_asset/help/index.html#navimenu",
                shadowOf((WebView) help.findViewById(R.id.web)).getLastLoadedUrl());
        // Tapping the toolbar's navigation button closes help without starting another screen.
        clickUp(help);
        assertTrue(help.isFinishing());
    }

    @Test
    public void tutorialOnFirstLoginPagesAndClose() {
        // A user logging in for the first time is sent to the tutorial instead of the trips
        // overview.
        Intent next = TestSupport.nextStarted(TestSupport.typeLogin("carla", "carla-pass", false, false));
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // recreated, as after a restart of the process: the restored pages keep their urls
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, next).setup().recreate().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_frame);
        // All three pages are attached to the pager as child views.
        assertEquals(3, pager.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Each restored page must still have loaded a tutorial asset; a page that lost its URL
            // after recreate would fail here.
            assertTrue(shadowOf((WebView) pager.getChildAt(i).findViewById(R.id.web)).getLastLoadedUrl()
                    .startsWith("file:///android_asset/tutorial/0"));
        }
        LinearLayout dots = (LinearLayout) tutorial.findViewById(R.id.swipe_indicator);
        View close = tutorial.findViewById(R.id.close_button);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        // The close button stays hidden until the last page is shown.
        assertEquals(View.GONE, close.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, close.getVisibility());
        // getDrawable returns a new object on every call, so on and off dots are compared by
        // constant state. After moving to page 2, dot 2 is on and dot 0 is off.
        assertEquals(tutorial.getDrawable(R.drawable.pageindicator_on).getConstantState(),
                ((ImageView) dots.getChildAt(2)).getDrawable().getConstantState());
        assertEquals(tutorial.getDrawable(R.drawable.pageindicator_off).getConstantState(),
                ((ImageView) dots.getChildAt(0)).getDrawable().getConstantState());
        // Closing the tutorial goes to the trips overview and finishes the tutorial.
        close.performClick();
        assertEquals(TripsOverviewActivity.class.getName(),
                TestSupport.nextStarted(tutorial).getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void legalScreensShowTheirText() throws Exception {
        TestSupport.login("anna");
        for (Class<? extends Activity> type : Arrays.asList(ImpressumActivity.class, TermsActivity.class)) {
            Activity screen = TestSupport.launch(type, new Intent());
            String url = shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
            // The asset path is the loaded URL without its android_asset prefix, for example
            // help/index.html.
            String asset = url.substring("file:///android_asset/".length());
            // The asset is read whole and decoded as UTF-8. More than 100 characters shows that
            // the page has real text and is not missing or almost empty.
            assertTrue(new String(screen.getAssets().open(asset).readAllBytes(), "UTF-8").length() > 100);
        }
    }

    /**
     * AppCompat answers the up button of a screen that leaves android.R.id.home to its superclass
     * with the manifest's parent; Robolectric records no navigateUpTo, so the handled flag and the
     * parent intent are checked.
     */
    @Test
    public void upButtonGoesToDeclaredParent() throws Exception {
        TestSupport.login("anna");
        ProfileEditActivity edit = TestSupport.launch(ProfileEditActivity.class, new Intent());
        // Returns true only if the up item was handled, which AppCompat does when the manifest
        // names a parent.
        assertTrue(edit.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home)));
        assertEquals(ProfileViewActivity.class.getName(), edit.getSupportParentActivityIntent().getComponent().getClassName());
        for (Class<?> type : Arrays.asList(TripDetailActivity.class, NewTripActivity.class, ProposalActivity.class,
                ProfileViewFellowActivity.class, CompanyMapActivity.class, CompanyFrequencyActivity.class)) {
            // NavUtils reads the parent name from the manifest metadata of each component, so a
            // null result means that screen declares no parent.
            assertNotNull(type.getName(), NavUtils.getParentActivityName(edit, new ComponentName(edit, type)));
        }
    }

    /** Taps the toolbar's up/X button. */
    private static void clickUp(Activity screen) {
        Toolbar bar = (Toolbar) screen.findViewById(R.id.tool_bar);
        // Clicks every ImageButton in the toolbar; the navigation icon is one of them.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
    }
}
