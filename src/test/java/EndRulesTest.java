/*
 * Checks the end-of-level rules on a one-drop board: a drop that clears the board wins, while a
 * drop that leaves bubbles loses only once the board is idle.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Конец уровня: проигрыш только когда капли не летят; очищенное поле - победа, даже последней каплей
public class EndRulesTest {

    @Test
    public void lastDropThatClearsTheBoardWins() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("0...................................");
        m.drops = 1;
        Play.key(Play.FIRE);
        // Waits frames until either end flag is raised, so the assertions can tell which one
        // fired.
        Play.until("конец уровня", () -> Play.flag("levelClear") || Play.flag("levelFail"));
        assertTrue(Play.flag("levelClear"));
        assertFalse(Play.flag("levelFail"));
    }

    @Test
    public void outOfDropsLosesOnlyAfterTheDropletsLand() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("0.....1.............................");
        m.drops = 1;
        Play.key(Play.FIRE);
        Play.until("капля потрачена", () -> m.drops == 0);
        // Drops already reads zero, yet the board is still busy and the loss is held back.
        assertFalse(m.isBoardIdle());
        assertFalse(Play.flag("levelFail"));
        Play.until("проигрыш", () -> Play.flag("levelFail"));
        assertTrue(m.isBoardIdle());
        // Cell 6 has grown from frame 1 to frame 0 but is still on the board, so the level is
        // lost.
        assertEquals("......0.............................", Play.cells());
    }
}
