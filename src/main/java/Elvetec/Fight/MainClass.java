/*
 * Runs the game as a MIDlet: on start it restores the high-score table and settings from the
 * record store, loads tone sounds, colour palettes, sprite sheets, animation frames and damage
 * tables into static fields of FightCanvas, then shows screen 0. Screens are built by class name
 * from screenClasses, and the menu passes its selected item straight to setScreen. saveHighScore
 * and initGame share one record layout. Palettes are read before any sprite sheet is loaded,
 * because loadTiles decodes colours through MainClass.palettes at load time.
 */
package Elvetec.Fight;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MainClass extends MIDlet implements FightConstants {

    /**
     * Set by the constructor and cleared by exitGame. setScreen and the menu screen reach the
     * MIDlet through it, so it is null once the game has exited.
     */
    public static MainClass instance;

    public int level;
    /**
     * Written before the new screen is constructed, so that constructor can already read which
     * entry of screenClasses it was built for; five entries name the same InfoForm class.
     */
    public byte screenIndex;
    public int screenState;
    public byte gameState;

    /**
     * Opened and closed again inside each method that uses it; it is not left open between calls.
     */
    public static RecordStore recordStore;

    /**
     * With name1 to name3 this is the saved high-score table; a new store starts it at 4000, 2000
     * and 1000 with every name set to "***".
     */
    public int score1;
    public int score2;
    public int score3;
    /**
     * The running game score, reset by each new fight.
     */
    public int score;

    /**
     * Both flags are saved after the scores and default to true on a new store.
     */
    public boolean vibrationOn;
    public boolean sfxOn;

    public String name1;
    public String name2;
    public String name3;

    /**
     * Holds 28 palettes of 8 colours each, read from paletas.bin. SpriteSheet picks a row by its
     * paletteIndex and a colour by a 2- or 3-bit pixel value, so 8 entries cover every 3-bit index
     * from 0 to 7.
     */
    public static short[][] palettes;
    public static short[] frameBuffer;

    /**
     * Held so it can be set to null before the next screen is built, letting the old screen be
     * collected during the System.gc call.
     */
    private Displayable currentScreen;
    // Screen classes, instantiated by name in setScreen()
    private static final String[] screenClasses;

    static {
        System.gc();
        // Index i names the screen setScreen(i) builds. The menu list passes its selected item
        // index straight through, so its item order and this table must stay in step: item 0 opens
        // FightCanvas, items 1 to 4 open InfoForm, and index 6 is the menu itself.
        screenClasses = new String[] {"Elvetec.Fight.FightCanvas", "Elvetec.Fight.InfoForm", "Elvetec.Fight.InfoForm",
                                      "Elvetec.Fight.InfoForm", "Elvetec.Fight.InfoForm", "Elvetec.Fight.InfoForm",
                                      "Elvetec.Fight.b"};
    }

    /**
     * MIDP constructs the MIDlet before calling startApp, so instance is set before setScreen or
     * exitGame can use it.
     */
    public MainClass() {
        instance = this;
    }

    /**
     * Sets light 0, the backlight, to full brightness, loads all data, then opens screen 0. MIDP
     * calls startApp again when a paused MIDlet resumes, which would run initGame once more.
     */
    public void startApp() {
        DeviceControl.setLights(0, 100);
        initGame();
        System.gc();
        gameState = 1;
        setScreen((byte)0);
    }

    /**
     * Builds a fresh screen on each call rather than reusing one. If the index is out of range or
     * the class cannot be created, the exception is dropped and the display is not changed, but by
     * then screenIndex already holds the new value and currentScreen is null.
     */
    public void setScreen(byte index) {
        try {
            currentScreen = null;
            System.gc();
            screenIndex = index;
            // newInstance needs a public no-argument constructor in every class listed in
            // screenClasses.
            currentScreen = (Displayable)Class.forName(screenClasses[index]).newInstance();
            Display.getDisplay(instance).setCurrent(currentScreen);
        } catch (Exception ignored) {
        }
    }

    public void pauseApp() {
    }

    /**
     * Switches the backlight off; nothing is saved here.
     */
    public void destroyApp(boolean unconditional) {
        DeviceControl.setLights(0, 0);
    }

    public static void exitGame() {
        // destroyApp runs first to switch off the backlight, then notifyDestroyed tells the system
        // the MIDlet has ended.
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * The record layout is name1, name2, name3 as UTF, then score1 to score3 and level as int,
     * then sfxOn before vibrationOn. initGame reads in exactly this order, so both must change
     * together. Mode 1 adds the first record, which a new store numbers 1; any other mode
     * overwrites record 1. A null name makes writeUTF throw, and nothing is saved.
     */
    public void saveHighScore(byte mode) {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(bytesOut);
        try {
            dataStream.writeUTF(name1);
            dataStream.writeUTF(name2);
            dataStream.writeUTF(name3);
            dataStream.writeInt(score1);
            dataStream.writeInt(score2);
            dataStream.writeInt(score3);
            dataStream.writeInt(level);
            dataStream.writeBoolean(sfxOn);
            dataStream.writeBoolean(vibrationOn);
            // Closing flushes the DataOutputStream, so toByteArray below returns the complete
            // record.
            dataStream.close();
            byte[] recordBytes = bytesOut.toByteArray();
            // true creates the store if it does not exist yet.
            recordStore = RecordStore.openRecordStore("HighScore", true);
            if (mode == 1) {
                recordStore.addRecord(recordBytes, 0, recordBytes.length);
            } else {
                // setRecord throws if record 1 does not exist; the exception is dropped and
                // nothing is written.
                recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads everything the game needs in a fixed order: saved data, sounds, palettes, animation
     * data, then sprite sheets and damage tables. The record, palette and damage-table phases each
     * catch any exception, so a failure there leaves its fields unset or partly filled while the
     * later phases still run.
     */
    private void initGame() {
        try {
            // true creates the store on first run, so the check below sees zero records rather
            // than an exception.
            recordStore = RecordStore.openRecordStore("HighScore", true);
            // An empty store means first run. Defaults are set, the store is closed because
            // saveHighScore opens it again, and mode 1 adds the record that becomes record 1.
            if (recordStore.getNumRecords() == 0) {
                score1 = 4000;
                score2 = 2000;
                score3 = 1000;
                name1 = "***";
                name2 = "***";
                name3 = "***";
                level = 0;
                sfxOn = true;
                vibrationOn = true;
                recordStore.closeRecordStore();
                saveHighScore((byte)1);
            } else {
                // Fields are read in the order saveHighScore writes them. A record cut short
                // throws EOFException, leaving the fields not yet read at their Java defaults
                // (null, 0, false) on a first start.
                byte[] record = recordStore.getRecord(1);
                DataInputStream recordInput = new DataInputStream(new ByteArrayInputStream(record));
                name1 = recordInput.readUTF();
                name2 = recordInput.readUTF();
                name3 = recordInput.readUTF();
                score1 = recordInput.readInt();
                score2 = recordInput.readInt();
                score3 = recordInput.readInt();
                level = recordInput.readInt();
                sfxOn = recordInput.readBoolean();
                vibrationOn = recordInput.readBoolean();
                recordInput.close();
                recordStore.closeRecordStore();
            }
        } catch (Exception ignored) {
        }
        // sound.bin holds four tone sequences back to back, read in this order from one stream:
        // 22, 115, 81 and 22 bytes, 240 in all. Changing one length shifts every sequence after
        // it.
        byte[] hitSoundData = new byte[22];
        InputStream soundInput;
        // Only IOException is caught in this block.
        try {
            soundInput = this.getClass().getResourceAsStream("/Elvetec/Fight/Images/sound/sound.bin");
            SpriteSheet.readFully(soundInput, hitSoundData);
            FightCanvas.hitSound = new Sound(hitSoundData, Sound.FORMAT_TONE);
            byte[] introSoundData = new byte[115];
            SpriteSheet.readFully(soundInput, introSoundData);
            FightCanvas.introSound = new Sound(introSoundData, Sound.FORMAT_TONE);
            byte[] splashSoundData = new byte[81];
            SpriteSheet.readFully(soundInput, splashSoundData);
            FightCanvas.splashSound = new Sound(splashSoundData, Sound.FORMAT_TONE);
            byte[] heavyHitSoundData = new byte[22];
            SpriteSheet.readFully(soundInput, heavyHitSoundData);
            FightCanvas.heavyHitSound = new Sound(heavyHitSoundData, Sound.FORMAT_TONE);
            soundInput.close();
        } catch (IOException ignored) {
        }
        soundInput = null;
        try {
            // 28 palettes of 8 big-endian shorts, so 448 bytes are read from paletas.bin.
            int paletteCount = 28;
            DataInputStream paletteInput = new DataInputStream(this.getClass().getResourceAsStream("/Elvetec/Fight/Images/paletas.bin"));
            palettes = new short[paletteCount][];
            for (int paletteIdx = 0; paletteIdx < paletteCount; ++paletteIdx) {
                palettes[paletteIdx] = new short[8];
                for (int colorIdx = 0; colorIdx < 8; ++colorIdx) {
                    palettes[paletteIdx][colorIdx] = paletteInput.readShort();
                }
            }
            paletteInput.close();
            paletteInput = null;
        } catch (Exception ignored) {
        }
        // fightData must exist before initAnimations, which fills in its paths and counts and then
        // its frames.
        FightCanvas.fightData = new SpriteSheet2();
        initAnimations();
        frameBuffer = new short[2240];
        // Kept packed at 2 bits per pixel: 184 × 83 = 15272 pixels, so 15272 >> 2 = 3818 bytes are
        // read for its single frame.
        FightCanvas.background = new SpriteSheet();
        FightCanvas.background.resourcePath = "/Elvetec/Fight/Images/fase0/fondo_40.bin";
        FightCanvas.background.paletteIndex = 1;
        FightCanvas.background.width = 184;
        FightCanvas.background.height = 83;
        FightCanvas.background.frameCount = 1;
        FightCanvas.background.loadRaw2bpp();
        // Sized to one full background frame, 15272 colours, which is the count decode2bpp writes
        // when it unpacks this sheet.
        FightCanvas.pixelBuffer = new short[FightCanvas.background.width * FightCanvas.background.height];
        // Eight packed frames of 128 × 13 pixels, 416 bytes each, read one after another from the
        // same stream.
        FightCanvas.stageSprite = new SpriteSheet();
        FightCanvas.stageSprite.resourcePath = "/Elvetec/Fight/Images/fase0/suelo_40.bin";
        FightCanvas.stageSprite.paletteIndex = 6;
        FightCanvas.stageSprite.width = 128;
        FightCanvas.stageSprite.height = 13;
        FightCanvas.stageSprite.frameCount = 8;
        FightCanvas.stageSprite.loadRaw2bpp();
        // loadTiles decodes at load time with palette 5, which is why the palettes were read
        // first.
        FightCanvas.dustSprite = new SpriteSheet();
        FightCanvas.dustSprite.resourcePath = "/Elvetec/Fight/Images/fase0/final_40.bin";
        FightCanvas.dustSprite.paletteIndex = 5;
        FightCanvas.dustSprite.width = 24;
        FightCanvas.dustSprite.height = 96;
        FightCanvas.dustSprite.frameCount = 1;
        FightCanvas.dustSprite.loadTiles();
        // dustX gets one slot for each of the two start positions.
        FightCanvas.dustStartX = new short[] { -144, 248 };
        FightCanvas.dustX = new short[2];
        FightCanvas.shadowSprite = new SpriteSheet();
        FightCanvas.shadowSprite.resourcePath = "/Elvetec/Fight/Images/sombra_40.bin";
        FightCanvas.shadowSprite.paletteIndex = 19;
        FightCanvas.shadowSprite.width = 32;
        FightCanvas.shadowSprite.height = 16;
        FightCanvas.shadowSprite.frameCount = 1;
        FightCanvas.shadowSprite.loadTiles();
        FightCanvas.player1 = new Fighter((byte)0);
        FightCanvas.player2 = new Fighter((byte)1);
        FightCanvas.player2.assignLane();
        FightCanvas.player1.assignLane();
        FightCanvas.flashSprite = new SpriteSheet();
        FightCanvas.flashSprite.resourcePath = "/Elvetec/Fight/Images/flash_40.bin";
        FightCanvas.flashSprite.paletteIndex = 18;
        FightCanvas.flashSprite.width = 56;
        FightCanvas.flashSprite.height = 32;
        FightCanvas.flashSprite.frameCount = 4;
        FightCanvas.flashSprite.loadRaw2bpp();
        FightCanvas.bloodSprite = new SpriteSheet();
        FightCanvas.bloodSprite.resourcePath = "/Elvetec/Fight/Images/blood_40.bin";
        FightCanvas.bloodSprite.paletteIndex = 17;
        FightCanvas.bloodSprite.width = 24;
        FightCanvas.bloodSprite.height = 24;
        FightCanvas.bloodSprite.frameCount = 4;
        FightCanvas.bloodSprite.loadRaw2bpp();
        FightCanvas.cloudSprite = new SpriteSheet();
        FightCanvas.cloudSprite.resourcePath = "/Elvetec/Fight/Images/fase0/columna_40.bin";
        FightCanvas.cloudSprite.paletteIndex = 4;
        FightCanvas.cloudSprite.width = 16;
        FightCanvas.cloudSprite.height = 96;
        FightCanvas.cloudSprite.frameCount = 1;
        FightCanvas.cloudSprite.loadTiles();
        // Four start positions, with four matching slots in cloudX.
        FightCanvas.cloudStartX = new short[] { -116, 2, 112, 230 };
        FightCanvas.cloudX = new short[4];
        FightCanvas.healthBarSprite = new SpriteSheet();
        FightCanvas.healthBarSprite.resourcePath = "/Elvetec/Fight/Images/Marcador_40.bin";
        FightCanvas.healthBarSprite.paletteIndex = 8;
        FightCanvas.healthBarSprite.width = 48;
        FightCanvas.healthBarSprite.height = 16;
        FightCanvas.healthBarSprite.frameCount = 2;
        FightCanvas.healthBarSprite.loadTiles();
        FightCanvas.roundSprite = new SpriteSheet();
        FightCanvas.roundSprite.resourcePath = "/Elvetec/Fight/Images/Numeritos_40.bin";
        FightCanvas.roundSprite.paletteIndex = 10;
        FightCanvas.roundSprite.width = 16;
        FightCanvas.roundSprite.height = 10;
        FightCanvas.roundSprite.frameCount = 3;
        FightCanvas.roundSprite.loadTiles();
        FightCanvas.comboSprite = new SpriteSheet();
        FightCanvas.comboSprite.resourcePath = "/Elvetec/Fight/Images/Bolas_40.bin";
        FightCanvas.comboSprite.paletteIndex = 9;
        FightCanvas.comboSprite.width = 16;
        FightCanvas.comboSprite.height = 6;
        FightCanvas.comboSprite.frameCount = 4;
        FightCanvas.comboSprite.loadTiles();
        FightCanvas.roundController = new FightController();
        // The one sheet packed at 3 bits per pixel: 128 × 96 = 12288 pixels form 1536 groups of
        // eight, each group in 3 bytes, so 4608 bytes are read.
        FightCanvas.interPhaseImage = new SpriteSheet();
        FightCanvas.interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/topgam_40.bin";
        FightCanvas.interPhaseImage.width = 128;
        FightCanvas.interPhaseImage.height = 96;
        FightCanvas.interPhaseImage.paletteIndex = 0;
        FightCanvas.interPhaseImage.frameCount = 1;
        FightCanvas.interPhaseImage.loadRaw3bpp();
        FightCanvas.counterSprite = new SpriteSheet();
        FightCanvas.counterSprite.resourcePath = "/Elvetec/Fight/Images/numeros_40.bin";
        FightCanvas.counterSprite.paletteIndex = 11;
        FightCanvas.counterSprite.width = 24;
        FightCanvas.counterSprite.height = 24;
        FightCanvas.counterSprite.frameCount = 8;
        FightCanvas.counterSprite.loadRaw2bpp();
        // Each damage list is 83 bytes. If a stream is missing or a read fails, the rest of this
        // block is skipped and the lists not yet assigned stay null.
        try {
            InputStream attackBackStream = this.getClass().getResourceAsStream("/Elvetec/Fight/Images/damageLists/attackBack.bin");
            FightCanvas.attackBackDamage = new byte[83];
            SpriteSheet.readFully(attackBackStream, FightCanvas.attackBackDamage);
            attackBackStream.close();
            InputStream attackDownStream = this.getClass().getResourceAsStream("/Elvetec/Fight/Images/damageLists/attackDown.bin");
            FightCanvas.attackDownDamage = new byte[83];
            SpriteSheet.readFully(attackDownStream, FightCanvas.attackDownDamage);
            attackDownStream.close();
            InputStream attackUpStream = this.getClass().getResourceAsStream("/Elvetec/Fight/Images/damageLists/attackUp.bin");
            FightCanvas.attackUpDamage = new byte[83];
            SpriteSheet.readFully(attackUpStream, FightCanvas.attackUpDamage);
            attackUpStream.close();
            InputStream attackJumpStream = this.getClass().getResourceAsStream("/Elvetec/Fight/Images/damageLists/attackJump.bin");
            FightCanvas.attackJumpDamage = new byte[83];
            SpriteSheet.readFully(attackJumpStream, FightCanvas.attackJumpDamage);
            attackJumpStream.close();
        } catch (Exception ignored) {
        }
        // Index 0 is up, 1 jump, 2 down, 3 and 4 back. Entries 3 and 4 are the same array, so a
        // change made through one shows in the other.
        FightCanvas.damageTables = new byte[5][];
        FightCanvas.damageTables[0] = FightCanvas.attackUpDamage;
        FightCanvas.damageTables[1] = FightCanvas.attackJumpDamage;
        FightCanvas.damageTables[2] = FightCanvas.attackDownDamage;
        FightCanvas.damageTables[3] = FightCanvas.attackBackDamage;
        FightCanvas.damageTables[4] = FightCanvas.attackBackDamage;
    }

    /**
     * Sets the two animation resources and their counts before loadData reads them, then builds 24
     * Frame objects. In every Frame here kind equals data.length / 4, the number of four-byte
     * entries; for example data20 has 76 bytes and kind 19. Keep the two in step when editing an
     * entry.
     */
    private void initAnimations() {
        FightCanvas.fightData.primaryPath = "/Elvetec/Fight/Images/Anim_Estrecha_40.bin";
        FightCanvas.fightData.primaryCount = 57;
        FightCanvas.fightData.secondaryPath = "/Elvetec/Fight/Images/Anim_Ancha_40.bin";
        FightCanvas.fightData.secondaryCount = 21;
        FightCanvas.fightData.defaultPalette = 7;

        FightCanvas.fightData.loadData();

        // The first byte of each entry in these tables lies between 0 and 77, below primaryCount +
        // secondaryCount = 78.
        byte[] data0 = {0, 0, 0, 0};
        Frame frame0 = new Frame();
        frame0.kind = 1;
        frame0.speed = 1;
        frame0.limit = 0;
        frame0.offsetX = 0;
        frame0.offsetY = 0;
        frame0.data = data0;

        byte[] data1 = {1, 4, 0, 0, 2, 4, 0, 0, 3, 4, 0, 0, 0, 4, 0, 0};
        Frame frame1 = new Frame();
        frame1.kind = 4;
        frame1.speed = 4;
        frame1.limit = 0;
        frame1.offsetX = 0;
        frame1.offsetY = 0;
        frame1.data = data1;

        byte[] data2 = {3, (byte)-4, 0, 0, 2, (byte)-4, 0, 0, 1, (byte)-4, 0, 0, 0, (byte)-4, 0, 0};
        Frame frame2 = new Frame();
        frame2.kind = 4;
        frame2.speed = 4;
        frame2.limit = 0;
        frame2.offsetX = 0;
        frame2.offsetY = 0;
        frame2.data = data2;

        byte[] data3 = {17, 0, 0, 0, 8, 0, 0, 0, 9, 0, 0, 0, 10, 0, 0, 0, 11, 14, 0, (byte)-18};
        Frame frame3 = new Frame();
        frame3.kind = 5;
        frame3.speed = -1;
        frame3.limit = (byte)127;
        frame3.offsetX = -14;
        frame3.offsetY = 0;
        frame3.data = data3;

        byte[] data4 = {17, 0, 0, 0, 12, 8, (byte)-10, 0, 13, 10, (byte)-10, 0, 14, 10, (byte)-10, 0, 15, 23, 10, 0, 16, 8, 20, 0, 0, 1, 0, 0};
        Frame frame4 = new Frame();
        frame4.kind = 7;
        frame4.speed = 1;
        frame4.limit = (byte)127;
        frame4.offsetX = 0;
        frame4.offsetY = 0;
        frame4.data = data4;

        byte[] data5 = {30, 0, 0, 0, 31, 0, 0, 0, 32, (byte)-5, 0, 5, 33, 5, 0, 0, 57, 19, 0, (byte)-16};
        Frame frame5 = new Frame();
        frame5.kind = 5;
        frame5.speed = -1;
        frame5.limit = (byte)127;
        frame5.offsetX = -19;
        frame5.offsetY = 0;
        frame5.data = data5;

        byte[] data6 = {17, 0, 0, 0, 18, 0, (byte)-10, 0, 19, 0, (byte)-10, 0, 20, 0, (byte)-13, 0, 20, 0, 10, 0, 21, 0, 23, 0, 0, 0, 0, 0};
        Frame frame6 = new Frame();
        frame6.kind = 7;
        frame6.speed = 3;
        frame6.limit = (byte)127;
        frame6.offsetX = 0;
        frame6.offsetY = 0;
        frame6.data = data6;

        byte[] data7 = {55, 0, 0, 0, 58, (byte)-3, 0, 0, 59, (byte)-7, 0, 4, 60, 8, 0, (byte)-2, 61, 14, 0, (byte)-9};
        Frame frame7 = new Frame();
        frame7.kind = 5;
        frame7.speed = -1;
        frame7.limit = (byte)127;
        frame7.offsetX = -12;
        frame7.offsetY = 0;
        frame7.data = data7;

        byte[] data8 = {22, 0, 0, 0, 23, 0, 0, 0, 24, 0, 0, 0};
        Frame frame8 = new Frame();
        frame8.kind = 3;
        frame8.speed = -1;
        frame8.limit = (byte)127;
        frame8.offsetX = 0;
        frame8.offsetY = 0;
        frame8.data = data8;

        byte[] data9 = {22, 0, 0, 0};
        Frame frame9 = new Frame();
        frame9.kind = 1;
        frame9.speed = -1;
        frame9.limit = (byte)127;
        frame9.offsetX = 0;
        frame9.offsetY = 0;
        frame9.data = data9;

        byte[] data10 = {17, 0, 0, 0, 25, 0, 0, 0, 26, 0, 0, 0};
        Frame frame10 = new Frame();
        frame10.kind = 3;
        frame10.speed = -1;
        frame10.limit = (byte)127;
        frame10.offsetX = 0;
        frame10.offsetY = 0;
        frame10.data = data10;

        byte[] data11 = {25, 0, 0, 0};
        Frame frame11 = new Frame();
        frame11.kind = 1;
        frame11.speed = -1;
        frame11.limit = (byte)127;
        frame11.offsetX = 0;
        frame11.offsetY = 0;
        frame11.data = data11;

        byte[] data12 = {55, 0, 0, 0, 27, 6, 0, (byte)-6, 28, 0, 0, (byte)-6};
        Frame frame12 = new Frame();
        frame12.kind = 3;
        frame12.speed = -1;
        frame12.limit = (byte)127;
        frame12.offsetX = -6;
        frame12.offsetY = 0;
        frame12.data = data12;

        byte[] data13 = {27, 0, 0, (byte)-6};
        Frame frame13 = new Frame();
        frame13.kind = 1;
        frame13.speed = -1;
        frame13.limit = (byte)127;
        frame13.offsetX = -6;
        frame13.offsetY = 0;
        frame13.data = data13;

        byte[] data14 = {55, 0, 0, 0, 29, 0, 0, 0, 29, 0, 0, 0};
        Frame frame14 = new Frame();
        frame14.kind = 3;
        frame14.speed = 2;
        frame14.limit = (byte)127;
        frame14.offsetX = 0;
        frame14.offsetY = 0;
        frame14.data = data14;

        byte[] data15 = {55, 0, 0, 0};
        Frame frame15 = new Frame();
        frame15.kind = 1;
        frame15.speed = -1;
        frame15.limit = (byte)127;
        frame15.offsetX = 0;
        frame15.offsetY = 0;
        frame15.data = data15;

        byte[] data16 = {55, 0, 0, 0, 43, (byte)-21, 0, 0, 44, (byte)-1, 0, 0, 45, (byte)-15, 0, 0, 46, (byte)-4, 0, 0, 71, (byte)-11, 0, 0, 0, (byte)-10, 0, 0};
        Frame frame16 = new Frame();
        frame16.kind = 7;
        frame16.speed = -1;
        frame16.limit = (byte)127;
        frame16.offsetX = 0;
        frame16.offsetY = 0;
        frame16.data = data16;

        byte[] data17 = {39, 0, 0, 0, 40, (byte)-3, 0, 4, 41, (byte)-2, 0, 6, 42, 3, 0, 4, 70, 12, 0, (byte)-8};
        Frame frame17 = new Frame();
        frame17.kind = 5;
        frame17.speed = -1;
        frame17.limit = (byte)127;
        frame17.offsetX = -10;
        frame17.offsetY = 0;
        frame17.data = data17;

        byte[] data18 = {47, 0, 0, 0, 48, 0, 0, 0, 47, 0, 0, 0, 0, 0, 0, 0};
        Frame frame18 = new Frame();
        frame18.kind = 4;
        frame18.speed = -1;
        frame18.limit = (byte)127;
        frame18.offsetX = 0;
        frame18.offsetY = 0;
        frame18.data = data18;

        byte[] data19 = {17, 0, 0, 0, 18, 0, (byte)-10, 0, 19, 0, (byte)-10, 0, 72, 3, (byte)-15, 0, 73, 15, 10, (byte)-10};
        Frame frame19 = new Frame();
        frame19.kind = 5;
        frame19.speed = -1;
        frame19.limit = (byte)127;
        frame19.offsetX = -18;
        frame19.offsetY = 25;
        frame19.data = data19;

        byte[] data20 = {0,0,0,0, 4,0,0,0, 0,0,0,0, 4,0,0,0, 0,0,0,0, 4,0,0,0, 0,0,0,0, 4,0,0,0, 49,0,0,0, 50,0,0,0, 51,0,0,0, 52,0,0,0, 53,0,0,0, 54,0,0,0, 54,0,0,0, 54,0,0,0, 54,0,0,0, 54,0,0,0, 54,0,0,0};
        Frame frame20 = new Frame();
        frame20.kind = 19;
        frame20.speed = -1;
        frame20.limit = (byte)127;
        frame20.offsetX = 0;
        frame20.offsetY = 0;
        frame20.data = data20;

        byte[] data21 = {34, 0, 0, 0, 35, 0, 0, 0, 62, 0, 2, 0, 63, 0, 2, 0, 64, 6, 6, 0, 65, 4, 2, 0};
        Frame frame21 = new Frame();
        frame21.kind = 6;
        frame21.speed = -1;
        frame21.limit = (byte)127;
        frame21.offsetX = 0;
        frame21.offsetY = 0;
        frame21.data = data21;

        byte[] data22 = {36, 0, 0, 0, 37, 4, 0, 0, 38, (byte)-2, 0, 0, 66, (byte)-2, 0, 0, 67, 0, 0, 0, 68, 0, 0, 0, 69, 0, 0, 0};
        Frame frame22 = new Frame();
        frame22.kind = 7;
        frame22.speed = -1;
        frame22.limit = (byte)127;
        frame22.offsetX = 0;
        frame22.offsetY = 0;
        frame22.data = data22;

        byte[] data23 = {56, (byte)-13, 0, 0, 74, (byte)-13, 0, 0, 75, (byte)-10, 2, 0, 76, (byte)-9, 3, 0, 77, (byte)-8, 3, 0};
        Frame frame23 = new Frame();
        frame23.kind = 5;
        frame23.speed = -1;
        frame23.limit = (byte)127;
        frame23.offsetX = 0;
        frame23.offsetY = 0;
        frame23.data = data23;

        // The array order fixes each frame's index, so inserting a frame shifts the index of every
        // frame after it.
        Frame[] frames = { frame0, frame1, frame2, frame3, frame4, frame5, frame6, frame7, frame8, frame9, frame10, frame11, frame12, frame13, frame14, frame15, frame16, frame17, frame18, frame19, frame20, frame21, frame22, frame23 };
        FightCanvas.fightData.frames = frames;
    }
}
