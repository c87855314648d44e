/*
 * Drives the Player activity against ServerTest's catalog server, opening it with the id and name
 * extras that a grid cell sets. open treats a spinner with an adapter as the end of the load, and
 * only then do the tests read pagerH, pagerV and the spinner. The tests check that spinner, pager
 * and the static CatalogsActivity.PlayerCurPage follow each other and that the toolbar hides on
 * middle pages. They also check that the horizontal or vertical mode is saved as "Hmode" in the
 * "player" preferences, and how back, home, rotation and an empty answer end.
 */
package catalogs.valioman.mainlibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PlayerTest extends ServerTest {

    static Player open(Intent intent) throws InterruptedException {
        final Player p = Robolectric.buildActivity(Player.class, intent).setup().get();
        waitFor(() -> p.page_spinner != null && p.page_spinner.getAdapter() != null);
        return p;
    }

    /** The intent a grid cell gives for catalog id. */
    static Intent catalog(int id, String name) {
        return new Intent(RuntimeEnvironment.getApplication(), Player.class).putExtra("id", id).putExtra("name", name);
    }

    static Player open(int id, String name) throws InterruptedException {
        return open(catalog(id, name));
    }

    static Player openWithVerticalSaved() throws InterruptedException {
        // Stores vertical mode before launch, as an earlier switch would have.
        RuntimeEnvironment.getApplication().getSharedPreferences("player", Context.MODE_PRIVATE).edit().putBoolean("Hmode", false).commit();
        return open(1, "Sofas");
    }

    static Menu bar(Player p) {
        return ((Toolbar) p.findViewById(R.id.toolbar2)).getMenu();
    }

    static int iconOf(MenuItem item) {
        return shadowOf(item.getIcon()).getCreatedFromResId();
    }

    /** The visible pager, its page and the checked icon tell the mode. */
    static void assertMode(Player p, boolean horizontal, int page) {
        assertEquals(horizontal ? View.VISIBLE : View.GONE, p.pagerH.getVisibility());
        assertEquals(horizontal ? View.GONE : View.VISIBLE, p.pagerV.getVisibility());
        assertEquals(page, (horizontal ? p.pagerH : p.pagerV).getCurrentItem());
        assertEquals(horizontal ? R.drawable.player_horizontal_checked : R.drawable.player_horizontal, iconOf(p.menu_H));
        assertEquals(horizontal ? R.drawable.player_vertical : R.drawable.player_vertical_checked, iconOf(p.menu_V));
    }

    static void mode(Player p, int item) {
        bar(p).performIdentifierAction(item, 0);
    }

    @Test
    public void aCellOpensThePlayerForResultAndTheInterstitialShowsOnReturn() throws Exception {
        final CatalogsActivity a = Robolectric.buildActivity(CatalogsActivity.class).setup().get();
        waitFor(() -> a.rv.getChildCount() == 4);
        a.rv.getChildAt(1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // A cell must start the player for a result with code 1111 and the catalog id in "id".
        // Cell 1 is catalog 2, Tables.
        assertEquals(1111, started.requestCode);
        assertEquals(Player.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2, started.intent.getIntExtra("id", 0));
        assertTrue(a.adBigBaner.isLoaded());

        Player p = open(started.intent);
        assertEquals("Tables", p.getTitle());
        assertEquals(2, p.pagerH.getAdapter().getCount());
        // InterstitialAd.show() makes a toast reading "Ad", so this toast proves the interstitial
        // is shown when the player returns, even when it was cancelled.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Ad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesMoveWithTheSpinnerAndSwipesMoveTheSpinnerAndTheBar() throws Exception {
        Player p = open(1, "Sofas");
        assertEquals("Sofas", p.getTitle());
        assertEquals(3, p.pagerH.getAdapter().getCount());
        assertMode(p, true, 0);
        // Spinner labels are one-based: item 0 reads "page 1 of 3".
        assertEquals("page 1 of 3", p.page_spinner.getAdapter().getItem(0));
        assertEquals("page 3 of 3", p.page_spinner.getAdapter().getItem(2));
        waitFor(() -> ((ImageView) p.pagerH.getChildAt(0)).getDrawable() != null);

        p.page_spinner.setSelection(2);
        // The pager follows a spinner pick only after looper work, hence the wait.
        waitFor(() -> p.pagerH.getCurrentItem() == 2);

        // A swipe must update the spinner and PlayerCurPage at once, and a middle page hides the
        // bar.
        p.pagerH.setCurrentItem(1);
        assertEquals(1, p.page_spinner.getSelectedItemPosition());
        assertEquals(1, CatalogsActivity.PlayerCurPage);
        assertFalse(p.getSupportActionBar().isShowing());
        // The first and last pages bring the bar back.
        p.pagerH.setCurrentItem(0);
        assertTrue(p.getSupportActionBar().isShowing());
        p.pagerH.setCurrentItem(1);
        p.pagerH.setCurrentItem(2);
        assertTrue(p.getSupportActionBar().isShowing());

        p.pagerH.setCurrentItem(1);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP 50 px below the bar leaves it hidden, and one near the top, at y 5, shows
        // it.
        p.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, p.getSupportActionBar().getHeight() + 50, 0));
        assertFalse(p.getSupportActionBar().isShowing());
        p.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 5, 0));
        assertTrue(p.getSupportActionBar().isShowing());
    }

    @Test
    public void modeItemsSwitchThePagerKeepThePageAndAreSaved() throws Exception {
        Player p = open(1, "Sofas");
        // Switching mode keeps the current page and saves the choice: page 2 carries over to
        // vertical with Hmode false, then page 1 carries back with true.
        p.pagerH.setCurrentItem(2);
        mode(p, R.id.player_vertical_act);
        assertMode(p, false, 2);
        assertFalse(p.getSharedPreferences("player", Context.MODE_PRIVATE).getBoolean("Hmode", true));

        p.pagerV.setCurrentItem(1);
        mode(p, R.id.player_horizontal_act);
        assertMode(p, true, 1);
        assertTrue(p.getSharedPreferences("player", Context.MODE_PRIVATE).getBoolean("Hmode", false));
    }

    @Test
    public void portraitOpensInTheSavedMode() throws Exception {
        assertMode(openWithVerticalSaved(), false, 0);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeIsHorizontalWithoutTheVerticalItem() throws Exception {
        // Landscape overrides the saved vertical mode and hides the vertical item.
        Player p = openWithVerticalSaved();
        assertMode(p, true, 0);
        assertFalse(p.menu_V.isVisible());
    }

    @Test
    public void anEmptyAnswerToastsLostConnectionAndCloses() throws Exception {
        // No catalog has id 99, so get_cat.php answers with an empty body. That must give the
        // lost_connection toast and close the player.
        final Player p = Robolectric.buildActivity(Player.class, catalog(99, "None")).setup().get();
        waitFor(p::isFinishing);
        assertEquals(p.getString(R.string.lost_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotatingWhileLoadingClosesTheOldDialogAndTheNewScreenLoads() throws Exception {
        // Held requests keep the first screen loading across recreate. After runAll, the new
        // screen must show its 3 pages and close its own loading dialog.
        PausedExecutorService requests = holdRequests();
        final ActivityController<Player> screen = Robolectric.buildActivity(Player.class, catalog(1, "Sofas")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.recreate();
        assertFalse(loading.isShowing());
        requests.runAll();
        waitFor(() -> screen.get().page_spinner.getAdapter() != null);
        assertEquals(3, screen.get().pagerH.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backResetsThePageAndShowsTheBarWhileHomeCloses() throws Exception {
        Player p = open(1, "Sofas");
        p.pagerH.setCurrentItem(1);
        // Back resets PlayerCurPage to 0 and shows the bar without finishing. Home finishes and
        // resets it too. The field is static, which is why ServerTest zeroes it before each test.
        p.onBackPressed();
        assertEquals(0, CatalogsActivity.PlayerCurPage);
        assertTrue(p.getSupportActionBar().isShowing());
        assertFalse(p.isFinishing());

        p.pagerH.setCurrentItem(1);
        shadowOf(p).clickMenuItem(android.R.id.home);
        assertTrue(p.isFinishing());
        assertEquals(0, CatalogsActivity.PlayerCurPage);
    }
}
