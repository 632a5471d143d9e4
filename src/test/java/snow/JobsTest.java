/*
 * Drives the one MIDlet that Phone starts per JVM and checks screens, levels, lives, scores,
 * dialogs and sounds. It works through key presses, hand-painted frames and fields set directly.
 * Every test shares the same MainDisplay, so each first reaches a known state through menu, pick
 * or newGame. The game's own thread makes the changes, so results are met with await rather than
 * asserted at once.
 */
package snow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static snow.Phone.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * One test a job of GAME.md, through the running MIDlet.
 */
public class JobsTest {

	@Test
	public void startShowsSplashThenLoadingThenMenu() throws Exception {
		TanYYMIDlet midlet = start();
		MainDisplay s = midlet.gameScreen;
		// start returns only once the menu state is reached. By then the splash has cleared its
		// animation thread, the game screen is current and loading sits at its full 255.
		assertNull("the splash has handed over", midlet.logoScreen.animThread);
		assertSame(s, Display.getDisplay(midlet).getCurrent());
		assertEquals(255, s.loadProgress);
		menu(s, 2);
		// Menu rows are 17 pixels apart from y 88, so the cursor on row 2 is sampled at y 88 + 34
		// + 2 = 124, against the cover at (5,5).
		int cover = pixel(paint(s, 1), 5, 5);
		assertTrue("the cursor", pixel(paint(s, 1), 87, 88 + 2 * 17 + 2) != cover);

		// The black overlay over the cover lightens as loading advances.
		s.state = MainDisplay.STATE_LOADING;
		s.loadProgress = 100;
		int early = pixel(paint(s, 1), 5, 5);
		s.loadProgress = 200;
		int late = pixel(paint(s, 1), 5, 5);
		// State and progress are put back before the assertion, so a failure still leaves the
		// shared screen on its menu. Only the low (blue) byte is compared: it must rise from
		// progress 100 to 200 to the full cover.
		s.loadProgress = 255;
		s.state = MainDisplay.STATE_MAIN_MENU;
		assertTrue(0 < (early & 0xFF) && (early & 0xFF) < (late & 0xFF) && (late & 0xFF) < (cover & 0xFF));
	}

	@Test
	public void menuCursorWrapsAndFirePicks() throws Exception {
		MainDisplay s = start().gameScreen;
		menu(s, 0);
		// With five rows, UP from row 0 wraps to row 4.
		press(s, UP);
		assertEquals(4, ((Number) get(s, "menuIndex")).intValue());
		// The number keys arrive as their character codes, as MIDP defines them. After '2', DOWN
		// and '8' the cursor must be back on row 0.
		press(s, '2');
		press(s, DOWN);
		press(s, '8');
		assertEquals(0, ((Number) get(s, "menuIndex")).intValue());
		press(s, DOWN);
		press(s, FIRE);
		assertEquals(MainDisplay.STATE_SCORES, s.state);
	}

	@Test
	public void playLevel() throws Exception {
		final MainDisplay s = newGame();
		assertTrue("the level banner", s.bannerTimer < 50);
		assertEquals(1, s.enemyCount);
		final SnowMan player = s.player;
		// The enemy throws back all along: health enough that no restart of the level cuts in.
		player.health = 1000;

		final int y = player.position.y;
		// The key is pressed and released apart, unlike press, so the game's thread sees it held
		// while the await runs.
		s.keyPressed(UP);
		await("the player to move up", () -> player.position.y < y);
		s.keyReleased(UP);

		s.keyPressed(FIRE);
		await("the power bar to charge", () -> player.power > 20);
		// nextSlot is read before the release; the throw fills that slot and moves nextSlot on, so
		// the player's ball is tracked by this index.
		final int slot = s.nextSlot;
		s.keyReleased(FIRE);
		await("the throw", () -> s.nextSlot != slot);
		assertTrue(s.fromLeft[slot]);
		await("the ball to land or leave", () -> s.dead[slot]);

		final short wind = s.power;
		await("the wind to drift", () -> s.power != wind);

		final EnemyAi enemy = s.enemies[0];
		final int enemyY = enemy.position.y;
		await("the enemy to walk", () -> enemy.position.y != enemyY);
		enemy.thrown = 2;
		enemy.state = 1;
		// (nextSlot + 4) % 5 is the slot just before nextSlot among the five, the one the last
		// throw took; with nextSlot 0 it is 4.
		await("the enemy's ball", () -> !s.fromLeft[(s.nextSlot + 4) % 5]);

		enemy.health = 100;
		for (int hit = 1; hit <= 4; hit++) {
			// Each hit first waits for a state below 2, one that can be hit. At 25 a hit, health
			// goes 75, 50, 25, 0.
			await("an enemy that can be hit", () -> enemy.state < 2);
			ballAt(s, enemy.position, true);
			final int left = 100 - 25 * hit;
			await("the hit", () -> enemy.health == left);
		}
		assertTrue("the fourth hit fells it", enemy.state >= 3);
		assertEquals(1000, s.score);
	}

	@Test
	public void levelsWonBringMoreEnemiesAndWrap() throws Exception {
		final MainDisplay s = newGame();
		// Enemy counts for levels 0 to 4; the sixth entry checks level 0 again after the wrap.
		short[] enemies = { 1, 2, 3, 3, 4, 1 };
		for (int level = 0; level < 5; level++) {
			assertEquals(enemies[level], s.enemyCount);
			for (int k = 0; k < s.enemyCount; k++) {
				// Health is refilled before each finish, so enemy balls thrown meanwhile cannot
				// cost a life and restart the level.
				s.player.health = 100;
				finish(s, s.enemies[k], true);
			}
			await("the level won", () -> s.state == MainDisplay.STATE_LEVEL_WON);
			// A FIRE straight after the win is ignored; after 180 painted frames the same key
			// starts the next level.
			press(s, FIRE);
			assertEquals("FIRE waits for the result screen", MainDisplay.STATE_LEVEL_WON, s.state);
			paint(s, 180);
			press(s, FIRE);
			assertEquals(MainDisplay.STATE_PLAYING, s.state);
			// Level 4 wraps: (4 + 1) % 5 = 0, with one enemy again.
			assertEquals((level + 1) % 5, ((Number) get(s, "level")).intValue());
			assertEquals(enemies[level + 1], s.enemyCount);
		}
	}

	@Test
	public void livesRestartTheLevelThenGameOver() throws Exception {
		final MainDisplay s = newGame();
		// Each fall of the player costs a life. The first two falls restart the level at health
		// 100, and the third ends the game.
		for (int lives = 2; lives >= 0; lives--) {
			assertEquals(lives + 1, s.lives);
			finish(s, s.player, false);
			assertEquals(lives, s.lives);
			if (lives > 0)
				await("the level to restart", () -> s.player.state == 0 && s.player.health == 100);
		}
		await("game over", () -> s.state == MainDisplay.STATE_GAME_OVER);
		paint(s, 180);
		press(s, FIRE);
		assertEquals(MainDisplay.STATE_PLAYING, s.state);
		assertEquals(3, s.lives);
		assertEquals(0, s.score);
	}

	@Test
	public void topFiveStoresABeatenScore() throws Exception {
		// The in-memory store lasts as long as the JVM, so it is deleted to start from the default
		// table. The exception only means it was never made.
		try {
			RecordStore.deleteRecordStore("snowtop5");
		} catch (RecordStoreNotFoundException e) {
		}
		MainDisplay s = start().gameScreen;
		pick(s, 1);
		assertArrayEquals(new long[] { 4000, 3000, 2000, 1000, 500 }, s.topScores);

		final MainDisplay game = newGame();
		game.score = 2500;
		game.lives = 1;
		// This fall takes the last life. 2500 beats 2000 and so ranks third, index 2, and the
		// scores screen shows instead of game over.
		finish(game, game.player, false);
		await("the scores screen", () -> game.state == MainDisplay.STATE_SCORES);
		assertEquals(2, ((Number) get(game, "highlightRow")).intValue());
		paint(game, 180);
		assertTrue("the new row blinks", game.blinkTick > 0);
		press(game, FIRE);
		assertEquals(MainDisplay.STATE_MAIN_MENU, game.state);

		pick(game, 1);
		assertArrayEquals(new long[] { 4000, 3000, 2500, 2000, 1000 }, game.topScores);
	}

	@Test
	public void pauseAndResume() throws Exception {
		MainDisplay s = newGame();
		press(s, SOFT_LEFT);
		assertEquals(MainDisplay.STATE_PAUSED, s.state);
		press(s, FIRE);
		assertEquals(MainDisplay.STATE_PLAYING, s.state);
		press(s, END);
		assertEquals(MainDisplay.STATE_PAUSED, s.state);
		press(s, FIRE);
		assertEquals(MainDisplay.STATE_PLAYING, s.state);
	}

	@Test
	public void exitDialog() throws Exception {
		MainDisplay s = newGame();
		press(s, SOFT_RIGHT);
		assertEquals(MainDisplay.STATE_CONFIRM_EXIT, s.state);
		// LEFT puts the cursor on 取消, which FIRE takes; the dialog is then reopened before RIGHT
		// and SOFT_LEFT take 确定.
		press(s, LEFT);
		press(s, FIRE);
		assertEquals("取消 goes back", MainDisplay.STATE_PLAYING, s.state);
		press(s, SOFT_RIGHT);
		press(s, RIGHT);
		press(s, SOFT_LEFT);
		assertEquals("确定 goes to the menu", MainDisplay.STATE_MAIN_MENU, s.state);
	}

	@Test
	public void helpAndAboutReturnToTheGame() throws Exception {
		final TanYYMIDlet midlet = start();
		MainDisplay s = midlet.gameScreen;
		HelpForm[] forms = { midlet.helpForm, midlet.aboutForm };
		String[] texts = { "操作说明", "关于" };
		for (int i = 0; i < 2; i++) {
			final HelpForm form = forms[i];
			pick(s, 2 + i);
			await("the form", () -> Display.getDisplay(midlet).getCurrent() == form);
			assertTrue(((StringItem) form.get(0)).getText().contains(texts[i]));
			// The back command is delivered as the phone would deliver it, and the game screen
			// must come back.
			form.commandAction(form.backCommand, form);
			await("the game", () -> Display.getDisplay(midlet).getCurrent() == midlet.gameScreen);
		}
	}

	@Test
	public void soundsFollowTheGame() throws Exception {
		final MainDisplay s = newGame();
		final SoundPlayer sound = s.sound;
		sound.stop();
		press(s, FIRE);
		await("the click", () -> clipIs(sound, "clickData"));
		ballAt(s, s.player.position, false);
		await("the warning", () -> clipIs(sound, "warningData"));
		finish(s, s.enemies[0], true);
		await("the fanfare", () -> clipIs(sound, "fanfareData"));

		paint(s, 180);
		press(s, FIRE);
		sound.stop();
		s.lives = 1;
		finish(s, s.player, false);
		await("the game over tune", () -> clipIs(sound, "ambientData"));
	}

	/**
	 * Compares, by identity, the clip the Sound holds with the named static clip. Before a Sound
	 * exists the reflective read throws; this counts as no match, so await keeps polling.
	 */
	private static boolean clipIs(SoundPlayer sound, String name) {
		try {
			return clip(sound) == clip(name);
		} catch (Exception e) {
			return false;
		}
	}
}
