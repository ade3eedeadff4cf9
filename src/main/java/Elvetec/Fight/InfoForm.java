/*
 * Shows one of five screens on a single Form, chosen by the shared MainClass.instance.screenIndex:
 * instructions, skill level, high scores, options, or name entry for a new record. The constructor
 * builds the items for the current mode. Later, commandAction reads the same index to copy choices
 * back into MainClass.instance, persist them with saveHighScore((byte) 0), and switch screens.
 * screenIndex must not change between building and the command, because both steps branch on it
 * and each mode's fields exist only in that mode.
 */
package Elvetec.Fight;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class InfoForm extends Form implements CommandListener, FightConstants {
   // Title and command label for each form mode, in pairs
   String s[] = {"Instructions", "Back", "Skill Level", "Ok", "High Score", "Back",
   "Options", "Ok", "New Record", "Ok"};
   /**
    * Exclusive skill choice, created only in mode 2 and read back in commandAction.
    */
   ChoiceGroup c;
   /**
    * Sound and vibration toggles, created only in mode 4.
    */
   ChoiceGroup opc;
   /**
    * Name entry, created only in mode 5.
    */
   TextField t;

   public InfoForm() {
      // Title starts empty and is set from s in buildContent.
      super( "" );
      try {
         // Any exception, such as an out-of-range index, is dropped, leaving whatever items were
         // appended before it.
         buildContent();
      } catch( Exception e ) {
      }
   }

   private void buildContent() throws Exception {
      System.gc();
      // screenIndex must be 1 to 5: mode 3 reads s[4] and s[5], giving "High Score" and "Back". Any
      // other mode throws, and the empty catch leaves a blank form.
      setTitle( s[(MainClass.instance.screenIndex-1)*2] );
      setCommandListener( this );
      addCommand( new Command( s[(MainClass.instance.screenIndex-1)*2+1], Command.BACK, 0 ) );
      if( MainClass.instance.screenIndex == 1 )
         append( "Best of 3 rounds wins combat.\n"+
         "Complete all 8 levels.\n\n"+
         "MOVEMENTS:\n Jump.   5\n Duck.   8\n Left.    7\n Right.   9\n"+
         " Long jump.\n (7 or 9) + jump\n\n"+
         "ATTACK: (1 or 3)\n\n"+
         "COMBO ATTACK:\nmovement + attack\n\n"+
         "DEFENCE: (4 or 6)" );
      else if( MainClass.instance.screenIndex == 2 ) {
         String o[] = { "Easy", "Medium", "Expert" };
         c = new ChoiceGroup( "", Choice.EXCLUSIVE, o, null );
         append( c );
         // level must be 0 to 2, or this throws and the constructor swallows the exception.
         c.setSelectedIndex( MainClass.instance.level, true );
      } else if( MainClass.instance.screenIndex == 4 ) {
         String o[] = { "Sound", "Vibration" };
         opc = new ChoiceGroup( "", Choice.MULTIPLE, o, null );
         append( opc );
         opc.setSelectedIndex( 0, MainClass.instance.sfxOn );
         opc.setSelectedIndex( 1, MainClass.instance.vibrationOn );
      } else if( MainClass.instance.screenIndex == 3 ) {
         // Clear uses type OK so commandAction can tell it apart from the BACK command, which just
         // leaves to screen 6.
         addCommand( new Command( "Clear", Command.OK, 1 ) );
         append("1º. "+MainClass.instance.name1+"---"+Integer.toString( MainClass.instance.score1 )+"\n");
         append("2º. "+MainClass.instance.name2+"---"+Integer.toString( MainClass.instance.score2 )+"\n");
         append("3º. "+MainClass.instance.name3+"---"+Integer.toString( MainClass.instance.score3 )+"\n");
      } else if( MainClass.instance.screenIndex == 5 ) {
         // Limited to 3 characters, so the padding in commandAction always adds at least three
         // spaces.
         t = new TextField ( "Name? ", "", 3, TextField.ANY );
         append( t );
      }
   }

   /**
    * Modes 2 and 4 save and then fall through to screen 6; OK in mode 3 and any command in mode 5
    * return to screen 3 instead.
    */
   public void commandAction( Command c, Displayable s ) {
      if( MainClass.instance.screenIndex == 2 ) {
         MainClass.instance.level = this.c.getSelectedIndex();
         MainClass.instance.saveHighScore((byte) 0 );
      } else if( MainClass.instance.screenIndex == 4 ) {
         MainClass.instance.sfxOn = opc.isSelected( 0 );
         MainClass.instance.vibrationOn = opc.isSelected( 1 );
         MainClass.instance.saveHighScore((byte) 0 );
      }
      else if( MainClass.instance.screenIndex == 3 && c.getCommandType() == Command.OK ) {
         // Clearing restores a fixed table of three "***" names with 4000, 2000 and 1000, then
         // reshows the scores.
         MainClass.instance.name1 = "***";
         MainClass.instance.name2 = "***";
         MainClass.instance.name3 = "***";
         MainClass.instance.score1 = 4000;
         MainClass.instance.score2 = 2000;
         MainClass.instance.score3 = 1000;
         MainClass.instance.saveHighScore((byte) 0 );
         MainClass.instance.setScreen((byte) 3 );
         return;
      }
      else if( MainClass.instance.screenIndex == 5 ) {
         String aux = t.getString();
         String pad = new String( "      " );
         // Pad the entered name with spaces to 6 characters
         if( t.getString().length() < 6 )
            aux = ( t.getString() ).concat( new String( pad.toCharArray(), 0, 6-aux.length() ) );
         // The new score shifts lower entries down one place and drops the old third. Example:
         // with 4000, 2000, 1000 and a score of 2500, it becomes second and 2000 moves to third. A
         // score equal to an entry is not greater, so it ranks below it. Anything not beating
         // score2 takes third place.
         if( MainClass.instance.score > MainClass.instance.score1 ) {
            MainClass.instance.name3 = MainClass.instance.name2;
            MainClass.instance.name2 = MainClass.instance.name1;
            MainClass.instance.name1 = aux;
            MainClass.instance.score3 = MainClass.instance.score2;
            MainClass.instance.score2 = MainClass.instance.score1;
            MainClass.instance.score1 = MainClass.instance.score;
         } else if( MainClass.instance.score > MainClass.instance.score2 ) {
            MainClass.instance.name3 = MainClass.instance.name2;
            MainClass.instance.name2 = aux;
            MainClass.instance.score3 = MainClass.instance.score2;
            MainClass.instance.score2 = MainClass.instance.score;
         } else {
            MainClass.instance.name3 = aux;
            MainClass.instance.score3 = MainClass.instance.score;
         }
         MainClass.instance.saveHighScore((byte) 0 );
         MainClass.instance.setScreen((byte) 3 );
         return;
      }
      // Reached by modes 1 and 2, mode 4 and Back on mode 3.
      MainClass.instance.setScreen((byte) 6 );
   }
}
