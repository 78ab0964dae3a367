/*
 * Moves the cursor by keys and grows a bubble with one drop, then fires by tap to start a chain
 * reaction and checks cells, drops and score.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 6: курсор, капли из запаса, пузыри лопаются цепочкой, очки
public class PlayTest {

    @Test
    public void cursorDropsAndChainReaction() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("0.0..1.......................3......");
        int[] keys = {Play.RIGHT, Play.DOWN, Play.LEFT, Play.UP, Play.LEFT, 50};
        // On the 6-wide board, Left from cell 0 wraps to 35, and key 50 moves up from 35 to 29.
        int[] cells = {1, 7, 6, 0, 35, 29};
        for (int i = 0; i < keys.length; i++) {
            Play.key(keys[i]);
            assertEquals(cells[i], m.timer);
        }

        Play.key(Play.FIRE);
        Play.settle();
        assertEquals("пузырь вырос", "0.0..1.......................2......", Play.cells());
        assertEquals(9, m.drops);

        Play.tap(30, 70); // клетка 0
        assertEquals(0, m.timer);
        Play.settle();
        // Cells 0 and 2 vanish and cell 5 grows from frame 1 to frame 0.
        assertEquals("цепная реакция", ".....0.......................2......", Play.cells());
        assertEquals(8, m.drops);
        assertEquals(200, m.totalScore);
        Play.until("снова можно ставить", () -> Play.canvas().canPlace);
    }
}
