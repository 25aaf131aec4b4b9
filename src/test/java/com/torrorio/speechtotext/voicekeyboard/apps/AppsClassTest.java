package com.torrorio.speechtotext.voicekeyboard.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AppsClassTest {

    /**
     * Prefix the tap test appends a package name to when building the expected store page URL.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=";
    /**
     * Served at /one.json; its image URL points back at this same host and port, and the test
     * expects a one-entry list to leave the bundled list in place.
     */
    static final String ONE_APP = "{\"Apps\":[{\"appimage\":\"http://127.0.0.1:8018/td.png\",\"apppackage\":\"one.app\"}]}";

    /**
     * Queues background AsyncTask work until runAll is called, so the fetch never races the test's
     * checks.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Copy-on-write because the server's handler thread appends while the test thread reads.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private HttpServer host;

    @Before
    public void setUp() {
        // Must be installed before any launch so tasks started while the activity is created land
        // on the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    /**
     * The fixed port 8018 has to match the URLs in ONE_APP and in each test's fetch URL.
     */
    void startHost() throws Exception {
        // The apps host: stubs/apps-host, and /one.json listing one app
        host = HttpServer.create(new InetSocketAddress("127.0.0.1", 8018), 0);
        host.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            // Any other path maps under stubs/apps-host, e.g. /tt.png reads
            // stubs/apps-host/tt.png.
            byte[] body = path.equals("/one.json") ? ONE_APP.getBytes()
                    : Files.readAllBytes(Paths.get("stubs/apps-host", path));
            // The exact body length is sent as the content length, so the client reads precisely
            // these bytes.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        host.start();
    }

    @After
    public void tearDown() {
        if (host != null) {
            // A zero delay frees port 8018 at once so the next test can bind it again.
            host.stop(0);
        }
    }

    /**
     * Polls at most 200 times with a 20 ms sleep each, about 4 seconds; on timeout it returns
     * quietly and the caller's next assertion reports the failure.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Runs tasks posted to the main thread, such as callbacks that set loaded icons.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static ImageView cell(AppsClass activity, int position) {
        // The cast relies on each grid cell's root view being an ImageView; positions not yet laid
        // out have no holder.
        return (ImageView) activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static AppsClass launch() {
        // setup drives create, start and resume, so the RecyclerView is laid out on return.
        return Robolectric.buildActivity(AppsClass.class).setup().get();
    }

    AppsClass fetchFrom(String url) {
        // Set before launch so the URL is already in place while the activity is being created.
        System.setProperty("apps.url", url);
        AppsClass activity = launch();
        // Background work runs first, then the main looper is drained so its results reach the
        // activity.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void opensGridOfBundledIcons() throws Exception {
        AppsClass activity = launch();
        GridLayoutManager layout = (GridLayoutManager) activity.recyclerView.getLayoutManager();
        assertEquals(3, layout.getSpanCount());
        assertEquals(RecyclerView.VERTICAL, layout.getOrientation());
        // Icons load asynchronously, so the drawable checks wait for the first one.
        idleUntil(() -> cell(activity, 0).getDrawable() != null);
        assertEquals(18, activity.recyclerView.getChildCount());
        assertEquals(90, cell(activity, 17).getLayoutParams().width);
        assertNotNull(cell(activity, 0).getDrawable());
    }

    @Test
    public void loadsAppsFromHost() throws Exception {
        startHost();
        AppsClass activity = fetchFrom("http://127.0.0.1:8018/apps_18.json");
        assertTrue(activity.loadedFromServer);
        assertEquals(18, AppsClass.appList.size());
        for (int i = 0; i < 18; i++) {
            // The host's list comes out reversed against the bundled names: appList entry 0 equals
            // packageNames[17].
            assertEquals(activity.packageNames[17 - i], AppsClass.appList.get(i).getPackageName());
        }
        idleUntil(() -> requests.contains("/tt.png") && cell(activity, 0).getDrawable() != null);
        assertTrue(requests.contains("/tt.png"));
        assertNotNull(cell(activity, 0).getDrawable());
    }

    @Test
    public void keepsBundledListWhenHostFailsOrListsOneApp() throws Exception {
        startHost();
        // Nothing listens on port 1, so the first URL fails to connect; the second succeeds but
        // lists only one app.
        for (String url : new String[]{"http://127.0.0.1:1/apps_18.json", "http://127.0.0.1:8018/one.json"}) {
            AppsClass activity = fetchFrom(url);
            assertFalse(activity.loadedFromServer);
            // Entry 0 matching packageNames[0] shows the bundled order is kept, not the reversed
            // server order.
            assertEquals(activity.packageNames[0], AppsClass.appList.get(0).getPackageName());
        }
        // Proves the one-app list really was fetched, so the fallback came from its content rather
        // than a failed request.
        assertTrue(requests.contains("/one.json"));
    }

    @Test
    public void tapOpensStorePageOrAnyViewer() throws Exception {
        startHost();
        AppsClass activity = fetchFrom("http://127.0.0.1:8018/apps_18.json");
        String page = STORE + "com.torrorio.speechtotext.voicekeyboard";
        cell(activity, 0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(page, store.getDataString());
        // With no resolvable activities checked, the first tap targets the Play Store app
        // directly.
        assertEquals("com.android.vending", store.getPackage());

        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(page)), new ResolveInfo());
        // From here, starting an intent that no registered activity resolves throws; only the
        // plain VIEW intent for the page is registered, so the expected start carries no package.
        shadowOf(activity.getApplication()).checkActivities(true);
        cell(activity, 0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(page, viewer.getDataString());
        assertNull(viewer.getPackage());
    }

    @Test
    public void backAsksBeforeExit() {
        AppsClass activity = launch();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do You Want to Exit  ?", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // A fresh activity, since the first one stayed open after its dialog was dismissed.
        activity = launch();
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The yes path both starts the home screen and kills the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
