package Elvetec.Fight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class PlayTest {

    @Test
    public void theComputerBeatsAnIdlePlayerUntilGameOverAndAKeyReturnsToTheMenu() throws Exception {
        Emulator.start();
        b menu = Emulator.waitForScreen(b.class);
        menu.setSelectedIndex(0, true);
        menu.commandAction(List.SELECT_COMMAND, menu);
        final FightCanvas fight = Emulator.waitForScreen(FightCanvas.class);
        final Field phase = FightCanvas.class.getDeclaredField("phase");
        phase.setAccessible(true);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return phase.getByte(fight) == 2;
            }
        });
        // The stage card left its own palette on the picture between fights.
        assertEquals(16, FightCanvas.interPhaseImage.paletteIndex);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return FightCanvas.player1.hp < 280;
            }
        });
        // The computer wins two rounds: the stage is lost and the game over screen waits for a key.
        // Its picture takes palette 12 just after the phase is set, on the timer's thread.
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return phase.getByte(fight) == 3 && FightCanvas.interPhaseImage.paletteIndex == 12;
            }
        });
        assertTrue(FightCanvas.player1.hp <= 0);
        fight.keyPressed(Canvas.KEY_NUM5);
        Emulator.waitForScreen(b.class);
        assertEquals(6, MainClass.instance.screenIndex);
        assertEquals(0, MainClass.instance.score);
    }
}
