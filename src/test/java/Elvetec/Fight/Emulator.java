package Elvetec.Fight;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in the emulator's headless launcher inside the test JVM, on the system class
 * loader, so that the tests see the same classes and static fields as the running game.
 */
class Emulator {

    /** Starts MainClass and waits until it has its display. */
    static void start() throws Exception {
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Elvetec.Fight.MainClass"});
            }
        }).start();
        // Display is asked for only after the MIDlet has made its own: two first calls at once
        // make two displays, and the test could watch the one that stays blank.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return MainClass.instance != null && MIDletBridge.getMIDletAccess(MainClass.instance).getDisplayAccess() != null;
            }
        });
    }

    static Displayable current() {
        return Display.getDisplay(MainClass.instance).getCurrent();
    }

    /** Waits until the current screen is of the given class, and returns it. */
    static <T> T waitForScreen(Class<T> type) throws Exception {
        return waitForScreen(type, null);
    }

    /** Waits until a screen of the given class other than previous is current, and returns it. */
    static <T> T waitForScreen(final Class<T> type, final Displayable previous) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Displayable screen = current();
                return type.isInstance(screen) && screen != previous;
            }
        });
        return type.cast(current());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
