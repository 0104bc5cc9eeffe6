/*
 * Draws the current stage number on a white canvas, which run repaints every 50 ms unless paused.
 * Keys drive play: 0 exits, star pauses and shows the continue prompt, and fire advances the
 * stage, pauses and shows its password. PasswordForm calls resume to unpause and checkPassword to
 * restore a stage, which it reads from the password's first four characters.
 */
package app.mirivex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The game canvas, which its thread repaints until the MIDlet exits. */
public final class Game extends Canvas implements Runnable {

    PasswordForm passwordForm = new PasswordForm(this);
    int stage = 1;
    boolean paused;

    public final void run() {
        // The loop ends only when MIDletApp.instance becomes null, because interrupts are
        // swallowed, so the thread can take up to one 50 ms sleep to notice an exit.
        while (MIDletApp.instance != null) {
            if (!paused) {
                repaint();
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.drawString("第 " + stage + " 关", 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected final void keyPressed(int keyCode) {
        if (keyCode == KEY_NUM0) {
            MIDletApp.exit();
        } else if (keyCode == KEY_STAR) {
            paused = true;
            passwordForm.showContinuePrompt();
        } else if (getGameAction(keyCode) == FIRE) {
            // The stage is incremented before the password is made, so ending stage 1 shows the
            // password for stage 2.
            stage++;
            paused = true;
            passwordForm.showPassword(password(stage));
        }
    }

    public final void resume() {
        paused = false;
    }

    /** The stage in 4 base-36 digits, then 76 digits derived from it. */
    final String password(int stage) {
        // Pads with zeros and keeps the last four digits, so stage 37 gives "11", then "00011",
        // then "0011".
        String text = "000" + Integer.toString(stage, 36);
        StringBuffer buffer = new StringBuffer(text.substring(text.length() - 4));
        int x = stage;
        while (buffer.length() < 80) {
            // The int arithmetic wraps on overflow, and the unsigned shift keeps the value
            // non-negative, so each appended character is one base-36 digit from 0 to 35.
            x = x * 1103515245 + 12345;
            buffer.append(Integer.toString((x >>> 16) % 36, 36));
        }
        return buffer.toString();
    }

    public final boolean checkPassword(String password) {
        try {
            // A prefix that is not base 36 throws NumberFormatException and yields false; the
            // stage changes only when the whole string equals the regenerated password.
            int stage = Integer.parseInt(password.substring(0, 4), 36);
            if (password.equals(password(stage))) {
                this.stage = stage;
                return true;
            }
        } catch (NumberFormatException e) {
        }
        return false;
    }
}
