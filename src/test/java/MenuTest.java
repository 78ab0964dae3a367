/*
 * Moves through the seven main-menu items in both directions by key, tap and digit key, then opens
 * high scores and returns with the position kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 3: главное меню из 7 пунктов по кругу, ОК открывает выбранный
public class MenuTest {

    @Test
    public void itemsCycleBothWaysAndOkOpensTheChosenOne() {
        Play.toMenu(false);
        GameLogic m = Play.model();
        assertFalse("ответ 'нет' оставляет звук выключенным", m.soundOn);
        assertNull(m.musicPlayer);

        // The seventh press wraps from 6 back to 0.
        for (int i = 1; i <= 7; i++) {
            Play.key(Play.RIGHT);
            assertEquals(i % 7, m.nextState);
        }
        Play.key(Play.LEFT);
        assertEquals(6, m.nextState);
        Play.tap(50, 285); // стрелка влево
        assertEquals(5, m.nextState);
        // Key 52, the 4 digit key, moves left: 5 to 4 to 3.
        Play.key(52);
        Play.key(52);
        assertEquals(3, m.nextState);

        Play.key(Play.FIRE);
        assertEquals("рекорды", 15, GameLogic.screen);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(2, GameLogic.screen);
        assertEquals("позиция меню сохранена", 3, m.nextState);
    }
}
