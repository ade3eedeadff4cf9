/*
 * Checks a first start: the MIDlet passes through a FightCanvas before reaching a five-item b
 * screen. The three high scores and names hold their defaults and are already written to the
 * store. Firing Exit on that screen leaves MainClass.instance null.
 */
package Elvetec.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Command;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashAndIntroLeadToTheMenuWithTheFirstRunDefaults() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(FightCanvas.class);
        b menu = Emulator.waitForScreen(b.class);
        assertEquals(5, menu.size());
        assertEquals("Play the Game", menu.getString(0));
        MainClass game = MainClass.instance;
        assertEquals(4000, game.score1);
        assertEquals(2000, game.score2);
        assertEquals(1000, game.score3);
        assertEquals("***", game.name1);
        assertEquals("***", game.name2);
        assertEquals("***", game.name3);
        // The first run writes them as the record that later starts read.
        RecordStore store = RecordStore.openRecordStore("HighScore", false);
        // The store was opened without creating it, so it already exists, and it holds exactly one
        // record.
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();

        menu.commandAction(new Command("Exit", Command.EXIT, 2), menu);
        assertNull(MainClass.instance);
    }
}
