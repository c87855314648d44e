/*
 * Drives CatalogsActivity under Robolectric against the catalog server that ServerTest starts
 * before each test. It checks the drawer's group submenus, the catalog grid, the favorites star,
 * the exit and lost-connection dialogs and the rating links. Loads finish off the main thread, so
 * each test reaches a settled screen through start, pickGroup or waitFor before it asserts.
 * Favorites are kept in the "favorites" preferences, keyed by group id. The expected names and
 * counts come from the server's data: groups 1 to 3 and four catalogs.
 */
package catalogs.valioman.mainlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class CatalogsActivityTest extends ServerTest {

    CatalogsActivity start() throws InterruptedException {
        final CatalogsActivity a = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        // Ready means the grid has an adapter, the two submenus together hold all three groups and
        // favoritesMenuItem is set. A favorite group moves between the submenus, so the sum stays
        // 3.
        waitFor(() -> a.rv.getAdapter() != null && groups(a, R.id.catalog_menu_groups).size()
                + groups(a, R.id.catalog_menu_groups_favorite).size() == 3 && a.favoritesMenuItem != null);
        return a;
    }

    /**
     * Items of both submenus carry the group id as their item id.
     */
    static Menu groups(CatalogsActivity a, int submenu) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(submenu).getSubMenu();
    }

    /**
     * Reads a laid-out child, so i must be below rv.getChildCount().
     */
    static String cellTitle(RecyclerView rv, int i) {
        return ((TextView) rv.getChildAt(i).findViewById(R.id.textView)).getText().toString();
    }

    /** Robolectric draws no frames, so the drawer's slide is run here frame by frame. */
    static void slide(DrawerLayout drawer) {
        // 60 frames of 16 ms give the drawer about 0.96 s to finish its slide.
        for (int i = 0; i < 60; i++) {
            shadowOf(drawer.getHandler().getLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    static int starOf(CatalogsActivity a) {
        return shadowOf(a.favoritesMenuItem.getIcon()).getCreatedFromResId();
    }

    void pickGroup(CatalogsActivity a, final int id) throws InterruptedException {
        // A finished load is recognised by a new adapter object, not by a changed count.
        final RecyclerView.Adapter before = a.rv.getAdapter();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        waitFor(() -> a.rv.getAdapter() != before);
        shadowOf(a.getMainLooper()).idle();
    }

    @Test
    public void startFillsDrawerFromGroupsAndGridWithAllCatalogs() throws Exception {
        // Group 2 is made a favorite before launch, so it must sit under the favorites submenu,
        // leaving groups 1 and 3 as the plain ones.
        favorite("2");
        final CatalogsActivity a = start();
        assertEquals("Кухни", groups(a, R.id.catalog_menu_groups_favorite).findItem(2).getTitle());
        assertEquals(2, groups(a, R.id.catalog_menu_groups).size());
        assertEquals("Furniture", groups(a, R.id.catalog_menu_groups).findItem(1).getTitle());
        assertEquals("Garden", groups(a, R.id.catalog_menu_groups).findItem(3).getTitle());

        GridLayoutManager grid = (GridLayoutManager) a.rv.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(RecyclerView.VERTICAL, grid.getOrientation());
        // With no group picked, the grid lists every catalog, 4 in the server's order.
        assertEquals(4, a.rv.getAdapter().getItemCount());
        assertEquals("Sofas", cellTitle(a.rv, 0));
        assertEquals("Кухни Модерн", cellTitle(a.rv, 2));
        // Cell images arrive later through Picasso, so the test waits for the last cell's
        // drawable.
        waitFor(() -> ((ImageView) a.rv.getChildAt(3).findViewById(R.id.imageView2)).getDrawable() != null);
        assertNotNull(a.findViewById(R.id.content_catalogs).getBackground());
        assertEquals("Ad", ((TextView) a.findViewById(R.id.adView1)).getText());
        assertEquals(android.R.drawable.star_big_off, starOf(a));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeGridIsOneRowScrollingSideways() throws Exception {
        GridLayoutManager grid = (GridLayoutManager) start().rv.getLayoutManager();
        assertEquals(1, grid.getSpanCount());
        assertEquals(RecyclerView.HORIZONTAL, grid.getOrientation());
    }

    @Test
    public void emptyAnswerAtStartShowsLostConnectionAndOkCloses() throws Exception {
        // With the server down, gethtml returns "", and the activity must report that as a lost
        // connection.
        server.stop(0);
        final CatalogsActivity a = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        // The alert is found by its message, because a ProgressDialog is an AlertDialog too.
        waitFor(() -> a.getString(R.string.lost_connection).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void rotatingWhileLoadingClosesTheOldDialogsAndOnlyTheNewScreenAnswers() throws Exception {
        server.stop(0);
        // Requests are held, so the first screen is still loading, with its dialogs up, when
        // recreate replaces it.
        PausedExecutorService requests = holdRequests();
        ActivityController<CatalogsActivity> screen = Robolectric.buildActivity(CatalogsActivity.class).setup();
        List<Dialog> loading = new ArrayList<>(ShadowDialog.getShownDialogs());
        screen.recreate();
        for (Dialog d : loading) assertFalse(d.isShowing());
        requests.runAll();
        shadowOf(screen.get().getMainLooper()).idle();
        // Progress dialogs are filtered out. Exactly one dialog left means only the new screen
        // reported the failure.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> !(d instanceof ProgressDialog)).count());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void pickingAGroupShowsItsCatalogsUnderItsName() throws Exception {
        favorite("3");
        CatalogsActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        pickGroup(a, 1);
        // Picking a group must close the drawer, and slide plays that close to its end.
        slide(drawer);
        assertEquals(2, a.rv.getAdapter().getItemCount());
        assertEquals("Tables", cellTitle(a.rv, 1));
        assertEquals("Furniture", a.getTitle());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Group 1 is not a favorite, so the star is off. Group 3 was made a favorite above, so
        // picking it must turn the star on.
        assertEquals(android.R.drawable.star_big_off, starOf(a));
        pickGroup(a, 3);
        assertEquals("Garden chairs", cellTitle(a.rv, 0));
        assertEquals(android.R.drawable.star_big_on, starOf(a));
    }

    @Test
    public void starTogglesTheGroupBetweenFavoritesAndGroups() throws Exception {
        CatalogsActivity a = start();
        pickGroup(a, 1);
        Menu bar = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
        // Item catalogs_menu_refresh works as the star. The first press stores key "1" in
        // favorites and moves the group into the favorites submenu.
        bar.performIdentifierAction(R.id.catalogs_menu_refresh, 0);
        assertTrue(a.getSharedPreferences("favorites", Context.MODE_PRIVATE).contains("1"));
        assertEquals(android.R.drawable.star_big_on, starOf(a));
        assertEquals("Furniture", groups(a, R.id.catalog_menu_groups_favorite).findItem(1).getTitle());
        assertNull(groups(a, R.id.catalog_menu_groups).findItem(1));

        // A second press removes the key and returns the group to the plain submenu.
        bar.performIdentifierAction(R.id.catalogs_menu_refresh, 0);
        assertFalse(a.getSharedPreferences("favorites", Context.MODE_PRIVATE).contains("1"));
        assertEquals(android.R.drawable.star_big_off, starOf(a));
        assertEquals("Furniture", groups(a, R.id.catalog_menu_groups).findItem(1).getTitle());
        assertNull(groups(a, R.id.catalog_menu_groups_favorite).findItem(1));
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeExit() throws Exception {
        CatalogsActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // With the drawer shut, back asks the app_exit_msg question. No keeps the activity, and
        // Yes on a later back finishes it.
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.app_exit_msg), shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawerRateOpensTheStoreAndExitCloses() throws Exception {
        CatalogsActivity a = start();
        Menu drawerMenu = ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
        // Rating first tries the store app through a market: link for this package.
        drawerMenu.performIdentifierAction(R.id.nav_rating, 0);
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=catalogs.valioman.mainlibrary"), store.getData());
        assertFalse(a.isFinishing());
        drawerMenu.performIdentifierAction(R.id.nav_exit, 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() throws Exception {
        CatalogsActivity a = start();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=catalogs.valioman.mainlibrary"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, starting an intent that nothing resolves throws. The market
        // link therefore fails, and the activity must fall back to the web address.
        shadowOf(a.getApplication()).checkActivities(true);
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_rating, 0);
        assertEquals(web.getData(), shadowOf(a).getNextStartedActivity().getData());
    }

    static void favorite(String id) {
        // commit() writes synchronously, so the value is in place before the activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().putBoolean(id, true).commit();
    }
}
