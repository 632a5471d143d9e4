/*
 * Runs the game screen as a state machine held in state: it loads images behind a progress
 * overlay, shows the menu, the scores table and the exit prompt, and during play moves the player,
 * the enemies and up to five balls and checks their hits. Key presses and releases change state
 * and steer the player, update advances the simulation, and paint draws what the current state
 * calls for. Paint also counts stateTimer up on the banner, level-won, game-over and scores
 * screens. Ball slots are parallel arrays indexed 0 to 4, and the top five scores persist in a
 * record store.
 */
package snow;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class MainDisplay extends BaseCanvas
{
  /**
   * state holds one of these codes, and the methods below compare it with the bare numbers: 0
   * init, 1 playing, 2 paused, 3 level won, 4 game over, 5 loading, 7 scores, 8 main menu, 9 exit
   * prompt.
   */
  public static final short STATE_LOADING = 5;
  public static final short STATE_GAME_OVER = 4;
  public static final short STATE_CONFIRM_EXIT = 9;
  public static final short STATE_MAIN_MENU = 8;
  public static final short STATE_INIT = 0;
  public static final short STATE_PAUSED = 2;
  public static final short STATE_PLAYING = 1;
  public static final short STATE_SCORES = 7;
  public static final short STATE_TRANSITION = 6;
  public static final short STATE_LEVEL_WON = 3;
  public static final short SCORE_CAP = 5000;
  public static final short BANNER_TIME = 50;
  public static final short BLINK_PERIOD = 50;
  public static final short INDEX_FIRST = 0;
  /**
   * Percent chance that a bonus target appears each time the spawn interval runs out.
   */
  public static final short CHANCE_PERCENT = 80;
  /**
   * The spawn check reads the counter before its increment and needs more than 700, so it fires on
   * the 702nd update after a reset.
   */
  public static final short SPAWN_INTERVAL = 700;
  public static final short BOMB_DURATION = 120;
  /**
   * Enemies per level, indexed by level 0 to 4; newGame copies the entry into enemyCount and
   * remaining, and each entry must stay within the five enemy slots.
   */
  public static final short[] ENEMY_COUNTS = { 1, 2, 3, 3, 4 };
  public static final short MAX_ENEMIES = 5;

  public long score = 0L;
  /**
   * Push from 0 to 100 that update moves toward a random target each tick; it is added to the
   * horizontal speed of balls flagged fromLeft and subtracted for the rest.
   */
  public short power = 50;

  /**
   * Enemies left in this level; update declares the level won once this is zero or below.
   */
  public short remaining;
  public short lives;
  /**
   * Bonus target: its top-left corner, whether it is live, and the updates since the last spawn
   * check, which also time its blinking in paint.
   */
  private int targetX;
  private int targetY;
  private boolean targetVisible;
  private int targetTimer;
  /**
   * True selects the confirm option of the exit prompt; the LEFT and RIGHT game actions toggle it.
   */
  private boolean confirmSelected;

  public short enemyCount;
  public short state = 5;

  private short level;
  public SnowMan player;
  private Image backImage;
  private Image topFrameImage;
  private Image hpBarImage;
  private Image cursorImage;
  private Image lifeImage;
  private Image targetImage;
  private Image coverImage;
  private Image labelImage;
  private Image powerBarImage;
  private Image powerBarFillImage;
  private Image labelImage3;
  /**
   * Slot 0 draws balls flagged fromLeft, slot 1 all others.
   */
  public Image[] ballImages = new Image[2];
  /**
   * Grows by 10 per loading step and ends at 255; paint turns it into the text gray and the alpha
   * of the loading overlay.
   */
  public short loadProgress;
  public static final short START_LIVES = 3;
  public static final short POWER_STEP = 1;
  private short menuIndex = 0;
  public SoundPlayer sound;
  public EnemyAi[] enemies = new EnemyAi[MAX_ENEMIES];
  /**
   * Ball slots: positions and velocities hold x and y per slot, dead retires a slot, and fromLeft
   * picks its image, its push direction and whether it hits enemies or the player.
   */
  public int[][] positions = new int[5][2];
  public int[][] velocities = new int[5][2];
  public boolean[] dead = new boolean[5];
  public boolean[] fromLeft = new boolean[5];
  /**
   * Counts updates up to BANNER_TIME; the level banner shows while it is below that, so
   * BANNER_TIME hides the banner and 0 shows it for 50 updates.
   */
  public long bannerTimer;
  /**
   * Counts paints of the highlighted score row to time its blinking; updateTopScores resets it.
   */
  public long blinkTick;
  public short nextSlot;
  public Random random;
  public short previousState = 0;
  /**
   * Rank of the score just inserted, which blinks on the scores screen; -1 means nothing inserted
   * and -6 a record store failure, and neither matches a row.
   */
  private short highlightRow;
  /**
   * Counted up to 200 by paint; releasing fire leaves the level-won, game-over and scores screens
   * only once it reaches 180.
   */
  public short stateTimer;
  public long[] topScores = new long[5];

  /**
   * Publishes the midlet and this canvas through BaseCanvas's static fields and seeds the random
   * source from the clock; images and actors are created later by load.
   */
  public MainDisplay(TanYYMIDlet midlet, Displayable previous)
  {
    BaseCanvas.midlet = midlet;
    loadProgress = 0;
    BaseCanvas.currentScreen = this;
    random = new Random(System.currentTimeMillis());
    blinkTick = 0L;
    confirmSelected = true;
  }

  public void load() throws IOException
  {
    state = 5;
    // A failed load is only printed, leaving state at 5 and the progress wherever it stopped.
    try {
      coverImage = Image.createImage("/data/cover.png");
      // Each step adds 10 and forces an immediate repaint so the loading screen updates before the
      // next blocking load; the steps reach 260 before the final value of 255.
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      backImage = Image.createImage("/data/back.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      topFrameImage = Image.createImage("/data/xc.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      hpBarImage = Image.createImage("/data/x.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      lifeImage = Image.createImage("/data/zhw.png");

      this.loadProgress = (short)(this.loadProgress + 10);
      repaint();
      serviceRepaints();
      cursorImage = Image.createImage("/data/mouse.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      targetImage = Image.createImage("/data/jx.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();

      ballImages[0] = Image.createImage("/data/zhw.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      ballImages[1] = Image.createImage("/data/dw.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      labelImage = Image.createImage("/data/ldt.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      powerBarImage = Image.createImage("/data/ldt1.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      powerBarFillImage = Image.createImage("/data/ldt2.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      labelImage3 = Image.createImage("/data/ldt3.png");

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      sound = new SoundPlayer();

      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      player = new SnowMan();
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      player.game = this;
      player.facingLeft = true;
      Image[] images = new Image[2];
      Image[] images2 = new Image[2];
      images[0] = Image.createImage("/data/zhg.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      images[1] = Image.createImage("/data/zhs.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      player.loadFrames(images);
      images[0] = Image.createImage("/data/d1g.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      images[1] = Image.createImage("/data/d1s.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      images2[0] = Image.createImage("/data/d2g.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      images2[1] = Image.createImage("/data/d2s.png");
      loadProgress = (short)(loadProgress + 10);
      repaint();
      serviceRepaints();
      enemyCount = 1;
      for (int idx = 0; idx < MAX_ENEMIES; ++idx) {
        enemies[idx] = new EnemyAi();
        enemies[idx].game = this;
        enemies[idx].facingLeft = false;
        // Values 0 to 4 out of 0 to 9, so about half the enemies get the second look.
        if (Math.abs(random.nextInt()) % 10 < 5)
          enemies[idx].loadFrames(images2);
        else {
          enemies[idx].loadFrames(images);
        }
        loadProgress = (short)(loadProgress + 10);
        repaint();
        serviceRepaints();
      }

      stateTimer = 300;
      lives = START_LIVES;
      // 255 makes the overlay alpha zero, so the cover shows fully.
      loadProgress = 255;
      repaint();
      serviceRepaints();
    } catch (Exception e) { System.out.println(e.toString() + "in create of maindisplay");
    }
  }

  /**
   * Both choices are drawn in white, then the selected one is redrawn in yellow on top; font 0,1,8
   * is the system face, bold, small, and anchor 20 is top-left.
   */
  public void drawExitDialog(Graphics g) {
    g.setColor(102, 0, 102);
    g.fillRect(34, 84, 116, 59);
    g.setColor(255, 255, 255);
    g.drawRect(36, 86, 111, 54);

    g.setFont(Font.getFont(0, 1, 8));
    g.drawString("退出游戏吗？", 60, 91, 20);
    g.drawString("确定", 41, 126, 20);
    g.drawString("取消", 120, 126, 20);
    g.setColor(255, 255, 0);
    if (confirmSelected)
      g.drawString("确定", 41, 126, 20);
    else
      g.drawString("取消", 120, 126, 20);
  }

  /**
   * Needs the player and all five enemies from load; afterwards paint, update and the key handlers
   * would dereference nulls, so it belongs at shutdown only.
   */
  public void cleanup()
  {
    backImage = null;
    topFrameImage = null;
    hpBarImage = null;
    coverImage = null;
    lifeImage = null;
    player.release();
    player = null;
    for (int idx = 0; idx < MAX_ENEMIES; ++idx) {
      enemies[idx].release();
      enemies[idx] = null;
    }

    this.enemies = null;
  }

  /**
   * notifyDestroyed does not make the platform call destroyApp, so it is called here first.
   */
  public void exitGame()
  {
    stop();
    this.midlet.destroyApp(true);
    BaseCanvas.midlet.notifyDestroyed();
  }

  public void updateTopScores(long newScore) {
    RecordStore recordStore = null;
    byte[] record = null;
    int idx = 0;
    this.blinkTick = 0L;
    try
    {
      recordStore = RecordStore.openRecordStore("snowtop5", true);
      record = new byte[16];
      // Records are written only as a full set of five into a fresh store, so the next ID minus
      // one is the count stored: 0 for a new store, 5 after any insert.
      idx = recordStore.getNextRecordID() - 1;

      for (int rank = 0; rank < 5; ++rank) {
        topScores[rank] = 0L;
      }
      this.highlightRow = -1;
      // each score is stored as sixteen 4-bit nibbles
      for (int rank = 0; (rank < idx) && (rank < 5); ++rank) {
        // Byte k carries bits 4k to 4k+3, so bytes 0, 10, 15 followed by zeros rebuild 10<<4 |
        // 15<<8 = 4000.
        recordStore.getRecord(rank + 1, record, 0);
        for (int k = 0; k < 16; ++k) {
          topScores[rank] |= (long) record[k] << k * 4;
        }
      }

      // A zero top entry means a new or empty store, so the default table is shown and, if beaten,
      // written out.
      if (topScores[0] == 0L) {
        topScores[0] = 4000L;
        topScores[1] = 3000L;
        topScores[2] = 2000L;
        topScores[3] = 1000L;
        topScores[4] = 500L;
      }
      for (int rank = 0; rank < 5; ++rank) {
        // The comparison is strict, so a tie does not displace an entry, and a call with 0, as
        // from the menu, inserts nothing while every entry is at least 0.
        if (topScores[rank] < newScore) {
          recordStore.closeRecordStore();
          recordStore = null;
          // Deleting and recreating the store makes the five new records take IDs 1 to 5, matching
          // rank+1 on the next read.
          RecordStore.deleteRecordStore("snowtop5");
          recordStore = RecordStore.openRecordStore("snowtop5", true);

          // Lower ranks shift down one and the old fifth drops out: inserting 3500 into the
          // default table gives 4000, 3500, 3000, 2000, 1000.
          for (int k = 4; k > rank; --k) {
            topScores[k] = topScores[(k - 1)];
          }
          topScores[rank] = newScore;
          idx++;
          this.highlightRow = (short)rank;

          for (int rec = 0; rec < 5; ++rec) {
            for (int k = 0; k < 16; ++k) {
              record[k] = (byte)(topScores[rec] >> k * 4 & 0xF);
            }
            recordStore.addRecord(record, 0, 16);
          }

          // Only an inserted score switches to the scores screen; otherwise state is left as it
          // was, for example 4 after a game over.
          this.state = 7;
          break;
        }
      }

      recordStore.closeRecordStore();
    } catch (Exception e) {
      // Any record store error keeps the table as read so far.
      this.highlightRow = -6; }
  }

  /**
   * Raw key codes are handled first, then game actions; 50 and 56 are the Canvas number keys 2 and
   * 8, and getGameAction results 1, 2, 5, 6 and 8 are UP, LEFT, RIGHT, DOWN and FIRE.
   */
  protected void keyPressed(int key)
  {
    if ((key == -11) && (this.state == 1)) {
      this.state = 2;
    }
    switch (key) {
    case -7:
      // The exit prompt opens from any state except the menu, the scores table and the prompt
      // itself, and remembers where to return.
      if ((this.state != 8) && (this.state != 7) && (this.state != 9)) {
        this.previousState = this.state;
        this.state = 9;
      }
      break;
    case 50:
    case -1:
      // In the menu the index wraps, so (0+4)%5 = 4 moves from the first row to the last; in play,
      // steering works only while thrown is 0 and the player's state is below 2, and moveTicks
      // restarts.
      if (this.state == 8)
        this.menuIndex = ((short)((this.menuIndex + 4) % 5));
      else if ((this.state == 1) && (this.player.thrown == 0) && (this.player.state < 2)) {
        this.player.velocity.set(0, -1);
        this.player.moveTicks = 0;
      }

      break;
    case 56:
    case -2:
      // Down wraps the other way: (4+1)%5 = 0.
      if (this.state == 8)
        this.menuIndex = ((short)((this.menuIndex + 1) % 5));
      else if ((this.state == 1) && (this.player.thrown == 0) && (this.player.state < 2)) {
        this.player.velocity.set(0, 1);
        this.player.moveTicks = 0;
      }

      break;
    // This key pauses during play; in the exit prompt it applies the choice and repaints the whole
    // 176x208 screen, returning before the game-action checks.
    case -6:
      if (this.state == 1) {
        this.state = 2;
        return;
      }if (this.state != 9)
        break;
      if (this.confirmSelected)
        this.state = 8;
      else {
        this.state = this.previousState;
      }
      this.repaint(0, 0, 176, 208);
      return;
    }

    switch (getGameAction(key)) {
    case 8:
      // Pressing fire starts a throw: thrown becomes 1 and the player stops, and keyReleased later
      // sets thrown to 2.
      if ((this.state == 1) && (this.player.thrown == 0) && (this.player.state < 2)) {
        this.player.state = 1;
        this.player.thrown = 1;
        this.player.velocity.set(0, 0);
        this.player.moveTicks = 0;
      }
      break;
    }

    // LEFT or RIGHT flips the prompt's selection.
    if (this.state == 9)
      switch (getGameAction(key)) {
      case 2:
      case 5:
        this.confirmSelected = (!this.confirmSelected);
      }
  }

  protected void keyReleased(int key)
  {
    if (this.state == 5) {
      return;
    }
    switch (getGameAction(key)) {
    case 1:
    case 6:
      // Releasing UP or DOWN stops vertical movement unless a throw is under way or the player's
      // state is 3 or 4.
      if ((this.state == 1) && (this.player.thrown == 0) && (this.player.state != 4) && (this.player.state != 3))
      {
        if (this.player.velocity.y != 0) {
          this.player.velocity.set(0, 0);
        }
        this.player.moveTicks = 0;
      }
      break;
    // What a fire release does depends on state, and the timed screens below ignore it until paint
    // has counted stateTimer to 180.
    case 8:
      if ((this.state == 1) && (this.player.state < 2)) {
        this.player.thrown = 2;
        break;
      }
      // Resuming sets the banner timer to its limit so the level banner does not show again.
      if (this.state == 2) {
        this.bannerTimer = BANNER_TIME;
        this.state = 1;
        break;
      }
      if (this.state == 7) {
        if (this.stateTimer < 180)
          return;
        this.state = 8;
        this.repaint(0, 0, 176, 208);
        break;
      }
      if (this.state == 8) {
        // Menu rows: 0 new game, 1 scores, 2 help, 3 about, 4 exit.
        switch (this.menuIndex) {
        case 0:
          this.state = 0;
          // A new game restarts score and lives and begins at level 0.
          this.score = 0L;
          this.lives = START_LIVES;
          this.level = 0;
          newGame(true);
          break;
        default:
          break;
        case 3:
          Display.getDisplay(this.midlet).setCurrent(BaseCanvas.midlet.aboutForm);
          break;
        case 1:
          this.state = 7;
          updateTopScores(0L);
          break;
        case 2:
          Display.getDisplay(this.midlet).setCurrent(BaseCanvas.midlet.helpForm);
          break;
        case 4:
          exitGame();
        }
        break;
      }if (this.state == 4) {
        if (this.stateTimer < 180) {
          break;
        }
        this.score = 0L;
        this.lives = START_LIVES;
        this.level = 0;
        newGame(true);
      }
      else {
        if (this.state == 3) {
          if (this.stateTimer < 180) {
            break;
          }
          // Score and lives carry over, and level 4 wraps back to 0.
          this.level = ((short)((this.level + 1) % 5));
          newGame(true);
          break;
        }
        if (this.state != 9)
          break;
        // Same choice as the soft key in keyPressed, and returning to play hides the banner.
        if (this.confirmSelected)
          this.state = 8;
        else
          this.state = this.previousState;
        if (this.state == 1) {
          this.bannerTimer = BANNER_TIME;
        }
        this.repaint(0, 0, 176, 208);
      }
    }
  }

  /**
   * Used by update to step power toward its random target by a fixed amount whatever the gap.
   */
  public short sign(int value)
  {
    if (value > 0)
      return 1;
    if (value == 0) {
      return 0;
    }
    return -1;
  }

  public void newGame(boolean resetBanner)
  {
    // The loading state keeps update idle during the reset; on an exception the state stays 5 and
    // paint keeps showing the loading screen.
    this.state = 5;
    try {
      this.player.reset();
      // Level index 2 gives 3 enemies; only that many enemy slots are reset, updated and drawn.
      this.enemyCount = (this.remaining = ENEMY_COUNTS[this.level]);
      for (int idx = 0; idx < this.enemyCount; ++idx) {
        this.enemies[idx].reset();
      }
      this.state = 1;
      for (int idx = 0; idx < 5; ++idx)
        this.dead[idx] = true;
    } catch (Exception e) {
      System.out.println(e.toString() + "int new game()");
    }

    // With true the level banner shows again for BANNER_TIME updates.
    if (resetBanner) {
      this.bannerTimer = 0L;
    }
    this.nextSlot = 0;
    this.stateTimer = 0;
    this.targetTimer = 0;
    this.targetVisible = false;
  }

  public void paint(Graphics g) {
    try {
      if (this.state == 5) {
        int yStart = 0;
        int yEnd = 208;
        int xStart = 0;
        int xEnd = 176;
        int[] xValues = { xStart, xEnd, xEnd, xStart };
        int[] yValues = { yStart, yStart, yEnd, yEnd };
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        if (this.loadProgress > 0) {
          g.drawImage(this.coverImage, 0, 0, 20);
        }
        // Text gray and overlay alpha fall as loading proceeds: at progress 100 both are 155, and
        // from 255 on both are 0.
        int gray = 255 - this.loadProgress;
        if (gray < 0) gray = 0;
        g.setColor(gray, gray, gray);
        // The ARGB value gray<<24 is black with alpha gray, so before anything loads the screen is
        // opaque black.
        dg.fillPolygon(xValues, 0, yValues, 0, 4, gray << 24);
        g.drawString("正在加载游戏...", 20, 100, 20);

        return;
      }if (this.state == 8) {
        g.setClip(0, 0, 176, 208);
        g.drawImage(this.coverImage, 0, 0, 20);
        // Cursor rows are 17 px apart, so menuIndex 4 puts it at y 156.
        g.drawImage(this.cursorImage, 85, 88 + this.menuIndex * 17, 20);
        return;
      }if (this.state == 7) {
        if (this.stateTimer < 200) {
          stateTimer += 1; }
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(102, 0, 102);
        g.fillRect(30, 25, 116, 137);
        g.setColor(255, 255, 255);
        g.drawRect(33, 28, 110, 132);

        g.setColor(255, 255, 255);
        g.drawString("排行榜", 70, 33, 20);
        g.drawString("名次            分数", 40, 53, 20);
        for (int idx = 0; idx < 5; ++idx) {
          // By short-circuit, blinkTick counts only paints of the highlighted row, and that row is
          // hidden while the count modulo 50 is below 30, i.e. 30 of every 50 paints.
          if ((this.highlightRow != idx) || (this.blinkTick++ % BLINK_PERIOD >= 30L)) {
            g.drawString(String.valueOf(idx + 1), 50, 70 + idx * 18, 20);
            // Anchor 24 is top-right, so scores line up on their right edge at x 135.
            g.drawString(String.valueOf(this.topScores[idx]), 135, 70 + idx * 18, 24);
          }
        }

        return;
      }if (this.state == 9) {
        drawExitDialog(g);
        return;
      }

      // Every remaining state draws the play field, with its own overlay drawn after it.
      g.drawImage(this.backImage, 0, 0, 20);

      g.drawImage(this.topFrameImage, 0, 2, 20);

      // Bar width is health*33/100 px: 100 gives 33 px, and zero or less draws nothing.
      g.setClip(2, 4, this.player.health * 33 / 100, 3);

      g.drawImage(this.hpBarImage, 2, 4, 20);

      g.setClip(0, 0, 176, 208);

      this.player.draw(g);

      for (int idx = 0; idx < this.enemyCount; ++idx) {
        this.enemies[idx].draw(g);
      }

      for (int idx = 0; idx < 5; ++idx) {
        if (!this.dead[idx]) {
          if (this.fromLeft[idx]) {
            g.drawImage(this.ballImages[0], this.positions[idx][0], this.positions[idx][1], 20);
          }
          else {
            g.drawImage(this.ballImages[1], this.positions[idx][0], this.positions[idx][1], 20);
          }
        }

      }

      // the target blinks during the last frames before it expires
      if ((this.targetVisible) && (this.targetTimer < 120) && 
        ((this.targetTimer <= 98) || ((120 - this.targetTimer) % 10 >= 5))) {
        // From targetTimer 99 to 119 the target shows only when (120 - t) % 10 is 5 or more, so
        // 104 shows and 99 is hidden; from 120 on it is not drawn.
        g.drawImage(this.targetImage, this.targetX, this.targetY, 20);
      }
      // Up to five lives are drawn as icons 11 px apart; six or more are drawn as one icon and a
      // count.
      if (this.lives < 6) {
        for (int idx = 0; idx < this.lives; ++idx)
          g.drawImage(this.lifeImage, 45 + idx * 11, 173, 20);
      }
      else {
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(255, 255, 0);
        g.drawString("X" + String.valueOf(this.lives), 60, 171, 20);
        g.drawImage(this.lifeImage, 45, 171, 20);
      }

      g.drawImage(this.labelImage, 6, 185, 20);

      g.drawImage(this.labelImage3, 12, 197, 20);

      if (this.state == 1) {
        // Each bar is clipped to a share of its image: power 50 gives 63 of 126 px, and player
        // power 50 gives 74 of 148 px.
        g.setClip(31, 189, this.power * 126 / 100, 2);
        g.drawImage(this.powerBarFillImage, 31, 189, 20);

        g.setClip(23, 196, this.player.power * 148 / 100, 6);
        g.drawImage(this.powerBarImage, 23, 196, 20);
      }

      g.setClip(0, 0, 176, 208);

      g.setFont(Font.getFont(0, 1, 8));
      g.setColor(255, 255, 255);
      // Anchor 17 centres the score horizontally on x 86.
      g.drawString("分数:" + String.valueOf(this.score), 86, 4, 17);
      // The banner needs both a running banner timer and the playing state, so the pause box
      // replaces it.
      if ((this.bannerTimer < BANNER_TIME) && (this.state == 1)) {
        if (this.stateTimer < 200)
          this.stateTimer += 1;
        g.setColor(102, 0, 102);
        g.fillRect(60, 63, 66, 35);
        g.setColor(255, 255, 255);
        g.drawRect(62, 65, 61, 30);
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 255, 255);
        g.drawString("第 " + (this.level + 1) + " 关", 75, 75, 20);
      }
      if (this.state == 2) {
        g.setColor(102, 0, 102);
        g.fillRect(60, 63, 66, 35);
        g.setColor(255, 255, 255);
        g.drawRect(62, 65, 61, 30);
        g.setFont(Font.getFont(0, 1, 8));
        g.setColor(255, 255, 255);
        g.drawString(" 暂停 ", 75, 75, 20);
      }
      switch (this.state) {
      case 3:
        if (this.stateTimer < 200) {
          this.stateTimer += 1; }
        g.setColor(102, 0, 102);
        g.fillRect(70, 70, 50, 32);
        g.setColor(255, 255, 255);
        g.drawRect(72, 73, 45, 26);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("  胜利", 75, 79, 20);
        // Level 4 is the last index of ENEMY_COUNTS, so it gets the final-level message instead of
        // the level-end one.
        if (this.level == 4) {
          g.setColor(102, 0, 102);
          g.fillRect(60, 120, 70, 32);
          g.setColor(255, 255, 255);
          g.drawRect(62, 123, 66, 26);
          g.setFont(Font.getFont(0, 1, 8));
          g.setColor(255, 255, 255);
          g.drawString("恭喜您通关!", 65, 130, 20);
        } else {
          g.setColor(102, 0, 102);
          g.fillRect(60, 120, 70, 32);
          g.setColor(255, 255, 255);
          g.drawRect(62, 123, 66, 26);
          g.setFont(Font.getFont(0, 1, 8));
          g.setColor(255, 255, 255);
          g.drawString(" 第" + (this.level + 1) + "关结束", 65, 130, 20);
        }break;
      case 4:
        if (this.stateTimer < 200)
          this.stateTimer += 1;
        g.setColor(102, 0, 102);
        g.fillRect(54, 90, 70, 32);
        g.setColor(255, 255, 255);
        g.drawRect(56, 93, 64, 26);
        g.setFont(Font.getFont(0, 1, 8));
        g.drawString("游戏结束", 65, 99, 20);
      }
    } catch (Exception e) {
      System.out.println(e.toString() + "in MainDisplay's paint");
    }
  }

  public void update()
  {
    // Nothing moves while initialising, loading or paused, or on the scores, menu or exit screens
    // (7 and up).
    if ((this.state == 0) || (this.state == 5)) {
      return;
    }if ((this.state == 2) || (this.state >= 7)) {
      return;
    }if (this.bannerTimer < BANNER_TIME) {
      this.bannerTimer += 1L; }
    try
    {
      this.player.update();

      for (int idx = 0; idx < this.enemyCount; ++idx) {
        this.enemies[idx].update();
      }

      int powerTarget = Math.abs(this.random.nextInt()) % 100;
      if ((this.state != 3) && (this.state != 4)) {
        // power steps 4 toward a random value from 0 to 99, so 50 with a target of 80 becomes 54;
        // it stays fixed once the level is won or lost.
        this.power = ((short)(this.power + sign(powerTarget - this.power) * POWER_STEP * 4));
      }
      if (this.power > 100)
        this.power = 100;
      else if (this.power < 0) {
        this.power = 0;
      }
      for (int idx = 0; idx < 5; ++idx) {
        if (!this.dead[idx])
        {
          if (this.fromLeft[idx]) {
            // The shift binds looser than the sum, so x moves by (vx + power) >> 4: vx 16 and
            // power 50 give 66 >> 4 = 4 px, and in the other direction (-16 - 50) >> 4 floors to
            // -5.
            positions[idx][0] += velocities[idx][0] + power >> 4;
          }
          else {
            positions[idx][0] += velocities[idx][0] - power >> 4;
          }

          positions[idx][1] += velocities[idx][1];
          // Y speed grows by 1 each tick; slots leave play past x 190, before x -15 or below y
          // 220.
          velocities[idx][1] += 1;

          if ((this.positions[idx][0] > 190) || (this.positions[idx][0] < -15) || (this.positions[idx][1] > 220))
            this.dead[idx] = true;
        }
      }
      // Once the level is won or lost, balls still fly but nothing is hit, no target spawns and no
      // end check runs.
      if ((this.state == 4) || (this.state == 3)) {
        return;
      }
      for (int idx = 0; idx < 5; ++idx) {
        if (!this.dead[idx])
        {
          int sx = this.positions[idx][0];
          int sy = this.positions[idx][1];
          if (this.fromLeft[idx])
          {
            // The target counts within 10 px of the ball either way and adds 25 health without
            // retiring the ball; enemies and the player count up to 20 px left of or above the
            // ball and 10 px right of or below it.
            if ((this.targetVisible) && (
              (this.targetX - sx <= 10) && (this.targetX - sx >= -10) && (this.targetY - sy <= 10) && (this.targetY - sy >= -10)))
            {
              this.player.health += 25;
              this.targetVisible = false;
              this.sound.playHit();
            }
            for (int k = 0; k < this.enemyCount; ++k) {
              if ((this.enemies[k].state < 2) && 
                (this.enemies[k].position.x - sx <= 10) && (this.enemies[k].position.x - sx >= -20) && 
                (this.enemies[k].position.y - sy <= 10) && (this.enemies[k].position.y - sy >= -20))
              {
                this.enemies[k].takeHit();
                this.dead[idx] = true;
                this.sound.playWarning();
              }

            }

          }
          else if ((this.player.state < 2) && (this.player.state != 3) && 
            (this.player.position.x - sx <= 10) && (this.player.position.x - sx >= -20) && 
            (this.player.position.y - sy <= 10) && (this.player.position.y - sy >= -20))
          {
            this.player.takeHit();
            this.dead[idx] = true;
            this.sound.playWarning();
          }

        }

      }

      if (this.targetTimer++ > SPAWN_INTERVAL) {
        this.targetTimer = 0;
        if (Math.abs(this.random.nextInt() % 100) < CHANCE_PERCENT) {
          this.targetVisible = true;
          // Spawn position is x 37 to 126 and y 3 to 102, since the absolute remainder by 90 or
          // 100 is 0 to 89 or 0 to 99.
          this.targetX = (Math.abs(this.random.nextInt() % 90) + 37);
          this.targetY = (Math.abs(this.random.nextInt() % 100) + 3);
        }
      }
      // Losing is checked before winning in the same tick, and both loss paths wait until the
      // player's state reaches 4.
      if (this.player.health <= 0) {
        if (this.lives <= 0) {
          if (this.player.state == 4) {
            this.sound.playMusic(false);
            this.state = 4;
            this.stateTimer = 0;
            // updateTopScores moves the state on to 7 if the score makes the table.
            updateTopScores(this.score);
          }
          return;
        }
        if (this.player.state == 4) {
          // With lives left, the same level restarts with the score kept and the banner shown.
          newGame(false);
          this.bannerTimer = 0L;
        }
        return;
      }if (this.remaining <= 0) {
        this.state = 3;
        this.stateTimer = 0;
        this.sound.playMusic(true);
      }

      return; } catch (Exception e) {
      System.out.println(e.toString() + "in MainDisplay's tick()");
    }
  }
}
