import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashThenSoundQuestion() {
        Play.start();
        assertEquals(0, Play.model().nextState);
    }
}
