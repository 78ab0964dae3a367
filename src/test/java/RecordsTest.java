/*
 * Feeds eight scores into recordScore, then checks the kept table, the menu route to its screen,
 * and reloading by a fresh GameLogic.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Задача 9: таблица пяти рекордов (очки и уровень) в хранилище записей, и после перезапуска
public class RecordsTest {

    @Test
    public void tableKeepsTheBestFiveInOrderAndSurvivesARestart() {
        Play.toMenu(false);
        GameLogic m = Play.model();
        int[] scores = {300, 500, 100, 400, 200, 600, 50, 400};
        for (int i = 0; i < scores.length; i++) {
            m.level = i;
            m.recordScore(scores[i]);
        }
        assertArrayEquals(new int[] {600, 500, 400, 400, 300}, m.highScores);
        // Stored levels are the loop index plus one: 600 came at i=5, so it is level 6. The 400
        // from i=3 ranks above the later 400 from i=7.
        assertArrayEquals(new int[] {6, 2, 4, 8, 1}, m.highScoreLevels);

        Play.key(Play.LEFT);
        Play.key(Play.LEFT);
        Play.key(Play.LEFT);
        Play.key(Play.LEFT);
        Play.key(Play.FIRE);
        assertEquals(15, GameLogic.screen);

        // The fresh instance gets no recordScore calls, so its table must come from storage.
        GameLogic restarted = new GameLogic();
        restarted.setCanvas(Play.canvas());
        assertArrayEquals(m.highScores, restarted.highScores);
        assertArrayEquals(m.highScoreLevels, restarted.highScoreLevels);
    }
}
