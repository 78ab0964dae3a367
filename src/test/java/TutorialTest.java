/*
 * Plays the tutorial by letting frames run and pressing FIRE whenever a hint wants scrolling,
 * until the script blocks. Then FIRE moves through loading into real play.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 5: обучение по шагам, затем загрузка и настоящая игра
public class TutorialTest {

    @Test
    public void scriptedStepsThenRealGame() {
        Play.toBoard(true);
        GameLogic m = Play.model();
        GameCanvas c = Play.canvas();
        assertTrue(c.teaching);
        Play.until("шаг 9", () -> {
            if (Play.flag("scrollPending")) {
                Play.key(Play.FIRE); // листать подсказку
            }
            return Play.flag("teachBlocked");
        });
        // Step 9 is where the script waits for FIRE.
        assertEquals(9, Play.get(c, "teachStep"));
        assertEquals("все страницы подсказки", 6, m.scrollOffset);
        assertEquals("капли поставлены", "....................................", Play.cells());

        Play.key(Play.FIRE);
        Play.until("загрузка", () -> GameLogic.screen == 12 && Play.flag("loadingDone"));
        assertFalse(c.teaching);
        Play.key(Play.FIRE);
        Play.until("настоящая игра", () -> GameLogic.screen == 3 && c.canPlace);
        assertFalse(Play.flag("teachIntro"));
        // Real play must start with the intro flag cleared and 10 drops.
        assertEquals(10, m.drops);
    }
}
