/*
 * Opens options from the main menu and toggles sound with OK and the 5 digit key, checking that
 * music starts and is dropped, then goes back with the item kept.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

// Задача 11: опции - ОК переключает звук, музыка останавливается и играет, правая софт-клавиша - назад
public class OptionsTest {

    @Test
    public void okTogglesSoundAndMusic() {
        Play.toMenu(false);
        GameLogic m = Play.model();
        Play.key(Play.RIGHT);
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        assertEquals(9, GameLogic.screen);

        // Sound starts off, as toMenu answered no.
        Play.key(Play.FIRE);
        assertTrue(m.soundOn);
        assertEquals("музыка играет", Player.STARTED, m.musicPlayer.getState());
        Play.key(53);
        assertFalse(m.soundOn);
        assertNull("музыка остановлена", m.musicPlayer);

        Play.key(Play.SOFT_RIGHT);
        assertEquals(2, GameLogic.screen);
        assertEquals(2, m.nextState);
    }
}
