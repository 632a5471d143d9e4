/*
 * Picks menu row 4 on the shared MIDlet and passes once MicroEmulator's current MIDlet is no
 * longer that one, which shows it ended.
 */
package snow;

import static snow.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Menu row 4 ends the MIDlet; a JVM of its own, as nothing runs after it.
 */
public class ExitTest {

	@Test
	public void menuRowFourEndsTheMidlet() throws Exception {
		final TanYYMIDlet midlet = start();
		pick(midlet.gameScreen, 4);
		await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
	}
}
