/*
 * Drives a computer-controlled fighter against a foe, tuned by stage, round and the difficulty in
 * MainClass.instance.level. setup must run before anything else, and computeAggression must run
 * before any attack or decide call, because the Random, energy, aggression and roll tuning start
 * there. Each decide tick compares hit points and the horizontal gap, then tries a retreat, an
 * attack, a counter and an approach in that order, stopping at the first step that issues an
 * action. The attack* methods change the shared energy and roll a byte, or set ownFighter.recovery
 * to 1 and return 0. state, energy and idleTicks carry over between ticks and link these steps.
 */
package Elvetec.Fight;

import java.util.Random;

public class FightController
  implements FightConstants
{
  private Fighter ownFighter;
  private Fighter foeFighter;
  private Random rng;
  
  /**
   * Absolute centerX difference, checked against range limits between 350 and 730.
   */
  private int gapY;
  /**
   * Ticks that reached moveTowardFoe; above 30 it forces action 3 and is reset.
   */
  private int idleTicks;
  private int deltaY;
  /**
   * At most 3, since (100 - aggression) * speedFactor / 100 with speedFactor at most 3.
   */
  private int baseRoll;
  /**
   * Base block chance in tryCounter, from 30 to 70.
   */
  private int guardLimit;
  /**
   * Recomputed each tick; while 1, decide skips every step.
   */
  private byte priorityFlag;
  
  private int energy;
  private int aggression;
  /**
   * Mode: 0 approaches, 1 holds with action 0, 2 keeps away, 3 re-picks after a retreat, and 4
   * follows an attack or counter; only the retreat branch leaves 4.
   */
  private byte state;
  /**
   * Hit point difference, own minus foe, positive when ahead.
   */
  private int distX;
  private int distPct;
  private int retreatThreshold;
  
  private int rangeCut;
  private byte speedFactor;

  
  public void setup(Fighter own, Fighter foe)
  {
    this.ownFighter = own;
    this.foeFighter = foe;
    this.rng = new Random();
    this.idleTicks = 0;
    this.state = 4;
  }
  
  /**
   * On difficulty 2, stage 3 and round 2 give 30 + 10 + 40 = 80, baseRoll 20 * 1 / 100 = 0 and
   * guardLimit 56.
   */
  public void computeAggression(byte stage, byte round)
  {
    this.speedFactor = 2;
    this.rangeCut = 60;
    int stageWeight;
    if (MainClass.instance.level == 2)
    {
      stageWeight = 10;
    }
    else {
      stageWeight = 15;
    }
    // Stage 3, round 2 on difficulty 1 gives 3 * 15 + 10 = 55 before the adjustments and the
    // 0..100 clamp.
    this.aggression = (stage * stageWeight + round * 5);
    if (this.foeFighter.tempo == 0) {
      this.aggression -= 15;
    }
    if (MainClass.instance.level == 0)
    {
      this.aggression -= 30;
      this.speedFactor = 3;
    }
    else if (MainClass.instance.level == 2)
    {
      this.aggression += 40;
      this.speedFactor = 1;
      this.rangeCut = 40;
    }
    if (this.aggression < 0) {
      this.aggression = 0;
    }
    if (this.aggression > 100) {
      this.aggression = 100;
    }
    this.energy = 100;
    this.baseRoll = ((100 - this.aggression) * this.speedFactor / 100);
    this.guardLimit = (70 * this.aggression / 100);
    if (this.guardLimit < 30) {
      this.guardLimit = 30;
    }
  }
  
  public byte attackLight()
  {
    drainStamina(10, 10);
    return rollLight();
  }
  
  public byte attackHeavy()
  {
    drainStamina(20, 20);
    return rollLight();
  }
  
  /**
   * At 150 energy, (10, 10) drains 10 + 10 * 50 / 100 = 15, leaving 135; at 100 or less, only base
   * is drained.
   */
  private void drainStamina(int base, int scale)
  {
    int excess = this.energy - 100;
    if (excess < 0) {
      excess = 0;
    }
    this.energy -= base + scale * excess / 100;
  }
  
  private byte rollLight()
  {
    // The miss chance is 10 + 0.6 * aggression percent; with aggression 50, rolls 0..39 return 0.
    if (randomPercent(100) < 10 + (this.aggression - 40 * this.aggression / 100))
    {
      this.ownFighter.recovery = 1;
      return 0;
    }
    this.ownFighter.recovery = 0;
    if (this.energy < 0) {
      this.energy = 0;
    }
    int energyDeficit = 100 - this.energy;
    if (this.energy >= 100) {
      energyDeficit = 0;
    }
    // With energy 0 and baseRoll 0 this is randomPercent(3) + 5, giving 5..7; full energy leaves
    // only baseRoll.
    return (byte)(randomPercent(3 * energyDeficit / 100 + this.baseRoll) + 5);
  }
  
  public byte attackSpecial()
  {
    drainStamina(10, 20);
    return rollHeavy();
  }
  
  public byte attackQuick()
  {
    return rollHeavy();
  }
  
  /**
   * Adds 20..30 energy before the roll; rollHeavy caps it at 200.
   */
  public byte attackCharged()
  {
    this.energy += 20 + 10 * this.aggression / 100;
    return rollHeavy();
  }
  
  private byte rollHeavy()
  {
    // With aggression 80 and rangeCut 40 the miss chance is 80 - 32 = 48 percent.
    if (randomPercent(100) < this.aggression - this.rangeCut * this.aggression / 100)
    {
      this.ownFighter.recovery = 1;
      return 0;
    }
    this.ownFighter.recovery = 0;
    if (this.energy > 200) {
      this.energy = 200;
    }
    if (this.energy < 0) {
      this.energy = 0;
    }
    // The deficit stays within 0..100: energy under 100 counts as 100, and energy 150 gives 50.
    int energyDeficit = 200 - this.energy;
    if (this.energy < 100) {
      energyDeficit = 100;
    }
    // With energy 150, speedFactor 2 and baseRoll 0, randomPercent(1) is always 0, so the result
    // is 3.
    return (byte)(randomPercent(this.speedFactor * energyDeficit / 100 + this.baseRoll) + 3);
  }
  
  // --- Hauptlogik jeder Frame-Tick ---
  public void decide(int inputMask)
  {
    if ((this.ownFighter.state == 9) || (this.foeFighter.state == 9)) {
      return;
    }
    this.distX = (this.ownFighter.hp - this.foeFighter.hp);
    // A gap of 140 hit points gives 140 * 100 / 280 = 50.
    this.distPct = (Math.abs(this.distX) * 100 / 280);
    // When ahead, the AI retreats only below 10 energy; when behind, the threshold grows with the
    // gap, for example to 50.
    if (this.distX > 0) {
      this.retreatThreshold = 10;
    } else {
      this.retreatThreshold = this.distPct;
    }
    this.deltaY = (this.ownFighter.centerX - this.foeFighter.centerX);
    this.gapY = Math.abs(this.deltaY);
    
    this.priorityFlag = 0;
    if ((this.ownFighter.state == 5) && (this.foeFighter.state == 5))
    {
      if (this.ownFighter.frame > this.foeFighter.frame) {
        this.priorityFlag = 1;
      }
    }
    
    // Each step returns 1 once it has issued an action, which ends the chain for this tick.
    if (this.priorityFlag == 0)
    {
      if (chooseMovement() == 0)
      {
        if (tryAttackEnemy(inputMask) == 0)
        {
          if (tryCounter() == 0)
          {
            moveTowardFoe();
            return;
          }
        }
      }
    }
  }
  
  /** Bewegungs-KI: Rückzug bei wenig Energie (Richtung abhängig von der Position), sonst Wahl des nächsten Zustands. */
  private byte chooseMovement()
  {
    int moved = 0;
    if ((this.energy < this.retreatThreshold) && (this.gapY <= 560))
    {
      int evadeLeft = 0;
      int evadeRight = 1;
      // Far from leftBound (over 3000) or close to it (under 600), facing decides whether action 3
      // replaces a sidestep.
      if (this.ownFighter.worldX - this.ownFighter.leftBound > 3000)
      {
        if (this.ownFighter.facing == 0)
        {
          evadeLeft = 0;
          evadeRight = 1;
        }
        else
        {
          evadeLeft = 1;
          evadeRight = 0;
        }
      }
      if (this.ownFighter.worldX - this.ownFighter.leftBound < 600)
      {
        if (this.ownFighter.facing == 1)
        {
          evadeLeft = 0;
          evadeRight = 1;
        }
        else
        {
          evadeLeft = 1;
          evadeRight = 0;
        }
      }
      if (evadeLeft == 1)
      {
        this.ownFighter.setAction((byte)3, (byte)4);
        moved = 1;
      }
      else
      {
        int speed = 16;
        // Rolls above 60 are 39 of 100; the slow sidestep also lifts energy above the threshold,
        // so the next tick does not retreat again.
        if ((randomPercent(100) > 60) && (this.distPct < 40))
        {
          speed = 4;
          this.energy = (this.retreatThreshold + 10);
        }
        // evadeRight is always 1 here, so the sign of deltaY alone picks action 1 or 2.
        if ((this.deltaY < 0) && (evadeRight == 1))
        {
          this.ownFighter.setAction((byte)1, (byte)speed);
          moved = 1;
        }
        else
        {
          this.ownFighter.setAction((byte)2, (byte)speed);
          moved = 1;
        }
      }
      // Mode 3 makes the next non-retreat tick pick a fresh mode.
      this.state = 3;
    }
    else if (this.state == 3)
    {
      this.idleTicks = 0;
      
      int r = randomPercent(100);
      // Ahead, mode 0 dominates; behind, mode 2 does. For example, ahead with distPct 45, r 0..10
      // gives 2, 11..20 gives 1 and the rest gives 0.
      if (this.distX > 0)
      {
        if (this.distPct >= 60) {
          this.state = 0;
        } else if (this.distPct >= 40) {
          if (r <= 10) {
            this.state = 2;
          } else if (r <= 20) {
            this.state = 1;
          } else {
            this.state = 0;
          }
        } else if (r <= 10) {
          this.state = 2;
        } else if (r <= 30) {
          this.state = 1;
        } else {
          this.state = 0;
        }
      }
      else if (this.distPct >= 60) {
        this.state = 2;
      } else if (this.distPct >= 40) {
        if (r <= 20) {
          this.state = 0;
        } else if (r <= 35) {
          this.state = 1;
        } else {
          this.state = 2;
        }
      } else if (r <= 30) {
        this.state = 0;
      } else if (r <= 45) {
        this.state = 1;
      } else {
        this.state = 2;
      }
    }
    // At 30, the next moveTowardFoe passes 30 and issues action 3, unless an attack or counter
    // check resets the count first.
    if ((this.state == 0) && (randomPercent(100) > 60)) {
      this.idleTicks = 30;
    }
    // Only a retreat returns 1; after a mode re-pick the chain continues this tick.
    return (byte)moved;
  }
  
  /** Angriffs-KI: greift in Reichweite an, bei gegnerischem Angriff mit passendem Gegenzug. */
  private byte tryAttackEnemy(int inputMask)
  {
    int attacked = 0;
    if ((this.ownFighter.state != 5) && (inputMask == 0) && (this.gapY <= 370))
    {
      this.idleTicks = 0;
      // randomPercent(99) yields 0..98, so aggression 100 always passes.
      if ((this.foeFighter.state == 5) && (randomPercent(99) < this.aggression))
      {
        // Only foe anims 3, 19 and 7 get a reply; any other leaves attacked at 0 and falls through
        // to tryCounter.
        if ((this.foeFighter.animId == 3) || (this.foeFighter.animId == 19))
        {
          this.ownFighter.setAction((byte)5, (byte)7);
          attacked = 1;
          this.priorityFlag = 1;
        }
        else if (this.foeFighter.animId == 7)
        {
          this.ownFighter.setAction((byte)5, (byte)19);
          attacked = 1;
          this.priorityFlag = 1;
        }
      }
      else
      {
        // Picks the even slot of one of the first five pairs.
        int r = randomPercent(5);
        this.ownFighter.setAction((byte)5, COMBO_PAIRS[(r * 2)]);
        attacked = 1;
      }
    }
    if (attacked == 1) {
      this.state = 4;
    }
    return (byte)attacked;
  }
  
  /** Abwehr-Logik: reagiert mit einer von der Wahrscheinlichkeit abhängigen Abwehr auf einen gegnerischen Angriff. */
  private byte tryCounter()
  {
    int countered = 0;
    if ((this.ownFighter.state != 6) && (this.foeFighter.state == 5) && (this.priorityFlag == 0) && (this.gapY <= 420))
    {
      this.idleTicks = 0;
      for (int i = 0; i < 5; i++) {
        // The even slot holds a foe attack id; the odd slot after it holds the matching action.
        if (this.foeFighter.animId == COMBO_PAIRS[(i * 2)])
        {
          // Frames 0 and 1 get no reaction, but the break still ends the scan.
          if (this.foeFighter.getFrame() > 1)
          {
            byte blockTable = COMBO_PAIRS[(i * 2 + 1)];
            // With guardLimit 38 and repeatCount 2, this is 38 + 62 * 2 / 5 = 62, or 46 after a
            // special.
            int guardChance = this.guardLimit + (100 - this.guardLimit) * this.foeFighter.repeatCount / 5;
            if (this.foeFighter.usedSpecial == 1) {
              guardChance = guardChance * 3 / 4;
            }
            if (randomPercent(100) > guardChance) {
              // A random odd slot from the first four pairs may still be the matching one.
              this.ownFighter.setAction((byte)6, COMBO_PAIRS[(randomPercent(4) * 2 + 1)]);
            } else {
              this.ownFighter.setAction((byte)6, blockTable);
            }
            countered = 1;
          }
          break;
        }
      }
    }
    if (countered == 1) {
      this.state = 4;
    }
    return (byte)countered;
  }
  
  /** Annäherung und Ausweichen, Energie-Regeneration. */
  private void moveTowardFoe()
  {
    this.idleTicks += 1;
    // With aggression 50, energy below 125 gains 18 per tick, so it can overshoot the cap.
    if ((this.state != 5) && (this.state != 4) && (this.energy < 100 + 50 * this.aggression / 100)) {
      this.energy += 8 + 20 * this.aggression / 100;
    }
    if ((this.state == 0) || (((this.state == 4) && (this.gapY > 350))))
    {
      if ((this.state == 4) && (this.idleTicks > 10) && (this.energy > 100)) {
        this.energy -= 3;
      }
      if (this.idleTicks > 30)
      {
        this.ownFighter.setAction((byte)3, (byte)4);
        this.idleTicks = 0;
      }
      else if (this.deltaY < 0)
      {
        if (this.ownFighter.state != 1) {
          this.ownFighter.setAction((byte)1, (byte)1);
        }
      }
      else if (this.ownFighter.state != 2) {
        this.ownFighter.setAction((byte)2, (byte)1);
      }
    }
    else if (this.state == 2)
    {
      if (this.gapY <= 660)
      {
        // Near either edge the mode switches to 1 for later ticks, but this tick still moves.
        if ((this.ownFighter.worldX - this.ownFighter.leftBound > 3550) || (this.ownFighter.worldX - this.ownFighter.leftBound < 300)) {
          this.state = 1;
        }
        // This uses the opposite action of mode 0 for the same sign of deltaY.
        if (this.deltaY > 0)
        {
          if (this.ownFighter.state != 1) {
            this.ownFighter.setAction((byte)1, (byte)2);
          }
        }
        else if (this.ownFighter.state != 2) {
          this.ownFighter.setAction((byte)2, (byte)2);
        }
      }
      else if (this.gapY >= 730) {
        this.ownFighter.setAction((byte)0, (byte)0);
      }
    }
    else if (this.state == 1) {
      this.ownFighter.setAction((byte)0, (byte)0);
    }
  }
  
  /**
   * nextInt() % 100 lies in -99..99 before Math.abs, so randomPercent(1) is always 0 and
   * randomPercent(99) gives 0..98.
   */
  private int randomPercent(int frac)
  {
    // Scales a 0..99 roll by frac/100, so randomPercent(5) yields 0..4 and randomPercent(4) yields
    // 0..3; callers use these as indexes into COMBO_PAIRS pairs.
    return Math.abs(this.rng.nextInt() % 100) * frac / 100;
  }
}
