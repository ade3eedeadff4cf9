/*
 * Shared constants that Fighter implements: state codes, animation ids and lookup tables stored as
 * flat arrays with a fixed record length. Fighter matches its animId against the first entry of
 * each record and reads the rest of that row, so each record must keep its length and order. The
 * value 127 (NO_TARGET) marks "none" and fits in a byte.
 */
package Elvetec.Fight;

public interface FightConstants {

    /**
     * Has the same value as STATE_BLOCK, so a test against either constant matches both.
     */
    byte STATE_STAND = 4;
    
    byte STATE_IDLE = 0;
    byte STATE_WALK = 1;
    byte STATE_RUN = 2;
    byte STATE_ATTACK = 3;
    byte STATE_BLOCK = 4;
    byte STATE_JUMP = 5;
    byte STATE_HIT = 6;
    byte STATE_FALL = 7;
    byte STATE_GUARD = 8;
    byte STATE_DEAD = 9;
    byte STATE_CHARGE = 10;
    
    byte ATTACK_LOW = 0;
    byte ATTACK_MID = 1;
    byte ATTACK_HIGH = 2;
    byte ATTACK_THRUST = 3;
    byte ATTACK_SLASH = 4;
    byte ATTACK_SPIN = 5;
    byte ATTACK_STAB = 6;
    byte ATTACK_BASH = 7;
    byte ATTACK_SWEEP = 8;
    byte ATTACK_LUNGE = 9;
    byte ATTACK_FEINT = 10;
    byte ATTACK_CROSS = 11;
    byte ATTACK_OVERHEAD = 12;
    byte ATTACK_COUNTER = 13;
    byte ATTACK_PARRY = 14;
    byte ATTACK_FINISH = 15;
    byte ATTACK_SPECIAL = 16;
    byte ATTACK_POWER = 17;
    byte ATTACK_RUSH = 18;
    byte ATTACK_BURST = 19;
    byte ATTACK_RAGE = 20;
    byte ATTACK_SHIELD = 21;
    byte ATTACK_RETREAT = 22;
    byte ATTACK_TAUNT = 23;
    
    byte HEIGHT_LOW = 0;
    byte HEIGHT_MID = 1;
    byte HEIGHT_HIGH = 2;
    
    byte SIDE_FRONT = 0;
    byte SIDE_BACK = 1;
    
    byte NO_TARGET = 127;
    
    byte LOOP_LIMIT = 5;
    /**
     * Five pairs read two entries at a time. Fighter matches its own animId on the even slots, and
     * approachOpponent answers an opponent animation on an even slot with the animation that
     * follows it.
     */
    byte[] COMBO_PAIRS = {3, 10, 19, 10, 7, 12, 5, 8, 17, 8};
    /**
     * Holds two entries per COMBO_PAIRS row; startAnim compares both with slotA.
     */
    byte[] COMBO_ALT = {5, 17, 127, 127, 127, 127, 3, 17, 5, 3};
    byte COMBO_STEP = 4;
    
    /**
     * Pairs of a current animation and its follow-up, used by idleAction.
     */
    byte[] ACTION_DEFAULTS = {14, 15, 8, 9, 10, 11, 12, 13};
    byte PHASE_MAX = 3;
    
    byte[] MOVE_ACTIONS = {0, 1, 2};
    byte FRAME_DELAY = 5;
    
    /**
     * Records of four: animation id, knockbackX facing right, knockbackX facing left,
     * knockbackTime.
     */
    short[] KNOCKBACK_TABLE = {3, 150, -300, 440, 19, 240, -300, 440, 7, 270, -250, 570, 5, 250, -260, 470, 17, 260, -240, 500};
    byte MAX_COMBO = 5;
    /**
     * Records of six: animation id, knockbackX right, knockbackX left, knockbackTime, base damage
     * scaled by hitDelta/100, and opponent stunTimer. For example, anim 19 with hitDelta 80 deals
     * 25*80/100 = 20.
     */
    short[] ATTACK_DATA = {3, -20, 140, 430, 20, 80, 19, -20, 140, 430, 25, 150, 7, -20, 140, 580, 30, 110, 5, -20, 140, 480, 10, 40, 17, -20, 140, 500, 28, 150};
    
    byte SEQUENCE_LEN = 5;
    byte[] PUSH_TABLE = {3, 23, 19, 21, 7, 23, 5, 22, 17, 22};
    byte ATTACK_TOTAL = 11;
    byte[] FOLLOW_ACTIONS = {3, 5, 7, 8, 10, 12, 14, 4, 17, 6, 19};
    byte[] ASSIST_CODES = {20, 21, 22, 26, 23, 24, 25, 27};
    
    byte[] SEQUENCE_ORDER = {3, 1, 2};
    byte LANE_A = 0;
    byte LANE_B = 1;
    byte LANE_C = 1;
    byte LANE_D = 2;
    byte LANE_COUNT = 3;
    
    byte PHASE_A = 0;
    byte PHASE_B = 1;
    byte PHASE_C = 2;
    byte PHASE_D = 3;
    byte PHASE_E = 4;
    byte PHASE_F = 5;
    byte PHASE_G = 6;
    byte PHASE_H = 7;
    byte DIR_A = 3;
    byte DIR_B = 5;
    byte CMD_A = 0;
    byte CMD_B = 1;
    byte CMD_C = 2;
    byte CMD_E = 3;
    byte CMD_F = 4;
    byte CMD_D = 5;
    
    byte RIGHT = 0;
    byte LEFT = 1;
    
    int MAX_SCORE = 100000;
    
    byte NO_ID_A = 127;
    byte NO_ID_D = 127;
    byte NO_ID_C = 127;
    
    short START_HP = 280;
    int BOUND_RIGHT = 310;
    int CLOSE_RANGE = 350;
    
    int TICK_LIMIT = 50;
    
    byte FACE_A = 0;
    byte FACE_B = 1;
    byte FACE_C = 2;
    byte FACE_D = 3;
    byte FACE_E = 4;
    byte FACE_F = 5;
    byte FACE_G = 6;
}
