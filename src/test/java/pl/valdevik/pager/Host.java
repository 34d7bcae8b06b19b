package pl.valdevik.pager;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import clubapi.ClubApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part for the tests: the club API stand-in on this machine (sample data copied
 * to a folder the test may change), the services the app starts, and the background work and
 * main-thread messages that follow.
 */
public class Host {

    private static final File DATA = new File(System.getProperty("java.io.tmpdir"), "pager-api-data");
    private static int port;
    private static ClubApiServer server;
    private static PausedExecutorService background;

    /** Call first in each test: fresh sample data, the API up, async tasks under our control. */
    public static void start() throws IOException {
        // a new process: no receivers left over from an earlier test's screens
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        copySampleData();
        startApi();
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public static void startApi() throws IOException {
        if (server == null) {
            server = new ClubApiServer(DATA, port);
            port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+)/", "$1"));
            System.setProperty("pager.api.url", server.getBaseUrl());
        }
    }

    public static void stopApi() {
        server.stop();
        server = null;
    }

    public static String apiUrl() {
        return server.getBaseUrl();
    }

    public static void writeData(String name, String json) throws IOException {
        Files.write(new File(DATA, name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs main-thread messages and background tasks until neither has more to do. */
    public static void settle() {
        int quiet = 0;
        while (quiet < 3) {
            shadowOf(Looper.getMainLooper()).idle();
            if (background.runAll() == 0 && shadowOf(Looper.getMainLooper()).isIdle()) {
                quiet++;
                sleep();
            } else {
                quiet = 0;
            }
        }
    }

    /** Runs the IntentService that the intent names, as its worker thread would, then settles. */
    public static void runService(Intent intent) throws Exception {
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        IntentService service = (IntentService) Robolectric.buildService(type.asSubclass(IntentService.class), intent).create().get();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        settle();
    }

    /** Runs every service started so far, and those they start, in order. */
    public static int runStartedServices() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            runService(intent);
            count++;
        }
        return count;
    }

    /** A row of a RecyclerView, bound as the list would bind it. */
    public static View bind(RecyclerView rv, int position) {
        RecyclerView.Adapter adapter = rv.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(rv.getContext()), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void copySampleData() throws IOException {
        Path sample = new File("stubs/clubapi/data").toPath();
        try (Stream<Path> files = Files.walk(sample)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path target = DATA.toPath().resolve(sample.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
