package snow;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Each animation in frames is indexed by a state value, so draw and update need state to stay
 * within 0 to 4.
 */
public class SnowMan {

    public FrameAnimation frames[];
    public Position position;
    public boolean facingLeft;
    public short state;
    public static final short STATE_IDLE = 0;
    public static final short STATE_WINDUP = 1;
    public static final short STATE_HURT = 2;
    public static final short STATE_FALLING = 3;
    public static final short STATE_DONE = 4;
    public boolean flying;
    public int moveTicks;
    protected final short maxSpeed;
    protected final short minSpeed;
    protected final short maxStrength;
    public short speed;
    public Position destination;
    public int health;
    public Position velocity;
    public int power;
    public boolean rising;
    protected int hurtTicks;
    public MainDisplay game;
    public byte thrown;
    public short hits;
    public short frameCount;

    public SnowMan() {
        destination = new Position();
        position = new Position();
        velocity = new Position();
        maxSpeed = 6;
        minSpeed = 0;

        maxStrength = 20;
    }

    /**
     * Needs images[0] and images[1], each at least 100 pixels wide and 25 tall. Every frame is a
     * 25x25 cell.
     */
    public void loadFrames(Image images[]) {
        frameCount = 5;
        frames = new FrameAnimation[frameCount];
        for (int i = 0; i < frameCount; i++) { // set up the frames
            frames[i] = new FrameAnimation(2);
        }

        frames[0].addFrame(ImageFrame.createRegion(images[0], (short) 0, (short) 0, (short) 25, (short) 25));

        frames[1].addFrame(ImageFrame.createRegion(images[0], (short) 0, (short) 0, (short) 25, (short) 25));
        frames[1].addFrame(ImageFrame.createRegion(images[0], (short) 25, (short) 0, (short) 25, (short) 25));
        frames[1].addFrame(ImageFrame.createRegion(images[0], (short) 50, (short) 0, (short) 25, (short) 25));
        frames[1].addFrame(ImageFrame.createRegion(images[0], (short) 75, (short) 0, (short) 25, (short) 25));


        frames[2].addFrame(ImageFrame.createRegion(images[1], (short) 75, (short) 0, (short) 25, (short) 25));
        frames[2].addFrame(ImageFrame.createRegion(images[1], (short) 50, (short) 0, (short) 25, (short) 25));
        // The flinch ends when update sees frame index 2, so this third slot marks the end of the
        // flinch.
        frames[2].addFrame(null);

        frames[3].addFrame(ImageFrame.createRegion(images[1], (short) 0, (short) 0, (short) 25, (short) 25));
        frames[3].addFrame(ImageFrame.createRegion(images[1], (short) 25, (short) 0, (short) 25, (short) 25));
        frames[3].addFrame(ImageFrame.createRegion(images[1], (short) 50, (short) 0, (short) 25, (short) 25));
        frames[3].addFrame(ImageFrame.createRegion(images[1], (short) 75, (short) 0, (short) 25, (short) 25));
        // STATE_DONE shares the fall animation object, so it holds the frame the fall ended on.
        frames[4] = frames[3];

    }

    public void reset() {
        // facingLeft and game are left untouched.
        position.set(8, 56);
        speed = 3;

        velocity.set(0, 0);

        state = STATE_IDLE;
        hits = 0;
        power = 0;
        health = 100;
        moveTicks = 0;
        rising = true;
        thrown = 0;
    }

    /**
     * After this, draw, update and reset fail on the cleared fields.
     */
    public void release() {
        destination = null;
        velocity = null;

        position = null;
        int s = frames.length;
        for (int i = 0; i < s; i++) {
            frames[i] = null;
        }
        frames = null;
    }

    public void draw(Graphics g) {
        /*
         * Get the animation frame currently in use for the current
         * state, and draw the frame at the current position.
         */
        frames[state].draw(g, position);
    }


    public void takeHit() {
        hurtTicks = 0;
        state = STATE_HURT;
        // health is 100 after reset, so the fourth hit brings it to 0 and switches to
        // STATE_FALLING.
        health -= 25;
        if (health <= 0) {
            state = STATE_FALLING;
            if (facingLeft) {
                game.lives--;
                velocity.set(2, -5);
            } else {
                game.remaining--;
                game.score += 1000;
                // Every 5000 points bring one more life.
                if (game.score % 5000 == 0)
                    game.lives++;
                game.sound.playHit();
                velocity.set(-2, -5);
            }
        } else {
            velocity.set(0, 0);
        }
        // The hurt or fall animation starts again from its first frame.
        frames[state].currentFrame = 0;
    }

    public void setVelocity(int x, int y) {
        // Values are cut to 16 bits before they are stored.
        velocity.set((short) x, (short) y);
    }

    public void update() {

        // With speed 3 and velocity (-2, -5), the snowman moves by (-6, -15) per update.
        position.addScaled(velocity, speed);

        switch (state) {
            case STATE_FALLING:
                // The fall animation stops advancing at index 3 and holds that frame.
                if (frames[state].currentFrame < 3)
                    frames[state].advance();
                if (position.y > 210) {
                    state = STATE_DONE;
                }
                velocity.y++;
                return;
            case STATE_WINDUP:
                if (rising) {
                    power += 4;
                } else {
                    power -= 4;
                }
                if (power <= 0 || power >= 100) {
                    rising = !rising;
                }
                // This breaks instead of returning, so the decay below also runs. While thrown is
                // 0, power changes by +1 per tick when rising and -7 when falling.
                break;
            case STATE_HURT:
                if (frames[2].currentFrame == 2) { // if finished the animation return to the idle state
                    state = STATE_IDLE;
                    destination.y = position.y;
                    velocity.y = 0;
                    thrown = 0;
                }
                frames[state].advance();
                return;
            case STATE_DONE:
                return;
        }

        if (thrown == 0 && power > 0) {
            power -= 3;
        }
        if (power == 0) {
            // Only an exact 0 resets direction. A negative power left by the falling step does
            // not.
            rising = true;
        }

        // Only idle and windup reach here, because falling, hurt and done return above. This
        // keeps y within 22 to 135.
        if (position.y > 135) position.set(position.x, 135);
        else if (position.y < 22) position.set(position.x, 22);

        frames[state].advance();

        if (thrown == 2) {
            thrown = 0;
            // only launch a snowball when the next slot is free
            if (!game.dead[game.nextSlot]) {
                // thrown is already 0, so a throw into a busy slot is dropped, not retried.
                return;
            }
            game.dead[game.nextSlot] = false;

            game.positions[game.nextSlot][0] = position.x;
            game.positions[game.nextSlot][1] = position.y;
            // + binds tighter than >>, so this is (25 + power) / 2. Power 50 gives 37.
            game.velocities[game.nextSlot][0] = 25 + power >> 1;
            // Division truncates toward zero. Power 0 gives -5, 50 gives -10, 100 gives -15.
            game.velocities[game.nextSlot][1] = -(10 + ((power - 50) / 10));
            power = power >> 4;
            // >> keeps the sign, so a negative power stays negative until it is clamped here.
            if (power < 0) power = 0;

            game.fromLeft[game.nextSlot] = true;

            game.nextSlot++;
            // The slot index cycles 0 to 4, so the game arrays need at least 5 entries.
            game.nextSlot %= 5;
            game.sound.playClick();
        }

        if (thrown == 0) {
            if (frames[state].currentFrame == 3) {
                frames[state].currentFrame = 0;
                state = 0;
            }
        }

    }
}
