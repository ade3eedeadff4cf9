/*
 * Runs the fight rules from the test thread against the fighters, controller and sheets that the
 * running MainClass built. The emulator starts once for the class, and each test then reaches them
 * through FightCanvas's static fields. Before each test both fighters are reset to face each other
 * with 280 hit points. Private members are reached by reflection. Sheet classes are reloaded in a
 * separate loader that hands out counting bytes in pieces.
 */
package Elvetec.Fight;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules under the fight, on the fighters, controller and sheets that MainClass built, while the
 * menu shows and no fight's timer runs.
 */
public class FightRulesTest {

    /**
     * Written over a palette slot so that each decoded colour index n comes out as the value 10 +
     * n.
     */
    private static final short[] ROW = {10, 11, 12, 13, 14, 15, 16, 17};

    private Fighter player;
    private Fighter computer;

    @BeforeClass
    public static void startToTheMenu() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(b.class);
    }

    @Before
    public void placeTheFighters() {
        player = FightCanvas.player1;
        computer = FightCanvas.player2;
        // From an answer animation, reset would start its follow-up instead of standing idle.
        player.animId = 0;
        computer.animId = 0;
        // The player is reset with 0 and 50 and the computer with 20 and 50, each given the other
        // as opponent. The distant case further down changes only the computer's 20, to 70.
        player.reset((byte) 0, 0, 50, computer);
        computer.reset((byte) 1, 20, 50, player);
    }

    /** The computer starts attack animation anim and plays it to frame 4, where its hit is judged. */
    private byte computerStrikes(int anim) {
        computer.setAction((byte) 5, (byte) anim);
        return playToTheJudgedFrame();
    }

    /**
     * Steps both fighters four times, computer first each time, then has the computer judge its
     * hit. The tests below expect 2 for a landed hit, 1 for a guarded one and 3 for a miss.
     */
    private byte playToTheJudgedFrame() {
        for (int i = 0; i < 4; i++) {
            computer.update();
            player.update();
        }
        return computer.resolveHit();
    }

    @Test
    public void aHitTakesTheBaseDamageTimesThePercentDoubledForAnUnshortenedThrustOrPowerAttack() {
        assertEquals(2, computerStrikes(5));
        // Attack 5 takes 10 from the 280 that reset gives, and leaves the player in state 8.
        assertEquals(280 - 10, player.hp);
        assertEquals(8, player.state);

        placeTheFighters();
        assertEquals(2, computerStrikes(3));
        assertEquals(280 - 2 * 20, player.hp);

        placeTheFighters();
        computer.setAction((byte) 5, (byte) 17);
        // Set after setAction but before any frame is played; with it, attack 17 costs 28.
        computer.usedSpecial = 1;
        assertEquals(2, playToTheJudgedFrame());
        assertEquals(280 - 28, player.hp);
    }

    @Test
    public void aGuardPoseCostsTwoInThePairedAnswerAndIsA127PercentHitOtherwise() {
        // Player 1's defence answers the thrust 3 with its paired animation 10, whose later frames
        // are guard poses.
        computer.setAction((byte) 5, (byte) 3);
        player.queueAction((byte) 6);
        assertEquals(10, player.animId);
        assertEquals(1, playToTheJudgedFrame());
        // The paired answer costs 2, so 280 becomes 278 and the judgement is 1 instead of 2.
        assertEquals(278, player.hp);

        placeTheFighters();
        computer.setAction((byte) 5, (byte) 3);
        player.queueAction((byte) 6);
        // Attack 5 is answered by animation 8, so the same guard pose is no answer to it.
        computer.animId = 0;
        // Only the computer is reset, so the player keeps the animation 10 it queued above while
        // attack 5 lands.
        computer.reset((byte) 1, 20, 50, player);
        assertEquals(2, computerStrikes(5));
        // Integer division gives 1270 / 100 = 12, so 268 remains.
        assertEquals(280 - 10 * 127 / 100, player.hp);
    }

    @Test
    public void aDeadlyHitStartsTheDeathAnimationAndADistantOneMisses() {
        player.hp = 40;
        computerStrikes(3);
        assertEquals(0, player.hp);
        assertEquals(9, player.state);
        assertEquals(23, player.animId);

        player.reset((byte) 0, 0, 50, computer);
        // With the computer moved from 20 to 70, attack 19 is judged a miss (3): hp stays 280 and
        // hitCounter reads 1.
        computer.reset((byte) 1, 70, 50, player);
        assertEquals(3, computerStrikes(19));
        assertEquals(280, player.hp);
        assertEquals(1, computer.hitCounter);
    }

    @Test
    public void aMoveStaysInsideTheStageAndCloserThan800ToTheOpponent() {
        int left = player.leftBound;
        computer.setPosition(left + 400, 500);
        player.setPosition(left + 200, 500);
        // Reaching left + 100 is refused, yet worldY still takes the 30. One step less, to left +
        // 101, is allowed, so left + 100 is the first place refused on the left.
        assertFalse(player.tryMove(-100, 30));
        assertEquals(left + 200, player.worldX);
        assertEquals(530, player.worldY);
        assertTrue(player.tryMove(-99, 0));
        assertEquals(left + 101, player.worldX);

        computer.setPosition(left + 3500, 500);
        player.setPosition(left + 3700, 500);
        // From left + 3700, reaching left + 3750 is refused and left + 3749 allowed.
        assertFalse(player.tryMove(50, 0));
        assertTrue(player.tryMove(49, 0));

        player.setPosition(left + 1000, 500);
        computer.setPosition(left + 1700, 500);
        // The fighters start 700 apart, so moving 100 away makes a gap of 800, which is refused,
        // while 99 makes 799, which is allowed.
        assertFalse(player.tryMove(-100, 0));
        assertTrue(player.tryMove(-99, 0));
    }

    @Test
    public void anActionIsTakenOnlyWhereTheCurrentStateAllowsIt() {
        assertTrue(player.canPerform((byte) 1));
        player.queueAction((byte) 5);
        assertEquals(5, player.state);
        // An attack runs to its end: no walk and no second attack, but a hit or death still land.
        assertFalse(player.canPerform((byte) 1));
        assertFalse(player.canPerform((byte) 5));
        assertTrue(player.canPerform((byte) 8));
        assertTrue(player.canPerform((byte) 9));

        // In state 8 another 8 is refused but 2 is allowed. Whether 0 is allowed follows
        // previousState: it is refused at 0 and allowed at 1.
        player.state = 8;
        assertFalse(player.canPerform((byte) 8));
        assertTrue(player.canPerform((byte) 2));
        player.previousState = 0;
        assertFalse(player.canPerform((byte) 0));
        player.previousState = 1;
        assertTrue(player.canPerform((byte) 0));

        player.state = 5;
        player.animId = 19;
        assertFalse(player.canPerform((byte) 6));
        player.state = 4;
        assertFalse(player.canPerform((byte) 6));
    }

    /**
     * Sets the shared skill level and sets up the shared round controller with the computer first.
     * It then computes for the stage and round and reads the private field aggression.
     */
    private static int aggression(int level, int stage, int round) throws Exception {
        MainClass.instance.level = level;
        FightController controller = FightCanvas.roundController;
        controller.setup(FightCanvas.player2, FightCanvas.player1);
        controller.computeAggression((byte) stage, (byte) round);
        Field field = FightController.class.getDeclaredField("aggression");
        field.setAccessible(true);
        return field.getInt(controller);
    }

    @Test
    public void theComputersAggressionFollowsTheSkillLevelWithin0To100() throws Exception {
        // At level 0, stage 3, round 2 the value is 45 + 10 - 15 - 30 = 10. Level 1 drops the -30
        // to give 40, and level 2 counts 10 per stage plus 40 to give 65.
        assertEquals(3 * 15 + 2 * 5 - 15 - 30, aggression(0, 3, 2));
        assertEquals(3 * 15 + 2 * 5 - 15, aggression(1, 3, 2));
        assertEquals(3 * 10 + 2 * 5 - 15 + 40, aggression(2, 3, 2));
        // 15 + 5 - 15 - 30 = -25 is expected as 0, and 80 + 15 - 15 + 40 = 120 as 100. With the
        // player's tempo at 1 the -15 disappears below, giving 55.
        assertEquals(0, aggression(0, 1, 1));
        assertEquals(100, aggression(2, 8, 3));
        FightCanvas.player1.tempo = 1;
        assertEquals(3 * 15 + 2 * 5, aggression(1, 3, 2));
    }

    @Test
    public void theComputersRollStaysAnIndexWhenTheGeneratorGivesTheLowestInt() throws Exception {
        FightController controller = new FightController();
        Field rng = FightController.class.getDeclaredField("rng");
        rng.setAccessible(true);
        // Only the no-argument nextInt is overridden, so only calls of that form get
        // Integer.MIN_VALUE.
        rng.set(controller, new Random() {
            public int nextInt() {
                return Integer.MIN_VALUE;
            }
        });
        Method roll = FightController.class.getDeclaredMethod("randomPercent", int.class);
        roll.setAccessible(true);
        // The roll picks one of the five COMBO_PAIRS pairs.
        assertEquals(2, roll.invoke(controller, 5));
    }

    /**
     * Loads the sheet classes anew, so that their resources come as counting bytes (0 to 250 over
     * and over) handed out at most 100 at a time, as a stream from a compressed archive may.
     */
    private static class PiecemealResources extends ClassLoader {
        /**
         * With the test's own loader as parent, every class except the sheet classes, MainClass
         * among them, resolves to the one the running game uses.
         */
        PiecemealResources() {
            super(FightRulesTest.class.getClassLoader());
        }

        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            // Names with the SpriteSheet prefix, SpriteSheet2 included, are defined here.
            // Class.getResourceAsStream asks the defining loader, so their resource reads reach
            // the override below.
            if (!name.startsWith("Elvetec.Fight.SpriteSheet")) {
                return super.loadClass(name, resolve);
            }
            // Defining the same name twice in one loader throws LinkageError, so a class already
            // loaded is handed back.
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            try {
                // Class bytes come from the parent, since this loader's own getResourceAsStream
                // returns counting bytes.
                InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class");
                byte[] code = new byte[in.available()];
                new DataInputStream(in).readFully(code);
                return defineClass(name, code, 0, code.length);
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        }

        public InputStream getResourceAsStream(String name) {
            // Every call, whatever the name, gives a fresh 5000-byte stream starting at 0, so each
            // file a sheet opens starts the count over.
            byte[] data = new byte[5000];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (i % 251);
            }
            return new ByteArrayInputStream(data) {
                public synchronized int read(byte[] b, int off, int len) {
                    // A frame over 100 bytes comes whole only if the reader keeps reading until
                    // the frame is full.
                    return super.read(b, off, Math.min(len, 100));
                }
            };
        }
    }

    /**
     * Each call makes a new loader and so a new sheet class. The object is handled only by
     * reflection, because a cast to the test's SpriteSheet fails across loaders. Trailing
     * arguments are pairs of public field name and value.
     */
    private static Object sheet(String type, Object... fieldsAndValues) throws Exception {
        Object sheet = new PiecemealResources().loadClass("Elvetec.Fight." + type).newInstance();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            sheet.getClass().getField((String) fieldsAndValues[i]).set(sheet, fieldsAndValues[i + 1]);
        }
        return sheet;
    }

    /** Asserts that the frames hold the counting bytes back to back from the given offsets. */
    private static void assertCounting(byte[][] frames, int... starts) {
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < frames[f].length; i++) {
                assertEquals("frame " + f + " byte " + i, (byte) ((starts[f] + i) % 251), frames[f][i]);
            }
        }
    }

    @Test
    public void theSheetsReadEveryFrameWholeFromAStreamThatHandsItOutInPieces() throws Exception {
        // 56 x 32 pixels at four to a byte make 448 bytes a frame, so the frames start at counts
        // 0, 448 and 896.
        Object twoBits = sheet("SpriteSheet", "resourcePath", "/sheet.bin", "width", 56, "height", 32, "frameCount", 3);
        twoBits.getClass().getMethod("loadRaw2bpp").invoke(twoBits);
        byte[][] frames = (byte[][]) twoBits.getClass().getField("rawData").get(twoBits);
        assertCounting(frames, 0, 448, 896);
        // frames still holds the arrays read above, so after one byte is changed the check passes
        // only if reloadRaw fills those same arrays again.
        frames[1][0] = 99;
        twoBits.getClass().getMethod("reloadRaw").invoke(twoBits);
        assertCounting(frames, 0, 448, 896);

        Object threeBits = sheet("SpriteSheet", "resourcePath", "/picture.bin", "width", 128, "height", 96, "frameCount", 1);
        threeBits.getClass().getMethod("loadRaw3bpp").invoke(threeBits);
        assertCounting((byte[][]) threeBits.getClass().getField("rawData").get(threeBits), 0);

        // The two primary rows read on from one stream, the second from count 480. The secondary
        // row comes from a new stream and starts at 0.
        Object rows = sheet("SpriteSheet2", "primaryPath", "/a.bin", "secondaryPath", "/b.bin",
                "primaryCount", (byte) 2, "secondaryCount", (byte) 1);
        rows.getClass().getMethod("loadData").invoke(rows);
        assertCounting((byte[][]) rows.getClass().getField("rows").get(rows), 0, 480, 0);
    }

    @Test
    public void theSheetsTakeTheFirstPixelFromTheHighestBits() {
        SpriteSheet background = FightCanvas.background;
        MainClass.palettes[background.paletteIndex] = ROW;
        // 0xE4 is 11 10 01 00 and 0x1B is 00 01 10 11. Taking the highest bits first, these give
        // indices 3, 2, 1, 0 and then 0, 1, 2, 3.
        background.rawData[0][0] = (byte) 0xE4;
        background.rawData[0][1] = (byte) 0x1B;
        short[] out = new short[background.width * background.height];
        background.decode2bpp(out, (byte) 0);
        assertArrayEquals(new short[] {13, 12, 11, 10, 10, 11, 12, 13}, Arrays.copyOf(out, 8));

        SpriteSheet picture = FightCanvas.interPhaseImage;
        MainClass.palettes[picture.paletteIndex] = ROW;
        // 000 001 010 011 100 101 110 111: indices 0 to 7.
        picture.rawData[0][0] = (byte) 0x05;
        picture.rawData[0][1] = (byte) 0x39;
        picture.rawData[0][2] = (byte) 0x77;
        out = new short[picture.width * picture.height];
        picture.decode3bpp(out, (byte) 0);
        assertArrayEquals(ROW, Arrays.copyOf(out, 8));

        SpriteSheet2 animations = FightCanvas.fightData;
        MainClass.palettes[animations.defaultPalette] = ROW;
        MainClass.palettes[2] = new short[] {20, 21, 22, 23, 24, 25, 26, 27};
        // 10 01 11 00: indices 2, 1, 3, 0.
        animations.rows[0][0] = (byte) 0x9C;
        // With 127 as the last argument the row takes the default palette's colours, and with 2 it
        // takes palettes[2], both written to MainClass.frameBuffer.
        animations.decodeRow((byte) 0, 0, (byte) 127);
        assertArrayEquals(new short[] {12, 11, 13, 10}, Arrays.copyOf(MainClass.frameBuffer, 4));
        animations.decodeRow((byte) 0, 0, (byte) 2);
        assertArrayEquals(new short[] {22, 21, 23, 20}, Arrays.copyOf(MainClass.frameBuffer, 4));
    }
}
