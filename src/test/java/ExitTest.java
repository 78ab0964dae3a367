/*
 * Walks the exit item of the main menu: declining the confirmation closes it, accepting it leads
 * to the download offer, and declining that ends the midlet.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 13: выход - подтверждение, затем предложение скачать или конец мидлета
public class ExitTest {

    @Test
    public void confirmThenOfferTheDownloadOrEnd() {
        Play.toMenu(false);
        // Left from item 0 wraps to the last item, exit.
        Play.key(Play.LEFT);
        Play.key(Play.FIRE);
        assertTrue(Play.flag("exitPrompt"));
        Play.key(Play.SOFT_RIGHT);
        assertFalse("отказ от выхода", Play.flag("exitPrompt"));

        Play.key(Play.FIRE);
        Play.key(Play.SOFT_LEFT);
        assertTrue("предложение скачать", Play.flag("exitDownloadPrompt"));
        assertFalse(Play.destroyed());
        Play.key(Play.SOFT_RIGHT);
        assertTrue(Play.destroyed());
    }
}
