/*
 * Shows text boxes for entering a continue password or displaying one, and handles their OK and
 * Cancel commands. textBox doubles as state: clearing it on success, cancel or dismissal makes
 * commandAction resume the game and show it again. A wrong entry keeps the box up behind an error
 * alert. entering tells which box is open.
 */
package app.mirivex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class PasswordForm implements CommandListener {

    Game game;
    TextBox textBox;
    boolean entering;

    public PasswordForm(Game game) {
        this.game = game;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.getCommandType() == Command.OK) {
            if (entering) {
                String password = textBox.getString();
                // Only an 80-character entry reaches checkPassword; any other length alerts and
                // returns to the box, since textBox stays set.
                if (password.length() != 80) {                        
                    Alert alert = new Alert("错误", "密码长度错误", null,
                            AlertType.ERROR);
                    Display.getDisplay(MIDletApp.instance).setCurrent(alert, textBox);
                } else if (!game.checkPassword(password)) {
                    Alert alert = new Alert("错误", "密码不正确", null,
                            AlertType.ERROR);
                    Display.getDisplay(MIDletApp.instance).setCurrent(alert, textBox);
                } else {
                    textBox = null;
                }            
            } else {
                textBox = null;
            }
        } else if (command.getCommandType() == Command.CANCEL) {
            textBox = null;
            if (entering) {
                game.resume();
            }
        }
        // Reached after every command; a textBox still set means an error alert is showing, so the
        // game is not resumed.
        if (textBox == null) {
            game.resume();
            Display.getDisplay(MIDletApp.instance).setCurrent(game);
        }
    }

    public final void showContinuePrompt() {
        entering = true;
        // The maximum of 80 matches the exact length commandAction requires.
        textBox = new TextBox("游戏接续", null, 80, TextField.ANY);
        textBox.setCommandListener(this);
        textBox.addCommand(new Command("确定", Command.OK, 1));
        textBox.addCommand(new Command("取消", Command.CANCEL, 1));
        Display.getDisplay(MIDletApp.instance).setCurrent(textBox);
    }

    public final void showPassword(String password) {
        // With entering false, OK or any command simply clears the box and returns to the game.
        entering = false;
        // The 120-character limit must hold this prefix plus password.
        textBox = new TextBox("接续密码", "请记下以下密码：\n\n" + password, 120, TextField.ANY);
        textBox.setCommandListener(this);
        textBox.addCommand(new Command("结束", Command.OK, 1));
        Display.getDisplay(MIDletApp.instance).setCurrent(textBox);
    }
}
