/*
 * Main menu list. Its Select command opens the screen at the chosen item's index through
 * MainClass.setScreen, and its Exit command ends the MIDlet.
 */
package Elvetec.Fight;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class b extends List implements CommandListener {
    private static final String[] items = {
        "Play the Game",
        "Instructions",
        "Skill level",
        "High Score",
        "Options"
    };

    public b() {
        super("Laserblade Combat", 3, items, null);
        try {
            addCommands();
        } catch (Exception ignored) {
        }
    }

    private void addCommands() throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command("Select", Command.OK, 1));
        this.addCommand(new Command("Exit", Command.EXIT, 2));
    }

    /**
     * Any command other than EXIT, including the list's implicit select, opens screenClasses at
     * the selected index, so the item order here must match that table.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.EXIT) {
            MainClass.exitGame();
        } else {
            MainClass.instance.setScreen((byte)this.getSelectedIndex());
        }
    }
}
