/*
 * A mutable integer point; addScaled adds another point times a factor, such as (-2, -5) times 3
 * giving (-6, -15).
 */
package snow;

public class Position {

    public int x = 0;
    public int y = 0;

    public Position() {
        x = 0;
    }

    public void set(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void addScaled(Position z, int factor) {
        x += (z.x * (factor));
        y += (z.y * (factor));
    }


}
