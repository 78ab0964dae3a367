/*
 * Clears a one-bubble board and checks the end-of-level animation and the drop and score totals,
 * then checks that the next level keeps both totals and counts its new bubbles.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 7: поле очищено - анимация конца уровня, капли в запас, ОК - следующий уровень
public class LevelClearTest {

    @Test
    public void clearedBoardEndsTheLevelAndTheNextKeepsPointsAndDrops() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("0...................................");
        Play.key(Play.FIRE);
        Play.until("уровень пройден", () -> Play.flag("levelClear"));
        Sprite end = (Sprite) Play.get(Play.canvas(), "levelEndAnim");
        // Totals are checked only after the end animation reaches its last step.
        Play.until("анимация конца уровня", () -> end.getStep() == end.getFrameCount() - 1);
        // 10 - 1 капля, +10 за очищенное поле, +2 за уровень
        assertEquals(21, m.drops);
        assertEquals(100, m.totalScore);

        Play.key(Play.FIRE);
        Play.until("следующий уровень", () -> m.level == 1 && GameLogic.screen == 3 && !Play.transition() && Play.canvas().canPlace);
        assertFalse(Play.flag("levelClear"));
        assertEquals(21, m.drops);
        assertEquals(100, m.totalScore);
        // Every non-empty cell of the new board must be counted in bubbleCount.
        assertEquals("пузыри нового поля", Play.cells().replace(".", "").length(), m.bubbleCount);
    }
}
