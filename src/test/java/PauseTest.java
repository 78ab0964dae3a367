/*
 * Pauses a game and walks the four pause items: continue keeps the board, options and help return
 * to pause, and the last item asks before leaving for the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 10: пауза в игре - продолжить, опции, справка, в меню с подтверждением
public class PauseTest {

    @Test
    public void pauseMenuItemsAndReturnToMainMenu() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("0.1.................................");
        Play.key(Play.SOFT_LEFT);
        assertEquals(8, GameLogic.screen);
        assertEquals(4, m.menuCount);
        // Up from item 0 wraps to item 3.
        Play.key(Play.UP);
        assertEquals("по кругу", 3, m.nextState);
        Play.key(Play.DOWN);
        assertEquals(0, m.nextState);

        Play.key(Play.FIRE);
        assertEquals("продолжить", 3, GameLogic.screen);
        assertEquals("поле сохранено", "0.1.................................", Play.cells());

        // One DOWN from the pause menu's first item reaches options.
        Play.key(Play.SOFT_LEFT);
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals("опции", 9, GameLogic.screen);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(8, GameLogic.screen);
        assertEquals(1, m.nextState);
        // Pause keeps item 1 after options, so one more DOWN reaches help.
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertEquals("справка", 10, GameLogic.screen);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(8, GameLogic.screen);

        // After help, one more DOWN selects the return item.
        Play.key(Play.DOWN);
        Play.key(Play.FIRE);
        assertTrue(Play.flag("returnCoverShowing"));
        Play.key(Play.SOFT_RIGHT);
        assertFalse("отказ от выхода", Play.flag("returnCoverShowing"));
        Play.key(Play.FIRE);
        Play.key(Play.SOFT_LEFT);
        Play.until("главное меню", () -> GameLogic.screen == 2 && !Play.transition());
    }
}
