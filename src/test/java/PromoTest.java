/*
 * Walks the midlet through a pause and resume. pauseApp must raise the promo overlay and stop the
 * music, startApp must keep the same canvas current, and only FIRE clears the overlay.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.Test;

// Задача 14: телефон приостановил мидлет - при возврате промо-экран, ОК убирает его и возобновляет звук
public class PromoTest {

    @Test
    public void pauseShowsThePromoUntilOkAndResumesTheMusic() {
        Play.toMenu(true);
        GameLogic m = Play.model();
        assertEquals(Player.STARTED, m.musicPlayer.getState());

        Play.midlet.pauseApp();
        assertTrue(Play.canvas().promoShowing);
        assertNotEquals("музыка остановлена", Player.STARTED, m.musicPlayer.getState());
        Play.midlet.startApp();
        assertSame("без новой заставки", Play.canvas(), Display.getDisplay(Play.midlet).getCurrent());

        int state = m.state;
        // RIGHT shows that other keys are swallowed: the game state and nextState stay put, and
        // yellow promo text is still drawn in the band starting at y 140.
        Play.key(Play.RIGHT);
        assertTrue(Play.canvas().promoShowing);
        assertEquals("игра стоит", state, m.state);
        assertEquals(0, m.nextState);
        assertTrue("промо-строка", Play.share(0xf1f33a, 0, 140, 240, 40) > 0);

        Play.key(Play.FIRE);
        assertFalse(Play.canvas().promoShowing);
        assertEquals(Player.STARTED, m.musicPlayer.getState());
        assertEquals(2, GameLogic.screen);
    }
}
