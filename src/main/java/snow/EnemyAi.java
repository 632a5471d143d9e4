/*
 * Drives the computer snowman: each update moves it along velocity, picks a new random move once
 * it reaches its target row, and runs a state machine where 0 moves, 1 charges power, 2 is hurt, 3
 * drops until y passes 180 and 4 stops. A throw takes two choices: chooseMove first sets thrown to
 * 1 and starts charging, and a later choice sets thrown to 2. update then puts the snowball into
 * the game's shared five-slot projectile arrays when the animation reaches frame 3.
 */
package snow;

public class EnemyAi extends SnowMan {

	public void reset() {
		// nextInt can be negative, so the offset ranges from -19 to 19 and the start row is 37 to
		// 75.
		this.position.set(147, 56 + this.game.random.nextInt() % 20);
		this.destination.set(this.position.x, this.position.y);
		this.speed = 3;
		this.velocity.set(0, 0);
		this.state = 0;
		this.hits = 0;
		this.power = 0;
		this.health = 100;
		this.moveTicks = 0;
		this.rising = true;
		this.thrown = 0;
	}

	public void update() {
		// Post-increment skips movement on the first tick after a move is chosen, because
		// chooseMove resets moveTicks to 0.
		if (this.moveTicks++ > 0) {
			this.position.addScaled(this.velocity, this.speed);
		}
		// New decisions are made only once the target y is reached, and never while hurt or
		// falling (state 2 and up).
		if ((this.position.y == this.destination.y) && (this.state < 2))
			chooseMove();
		switch (this.state) {
		case 1:
			// Power swings between 0 and 100 in steps of 5, and rising flips each time it reaches
			// either end.
			if (this.rising)
				this.power += 5;
			else
				this.power -= 5;
			if ((this.power > 0) && (this.power < 100))
				break;
			this.rising = (!this.rising);
			break;
		case 2:
			// After more than 30 hurt ticks, the snowman returns to state 0 and drops its vertical
			// motion and any pending throw.
			if (this.hurtTicks++ > 30) {
				this.state = 0;
				this.destination.y = this.position.y;
				this.velocity.y = 0;
				this.thrown = 0;
			}
			this.frames[this.state].advance();
			return;
		case 3:
			if (this.frames[this.state].currentFrame < 3) {
				this.frames[this.state].advance();
			}
			if (this.position.y > 180) {
				this.state = 4;
			}
			this.velocity.y++;
			return;
		case 4:
			return;
		case 0:
			// This clamps y to 22..135, which covers the 22..134 range chooseMove picks targets
			// from.
			if (this.position.y > 135) {
				this.position.y = 135;
				this.velocity.y = 0;
				this.destination.y = this.position.y;
			} else if (this.position.y < 22) {
				this.position.y = 22;
				this.velocity.y = 0;
				this.destination.y = this.position.y;
			}
			this.frames[this.state].advance();
			return;
		}

		// Only state 1 reaches this point, because every other case returns.
		if ((this.thrown == 0) && (this.power > 0)) {
			this.power -= 5;
		}
		if (this.power == 0) {
			this.rising = true;
		}
		this.frames[this.state].advance();
		if ((this.thrown == 2) && (this.frames[this.state].currentFrame == 3)) {
			this.thrown = 0;
			this.frames[this.state].currentFrame = 0;
			this.state = 0;
			// If the next slot is still in use, this throw is lost.
			if (!this.game.dead[this.game.nextSlot])
				return;
			this.game.dead[this.game.nextSlot] = false;
			this.game.positions[this.game.nextSlot][0] = this.position.x;
			this.game.positions[this.game.nextSlot][1] = this.position.y;
			// Addition binds tighter than the shift, so power 60 gives x velocity -(80>>1) = -40
			// and y velocity -(10+1) = -11, while power 20 gives y velocity -7.
			this.game.velocities[this.game.nextSlot][0] = -(20 + this.power >> 1);
			this.game.velocities[this.game.nextSlot][1] = -(10 + (this.power - 50) / 10);
			this.game.fromLeft[this.game.nextSlot] = false;
			// Only a sixteenth of the power is kept, so 60 becomes 3.
			this.power >>= 4;
			if (this.power < 0) {
				this.power = 0;
			}
			this.game.nextSlot += 1;
			this.game.nextSlot %= 5;
		}
	}

	/**
	 * choice is 0..19. With a throw pending, 16..19 releases it, a 4 in 20 chance. Otherwise 0..4
	 * starts charging and anything else picks a new target row, moving one unit per tick toward
	 * it.
	 */
	public void chooseMove() {
		int choice = Math.abs(this.game.random.nextInt() % 20);
		if (this.thrown >= 1) {
			if (choice < 16)
				return;
			this.thrown = 2;
			return;
		}
		if (choice < 5) {
			this.state = 1;
			this.thrown = 1;
			this.velocity.set(0, 0);
			this.moveTicks = 0;
		} else {
			this.destination.y = Math.abs(this.game.random.nextInt()) % 113 + 22;
			int deltaY = this.position.y - this.destination.y;
			if (deltaY == 0)
				return;
			if (deltaY > 0)
				this.velocity.set(0, -1);
			else {
				this.velocity.set(0, 1);
			}
			this.moveTicks = 0;
		}
	}
}
