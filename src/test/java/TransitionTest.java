/*
 * Opens a screen through the board's soft menu and measures its grey coverage. It then leaves for
 * the main menu and samples each frame of the transition until the screen changes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 15: смена экрана через эффект перехода
public class TransitionTest {

    @Test
    public void screenChangeCoversTheOldScreenThenRevealsTheNew() {
        Play.toBoard(false);
        Play.key(Play.SOFT_LEFT);
        Play.key(Play.UP);
        Play.key(Play.FIRE);
        double before = Play.share(0xd3cfc8, 0, 0, 240, 320);
        Play.key(Play.SOFT_LEFT); // в главное меню
        assertTrue(Play.transition());
        int effect = (Byte) Play.get(Play.canvas(), "pendingScene");
        assertTrue(effect >= 1 && effect <= 5);

        double least = before;
        // The covering half runs while screen is 8. The smallest grey share seen there must fall
        // under 5%, and afterwards the reverse half must be active.
        while (GameLogic.screen == 8) {
            least = Math.min(least, Play.share(0xd3cfc8, 0, 0, 240, 320));
            Play.frame();
        }
        assertTrue(before > 0.5);
        assertTrue("эффект " + effect + " закрыл экран", least < 0.05);
        assertTrue("обратный ход", Play.transition() && Play.flag("transitionReverse"));
        Play.until("конец перехода", () -> !Play.transition());
        assertEquals(2, GameLogic.screen);

        // заливка затемнения нулевой ширины, дважды подряд, не падает
        SpriteRenderer.draw(Play.g, 0, 0, 0, 320, 0x80000000, 1);
        SpriteRenderer.draw(Play.g, 0, 0, 0, 320, 0x40000000, 2);
    }
}
