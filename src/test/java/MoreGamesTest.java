/*
 * Opens the more-games prompt and declines it, then accepts and checks that the midlet ends and
 * the site request is logged.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.microemu.log.Logger;

// Задача 13: "другие игры" - вопрос, адрес сайта телефону (platformRequest), конец мидлета
public class MoreGamesTest {

    @Test
    public void askThenHandTheSiteToThePhoneAndEnd() {
        Play.toMenu(false);
        Vector messages = new Vector();
        // Collects emulator log messages so the request made on accept can be found.
        Logger.addAppender(event -> messages.addElement(event.getMessage()));
        Play.key(Play.RIGHT);
        Play.key(Play.FIRE);
        assertTrue(Play.flag("downloadPrompt"));
        Play.key(Play.SOFT_RIGHT);
        assertFalse("отказ", Play.flag("downloadPrompt"));
        assertFalse(Play.destroyed());

        Play.key(Play.FIRE);
        Play.key(Play.SOFT_LEFT);
        assertTrue(Play.destroyed());
        // Polls for up to 20 seconds for the logged request.
        Play.waitFor(() -> messages.toString().contains("http://games.example/dn.php?"));
    }
}
