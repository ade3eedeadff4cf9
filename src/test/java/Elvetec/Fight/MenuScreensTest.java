/*
 * Works the menu's forms through their command handlers from the test thread, with one emulator
 * start serving every test. Each test begins at a screen of class b and opens an item by selecting
 * it and firing List.SELECT_COMMAND. It then changes the form's fields and fires a command built
 * here. Saved choices are checked by changing the fields in memory and calling startApp, which
 * must bring the stored values back.
 */
package Elvetec.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu's forms, acted on as a player would: the host hands each form its command, of which the
 * forms read only the type.
 */
public class MenuScreensTest {

    // Ok is typed BACK on these forms.
    private static Command ok() {
        return new Command("Ok", Command.BACK, 0);
    }

    /**
     * The running MIDlet, shared by every test, whose fields are set and read directly.
     */
    private static MainClass game;

    @BeforeClass
    public static void startToTheMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(b.class);
        game = MainClass.instance;
    }

    @Before
    public void fromTheMenu() throws Exception {
        // A test that ended on another screen is sent back with screen 6, the index the tests find
        // while b is current.
        if (!(Emulator.current() instanceof b)) {
            game.setScreen((byte) 6);
        }
    }

    private static InfoForm open(int item) throws Exception {
        return open(item, InfoForm.class);
    }

    private static <T> T open(int item, Class<T> screen) throws Exception {
        // The later wait excludes this menu, so the check cannot pass on the screen still shown.
        b menu = Emulator.waitForScreen(b.class);
        menu.setSelectedIndex(item, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        return Emulator.waitForScreen(screen, menu);
    }

    private static <T> T fire(Command command, InfoForm form, Class<T> next) throws Exception {
        form.commandAction(command, form);
        return Emulator.waitForScreen(next, form);
    }

    private static String line(InfoForm form, int index) {
        return ((StringItem) form.get(index)).getText();
    }

    /** Starts the MIDlet's loading again, as the platform does, and returns at the menu. */
    private static void restart() throws Exception {
        // Remembered so that the wait ends only at a b screen shown after startApp, not one
        // already current.
        Displayable before = Emulator.current();
        // Values changed in memory since the last save are replaced from the store, so each check
        // after this shows what was saved.
        game.startApp();
        Emulator.waitForScreen(b.class, before);
    }

    @Test
    public void instructionsShowTheTextAndBackReturnsToTheMenu() throws Exception {
        InfoForm form = open(1);
        assertEquals("Instructions", form.getTitle());
        assertTrue(line(form, 0).startsWith("Best of 3 rounds wins combat."));
        fire(new Command("Back", Command.BACK, 0), form, b.class);
        assertEquals(6, game.screenIndex);
    }

    @Test
    public void skillLevelShowsTheLevelAndOkStoresAndSavesTheChoice() throws Exception {
        game.level = 1;
        InfoForm form = open(2);
        assertEquals("Skill Level", form.getTitle());
        assertEquals(1, form.c.getSelectedIndex());
        form.c.setSelectedIndex(2, true);
        fire(ok(), form, b.class);
        assertEquals(2, game.level);
        // Zeroed first, so reading 2 after the restart can only come from the saved record.
        game.level = 0;
        restart();
        assertEquals(2, game.level);
    }

    @Test
    public void highScoreShowsTheTableAndClearResetsAndSavesIt() throws Exception {
        game.name1 = "ANN   ";
        game.score1 = 9000;
        InfoForm table = open(3);
        assertEquals("High Score", table.getTitle());
        // Each line is the rank, º and a dot, the name, three dashes and the score, then a
        // newline.
        assertEquals("1\u00ba. ANN   ---9000\n", line(table, 0));
        assertEquals("3\u00ba. " + game.name3 + "---" + game.score3 + "\n", line(table, 2));

        // Clear keeps the table showing, at index 3, now filled with the first-run defaults.
        table = fire(new Command("Clear", Command.OK, 1), table, InfoForm.class);
        assertEquals(3, game.screenIndex);
        assertEquals("1\u00ba. ***---4000\n", line(table, 0));
        assertEquals("2\u00ba. ***---2000\n", line(table, 1));
        assertEquals("3\u00ba. ***---1000\n", line(table, 2));
        fire(new Command("Back", Command.BACK, 0), table, b.class);

        // 1 in memory becomes 4000 after the restart, showing the cleared table was saved.
        game.score1 = 1;
        restart();
        assertEquals(4000, game.score1);
        assertEquals("***", game.name1);
    }

    @Test
    public void optionsShowTheFlagsAndOkStoresAndSavesThem() throws Exception {
        game.sfxOn = true;
        game.vibrationOn = true;
        InfoForm form = open(4);
        assertEquals("Options", form.getTitle());
        assertTrue(form.opc.isSelected(0));
        assertTrue(form.opc.isSelected(1));
        form.opc.setSelectedIndex(0, false);
        fire(ok(), form, b.class);
        assertFalse(game.sfxOn);
        assertTrue(game.vibrationOn);

        form = open(4);
        form.opc.setSelectedIndex(0, true);
        form.opc.setSelectedIndex(1, false);
        fire(ok(), form, b.class);
        // Set opposite to the choices made, so the restart must read back true and false.
        game.sfxOn = false;
        game.vibrationOn = true;
        restart();
        assertTrue(game.sfxOn);
        assertFalse(game.vibrationOn);
    }

    @Test
    public void leavingAGameWithAHighScoreAsksForTheNameAndShowsItInTheTable() throws Exception {
        // Against 4000, 2000 and 1000, a score of 2500 ranks second and pushes 2000 to third.
        game.score1 = 4000;
        game.score2 = 2000;
        game.score3 = 1000;
        FightCanvas fight = open(0, FightCanvas.class);
        game.score = 2500;
        fight.commandAction(new Command("New game", Command.OK, 0), fight);
        InfoForm form = Emulator.waitForScreen(InfoForm.class);
        assertEquals(5, game.screenIndex);
        assertEquals("New Record", form.getTitle());
        form.t.setString("BOB");
        InfoForm table = fire(ok(), form, InfoForm.class);
        // The entered BOB comes back padded to six characters.
        assertEquals("2\u00ba. BOB   ---2500\n", line(table, 1));
        fire(new Command("Back", Command.BACK, 0), table, b.class);

        restart();
        assertEquals("BOB   ", game.name2);
        assertEquals(2500, game.score2);
        assertEquals(2000, game.score3);
    }

    private static void enterRecord(int score, String name) throws Exception {
        // Opens screen 5 with a preset score and no fight played, and leaves the table showing.
        game.score = score;
        Displayable before = Emulator.current();
        game.setScreen((byte) 5);
        InfoForm form = Emulator.waitForScreen(InfoForm.class, before);
        form.t.setString(name);
        fire(ok(), form, InfoForm.class);
    }

    @Test
    public void aNewRecordGoesInAtItsRankAndATieRanksBelow() throws Exception {
        game.name1 = "A";
        game.name2 = "B";
        game.name3 = "C";
        game.score1 = 4000;
        game.score2 = 2000;
        game.score3 = 1000;
        // Each name is padded to six characters and pushes the lower entries down. The last 4500
        // ties Y, goes in below it, and drops Z.
        enterRecord(5000, "X");
        assertEquals("X     |A|B", game.name1 + "|" + game.name2 + "|" + game.name3);
        assertEquals("5000 4000 2000", game.score1 + " " + game.score2 + " " + game.score3);
        enterRecord(4500, "Y");
        assertEquals("X     |Y     |A", game.name1 + "|" + game.name2 + "|" + game.name3);
        assertEquals("5000 4500 4000", game.score1 + " " + game.score2 + " " + game.score3);
        enterRecord(4200, "Z");
        assertEquals("X     |Y     |Z     ", game.name1 + "|" + game.name2 + "|" + game.name3);
        assertEquals("5000 4500 4200", game.score1 + " " + game.score2 + " " + game.score3);
        enterRecord(4500, "W");
        assertEquals("X     |Y     |W     ", game.name1 + "|" + game.name2 + "|" + game.name3);
        assertEquals("5000 4500 4500", game.score1 + " " + game.score2 + " " + game.score3);
        // enterRecord leaves the table showing, so this test returns to b itself.
        Displayable table = Emulator.current();
        ((InfoForm) table).commandAction(new Command("Back", Command.BACK, 0), table);
        Emulator.waitForScreen(b.class, table);
    }

    @Test
    public void theRecordGivesBackEveryFieldAfterARestart() throws Exception {
        game.name1 = "ONE";
        game.name2 = "TWO";
        game.name3 = "SIX";
        game.score1 = 7001;
        game.score2 = 7002;
        game.score3 = 7003;
        game.level = 1;
        game.sfxOn = false;
        game.vibrationOn = true;
        // All fields are saved in one call and then blanked, so each value seen after the restart,
        // level and both flags included, came from the record.
        game.saveHighScore((byte) 0);
        game.name1 = game.name2 = game.name3 = "";
        game.score1 = game.score2 = game.score3 = game.level = 0;
        game.sfxOn = true;
        game.vibrationOn = false;
        restart();
        assertEquals("ONE TWO SIX", game.name1 + " " + game.name2 + " " + game.name3);
        assertEquals("7001 7002 7003 1", game.score1 + " " + game.score2 + " " + game.score3 + " " + game.level);
        assertFalse(game.sfxOn);
        assertTrue(game.vibrationOn);
    }
}
