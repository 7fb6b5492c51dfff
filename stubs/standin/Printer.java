package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.WebView;

import com.dornetix.app.pharosprintrelease.PrintReleaseMainActivity;
import com.dornetix.app.pharosprintrelease.R;
import com.dornetix.app.pharosprintrelease.model.Consts;
import com.dornetix.app.pharosprintrelease.worker.DalpReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Ricoh printer (a device, not rebuilt here): its part in starting the app.
 * It installs the DALP where DalpReader reads it, starts the authenticator and pull-print
 * server stand-ins, launches PrintReleaseMainActivity and sends the logout broadcast.
 * Run by Robolectric: mvn -B test -Dtest=Printer [-Ddalp=FILE] [-Dtoken=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Printer {
    public static final String PACKAGE = "com.dornetix.app.pharosprintrelease";
    public static final String AUTH_STATE_CHANGED = "jp.co.ricoh.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

    /** Installs the DALP where the app reads it */
    public static void installDalp(final String dalp) throws IOException {
        File dir = new File("/data/ricoh/extension/" + PACKAGE);
        dir.mkdirs();
        Files.write(new File(dir, "DornetixPrintRelease.dalp").toPath(), dalp.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Launches the app with the authenticator answering the given token blob,
     * and returns it once the main looper and DownloadFilesTask are done
     */
    public static ActivityController<PrintReleaseMainActivity> launch(final String tokenBlob) throws InterruptedException {
        ExecutorService tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        RuntimeEnvironment.getApplication().registerReceiver(new Authenticator(tokenBlob),
                new IntentFilter(Consts.GET_TOKEN_REQ), Consts.TOKEN_PROVIDER_PERMISSION, null);
        ActivityController<PrintReleaseMainActivity> activity = Robolectric.buildActivity(PrintReleaseMainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        tasks.shutdown();
        tasks.awaitTermination(70, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Sends the SDK service's auth state broadcast and waits until the app's logout thread handled it */
    public static void sendAuthStateChanged(final boolean loginStatus) {
        Intent intent = new Intent(AUTH_STATE_CHANGED);
        intent.putExtra("LOGIN_STATUS", loginStatus);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        for (ShadowApplication.Wrapper wrapper : logoutReceivers()) {
            shadowOf(wrapper.scheduler.getLooper()).idle();
        }
    }

    /** The receivers registered for the auth state broadcast */
    public static List<ShadowApplication.Wrapper> logoutReceivers() {
        List<ShadowApplication.Wrapper> receivers = new ArrayList<>();
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction(AUTH_STATE_CHANGED)) {
                receivers.add(wrapper);
            }
        }
        return receivers;
    }

    /** What the app's WebView shows */
    public static ShadowWebView webView(final PrintReleaseMainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView));
    }

    @Test
    public void start() throws Exception {
        String dalp = new String(Files.readAllBytes(Paths.get(System.getProperty("dalp", "src/main/dalp/DornetixPrintRelease.dalp"))), StandardCharsets.UTF_8);
        String tokenBlob = new String(Files.readAllBytes(Paths.get(System.getProperty("token", "stubs/token.json"))), StandardCharsets.UTF_8).trim();
        installDalp(dalp);
        DalpReader dalpReader = new DalpReader(PACKAGE);
        dalpReader.getDalpSettings();
        PullPrintServer server = new PullPrintServer(dalpReader.getServerUrlString());
        try {
            PrintReleaseMainActivity activity = launch(tokenBlob).get();
            ShadowWebView page = webView(activity);
            System.out.println("Loaded URL: " + page.getLastLoadedUrl());
            System.out.println("Headers: " + page.getLastAdditionalHttpHeaders());
            sendAuthStateChanged(true);
            System.out.println("After logout: " + page.getLastLoadData().data);
        } finally {
            server.stop();
        }
    }
}
