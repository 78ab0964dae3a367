/*
 * Runs the board out of drops with bubbles left and checks the loss, the high-score entry and the
 * way back to the main menu.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 8: капли кончились, пузыри остались - проигрыш, очки в таблицу рекордов, ОК - в меню
public class GameOverTest {

    @Test
    public void outOfDropsEndsTheGameAndRecordsTheScore() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        // Two frame-3 bubbles cannot both go with one drop, so the level is lost.
        Play.board("3.3.................................");
        m.drops = 1;
        m.totalScore = 700;
        Play.key(Play.FIRE);
        Play.until("проигрыш", () -> Play.flag("levelFail"));
        assertFalse(Play.flag("levelClear"));
        assertEquals(0, m.drops);
        assertEquals(700, m.highScores[0]);
        assertEquals("уровень", 1, m.highScoreLevels[0]);

        Play.key(Play.FIRE);
        Play.until("главное меню", () -> GameLogic.screen == 2 && !Play.transition());
    }
}
