/*
 * Opens help from the main menu and pages its text with direction and digit keys within fixed
 * bounds, then goes back and opens the authors screen, checking that the text is released and the
 * menu item kept.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 12: справка и авторы - текст листается вверх и вниз, по страницам влево и вправо, назад
public class HelpTest {

    @Test
    public void helpScrollsWithinItsTextAndAuthorsOpen() {
        Play.toMenu(false);
        GameLogic m = Play.model();
        GameCanvas c = Play.canvas();
        for (int i = 0; i < 3; i++) {
            Play.key(Play.LEFT);
        }
        Play.key(Play.FIRE);
        assertEquals(10, GameLogic.screen);
        assertTrue(m.textLines[0].length > 3);
        assertEquals("Как играть", m.textLines[0][0]);

        Play.key(Play.UP);
        assertEquals("выше начала не листается", 0, c.scrollOffset);
        // The largest offset is all lines minus one visible area: for example, 20 lines of 16
        // points in a 200-point area give 320 - 200 = 120.
        int end = m.textLines[0].length * Fonts.height - m.textHeight;
        int pages = 0;
        while (c.scrollOffset < end) {
            int before = c.scrollOffset;
            Play.key(Play.DOWN);
            // Each step moves a page less one line, so one line stays in view.
            assertEquals(before + m.textHeight - Fonts.height, c.scrollOffset);
            pages++;
        }
        assertTrue(pages > 0);
        int last = c.scrollOffset;
        // Key 56, the 8 digit key, acts as down.
        Play.key(56);
        assertEquals("ниже конца не листается", last, c.scrollOffset);
        Play.key(Play.RIGHT);
        assertEquals("одна страница", 0, m.scrollOffset);
        Play.key(Play.LEFT);
        assertEquals(last, c.scrollOffset);
        // Key 50, the 2 digit key, scrolls back one step.
        Play.key(50);
        assertEquals(last - (m.textHeight - Fonts.height), c.scrollOffset);

        Play.key(Play.SOFT_RIGHT);
        assertEquals(2, GameLogic.screen);
        assertNull("текст выгружен", m.textLines);
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        assertEquals("авторы", 11, GameLogic.screen);
        assertTrue(m.textLines[0][0].length() > 0);
        Play.key(Play.SOFT_RIGHT);
        assertEquals(2, GameLogic.screen);
        assertEquals(5, m.nextState);
    }
}
