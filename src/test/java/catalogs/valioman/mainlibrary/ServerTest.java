package catalogs.valioman.mainlibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import catalogserver.CatalogServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Runs each test against the stand-in catalog server of stubs/, started at main_url. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    HttpServer server;

    @Before
    public void startServer() throws Exception {
        CatalogsActivity.PlayerCurPage = 0;
        server = CatalogServer.start(RuntimeEnvironment.getApplication().getString(R.string.main_url));
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Holds the app's requests until the returned executor runs them. */
    static PausedExecutorService holdRequests() {
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);
        return requests;
    }

    /** The app's requests run on other threads: runs the main looper, time going on, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
