/*
 * Starts the midlet and checks that the splash is shown first, yet the game canvas is current once
 * start returns.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;

import org.junit.Test;

// Задача 1: запуск
public class StartTest {

    @Test
    public void splashThenGameScreenWithSoundQuestion() {
        Play.start();
        assertTrue(Play.shownFirst instanceof SplashCanvas);
        assertSame(Play.canvas(), Display.getDisplay(Play.midlet).getCurrent());
        assertEquals(0, Play.model().nextState);

        Play.takeOver();
        Play.frame();
        // The sound question needs yellow labels in both bottom corners.
        assertTrue("есть", Play.share(0xf1f33a, 0, 295, 40, 25) > 0);
        assertTrue("нет", Play.share(0xf1f33a, 200, 295, 40, 25) > 0);
    }
}
