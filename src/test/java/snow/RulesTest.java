/*
 * Checks single rules on fresh objects built beside the running MIDlet. The rules are the top-five
 * table and its store, health and score per hit, balls leaving the field or hitting the target,
 * frame cadence, clipped drawing of a sheet region, and sound priority. These objects are never
 * shown and run no thread of their own. Each step is therefore called directly and its result
 * asserted at once.
 */
package snow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static snow.Phone.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the jobs rest on, on objects of their own beside the running MIDlet.
 */
public class RulesTest {
	private TanYYMIDlet midlet;

	@Before
	public void phone() throws Exception {
		midlet = start();
	}

	@Test
	public void topFiveKeepsRanks() throws Exception {
		try {
			RecordStore.deleteRecordStore("snowtop5");
		} catch (RecordStoreNotFoundException e) {
		}
		// updateTopScores both reads and writes the snowtop5 store, so a second object sees what
		// the first wrote.
		MainDisplay first = new MainDisplay(midlet, null);
		first.updateTopScores(2500);
		assertEquals(MainDisplay.STATE_SCORES, first.state);
		long[] stored = { 4000, 3000, 2500, 2000, 1000 };
		assertArrayEquals("the new score takes its rank", stored, first.topScores);

		MainDisplay next = new MainDisplay(midlet, null);
		// 1000 only ties the fifth entry and does not enter, which leaves the state at loading. A
		// score of 0 just reads the table back.
		next.updateTopScores(1000);
		assertEquals("a score that beats none", MainDisplay.STATE_LOADING, next.state);
		next.updateTopScores(0);
		assertArrayEquals("read back", stored, next.topScores);
		next.updateTopScores(4001);
		// 4001 goes to the top, shifting the rest down and dropping 1000.
		assertArrayEquals(new long[] { 4001, 4000, 3000, 2500, 2000 }, next.topScores);
	}

	@Test
	public void hitsCostHealthAndKillsScore() throws Exception {
		MainDisplay game = new MainDisplay(midlet, null);
		game.sound = new SoundPlayer();
		game.lives = 3;
		Image[] sheets = { Image.createImage(100, 25), Image.createImage(100, 25) };
		EnemyAi enemy = new EnemyAi();
		enemy.game = game;
		enemy.loadFrames(sheets);
		enemy.reset();
		// A first hit from full health takes 25 and shows hurt, but scores nothing.
		enemy.takeHit();
		assertEquals(75, enemy.health);
		assertEquals(SnowMan.STATE_HURT, enemy.state);
		assertEquals(0, game.score);
		for (int kill = 1; kill <= 5; kill++) {
			enemy.health = 25;
			enemy.takeHit();
			assertEquals(SnowMan.STATE_FALLING, enemy.state);
			assertEquals(1000 * kill, game.score);
			// Each fall scores 1000, and reaching 5000 on the fifth gives a life, 3 to 4.
			assertEquals("a life per 5000", kill < 5 ? 3 : 4, game.lives);
		}
		assertEquals("the hit sound", 3, get(game.sound, "currentPriority"));

		SnowMan player = new SnowMan();
		player.game = game;
		player.facingLeft = true;
		player.loadFrames(sheets);
		player.reset();
		for (int hit = 1; hit <= 2; hit++) {
			player.takeHit();
			int ticks = 0;
			for (; player.state == SnowMan.STATE_HURT; ticks++)
				player.update();
			// Each hit must keep the player hurt for more than three updates.
			assertTrue("hit " + hit + " plays its animation", ticks > 3);
		}
		player.health = 25;
		player.takeHit();
		// The player's own fall changes neither lives nor score here.
		assertEquals(3, game.lives);
		assertEquals(5000, game.score);
		while (player.state == SnowMan.STATE_FALLING)
			player.update();
		player.update();
		assertEquals("the fallen stay down", SnowMan.STATE_DONE, player.state);
		// Once down, the player stays done below the 208-pixel-high screen.
		assertTrue(player.position.y > 210);
	}

	@Test
	public void ballsLeaveTheFieldAndOnlyOneOnTheTargetTakesIt() throws Exception {
		MainDisplay game = new MainDisplay(midlet, null);
		game.load();
		game.newGame(true);
		set(game, "targetX", 100);
		set(game, "targetY", 50);
		set(game, "targetVisible", true);
		// Rows are x, y, vx, vy: one ball moving right from x 185, one moving down from y 215, one
		// moving up from y -100.
		int[][] starts = { { 185, 100, 100, 0 }, { 50, 215, 0, 10 }, { 50, -100, 0, -5 } };
		for (int i = 0; i < 3; i++) {
			game.positions[i][0] = starts[i][0];
			game.positions[i][1] = starts[i][1];
			game.velocities[i][0] = starts[i][2];
			game.velocities[i][1] = starts[i][3];
			game.fromLeft[i] = true;
			game.dead[i] = false;
		}
		game.update();
		assertTrue("past the right side", game.dead[0]);
		assertTrue("past the bottom", game.dead[1]);
		assertFalse("no bound at the top", game.dead[2]);
		assertEquals("balls far from the target", true, get(game, "targetVisible"));

		game.positions[3][0] = 100;
		game.positions[3][1] = 50;
		game.fromLeft[3] = true;
		game.dead[3] = false;
		game.update();
		assertEquals("the ball on the target", false, get(game, "targetVisible"));
		// The player's ball landing on the target at (100, 50) hides it and adds 25 health: 100 +
		// 25 = 125.
		assertEquals(125, game.player.health);
	}

	@Test
	public void frameAnimationCadenceAndWrap() {
		FrameAnimation animation = new FrameAnimation(2);
		for (int i = 0; i < 3; i++)
			animation.addFrame(null);
		int[] frames = new int[9];
		for (int i = 0; i < frames.length; i++) {
			animation.advance();
			frames[i] = animation.currentFrame;
		}
		// With 2 as the argument and three frames, the first frame lasts two advances and each
		// later one three, then the index wraps to 0.
		assertArrayEquals(new int[] { 0, 0, 1, 1, 1, 2, 2, 2, 0 }, frames);
	}

	@Test
	public void imageFrameDrawsOnlyItsRegion() {
		Image sheet = Image.createImage(100, 25);
		Graphics sg = sheet.getGraphics();
		int[] colours = { 0xFF0000, 0x00FF00, 0x0000FF, 0xFFFF00 };
		// Four 25-pixel columns: red, green, blue, yellow; the region at x 25 is the green one.
		for (int c = 0; c < 4; c++) {
			sg.setColor(colours[c]);
			sg.fillRect(c * 25, 0, 25, 25);
		}
		Image screen = Image.createImage(60, 40);
		Graphics g = screen.getGraphics();
		Position at = new Position();
		at.set(10, 5);
		ImageFrame.createRegion(sheet, (short) 25, (short) 0, (short) 25, (short) 25).draw(g, at);
		// Drawn at (10, 5), the region spans 25 pixels to (34, 29); the pixels just beyond stay
		// the fresh image's white.
		assertEquals(0x00FF00, pixel(screen, 10, 5));
		assertEquals(0x00FF00, pixel(screen, 34, 29));
		assertEquals(0xFFFFFF, pixel(screen, 9, 5));
		assertEquals(0xFFFFFF, pixel(screen, 35, 5));
		assertEquals(0xFFFFFF, pixel(screen, 10, 30));
		assertEquals("the clip is restored", 60, g.getClipWidth());

		SnowMan man = new SnowMan();
		man.loadFrames(new Image[] { sheet, sheet });
		man.state = SnowMan.STATE_FALLING;
		man.frames[SnowMan.STATE_FALLING].currentFrame = 3;
		man.position.set(10, 5);
		man.draw(g);
		// Falling frame 3 draws the sheet's fourth column, x 75 to 99, the yellow one.
		assertEquals("the last fall frame", 0xFFFF00, pixel(screen, 10, 5));
	}

	@Test
	public void soundKeepsAPlayingClipUnlessHigher() throws Exception {
		SoundPlayer sound = new SoundPlayer();
		sound.playMusic(true);
		sound.playHit();
		// Only a strictly higher priority replaces a playing clip. The hit is lower than the
		// fanfare, the second music call equal, and the warning higher than the click.
		assertSame("lower", clip("fanfareData"), clip(sound));
		sound.playMusic(false);
		assertSame("equal", clip("fanfareData"), clip(sound));
		sound.stop();
		sound.playClick();
		sound.playWarning();
		assertSame("higher", clip("warningData"), clip(sound));
	}
}
