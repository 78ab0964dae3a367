/*
 * Starts a new game from the main menu and checks that OK is ignored until loading finishes, then
 * that the board opens with ten drops and a tutorial offer that holds play until it is declined.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 4: новая игра - загрузка, доска, предложение обучения
public class NewGameTest {

    @Test
    public void loadingThenBoardThatOffersTheTutorial() {
        Play.toMenu(false);
        GameLogic m = Play.model();
        Play.key(Play.FIRE);
        Play.until("загрузка", () -> GameLogic.screen == 12 && !Play.transition());
        Play.key(Play.FIRE);
        assertEquals("до конца загрузки ОК не действует", 12, GameLogic.screen);

        Play.until("загружено", () -> Play.flag("loadingDone"));
        Play.key(Play.FIRE);
        Play.until("доска", () -> GameLogic.screen == 3 && !Play.transition());
        assertTrue(Play.flag("teachIntro"));
        assertEquals("капель в запасе", 10, m.drops);
        Play.frames(5);
        // Five frames pass with the tutorial question open, and placing stays locked.
        assertFalse("поле не готово, пока открыт вопрос", Play.canvas().canPlace);

        // Declining turns teaching off.
        Play.key(Play.SOFT_RIGHT);
        assertFalse(Play.canvas().teaching);
        Play.until("поле готово", () -> Play.canvas().canPlace);
    }
}
