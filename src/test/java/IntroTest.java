/*
 * Drives the start from the sound question through the logo and both cutscenes to the main menu,
 * with sound turned on.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 2: вопрос о звуке, логотип, заставки cg1 и cg2, "Нажмите ОК"
public class IntroTest {

    @Test
    public void soundOnThenLogoAndCutscenesThenMenu() {
        Play.takeOver();
        GameLogic m = Play.model();
        Play.tap(10, 310); // "есть"
        assertTrue(m.soundOn);
        assertNotNull("музыка логотипа", m.musicPlayer);
        assertEquals(1, m.nextState);

        Play.until("логотип", () -> GameLogic.screen == 1);
        assertNotNull("музыка заставки", m.musicPlayer);
        // The logo cannot be skipped: OK leaves the screen at 1.
        Play.key(Play.FIRE);
        assertEquals("заставку не пропустить", 1, GameLogic.screen);

        // Waits until the cutscene animation stands on its last frame.
        Play.until("cg2 до конца", () -> Play.flag("cgPlayed")
                && m.state == ((AnuPlayer) Play.get(Play.canvas(), "cgAnimation")).getLastFrame());
        Play.key(Play.FIRE);
        Play.until("главное меню", () -> GameLogic.screen == 2);
    }
}
