/*
 * Runs one fighter's state machine, animation playback, movement and hit resolution against an
 * opponent. Callers request a state with queueAction or setAction, and canPerform decides whether
 * it may start now. refreshAnim then sends the request to chooseAction for PHASE_A fighters or to
 * decideAction otherwise; both call startAnim, which loads frame data and applies the starting
 * movement. On each tick, update counts down the frame timer, advances frames through advanceFrame
 * and moves by each frame's offsets via tryMove, while STATE_FALL holds the fighter for a set
 * number of ticks. assignLane must run before reset, because reset calls refreshAnim, which reads
 * the lane frames.
 */
package Elvetec.Fight;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

/**
 * World coordinates are tenths of a screen pixel, so screenX is worldX / 10. Each frameData entry
 * is 4 bytes: sprite index, dx, dy and shadow x offset.
 */
public class Fighter implements FightConstants {

    public static final byte SPRITE_ID_A = 14;
    public static final byte SPRITE_ID_B = 6;

    /**
     * Pixel distance within which inRangeOfOpponent reports the fighters as touching.
     */
    public static final byte HIT_RANGE = 28;
    public byte state;
    public byte previousState;
    public byte nextState;
    /**
     * Animation id started for states 8 and 9 and by decideAction; it is also the death animation
     * on a knockout.
     */
    public byte pendingAttack;
    /**
     * Set to 6 for SIDE_FRONT sprites and 14 for SIDE_BACK ones. It is added to screenX for range
     * checks and, multiplied by 10, to centerX.
     */
    public byte laneOffset;
    public boolean canHit;
    public boolean animEnded;
    public byte frame;
    public int screenX;
    public int screenY;
    public int worldY;
    public int worldX;
    /**
     * Always worldX + laneOffset*10 + 140; recomputed on every move and used for facing and range
     * tests in world units.
     */
    public int centerX;
    /**
     * tryMove keeps worldX - leftBound strictly between 100 and 3750.
     */
    public int leftBound;
    public byte facing;
    public int animId;
    public SpriteSheet2 lane;
    public byte[] frameData;
    /**
     * SIDE_FRONT draws a 40x48 sprite and SIDE_BACK a 56x40 one; updateSide picks the size from
     * the frame's sprite index.
     */
    public byte sizeType;
    public short hp;
    /**
     * Stays 0 until resolveHit has judged the current attack. resolveHit then sets it to 1 on a
     * miss or to the damage-table value on contact, so each attack resolves once.
     */
    public byte hitCounter;
    public byte recovery;
    /**
     * Counts how many times in a row the same attack was chosen, capped at 5.
     */
    public byte repeatCount;
    /**
     * Set when startAnim starts a follow-up two frames in. Animations 3 and 17 deal double damage
     * only while this is 0.
     */
    public byte usedSpecial;
    public short knockbackX;
    public short knockbackTime;
    public byte tempo;
    public byte guardLevel;
    private Fighter opponent;
    private int frameIndex;
    /**
     * Ticks left before the next frame; startAnim sets it to 1, so the next update advances the
     * frame.
     */
    private byte timer;
    /**
     * Frame captured when hitstun starts; getFrame returns it while in STATE_FALL.
     */
    private byte savedFrame;
    /**
     * PHASE_A fighters go through chooseAction and may vibrate. Any other value goes through
     * decideAction, and PHASE_B fighters also pass bgIndex and use recovery-based hitstun lengths.
     */
    private byte playerType;
    /**
     * Set to the start frame by startAnim and to the animation's limit when it ends. NO_TARGET
     * then stops frame advance; any other value loops the animation from frame 0.
     */
    private byte actionFrame;
    private int holdTime;
    private int holdDuration;
    private byte toggle;
    /**
     * Animation to start once the current one ends; NO_TARGET means none.
     */
    private byte queuedAction;
    /**
     * slotA holds the last attack animation chosen in chooseAction case 5, and slotB the one
     * before it.
     */
    private byte slotA;
    private byte slotB;
    /**
     * Ticks since an attack animation listed in COMBO_PAIRS started; capped at 100 in update so
     * the byte cannot wrap.
     */
    private byte sinceLastAttack;
    /**
     * Set to 0 when approachOpponent starts without skipping frames and after a STATE_HIT
     * animation ends; counterIfReady acts only while it is 0.
     */
    private byte flagB;
    /**
     * Vibration length used on frame 1 of STATE_GUARD; resolveHit sets it from ATTACK_DATA.
     */
    private int stunTimer;
    /**
     * In world units, so the fighters stay within 80 screen pixels of each other.
     */
    private static final short MAX_SEPARATION = 800;

    private static final byte IDLE_KEY = 0;

    private static final byte WALK_KEY = 1;

    private static final byte RUN_KEY = 1;

    private static final byte GUARD_KEY = 2;

    private static final byte TAUNT_KEY = 4;

    public Fighter(byte playerType) {
        this.playerType = playerType;
    }

    /**
     * While in hitstun, returns the frozen frame, so range, shadow and damage lookups keep the
     * pose from when the hit began.
     */
    public byte getFrame() {
        if (state == STATE_FALL) {
            return savedFrame;
        }
        return frame;
    }

    public void assignLane() {
        lane = FightCanvas.fightData;
    }

    /**
     * nextState is stored even when canPerform refuses, so update switches to it once the current
     * animation ends.
     */
    public void queueAction(byte nextState) {
        this.nextState = nextState;
        if (canPerform(nextState)) {
            refreshAnim();
        }
    }

    public void setAction(byte nextState, byte pendingAttack) {
        this.nextState = nextState;
        this.pendingAttack = pendingAttack;
        if (canPerform(nextState)) {
            refreshAnim();
        }
    }

    /**
     * Decides whether the requested action may replace the current animation right away. Several
     * allowed cases first apply the rest of the current animation's movement, leaving the fighter
     * where that animation would have ended.
     */
    public boolean canPerform(byte action) {
        if (action == STATE_DEAD) {
            applyMovement();
            return true;
        }
        // A guard cannot interrupt a guard, an attack or a block.
        if (action == STATE_GUARD) {
            if (state != STATE_GUARD && state != STATE_ATTACK && state != STATE_BLOCK) {
                applyMovement();
                return true;
            }
            return false;
        }
        // A hit during a jump is refused only while animation 19 plays.
        if (action == STATE_HIT && state == STATE_JUMP) {
            if (animId == 19) {
                return false;
            }
            applyMovement();
            return true;
        } else if (action == STATE_HIT && (state == STATE_ATTACK || state == STATE_BLOCK)) {
            return false;
        }
        if (action == 2 || action == 1 || action == 0) {
            if (state == STATE_GUARD) {
                // By operator precedence this accepts action 2, action 1, or idle right after a
                // walk or run. A refused case falls through to the speed test below.
                if (action == 2 || action == 1 || action == 0 && (previousState == 2 || previousState == 1)) {
                    applyMovement();
                    return true;
                }
            } else if (state != 2 && state != 1 && state != 0) {
                return false;
            }
        }
        // Otherwise the switch is allowed only before the animation's speed frame; for example,
        // speed 3 allows frames 0 to 2.
        if (frame < lane.frames[animId].speed) {
            return true;
        }
        return false;
    }

    // moves by the remaining per-frame offsets of the current animation
    private void applyMovement() {
        for (int i = 0; i < FOLLOW_ACTIONS.length; ++i) {
            if (animId != FOLLOW_ACTIONS[i]) {
                continue;
            }
            int dx = 0;
            int dy = 0;
            int currentFrame = this.getFrame();
            // Sums the dx and dy of the frames after the current one. For example, remaining
            // frames with dx 2 and 3 give 50 world units, negated when facing left.
            for (int j = currentFrame + 1; j < lane.frames[animId].kind; ++j) {
                dx += lane.frames[animId].data[j * 4 + 1];
                dy += lane.frames[animId].data[j * 4 + 2];
            }
            if (facing == LEFT) {
                dx = -dx;
            }
            dx *= 10;
            dy *= 10;
            tryMove(dx, dy);
            break;
        }
    }

    /**
     * Freezes the fighter in STATE_FALL for holdDuration ticks. previousState keeps the
     * interrupted state, so resolveHit can still count a jump that ended in hitstun.
     */
    public void startHitstun(int holdDuration) {
        previousState = state;
        state = STATE_FALL;
        nextState = STATE_FALL;
        holdTime = 0;
        this.holdDuration = holdDuration;
        savedFrame = frame;
    }

    /**
     * Returns true when neither fighter is attacking, this one is not dead or charging, and the
     * two are within HIT_RANGE. canHit is also set when walking facing right, running facing left,
     * or jumping.
     */
    public boolean checkHit() {
        boolean hit = false;
        canHit = false;
        if (this.state != STATE_ATTACK && this.opponent.state != STATE_ATTACK && this.state != STATE_DEAD && this.state != STATE_CHARGE && this.inRangeOfOpponent()) {
            hit = true;
            if (this.facing == RIGHT && this.state == STATE_WALK || this.facing == LEFT && this.state == STATE_RUN || this.state == STATE_JUMP) {
                canHit = true;
            }
        }
        return hit;
    }

    /**
     * startX and startY are screen pixels and are converted to world units; refreshAnim then
     * starts the idle animation.
     */
    public void reset(byte facing, int startX, int startY, Fighter opponent) {
        this.state = STATE_IDLE;
        this.nextState = STATE_IDLE;
        this.previousState = STATE_IDLE;
        this.facing = facing;
        this.opponent = opponent;
        this.toggle = 0;
        this.hitCounter = 0;
        this.queuedAction = NO_TARGET;
        this.sizeType = SIDE_BACK;
        this.hp = START_HP;
        this.tempo = 0;
        this.repeatCount = 0;
        this.sinceLastAttack = 0;
        this.flagB = 1;
        this.stunTimer = 0;
        setPosition(startX * 10, startY * 10);
        refreshAnim();
        this.canHit = false;
    }

    /**
     * Horizontal movement is all-or-nothing. It is dropped if it would put the fighters
     * MAX_SEPARATION or more apart, or move outside the leftBound window; dy is always applied.
     * For example, worldX 1000 with the opponent at 1700 and dx 150 gives a gap of 850, so the
     * move is refused. Returns whether x changed.
     */
    public boolean tryMove(int dx, int dy) {
        boolean moved = false;
        if (Math.abs(worldX + dx - opponent.worldX) < MAX_SEPARATION && worldX + dx - leftBound < 3750 && worldX + dx - leftBound > 100) {
            worldX += dx;
            screenX = worldX / 10;
            centerX = worldX + laneOffset * 10 + 140;
            moved = true;
        }
        worldY += dy;
        screenY = worldY / 10;
        return moved;
    }

    /**
     * Performs the same update as tryMove, without the separation and bound checks.
     */
    public void forceMove(int dx, int dy) {
        worldX += dx;
        screenX = worldX / 10;
        centerX = worldX + laneOffset * 10 + 140;
        worldY += dy;
        screenY = worldY / 10;
    }

    public void setPosition(int worldX, int worldY) {
        this.worldX = worldX;
        this.screenX = this.worldX / 10;
        this.centerX = this.worldX + laneOffset * 10 + 140;
        this.worldY = worldY;
        this.screenY = this.worldY / 10;
    }

    /**
     * Mirrors the frame's shadow offset when facing left, then adds 4 for SIDE_FRONT or 12 for
     * SIDE_BACK sprites.
     */
    public int getShadowX() {
        int offset = frameData[getFrame() * 4 + 3];
        if (this.facing == LEFT) {
            offset = -offset;
        }
        int bodyOffset = 12;
        if (this.sizeType == SIDE_FRONT) {
            bodyOffset = 4;
        }
        return this.screenX + offset + bodyOffset;
    }

    public void update() {
        if (sinceLastAttack < 100) {
            sinceLastAttack++;
        }
        if (state == STATE_GUARD && frame == 1) {
            vibrate(stunTimer);
        }
        // Hitstun counts up to holdDuration and then picks the next state: PHASE_B fighters go
        // idle, and others follow the last key pressed.
        if (state == STATE_FALL) {
            holdTime++;
            if (holdTime >= holdDuration) {
                if (playerType == PHASE_B) {
                    nextState = IDLE_KEY;
                } else if (FightCanvas.lastKey == FightCanvas.keyRight) {
                    nextState = WALK_KEY;
                } else if (FightCanvas.lastKey == FightCanvas.keyLeft) {
                    nextState = GUARD_KEY;
                } else if (state == nextState) {
                    nextState = IDLE_KEY;
                }
                refreshAnim();
            }
        } else if (actionFrame != NO_TARGET) {
            // Each frame lasts timer ticks. advanceFrame may end or loop the animation, or start
            // hitstun.
            timer--;
            if (timer == 0) {
                frame++;
                advanceFrame();
                // checkSpecialRecover may replace the animation, in which case this frame's
                // movement is skipped.
                if (!checkSpecialRecover()) {
                    if (animEnded && state != nextState) {
                        refreshAnim();
                    } else if (animEnded && queuedAction != NO_TARGET) {
                        resumeQueued();
                    } else if (actionFrame != NO_TARGET) {
                        timer = 1;
                        // Dead animations advance every 2 ticks instead of every tick.
                        if (state == STATE_DEAD) {
                            timer = 2;
                        }
                        // Moves by the new frame's offsets, mirrored when facing left and scaled
                        // to world units.
                        int dx = frameData[frame * 4 + 1];
                        if (facing != RIGHT) {
                            dx = -dx;
                        }
                        tryMove(dx * 10, frameData[frame * 4 + 2] * 10);
                    }
                }
            }
        } else if (state != nextState) {
            refreshAnim();
        }
    }

    public void updateSide() {
        int offset = 0;
        // Walking animations alternate between two sprite sets 4 indices apart on every call.
        for (int i = 0; i < MOVE_ACTIONS.length; ++i) {
            if (animId == MOVE_ACTIONS[i]) {
                this.toggle = (byte) ((this.toggle ^ 0x1) & 0x1);
                offset = this.toggle * 4;
                break;
            }
        }
        final byte previousSize = this.sizeType;
        this.sizeType = SIDE_FRONT;
        this.frameIndex = this.frameData[this.getFrame() * 4] + offset;
        // Sprite indices at or past primaryCount belong to the second sprite size.
        if (this.frameIndex >= this.lane.primaryCount) {
            this.sizeType = SIDE_BACK;
        }
        if (this.sizeType == SIDE_FRONT) {
            this.laneOffset = 6;
            if (previousSize != this.sizeType) {
                // Shifts 8 pixels one way when switching to SIDE_FRONT and the opposite way when
                // switching to SIDE_BACK; tryMove may drop the x part.
                this.tryMove(80, -80);
            }
        } else if (this.sizeType == SIDE_BACK) {
            this.laneOffset = 14;
            if (previousSize != this.sizeType) {
                this.tryMove(-80, 80);
            }
        }
    }

    public void faceOpponent() {
        // A 100 world-unit (10 pixel) margin stops facing from flipping back and forth while the
        // fighters overlap.
        int execLogic = 100;
        // Facing changes only outside attack and block, unless the animation has ended.
        if (animEnded || state != STATE_ATTACK && state != STATE_BLOCK) {
            if (facing == RIGHT) {
                if (centerX > opponent.centerX + execLogic) {
                    // When turning, an active animation 1 is swapped for animation 2, matching the
                    // facing-based choice in chooseAction.
                    if (state == STATE_WALK && animId == 1) {
                        startAnim(2, (byte) 0, (byte) 0);
                    }
                    facing = LEFT;
                }
            } else if (centerX < opponent.centerX - execLogic) {
                if (state == STATE_RUN && animId == 1) {
                    startAnim(2, (byte) 0, (byte) 0);
                }
                facing = RIGHT;
            }
        }
        // On frame 0, worldY is reset to 420 (screen 42) if screenY differs.
        if (getFrame() == 0) {
            if (screenY != 42) {
                setPosition(worldX, 420);
            }
        }
    }

    /**
     * Returns 0 when nothing was resolved, 1 for a hit against the opponent's paired animation, 2
     * for a normal hit and 3 for a miss. Resolution needs hitCounter 0 and a jump (or hitstun
     * after one) at frame 4 or later. It then sets hitCounter to a nonzero value, so each attack
     * is judged once.
     */
    public byte resolveHit() {
        int result = 0;
        byte hitDelta = 0;
        int attackIndex = 0;
        if (hitCounter == 0 && (state == STATE_JUMP || (state == STATE_FALL && previousState == STATE_JUMP)) && getFrame() >= 4) {
            // Row of this attack in COMBO_PAIRS; stays 0 if none matches.
            for (int i = 0; i < SEQUENCE_LEN; ++i) {
                if (animId == COMBO_PAIRS[i * 2]) {
                    attackIndex = i;
                    break;
                }
            }
            // The damage table is indexed by attack row and the opponent's current sprite index.
            // Beyond CLOSE_RANGE, hitDelta stays 0 and counts as a miss.
            if (Math.abs(centerX - opponent.centerX) <= CLOSE_RANGE) {
                hitDelta = FightCanvas.damageTables[attackIndex][opponent.frameData[opponent.getFrame() * 4]];
            }
            if (hitDelta == 0) {
                result = 3;
                hitCounter = 1;
            }
        }
        if (hitDelta != 0) {
            hitCounter = hitDelta;
            // A NO_TARGET delta against the opponent's paired animation costs only 2 hp and uses
            // KNOCKBACK_TABLE. A NO_TARGET delta against any other animation falls to the branch
            // below and scales damage by 127/100.
            if (hitDelta == NO_TARGET && opponent.animId == COMBO_PAIRS[attackIndex * 2 + 1]) {
                opponent.hp -= 2;
                for (int i = 0; i < SEQUENCE_LEN; ++i) {
                    if (animId == KNOCKBACK_TABLE[i * 4]) {
                        knockbackX = KNOCKBACK_TABLE[i * 4 + 1];
                        if (facing == LEFT) {
                            knockbackX = KNOCKBACK_TABLE[i * 4 + 2];
                        }
                        knockbackTime = KNOCKBACK_TABLE[i * 4 + 3];
                        result = 1;
                        break;
                    }
                }
            } else {
                // canPerform refuses STATE_GUARD while the opponent is guarding, attacking or
                // blocking; in that case only the damage applies.
                opponent.setAction(STATE_GUARD, ATTACK_RUSH);
                for (int i = 0; i < SEQUENCE_LEN; ++i) {
                    if (animId == ATTACK_DATA[i * 6]) {
                        knockbackX = ATTACK_DATA[i * 6 + 1];
                        if (facing == LEFT) {
                            knockbackX = ATTACK_DATA[i * 6 + 2];
                        }
                        knockbackTime = ATTACK_DATA[i * 6 + 3];
                        result = 2;
                        // Integer division truncates. For example, anim 19 with hitDelta 80 deals
                        // 25*80/100 = 20 and sets stunTimer to 150.
                        int damage = ATTACK_DATA[i * 6 + 4] * hitDelta / 100;
                        if ((animId == ATTACK_THRUST || animId == ATTACK_POWER) && usedSpecial == 0) {
                            damage *= 2;
                        }
                        opponent.hp -= damage;
                        opponent.stunTimer = ATTACK_DATA[i * 6 + 5];
                        break;
                    }
                }
            }
            // On a knockout the death animation comes from PUSH_TABLE for this attack; canPerform
            // always accepts STATE_DEAD.
            if (opponent.hp <= 0) {
                for (int i = 0; i < SEQUENCE_LEN; ++i) {
                    if (animId == PUSH_TABLE[i * 2]) {
                        opponent.setAction(STATE_DEAD, PUSH_TABLE[i * 2 + 1]);
                    }
                }
                if (opponent.playerType == PHASE_A) {
                    opponent.vibrate(300);
                }
            }
        }
        return (byte) result;
    }

    public void render(DirectGraphics graphics) {
        // Only PHASE_B fighters pass FightCanvas.bgIndex to decodeRow; the others pass NO_TARGET.
        byte bgIndex = NO_TARGET;
        if (playerType == PHASE_B) {
            bgIndex = FightCanvas.bgIndex;
        }
        lane.decodeRow(sizeType, frameIndex, bgIndex);
        if (sizeType == SIDE_FRONT) {
            if (facing == RIGHT) {
                // Draws the decoded frame buffer as TYPE_USHORT_4444_ARGB pixels with scanlength
                // equal to the width; 8192 is FLIP_HORIZONTAL, used when facing left.
                graphics.drawPixels(MainClass.frameBuffer, true, 0, 40, screenX, screenY, 40, 48, 0, 4444);
            } else {
                graphics.drawPixels(MainClass.frameBuffer, true, 0, 40, screenX, screenY, 40, 48, 8192, 4444);
            }
        } else if (sizeType == SIDE_BACK) {
            if (facing == RIGHT) {
                graphics.drawPixels(MainClass.frameBuffer, true, 0, 56, screenX, screenY, 56, 40, 0, 4444);
            } else {
                graphics.drawPixels(MainClass.frameBuffer, true, 0, 56, screenX, screenY, 56, 40, 8192, 4444);
            }
        }
    }

    /**
     * Vibrates only for PHASE_A fighters with vibration enabled; an IllegalStateException from
     * startVibra stops the vibration instead.
     */
    private void vibrate(int duration) {
        if (MainClass.instance.vibrationOn && playerType == PHASE_A) {
            try {
                DeviceControl.startVibra(100, duration);
            } catch (IllegalStateException ex) {
                DeviceControl.stopVibra();
            }
        }
    }

    /**
     * Compares screen x plus laneOffset with strict bounds. For example, 100 and 80 are in range
     * (100 < 108), but 108 and 80 are not.
     */
    private boolean inRangeOfOpponent() {
        boolean inRange = false;
        final int myX = this.screenX + this.laneOffset;
        int theirX = this.opponent.screenX + this.opponent.laneOffset;
        if (myX > theirX) {
            if (myX < theirX + HIT_RANGE) {
                inRange = true;
            }
        } else if (theirX < myX + HIT_RANGE) {
            inRange = true;
        }
        return inRange;
    }

    private void startAnim(int anim, byte startFrame, byte extra) {
        int prevAnim = this.animId;
        this.animId = anim;
        usedSpecial = 0;
        // Animations on the COMBO_PAIRS even slots count as attacks; starting one resets
        // hitCounter and sinceLastAttack.
        for (int i = 0; i < LOOP_LIMIT; ++i) {
            if (this.animId != COMBO_PAIRS[i * 2]) {
                continue;
            }
            // slotA still holds the previous attack here, because chooseAction updates the slots
            // after this call. A matching follow-up within 7 ticks starts 2 frames in and sets
            // usedSpecial.
            if (sinceLastAttack <= 7 && (COMBO_ALT[i * 2] == slotA || COMBO_ALT[i * 2 + 1] == slotA)) {
                extra = 2;
                usedSpecial = 1;
            }
            this.hitCounter = 0;
            this.sinceLastAttack = 0;
            break;
        }
        this.frameData = this.lane.frames[this.animId].data;
        // frame runs ahead of actionFrame by extra.
        this.frame = (byte) (startFrame + extra);
        this.actionFrame = startFrame;
        this.timer = 1;
        int sumX = 0;
        int sumY = 0;
        // Applies the movement of the frames skipped by extra now; for example, extra 2 sums the
        // offsets of three frames starting at startFrame.
        for (int step = 0; step < extra + 1; ++step) {
            sumX += this.frameData[(startFrame + step) * 4 + 1];
            sumY += this.frameData[(startFrame + step) * 4 + 2];
        }
        // Adds the previous animation's end offset, except when starting a follow-up listed in
        // ACTION_DEFAULTS.
        byte prevOffsetX = lane.frames[prevAnim].offsetX;
        byte prevOffsetY = lane.frames[prevAnim].offsetY;
        for (int j = 0; j < 4; ++j) {
            if (this.animId == ACTION_DEFAULTS[j * 2 + 1]) {
                prevOffsetX = 0;
                prevOffsetY = 0;
                break;
            }
        }
        int dx = sumX + prevOffsetX;
        int dy = sumY + prevOffsetY;
        if (facing != RIGHT) {
            dx = -dx;
        }
        dx *= 10;
        dy *= 10;
        tryMove(dx, dy);
        animEnded = false;
    }

    /**
     * Clearing queuedAction first lets idleAction set a new one.
     */
    private void refreshAnim() {
        queuedAction = NO_TARGET;
        if (playerType == PHASE_A) {
            chooseAction();
        } else {
            decideAction();
        }
    }

    private void chooseAction() {
        byte startFrame = frame;
        switch (nextState) {
            case 0:
                idleAction();
                break;
            case 1:
                // A repeated walk keeps its cycle position while that is below 4; otherwise it
                // restarts at frame 0.
                if (previousState != nextState || startFrame >= 4) {
                    startFrame = 0;
                }
                // Case 1 uses animation 1 when facing right and case 2 uses it when facing left;
                // the other direction gets animation 2.
                if (facing == RIGHT) {
                    startAnim(1, startFrame, (byte) 0);
                } else {
                    startAnim(2, startFrame, (byte) 0);
                }
                break;
            case 2:
                if (previousState != nextState || startFrame >= 4) {
                    startFrame = 0;
                }
                if (facing == LEFT) {
                    startAnim(1, startFrame, (byte) 0);
                } else {
                    startAnim(2, startFrame, (byte) 0);
                }
                break;
            case 3:
                // The attack depends on whether the fighter is walking or running (or was, with
                // FightCanvas.quickHit set) and on facing. Otherwise animation 6 starts, unless it
                // is already playing.
                if (state == STATE_WALK || (previousState == STATE_WALK && FightCanvas.quickHit)) {
                    if (facing == RIGHT) {
                        startAnim(4, (byte) 0, (byte) 0);
                    } else {
                        startAnim(16, (byte) 0, (byte) 0);
                    }
                } else if (state == STATE_RUN || (previousState == STATE_RUN && FightCanvas.quickHit)) {
                    if (facing == LEFT) {
                        startAnim(4, (byte) 0, (byte) 0);
                    } else {
                        startAnim(16, (byte) 0, (byte) 0);
                    }
                } else if (animId != 6) {
                    startAnim(6, (byte) 0, (byte) 0);
                }
                break;
            case 4:
                startAnim(SPRITE_ID_A, (byte) 0, (byte) 0);
                break;
            case 5:
                // The follow-up keeps the current frame clamped to 0..3, and starts one frame
                // later in animations 19 and 7.
                if (animEnded) {
                    startFrame = 0;
                }
                if (startFrame > 3) {
                    startFrame = 3;
                }
                if (state == STATE_ATTACK || (previousState == STATE_ATTACK && FightCanvas.quickHit)) {
                    startAnim(19, (byte) (startFrame + 1), (byte) 0);
                } else if (state == STATE_BLOCK || previousState == STATE_BLOCK) {
                    startAnim(7, (byte) (startFrame + 1), (byte) 0);
                } else if (state == STATE_WALK || (previousState == STATE_WALK && FightCanvas.quickHit)) {
                    if (facing == LEFT) {
                        startAnim(17, (byte) 0, (byte) 0);
                    } else {
                        startAnim(3, (byte) 0, (byte) 0);
                    }
                } else if (state == STATE_RUN || (previousState == STATE_RUN && FightCanvas.quickHit)) {
                    if (facing == RIGHT) {
                        startAnim(17, (byte) 0, (byte) 0);
                    } else {
                        startAnim(3, (byte) 0, (byte) 0);
                    }
                } else {
                    startAnim(5, (byte) 0, (byte) 0);
                }
                // track the last two attack animations and how often the last one repeated
                if (animId == slotA) {
                    if (repeatCount < 5) {
                        repeatCount++;
                    }
                } else if (animId == slotB) {
                    // Alternating between two attacks swaps the slots and leaves repeatCount
                    // unchanged. For example, slotA 5, slotB 3 and anim 3 give slotA 3 and slotB
                    // 5.
                    byte swap = slotA;
                    slotA = slotB;
                    slotB = swap;
                    break;
                } else {
                    repeatCount = 0;
                    slotB = slotA;
                    slotA = (byte) animId;
                }
                break;
            case 6:
                approachOpponent();
                break;
            case 8:
                startAnim(pendingAttack, (byte) 0, (byte) 0);
                break;
            case 9:
                startAnim(pendingAttack, (byte) 0, (byte) 0);
                break;
            case 10:
                startAnim(20, (byte) 0, (byte) 0);
                break;
        }
        // Guarding from a walk or run stores the movement state in nextState, so update restarts
        // it once the guard animation ends.
        if (nextState == STATE_GUARD && (state == STATE_WALK || state == STATE_RUN)) {
            previousState = state;
            state = nextState;
            nextState = previousState;
        } else {
            previousState = state;
            state = nextState;
        }
    }

    private void approachOpponent() {
        // Default reply when the opponent's animation has no pair.
        byte anim = COMBO_PAIRS[1];
        byte extra = 0;
        flagB = 0;
        for (int i = 0; i < LOOP_LIMIT; ++i) {
            //Check if the enemy is in one of the paired animations
            if (opponent.animId != COMBO_PAIRS[i * 2]) {
                continue;
            }
            //Assign the paired animation
            anim = COMBO_PAIRS[i * 2 + 1];

            byte opponentFrame = opponent.getFrame();
            int remainingFrames = opponent.lane.frames[opponent.animId].kind - (opponentFrame + 1);
            byte frameCount = lane.frames[anim].kind;

            //if the remaining frames of the opponent are less than the frame count of my animation
            //I start it further in by the extra frames
            if (frameCount > remainingFrames) {
                // For example, 2 opponent frames left and a 6-frame reply give extra 3.
                extra = (byte) (frameCount - remainingFrames - 1);
                flagB = 1;
            }
            break;
        }
        startAnim(anim, (byte) 0, extra);
    }

    /**
     * Lets a fighter in STATE_HIT reply again when the opponent jumps, after first moving by the
     * rest of its current animation.
     */
    public void counterIfReady() {
        if (state == STATE_HIT && flagB == 0 && opponent.state == STATE_JUMP) {
            applyMovement();
            approachOpponent();
        }
    }

    /**
     * Works like approachOpponent but for pendingAttack and without the -1: 2 frames left and a
     * 6-frame attack give extra 4. Nothing is skipped when the opponent has no frames left.
     */
    private void chargeAttack() {
        byte extra = 0;
        final int opponentFrame = opponent.getFrame() + 1;
        int remainingFrames = opponent.lane.frames[opponent.animId].kind - opponentFrame;
        byte frameCount = lane.frames[pendingAttack].kind;
        if (frameCount >= remainingFrames && remainingFrames != 0) {
            extra = (byte) (frameCount - remainingFrames);
        }
        startAnim(pendingAttack, (byte) 0, extra);
    }

    /**
     * Unlike chooseAction, this path always copies nextState into state.
     */
    private void decideAction() {
        if (nextState == IDLE_KEY) {
            idleAction();
        } else if (nextState == STATE_HIT) {
            chargeAttack();
        } else {
            startAnim(pendingAttack, (byte) 0, (byte) 0);
        }
        previousState = state;
        state = nextState;
    }

    /**
     * If the current animation is the first of an ACTION_DEFAULTS pair, its follow-up plays and
     * animation 0 is queued. For example, animation 14 plays 15, then 0 via resumeQueued.
     */
    private void idleAction() {
        byte anim = 0;
        for (int i = 0; i < 4; ++i) {
            if (animId == ACTION_DEFAULTS[i * 2]) {
                anim = ACTION_DEFAULTS[i * 2 + 1];
                queuedAction = 0;
                break;
            }
        }
        startAnim(anim, (byte) 0, (byte) 0);
    }

    /**
     * Resets all three states to idle before starting the queued animation.
     */
    private void resumeQueued() {
        state = STATE_IDLE;
        nextState = STATE_IDLE;
        previousState = STATE_IDLE;
        startAnim(queuedAction, (byte) 0, (byte) 0);
        queuedAction = NO_TARGET;
    }

    /**
     * When animation 4 reaches frame 5 with a jump pending, this steps back a frame, applies the
     * remaining movement and switches into ATTACK_BURST three frames in. Returning true tells
     * update to skip its own handling.
     */
    private boolean checkSpecialRecover() {
        boolean recovered = false;
        if (animId == 4 && frame == 5 && nextState == STATE_JUMP) {
            --frame;
            applyMovement();
            startAnim(ATTACK_BURST, (byte) 0, (byte) 3);
            previousState = state;
            state = nextState;
            recovered = true;
        }
        return recovered;
    }

    private void advanceFrame() {
        animEnded = false;
        // Past the last frame: clamp to the last frame, mark the end, and take actionFrame from
        // the animation's limit to decide whether it loops.
        if (frame >= lane.frames[animId].kind) {
            actionFrame = lane.frames[animId].limit;
            --frame;
            animEnded = true;
            if (playerType == PHASE_B) {
                // Hitstun after a jump lasts 1 tick if the attack was never judged; otherwise it
                // lasts PHASE_C minus recovery.
                if (state == STATE_JUMP) {
                    byte stunFrames = 1;
                    if (hitCounter != 0) {
                        stunFrames = (byte) (PHASE_C - recovery);
                    }
                    startHitstun(stunFrames);
                } else if (state == STATE_HIT) {
                    startHitstun(PHASE_C - recovery);
                } else if (state != STATE_DEAD && state != STATE_CHARGE && actionFrame == NO_TARGET) {
                    nextState = STATE_IDLE;
                }
            } else if (state == STATE_JUMP) {
                int stunFrames = 1;
                if (hitCounter != 0) {
                    stunFrames = 2;
                }
                startHitstun(stunFrames);
            } else if (state == STATE_HIT) {
                startHitstun(2);
                flagB = 0;
            } else if (animId != 14 && state != STATE_DEAD && state != STATE_CHARGE && actionFrame == NO_TARGET && state == nextState) {
                nextState = STATE_IDLE;
            } else if (animId == 6 && nextState == STATE_JUMP) {
                nextState = STATE_IDLE;
            }
            // Looping animations restart from frame 0.
            if (actionFrame != NO_TARGET) {
                frame = 0;
            }
        }
    }
}
