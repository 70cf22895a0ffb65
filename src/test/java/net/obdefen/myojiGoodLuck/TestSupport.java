package net.obdefen.myojiGoodLuck;

import android.database.DatabaseUtils;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's background work, the stand-in server, and the local table of link taps. */
final class TestSupport {
    private TestSupport() {
    }

    /** Lets real time pass while the main looper runs what the app's threads post to it. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            settle(0);
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The stand-in for the app's servers on ports 80 and 443 (https), where stubs/hosts points the app's host names. */
    static StubServer startServer() throws IOException {
        return new StubServer(80, 443, new File("stubs/server"));
    }

    static long linkTapRows() {
        return DatabaseUtils.queryNumEntries(SqliteData.getInstance(RuntimeEnvironment.getApplication(), null)
                .getReadableDatabase(), "button_link_access_temp");
    }
}
