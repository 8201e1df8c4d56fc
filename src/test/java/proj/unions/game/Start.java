package proj.unions.game;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: MainActivity against the update server stand-in, its log printed. Run it with
 * `mvn -q test -Dtest=Start`.
 */
public class Start extends GameRun {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		start(new String[0]);
	}
}
