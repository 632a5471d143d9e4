/*
 * Mutable rectangle held as four shorts; the no-argument constructor makes an empty rectangle at
 * the origin, and setBounds overwrites all four fields together.
 */
package snow;

public class Rect {
	public short x;
	public short y;
	public short width;
	public short height;

	public Rect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect() {
		this.height = 0;
		this.width = 0;
		this.x = 0;
		this.y = 0;
	}

	public int getHeight() {
		return this.height;
	}

	public int getWidth() {
		return this.width;
	}

	public void setBounds(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
