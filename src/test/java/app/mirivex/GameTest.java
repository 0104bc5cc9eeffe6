/*
 * Starts the MIDlet in a headless emulator once, then runs tests that depend on one another's
 * state. Each test sends keys or commands through DisplayAccess, waits with settle for the
 * emulator to finish, then checks the current screen and the Game fields. Name order matters:
 * test2 leaves stage 2, test3 expects to reach stage 3 from there, and test4 must come last
 * because it ends the MIDlet.
 */
package app.mirivex;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.*;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Plays the MIDlet, started headless in this JVM, in the tests' name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static DisplayAccess display;
    static Game game;

    @BeforeClass
    public static void start() throws Exception {
        // The system class loader lets the test cast the current screen to Game and read
        // MIDletApp.instance directly, since both must use the same classes as the emulator.
        Headless.main(new String[] {"--appclassloader", "system", "app.mirivex.MIDletApp"});
        display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        settle();
        game = (Game) Display.getDisplay(MIDletApp.instance).getCurrent();
    }

    /** Waits until the emulator has handled the events sent so far, and those they send. */
    static void settle() throws Exception {
        // Two rounds are needed because events handled in the first round can queue more events,
        // such as a screen change, which the second callSerially waits behind.
        for (int round = 0; round < 2; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            display.getDisplay().callSerially(latch::countDown);
            // A timeout does not fail here; any later assertion on the screen reports the problem
            // instead.
            latch.await(5, TimeUnit.SECONDS);
        }
    }

    static Thread gameThread() {
        // The game thread is found by its stack, because only a thread running Game.run shows that
        // frame, and exactly one is expected.
        Object[] threads = Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> Arrays.toString(thread.getStackTrace()).contains("Game.run"))
                .toArray();
        assertEquals(1, threads.length);
        return (Thread) threads[0];
    }

    static TextBox press(int keyCode, String title) throws Exception {
        display.keyPressed(keyCode);
        settle();
        TextBox box = (TextBox) display.getCurrent();
        assertEquals(title, box.getTitle());
        return box;
    }

    static void command(String label, int type, TextBox box, int stage) throws Exception {
        display.commandAction(new Command(label, type, 1), box);
        settle();
        assertSame(game, display.getCurrent());
        assertEquals(stage, game.stage);
        assertFalse(game.paused);
    }

    /** Ends the stage and returns the next stage's password as shown. */
    static String endStage() throws Exception {
        // The prompt prefix is ten characters long: eight characters of text and two newlines,
        // which is why the password starts at index 10.
        String text = press(game.getKeyCode(Canvas.FIRE), "接续密码").getString();
        assertEquals("请记下以下密码：\n\n", text.substring(0, 10));
        command("结束", Command.OK, (TextBox) display.getCurrent(), game.stage);
        return text.substring(10);
    }

    static void enter(TextBox box, String password, String error) throws Exception {
        box.setString(password);
        display.commandAction(new Command("确定", Command.OK, 1), box);
        Alert alert = (Alert) display.getCurrent();
        assertEquals(error, alert.getString());
        display.commandAction(Alert.DISMISS_COMMAND, alert);
        settle();
        assertSame(box, display.getCurrent());
    }

    @Test
    public void test1StartShowsGameWithOneThread() throws Exception {
        MIDletBridge.getMIDletAccess().startApp();
        gameThread();
    }

    @Test
    public void test2StageEndShowsPassword() throws Exception {
        assertEquals(80, endStage().length());
        assertEquals(2, game.stage);
    }

    @Test
    public void test3PasswordRestoresStage() throws Exception {
        // This password is for stage 3, because test2 left the game at stage 2. The second
        // endStage moves to stage 4, so restoring to 3 really changes the stage.
        String password = endStage();
        endStage();
        TextBox box = press(Canvas.KEY_STAR, "游戏接续");
        enter(box, "12345", "密码长度错误");
        enter(box, password.substring(0, 79) + "!", "密码不正确");
        // A non-base-36 first character makes the stage parse fail, which is a different path to
        // the same error as the changed last character.
        enter(box, "!" + password.substring(1), "密码不正确");
        box.setString(password);
        command("确定", Command.OK, box, 3);
        command("取消", Command.CANCEL, press(Canvas.KEY_STAR, "游戏接续"), 3);
    }

    @Test
    public void test4ZeroExits() throws Exception {
        Thread thread = gameThread();
        display.keyPressed(Canvas.KEY_NUM0);
        // Waits up to five seconds for run to see the null instance and return.
        thread.join(5000);
        assertNull(MIDletApp.instance);
        assertFalse(thread.isAlive());
    }
}
