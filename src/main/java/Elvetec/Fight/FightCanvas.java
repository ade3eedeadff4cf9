/*
 * Runs a two-fighter game screen on a Nokia MIDP canvas as a phase machine: splash (6), intro (0),
 * stage card (1), fight (2), round result (4), game over (3) and ending (7). A 16 ms Timer calls
 * tick, which either counts ticks toward the next phase or, in phase 2, updates both Fighters, the
 * FightController, hit effects and scrolling. It then sets frameReady and requests a repaint.
 * paintFrame draws that frame and clears frameReady, so logic never runs more than one step ahead
 * of painting. Key presses queue actions on player1 during a fight; in other phases they request
 * the next phase, which tick applies through setPhase(127). initUi reads the sprite, sound,
 * fighter and controller statics, so they must be assigned before construction.
 */
package Elvetec.Fight;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class FightCanvas extends Canvas implements CommandListener, FightConstants
{

    public static SpriteSheet2 fightData;
    public static SpriteSheet background;
    /**
     * Decoded pixels of the current stage background, filled by loadBackground and drawn twice per
     * fight frame starting at cameraX.
     */
    public static short pixelBuffer[] = null;
    public static SpriteSheet stageSprite;
    public static String folderNames[] = {
        "fase0/", "fase1/", "fase2/"
    };
    public static SpriteSheet cloudSprite;
    /**
     * cloudStartX holds the four positions restored at each round start; cloudX holds the current
     * ones, which move 4 px per unit of scroll speed.
     */
    public static short cloudStartX[] = null;
    public static short cloudX[] = null;
    public static SpriteSheet dustSprite;
    public static Image images[] = null;
    /**
     * Two dust positions, restored from dustStartX each round and moved 3 px per unit of scroll
     * speed; the second copy is drawn mirrored.
     */
    public static short dustStartX[] = null;
    public static short dustX[] = null;
    public static Fighter player1;
    public static Fighter player2;
    public static SpriteSheet shadowSprite;
    public static SpriteSheet flashSprite;
    public static SpriteSheet bloodSprite;
    public static SpriteSheet healthBarSprite;
    public static SpriteSheet roundSprite;
    public static SpriteSheet counterSprite;
    public static SpriteSheet comboSprite;
    public static SpriteSheet interPhaseImage;
    public static FightController roundController;
    public static byte attackBackDamage[] = null;
    public static byte attackDownDamage[] = null;
    public static byte attackUpDamage[] = null;
    public static byte attackJumpDamage[] = null;
    public static byte damageTables[][] = null;
    /**
     * Key codes stored as bytes; initUi assigns the KEY_NUM constants, whose values are the ASCII
     * digit codes and fit in a byte.
     */
    public static byte keyLeft;
    public static byte keyRight;
    public static byte keyJump;
    public static byte keyDuck;
    public static byte keyAttack1;
    public static byte keyAttack2;
    public static byte keyDefend1;
    public static byte keyDefend2;
    /**
     * Holds the left or right key code while that key is down, otherwise -1.
     */
    public static int lastKey;
    /**
     * True when a key is pressed within 3 ticks of the last release.
     */
    public static boolean quickHit;
    public static Sound introSound;
    public static Sound splashSound;
    public static Sound hitSound;
    public static Sound heavyHitSound;
    public static byte bgIndex;
    public static Timer timer;
    /**
     * 0 while running and -1 while paused; lastPauseState is the value tick last mirrored into the
     * Pause/Resume commands.
     */
    public static byte pauseState;
    public static byte lastPauseState;
    public static Command exitCommand;
    public static Command pauseCommand;
    public static Command resumeCommand;
    private int screenWidth;
    private int screenHeight;
    /**
     * Scene offset in pixels, kept strictly between -400 and -5 by updateScroll; cameraX is always
     * scrollX + 32.
     */
    private int scrollX;
    private int cameraX;
    /**
     * Frame of stageSprite, kept in 0..7 and stepped by the scroll speed.
     */
    private byte frameIndex;
    /**
     * Countdown set from the controller's attack methods on each hit and passed to
     * roundController.decide every fight tick.
     */
    private byte hitFlash;
    private int frameCount;
    /**
     * Ticks spent in the current phase; it does not advance while paused.
     */
    private int phaseTicks;
    private int releaseFrame;
    private static final byte ROUND_LIMIT = 3;
    /**
     * Distances in pixels from the right screen edge; HIT_RANGE starts a left scroll and
     * KNOCK_RANGE is the looser limit that stops it or blocks a right scroll.
     */
    private static final byte HIT_RANGE = 14;
    private static final byte KNOCK_RANGE = 23;
    private static final byte SIDE_MARGIN = 6;
    /**
     * 0 means no scroll, 1 means the scene scrolls left (negative speed), 2 means it scrolls
     * right.
     */
    private byte scrollState;
    private int scrollSpeed;
    private boolean effectAActive;
    private byte effectAFrame;
    private int effectAX;
    private int effectAY;
    private byte effectATimer;
    private static final byte effectFrames = 4;
    private boolean effectBActive;
    private byte effectBFrame;
    private int effectBX;
    private int effectBY;
    private byte effectBTimer;
    private static final byte maxAnimFrames = 4;
    private byte roundNumber;
    /**
     * Copy of roundNumber taken when the round ends and printed on the result screen.
     */
    private byte roundResult;
    /**
     * Starts at 1 and rises when player1 wins a stage; reaching 9 leads to the ending phase.
     */
    private byte currentStage;
    /**
     * Set to 1 when player1 wins a round with hp exactly 280; resetRound clears it.
     */
    private byte perfectFlag;
    private byte phase;
    private Font bigFont;
    private Font smallFont;
    /**
     * Handshake between the timer thread and paint: tick sets it after one step and skips its work
     * until paintFrame clears it.
     */
    private boolean frameReady;
    /**
     * Set by a key press outside active fight input; tick turns it into setPhase(127).
     */
    private boolean pendingPhaseChange;

    /**
     * Any exception from initUi is swallowed, so a failed setup leaves the canvas with no timer
     * started and nothing painted.
     */
    public FightCanvas()
    {
        try {
            initUi();
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * BACK is Pause/Resume, OK is "New game" and EXIT ends the MIDlet.
     */
    public void commandAction(Command command, Displayable displayable)
    {
        // Pause toggles only in phases 1, 2 and 4; XOR with all ones maps 0 to -1 and -1 back to
        // 0.
        if (command.getCommandType() == Command.BACK) {
            if (phase == 2 || phase == 1 || phase == 4) {
                pauseState ^= 0xffffffff;
            }
        } else
        if (command.getCommandType() == Command.OK) {
            // Outside splash and intro, leaves to screen 5 when score has reached score3,
            // otherwise to screen 6, the same choice setPhase makes after game over.
            if (phase != 0 && phase != 6) {
                if (MainClass.instance.score3 <= MainClass.instance.score) {
                    leaveGame((byte) 5);
                } else {
                    leaveGame((byte) 6);
                }
            }
        } else
        if (command.getCommandType() == Command.EXIT) {
            MainClass.exitGame();
        }
    }

    public void leaveGame(byte result)
    {
        // Cancelling the timer first means no further ticks are scheduled against this canvas
        // after the screen changes.
        timer.cancel();
        MainClass.instance.setScreen(result);
    }

    protected void paint(Graphics graphics)
    {
        paintFrame(graphics);
    }

    protected void hideNotify()
    {
        // Auto-pause applies only to the fight; other phases keep counting while the canvas is
        // hidden.
        if (phase == 2) {
            pauseState = -1;
        }
    }

    protected synchronized void keyPressed(int code)
    {
        // Fight input is ignored during the first 20 ticks, while the Get ready banner shows, and
        // while paused.
        if (phase == 2 && phaseTicks > 20) {
            if (pauseState != 0) {
                return;
            }
            // Example: with the last release at frame 100, a press at frame 103 is quick and one
            // at frame 104 is not.
            quickHit = frameCount <= releaseFrame + 3;
            // No new actions are queued while either fighter is in state 9 or about to enter it.
            if (player1.state == 9 || player2.state == 9 || player1.nextState == 9 || player2.nextState == 9) {
                return;
            }
            // Only left and right record lastKey; every other key clears it.
            FightCanvas.lastKey = -1;
            if (code == keyRight) {
                player1.queueAction((byte) 1);
                FightCanvas.lastKey = code;
            } else
            if (code == keyLeft) {
                player1.queueAction((byte) 2);
                FightCanvas.lastKey = code;
            } else
            if (code == keyJump) {
                player1.queueAction((byte) 3);
            } else
            if (code == keyDuck) {
                player1.queueAction((byte) 4);
            } else
            if (code == keyAttack1 || code == keyAttack2) {
                player1.queueAction((byte) 5);
            } else
            if (code == keyDefend1 || code == keyDefend2) {
                player1.queueAction((byte) 6);
            }
        } else {
                // In phase 2 before tick 21 this request matches no branch of setPhase, so the key
                // changes nothing there.
                pendingPhaseChange = true;
        }
    }

    protected synchronized void keyReleased(int code)
    {
        if (phase == 2 && phaseTicks > 20) {
            if (player1.state == 9 || player2.state == 9 || player1.nextState == 9 || player2.nextState == 9) {
                return;
            }
            // lastKey is cleared only when the released key is the one that set it. Releasing
            // another key keeps the held left/right.
            if (code == lastKey) {
                lastKey = -1;
            }
            // Recorded so the next keyPressed can compute quickHit.
            releaseFrame = frameCount;
            // States 1, 2 and 4 are what right, left and duck queue; a release while player1 is in
            // one of them, or in state 8, queues action 0.
            if (player1.state == 1 || player1.state == 2 || player1.state == 4 || player1.state == 8) {
                player1.queueAction((byte) 0);
            }
        }
    }

    private void initUi()
        throws Exception
    {
        System.gc();
        pendingPhaseChange = false;
        setCommandListener(this);
        pauseState = 0;
        lastPauseState = 0;
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Both fonts are the same system bold small font.
        bigFont = Font.getFont(0, 1, 8);
        smallFont = Font.getFont(0, 1, 8);
        // Movement is on keys 7, 9, 5 and 8; attack is on 1 or 3, defend on 4 or 6.
        keyLeft = KEY_NUM7;
        keyRight = KEY_NUM9;
        keyJump = KEY_NUM5;
        keyDuck = KEY_NUM8;
        keyAttack1 = KEY_NUM1;
        keyAttack2 = KEY_NUM3;
        keyDefend1 = KEY_NUM4;
        keyDefend2 = KEY_NUM6;
        roundNumber = 1;
        currentStage = 1;
        // resetRound dereferences the fighters, the controller and the cloud and dust arrays, so
        // these must already exist.
        resetRound();
        // Round wins start at zero; besides here, they are cleared only in setPhase when a stage
        // is won or lost.
        player1.guardLevel = 0;
        player2.guardLevel = 0;
        MainClass.instance.score = 0;
        exitCommand = new Command("Exit App.", Command.EXIT, 0);
        pauseCommand = new Command("Pause", Command.BACK, 1);
        resumeCommand = new Command("Resume", Command.BACK, 1);
        addCommand(exitCommand);
        // gameState 1 starts at the splash with only Exit; otherwise the game goes straight to the
        // stage card with Pause and New game.
        if (MainClass.instance.gameState == 1) {
            setPhase((byte) 6);
        } else {
            removeCommand(exitCommand);
            addCommand(pauseCommand);
            addCommand(new Command("New game", Command.OK, 0));
            setPhase((byte) 1);
        }
        // The timer starts last, so the first tick sees fully initialized state.
        startTimer();
    }

    /**
     * Restores per-round state: counters, camera at scrollX -152 (cameraX -120, fighter leftBound
     * -1520), clouds, dust, effects and scroll, then resets both fighters against each other and
     * reloads the stage background.
     */
    private void resetRound()
    {
        frameReady = false;
        System.gc();
        pendingPhaseChange = false;
        int i;
        frameCount = phaseTicks = 0;
        perfectFlag = 0;
        scrollX = -152;
        setCameraX(scrollX);
        for (i = 0; i < 4; i++) {
            cloudX[i] = cloudStartX[i];
        }

        for (i = 0; i < 2; i++) {
            dustX[i] = dustStartX[i];
        }

        frameIndex = 0;
        effectBActive = false;
        effectAActive = false;
        scrollState = 0;
        roundController.setup(player2, player1);
        roundController.computeAggression(currentStage, roundNumber);
        player1.reset((byte) 0, 0, 50, player2);
        player1.updateSide();
        player2.reset((byte) 1, 70, 50, player1);
        player2.updateSide();
        loadBackground(currentStage);
    }

    /**
     * Sets an explicit phase, or with 127 moves to the successor of the current phase: 6 goes to
     * 0, 0 leaves to screen 6, 1 goes to 2 with a fresh round, 3 and 7 leave, and 4 picks the next
     * round, next stage, ending or game over. Phase 2 has no successor here. The full-screen image
     * for the resulting phase is then loaded.
     */
    private void setPhase(byte phase)
    {
        System.gc();
        // 127 means: advance from the current phase to the next one
        if (phase != 127) {
            this.phase = phase;
            phaseTicks = 0;
        } else
        if (this.phase == 6) {
            // Each one-shot sound is stopped and dropped once its phase is left.
            splashSound.stop();
            splashSound = null;
            this.phase = 0;
            phaseTicks = 0;
        } else
        if (this.phase == 0) {
            introSound.stop();
            introSound = null;
            MainClass.instance.gameState = 0;
            leaveGame((byte) 6);
        } else
        if (this.phase == 1) {
            this.phase = 2;
            phaseTicks = 0;
            resetRound();
        } else
        if (this.phase == 3 || this.phase == 7) {
            phaseTicks = 0;
            if (MainClass.instance.score3 <= MainClass.instance.score) {
                leaveGame((byte) 5);
            } else {
                leaveGame((byte) 6);
            }
        } else
        if (this.phase == 4) {
            // Example: player1 wins rounds 1 and 2, so guardLevel reaches 2 and the next stage
            // starts at round 1. Player2 reaching 2 wins sends the game to phase 3 and back to
            // stage 1.
            roundNumber++;
            // tempo is set to 1 in resolveHits when player1 wins the round.
            if (player1.tempo == 1) {
                if (player1.guardLevel - player2.guardLevel == 2 || player1.guardLevel == 2) {
                    currentStage++;
                    roundNumber = 1;
                    player1.guardLevel = 0;
                    player2.guardLevel = 0;
                }
                if (currentStage == 9) {
                    this.phase = 7;
                } else {
                    this.phase = 1;
                }
            } else
            if (player2.guardLevel - player1.guardLevel == 2 || player2.guardLevel == 2) {
                currentStage = 1;
                roundNumber = 1;
                player1.guardLevel = 0;
                player2.guardLevel = 0;
                this.phase = 3;
            } else {
                this.phase = 1;
            }
            phaseTicks = 0;
        }
        // Swapped under the lock so paintFrame never decodes interPhaseImage while its path and
        // palette change. Phases 2 and 6 load nothing here, so the splash shows whatever
        // interPhaseImage already held.
        synchronized (this) {
            if (this.phase == 0) {
                interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/Presentacion_40.bin";
                interPhaseImage.paletteIndex = 13;
                interPhaseImage.reloadRaw();
            } else
            if (this.phase == 1) {
                interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/stage_40.bin";
                interPhaseImage.paletteIndex = 16;
                interPhaseImage.reloadRaw();
            } else
            if (this.phase == 4) {
                if (player1.tempo == 1) {
                    interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/youwin_40.bin";
                    interPhaseImage.paletteIndex = 15;
                } else {
                    interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/youlose_40.bin";
                    interPhaseImage.paletteIndex = 14;
                }
                interPhaseImage.reloadRaw();
            } else
            if (this.phase == 3 || this.phase == 7) {
                interPhaseImage.resourcePath = "/Elvetec/Fight/Images/InterPhase/gameover_40.bin";
                interPhaseImage.paletteIndex = 12;
                interPhaseImage.reloadRaw();
            }
        }
    }

    private void loadBackground(byte stage)
    {
        // Stages share three folders in a cycle: stage 1 uses fase1/, stage 3 uses fase0/, stage 4
        // uses fase1/ again.
        int stageGroup = stage % 3;
        FightCanvas.background.resourcePath = "/Elvetec/Fight/Images/" + folderNames[stageGroup] + "fondo_40.bin";
        FightCanvas.background.paletteIndex = SEQUENCE_ORDER[stageGroup];
        background.reloadRaw();
        background.decode2bpp(pixelBuffer, (byte) 0);
        // Indexed by stage - 1, so stage must be at least 1.
        bgIndex = ASSIST_CODES[stage - 1];
    }

    /**
     * Fighter bounds are kept in tenths of a pixel, hence the factor 10.
     */
    private void setCameraX(int value)
    {
        cameraX = 32 + value;
        player1.leftBound = value * 10;
        player2.leftBound = value * 10;
    }

    private void startTimer()
    {
        timer = new Timer();
        TimerTask timertask = new TimerTask() {
            public void run()
            {
                tick();
            }
        };
        // Because of the frameReady handshake, the real step rate is limited both by this 16 ms
        // period and by how fast paints complete.
        long period = 16L;
        timer.schedule(timertask, period, period);
    }

    private void tick()
    {
        // Pause can change on the UI thread, so the command swap is done here from a single
        // snapshot of it.
        byte pause = pauseState;
        if (lastPauseState != pause) {
            if (pause != 0) {
                removeCommand(pauseCommand);
                addCommand(resumeCommand);
            } else {
                removeCommand(resumeCommand);
                addCommand(pauseCommand);
            }
            lastPauseState = pause;
        }
        // Applied before the locked step so that the step runs in the new phase.
        if (pendingPhaseChange) {
            setPhase((byte) 127);
            pendingPhaseChange = false;
        }
        synchronized(this) {
            // The previous frame has not been painted yet; this tick does no work.
            if (frameReady) return;
            ++frameCount;
            // The cap stops phaseTicks from overflowing during long non-fight phases.
            if (pauseState == 0 && phaseTicks < 0x1FFFFFFF)
                ++phaseTicks;
            // Splash: sound at tick 5, advance after 80. Intro: sound at tick 5, leave after 90.
            // Stage card: advance after 20. Result: advance after 25. Phases 3 and 7 wait for a
            // key.
            if (phase == 6) {
                if (phaseTicks == 5)
                    playSound(splashSound);
                if (phaseTicks > 80)
                    setPhase((byte) 127);
            } else if (phase == 0) {
                if (phaseTicks == 5)
                    playSound(introSound);
                if (phaseTicks > 90) {
                    MainClass.instance.gameState = 0;
                    setPhase((byte) 127);
                }
            } else if (phase == 1 && pauseState == 0) {
                if (phaseTicks > 20)
                    setPhase((byte) 127);
            } else if (phase == 4 && pauseState == 0) {
                if (phaseTicks > 25)
                    setPhase((byte) 127);
            } else if (phase == 2 && pauseState == 0) {
                if (hitFlash > 0)
                    --hitFlash;
                player1.update();
                player1.updateSide();
                player1.faceOpponent();
                player2.update();
                player2.updateSide();
                player2.faceOpponent();
                separateFighters();
                player1.counterIfReady();
                // The AI stays idle during the same 20 Get ready ticks in which player input is
                // ignored.
                if (phaseTicks > 20)
                    roundController.decide(hitFlash);
                advanceEffectA();
                advanceEffectB();
                // Hits are resolved after the effects age, so a new effect is first drawn at frame
                // 0.
                resolveHits();
                updateScroll();
            }
            frameReady = true;
        }
        // Called outside the lock, so paintFrame can take it.
        repaint();
    }

    /**
     * Draws the frame prepared by tick, under the same lock. Phase 2 layers the mirrored
     * background pair, stage strip, dust, shadows, fighters, hit effects, clouds and then the HUD.
     * Other phases draw interPhaseImage plus counters or text.
     */
    private synchronized void paintFrame(Graphics graphics)
    {
        if (!frameReady)
            return;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        try {
            if (phase == 6 || phase == 0 || phase == 3) {
                // A buffer sized for interPhaseImage is allocated on every paint of these phases;
                // 4444 selects 16-bit ARGB pixels.
                short bs[] = new short[interPhaseImage.width * interPhaseImage.height];
                interPhaseImage.decode3bpp(bs, (byte) 0);
                directGraphics.drawPixels(bs, false, 0, interPhaseImage.width, 0, 0, interPhaseImage.width, interPhaseImage.height, 0, 4444);
            } else if (phase == 1) {
                short bs[] = new short[interPhaseImage.width * interPhaseImage.height];
                interPhaseImage.decode3bpp(bs, (byte) 0);
                directGraphics.drawPixels(bs, false, 0, interPhaseImage.width, 0, 0, interPhaseImage.width, interPhaseImage.height, 0, 4444);
                // Counter frames are 0-based, so stage 1 and round 1 both show frame 0.
                counterSprite.decode2bpp(bs, (byte) (currentStage - 1));
                directGraphics.drawPixels(bs, false, 0, counterSprite.width, 12, 15, counterSprite.width, counterSprite.height, 0, 4444);
                counterSprite.decode2bpp(bs, (byte) (roundNumber - 1));
                directGraphics.drawPixels(bs, false, 0, counterSprite.width, 12, 54, counterSprite.width, counterSprite.height, 0, 4444);
                if (pauseState != 0)
                    drawBanner("Paused", (byte) 48, graphics, 268435200);
            } else if (phase == 4) {
                short bs[] = new short[interPhaseImage.width * interPhaseImage.height];
                interPhaseImage.decode3bpp(bs, (byte) 0);
                directGraphics.drawPixels(bs, false, 0, interPhaseImage.width, 0, 0, interPhaseImage.width, interPhaseImage.height, 0, 4444);
                graphics.setFont(smallFont);
                graphics.setColor(263127034);
                graphics.drawString(Integer.toString(roundResult), 56, 53, 0);
                graphics.setColor(263127034);
                graphics.drawString(Integer.toString(MainClass.instance.score), 2, 80, 20);
                if (pauseState != 0)
                    drawBanner("Paused", (byte) 48, graphics, 268435200);
            } else if (phase == 7) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                short bs[] = new short[interPhaseImage.width * interPhaseImage.height];
                interPhaseImage.decode3bpp(bs, (byte) 0);
                // Only the first 26 rows of the image are drawn, at y 72 under the text.
                directGraphics.drawPixels(bs, false, 0, interPhaseImage.width, 0, 72, interPhaseImage.width, 26, 0, 4444);
                graphics.setFont(smallFont);
                graphics.setColor(-1);
                graphics.drawString("CONGRATULATIONS!!", 10, 12, 0);
                graphics.drawString("Peace has returned", 13, 30, 0);
                graphics.drawString("to the Galaxy", 27, 50, 0);
            } else if (phase == 2) {
                // the background is drawn twice, the second copy mirrored
                directGraphics.drawPixels(pixelBuffer, false, 0, background.width, cameraX, 0, background.width, background.height, 0, 4444);
                // 8192 is DirectGraphics.FLIP_HORIZONTAL.
                directGraphics.drawPixels(pixelBuffer, false, 0, background.width, cameraX + background.width, 0, background.width, background.height, 8192, 4444);
                // Decoded into the shared MainClass.frameBuffer, which the flash and blood effects
                // reuse later in this frame.
                stageSprite.decode2bpp(MainClass.frameBuffer, frameIndex);
                directGraphics.drawPixels(MainClass.frameBuffer, false, 0, stageSprite.width, 0, 83, stageSprite.width, stageSprite.height, 0, 4444);
                directGraphics.drawPixels(dustSprite.tiles[0], true, 0, dustSprite.width, dustX[0], 0, dustSprite.width, dustSprite.height, 0, 4444);
                directGraphics.drawPixels(dustSprite.tiles[0], true, 0, dustSprite.width, dustX[1], 0, dustSprite.width, dustSprite.height, 8192, 4444);
                // Shadows are drawn at a fixed y 81 before the fighters, so they appear beneath
                // them.
                directGraphics.drawPixels(shadowSprite.tiles[0], true, 0, shadowSprite.width, player1.getShadowX(), 81, shadowSprite.width, shadowSprite.height, 0, 4444);
                directGraphics.drawPixels(shadowSprite.tiles[0], true, 0, shadowSprite.width, player2.getShadowX(), 81, shadowSprite.width, shadowSprite.height, 0, 4444);
                player1.render(directGraphics);
                player2.render(directGraphics);
                if (effectAActive) {
                    flashSprite.decode2bpp(MainClass.frameBuffer, effectAFrame);
                    // Effect positions are kept in tenths of a pixel.
                    directGraphics.drawPixels(MainClass.frameBuffer, true, 0, flashSprite.width, effectAX / 10, effectAY / 10, flashSprite.width, flashSprite.height, 0, 4444);
                }
                if (effectBActive) {
                    bloodSprite.decode2bpp(MainClass.frameBuffer, effectBFrame);
                    directGraphics.drawPixels(MainClass.frameBuffer, true, 0, bloodSprite.width, effectBX / 10, effectBY / 10, bloodSprite.width, bloodSprite.height, 0, 4444);
                }
                // Clouds are drawn after the fighters, so they pass in front of them.
                for (int i = 0; i < 4; i++)
                    directGraphics.drawPixels(cloudSprite.tiles[0], true, 0, cloudSprite.width, cloudX[i], 0, cloudSprite.width, cloudSprite.height, 0, 4444);

                directGraphics.drawPixels(healthBarSprite.tiles[0], true, 0, healthBarSprite.width, 6, 5, healthBarSprite.width, healthBarSprite.height, 0, 4444);
                graphics.setColor(-16711936);
                // Bar width is hp * 10 / 75; hp 280 gives 37 px, and the color changes below hp
                // 56, about 7 px.
                if (player1.hp < 56)
                    graphics.setColor(-65536);
                graphics.fillRect(11, 14, (player1.hp * 10) / 75, 2);
                directGraphics.drawPixels(healthBarSprite.tiles[1], true, 0, healthBarSprite.width, 75, 5, healthBarSprite.width, healthBarSprite.height, 0, 4444);
                graphics.setColor(-16711936);
                if (player2.hp < 56)
                    graphics.setColor(-65536);
                // Player2's bar is right-aligned in the same 37 px span: hp 150 gives width 20 at
                // x 98.
                graphics.fillRect(81 + (37 - (player2.hp * 10) / 75), 14, (player2.hp * 10) / 75, 2);
                directGraphics.drawPixels(roundSprite.tiles[roundNumber - 1], true, 0, roundSprite.width, 57, 10, roundSprite.width, roundSprite.height, 0, 4444);
                // Maps round wins to combo tiles: player1 0, 1, 2 use tiles 0, 1, 3 and player2 0,
                // 1, 2 use tiles 0, 2, 3.
                byte p1Guard = player1.guardLevel;
                if (p1Guard > 1)
                    p1Guard++;
                directGraphics.drawPixels(comboSprite.tiles[p1Guard], true, 0, comboSprite.width, 6, 20, comboSprite.width, comboSprite.height, 0, 4444);
                byte p2Guard = player2.guardLevel;
                if (p2Guard > 0)
                    p2Guard++;
                directGraphics.drawPixels(comboSprite.tiles[p2Guard], true, 0, comboSprite.width, 112, 20, comboSprite.width, comboSprite.height, 0, 4444);
                // While paused only the Paused banner shows; otherwise Get ready covers the first
                // 20 ticks and Perfect shows after a perfect win.
                if (pauseState != 0) {
                    drawBanner("Paused", (byte) 48, graphics, 268435200);
                } else {
                    if (phaseTicks < 20)
                        drawBanner("Get ready!", (byte) 40, graphics, 263127034);
                    if (perfectFlag == 1)
                        drawBanner("Perfect!!", (byte) 45, graphics, 268417816);
                }
            }
        } catch (Exception exception) {
        }
        // Cleared even when drawing threw, so tick can always continue.
        frameReady = false;
    }

    /**
     * Draws a box at y 40 with a 1 px black rim, 112x16 outside and 110x14 inside, in the given
     * color; callers pass textX to roughly center their text.
     */
    private void drawBanner(String text, byte textX, Graphics graphics, int color)
    {
        int centerY = 40;
        graphics.setColor(0);
        graphics.fillRoundRect(9, centerY, 112, 16, 16, 10);
        graphics.setColor(color);
        graphics.fillRoundRect(10, centerY + 1, 110, 14, 16, 10);
        graphics.setFont(bigFont);
        graphics.setColor(0);
        graphics.drawString(text, textX, centerY + 3, 0);
    }

    /**
     * Checks in priority order: a finished state 10 ends the round, a finished state 9 awards the
     * round to the opponent, and otherwise both fighters' hits are applied. Each of the first four
     * cases returns without checking hits.
     */
    private void resolveHits()
    {
        if (player1.state == 10) {
            if (player1.animEnded) {
                roundResult = roundNumber;
                setPhase((byte) 4);
            }
            return;
        }
        if (player2.state == 10) {
            if (player2.animEnded) {
                roundResult = roundNumber;
                setPhase((byte) 4);
            }
            return;
        }
        if (player1.state == 9) {
            if (player1.animEnded) {
                // Player2 takes state 10 at once through setAction, while player1 only queues it
                // in the mirror branch below.
                player2.setAction((byte) 10, (byte) 20);
                player2.guardLevel = (byte) (player2.guardLevel + 1);
            }
            return;
        }
        if (player2.state == 9) {
            if (player2.animEnded) {
                player1.queueAction((byte) 10);
                player1.tempo = 1;
                player1.guardLevel = (byte) (player1.guardLevel + 1);
                // Example: at level 2 the perfect bonus is 1000 + 2000 = 3000.
                if (player1.hp == 280) {
                    perfectFlag = 1;
                    int bonus = 1000 + 1000 * MainClass.instance.level;
                    MainClass.instance.score += bonus;
                }
                // Example: a win at tick 600 at level 2 gives (1000 - 600) * 10 = 4000, plus 4000
                // * 60 / 100 = 2400, so 6400; a win after tick 1000 gives 0.
                if (phaseTicks > 1000)
                    phaseTicks = 1000;
                int timeBonus = (1000 - phaseTicks) * 10;
                timeBonus += (timeBonus * (MainClass.instance.level * 30)) / 100;
                MainClass.instance.score += timeBonus;
            }
            return;
        }
        // 1 starts a flash effect, 2 a blood effect, each with its own sound; for player2, 3 only
        // sets hitFlash.
        byte playerHit = player1.resolveHit();
        if (playerHit == 1) {
            startEffectA(player1.worldX + player1.knockbackX, player1.knockbackTime);
            hitFlash = roundController.attackLight();
            playSound(hitSound);
        } else if (playerHit == 2) {
            // Effect Y comes from the knockbackTime value; the blood effect is placed from the
            // other fighter's worldX plus the hitter's knockbackX.
            startEffectB(player2.worldX + player1.knockbackX, player1.knockbackTime);
            hitFlash = roundController.attackHeavy();
            playSound(heavyHitSound);
        }
        byte opponentHit = player2.resolveHit();
        if (opponentHit == 1) {
            startEffectA(player2.worldX + player2.knockbackX, player2.knockbackTime);
            hitFlash = roundController.attackQuick();
            playSound(hitSound);
        } else if (opponentHit == 2) {
            startEffectB(player1.worldX + player2.knockbackX, player2.knockbackTime);
            hitFlash = roundController.attackCharged();
            playSound(heavyHitSound);
        } else if (opponentHit == 3) {
            hitFlash = roundController.attackSpecial();
        }
    }

    /**
     * Plays once and only when sound effects are enabled.
     */
    private void playSound(Sound sound)
    {
        if (MainClass.instance.sfxOn)
            sound.play(1);
    }

    /**
     * When either fighter reports checkHit, pushes them apart by their overlap, taking each body
     * as 28 px plus laneOffset. Both or neither able to hit: the overlap is split, e.g. 7 gives
     * player1 -3 and player2 +4 when player1 is on the left. Otherwise only the fighter that
     * cannot hit is pushed.
     */
    private void separateFighters()
    {
        boolean p1Hit = player1.checkHit();
        boolean p2Hit = player2.checkHit();
        int shiftP1 = 0;
        int shiftP2 = 0;
        int dir = 1;
        if (p1Hit || p2Hit) {
            int overlap;
            if (player1.screenX < player2.screenX) {
                overlap = (player1.screenX + player1.laneOffset + 28) - (player2.screenX + player2.laneOffset);
                dir = 1;
            } else {
                overlap = (player2.screenX + player2.laneOffset + 28) - (player1.screenX + player1.laneOffset);
                dir = -1;
            }
            if (player1.canHit && player2.canHit || (!player1.canHit && !player2.canHit)) {
                int half = overlap / 2;
                shiftP1 = -half * dir;
                shiftP2 = (overlap - half) * dir;
            } else if (player1.canHit) {
                shiftP2 = overlap * dir;
            } else {
                shiftP1 = -overlap * dir;
            }
            // Shifts are converted to tenths; if a fighter is blocked, the other one moves away by
            // the same amount instead.
            if (!player1.tryMove(shiftP1 * 10, 0))
                player2.tryMove(-shiftP1 * 10, 0);
            if (!player2.tryMove(shiftP2 * 10, 0))
                player1.tryMove(-shiftP2 * 10, 0);
        }
    }

    /**
     * Scrolls the scene when the fighters crowd one screen edge, in tenths of a pixel for fighters
     * and pixels for the scene, with parallax: background and dust 3 px, clouds 4 px and fighters
     * and effects 4 px per unit of speed.
     */
    private void updateScroll()
    {
        int leftFighter;
        int rightFighter;
        if (player1.centerX < player2.centerX) {
            leftFighter = player1.centerX;
            rightFighter = player2.centerX;
        } else {
            leftFighter = player2.centerX;
            rightFighter = player1.centerX;
        }
        if (scrollState == 0) {
            // Start and stop thresholds differ (HIT_RANGE to start, KNOCK_RANGE to stop), so
            // scrolling does not flicker on and off at one position.
            if (rightFighter > (screenWidth - HIT_RANGE) * 10 && leftFighter >= 230) {
                scrollState = 1;
            } else if (leftFighter < 140 && rightFighter <= (screenWidth - KNOCK_RANGE) * 10) {
                scrollState = 2;
            }
        }
        scrollSpeed = 0;
        if (scrollState == 1) {
            if (rightFighter < (screenWidth - KNOCK_RANGE) * 10 || leftFighter < 230) {
                scrollState = 0;
            } else {
                // Example on a 128 px screen: rightmost center 1260 is 120 past 1140, so speed is
                // -(120 / 60 + 1) = -3 and the scene moves 9 px left.
                int overflow = rightFighter - (screenWidth - HIT_RANGE) * 10;
                if (overflow < 0)
                    overflow = 0;
                scrollSpeed = -(overflow / 60 + 1);
            }
        } else if (scrollState == 2) {
            if (leftFighter > 230 || rightFighter > (screenWidth - KNOCK_RANGE) * 10) {
                scrollState = 0;
            } else {
                int overflow = 140 - leftFighter;
                if (overflow < 0)
                    overflow = 0;
                scrollSpeed = overflow / 60 + 1;
            }
        }
        // A step that would reach -400 or -5 is refused and scrolling stops.
        if (scrollX + scrollSpeed * 3 > -400 && scrollX + scrollSpeed * 3 < -5) {
            scrollX += scrollSpeed * 3;
            setCameraX(scrollX);
            for (int i = 0; i < 4; i++)
                cloudX[i] += scrollSpeed * 4;

            player1.forceMove(scrollSpeed * 40, 0);
            player2.forceMove(scrollSpeed * 40, 0);
            for (int i = 0; i < 2; i++)
                dustX[i] += scrollSpeed * 3;

            moveEffectA(scrollSpeed * 40, 0);
            moveEffectB(scrollSpeed * 40, 0);
            // Wraps to the far end rather than by modulo: 6 with speed -3 becomes 9 and is reset
            // to 0.
            frameIndex -= scrollSpeed;
            if (frameIndex < 0)
                frameIndex = 7;
            else if (frameIndex > 7)
                frameIndex = 0;
        } else {
            scrollState = 0;
        }
    }

    /**
     * A start is ignored while the effect is still playing, so a second hit does not restart it.
     */
    private void startEffectA(int centerX, int yOffset)
    {
        if (!effectAActive) {
            effectAX = centerX;
            effectAY = yOffset;
            effectAFrame = 0;
            effectATimer = 1;
            effectAActive = true;
        }
    }

    /**
     * With the timer reset to 1, the frame advances on every tick, so frames 0 to 3 show for four
     * ticks before the effect turns off.
     */
    private void advanceEffectA()
    {
        effectATimer--;
        if (effectATimer == 0) {
            effectAFrame++;
            if (effectAFrame >= 4)
                effectAActive = false;
            effectATimer = 1;
        }
    }

    /**
     * Called with the scroll offset so the effect stays at its place in the scene.
     */
    private void moveEffectA(int dx, int dy)
    {
        effectAX += dx;
        effectAY += dy;
    }

    /**
     * Same rules as startEffectA, for the blood effect.
     */
    private void startEffectB(int centerX, int yOffset)
    {
        if (!effectBActive) {
            effectBX = centerX;
            effectBY = yOffset;
            effectBFrame = 0;
            effectBTimer = 1;
            effectBActive = true;
        }
    }

    /**
     * Same four-tick timing as advanceEffectA.
     */
    private void advanceEffectB()
    {
        effectBTimer--;
        if (effectBTimer == 0) {
            effectBFrame++;
            if (effectBFrame >= 4)
                effectBActive = false;
            effectBTimer = 1;
        }
    }

    /**
     * Keeps the blood effect at its place in the scene while it scrolls.
     */
    private void moveEffectB(int dx, int dy)
    {
        effectBX += dx;
        effectBY += dy;
    }

}
