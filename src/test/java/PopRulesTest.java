/*
 * Drives the bubble model directly through Play helpers: a board string sets the cells, tapBubble
 * adds a drop, and cells() or the model fields are read back. The second test instead presses FIRE
 * and lets frames run.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Правила пузырей: рост до пятой капли, очки и капли за число лопнувших, полёт капель до первого пузыря
public class PopRulesTest {

    @Test
    public void growPopPointsAndBonusDrops() {
        Play.toBoard(false);
        GameLogic m = Play.model();
        Play.board("3...................................");
        m.tapBubble(1);
        m.tapBubble(0);
        m.tapBubble(0);
        m.tapBubble(0);
        assertEquals("пустая клетка получает маленький пузырь", "03..................................", Play.cells());
        m.tapBubble(0);
        assertEquals("пятая капля", ".3..................................", Play.cells());

        // {лопнуло до этого, очки за пузырь, капли в награду}
        int[][] tiers = {{0, 100, 0}, {9, 200, 1}, {19, 300, 3}, {29, 400, 5}, {34, 400, 0}, {35, 400, 10}};
        // Each row starts from one small bubble on a 36-bubble board with the popped count preset.
        // For example, with 19 already popped, one tap must add 300 points and 3 drops, and at 35
        // popped the last pop pays 10 drops.
        for (int i = 0; i < tiers.length; i++) {
            Play.board("0...................................");
            m.bubbleCount = 36;
            m.poppedCount = tiers[i][0];
            // Score and drops are read before the tap, so the differences isolate this one pop.
            int points = m.totalScore;
            int drops = m.drops;
            m.tapBubble(0);
            assertNull(m.bubbles[0]);
            assertTrue(m.popped[0]);
            assertEquals(tiers[i][1], m.totalScore - points);
            assertEquals(tiers[i][2], m.drops - drops);
        }
    }

    @Test
    public void dropletsFeedOnlyTheFirstBubbleInTheirWay() {
        Play.toBoard(false);
        Play.board("0.1.1..1....0.......................");
        Play.key(Play.FIRE);
        // Settle lets the flight finish. The whole string is compared, so bubbles beyond the first
        // one in a droplet's path must not change.
        Play.settle();
        assertEquals("..0.1..1............................", Play.cells());
    }
}
