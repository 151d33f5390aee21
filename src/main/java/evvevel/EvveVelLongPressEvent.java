/*
 * Holds one press point and a trigger value.
 */
package evvevel;

public class EvveVelLongPressEvent {
    public int pointY;
    public int pointX;
    public long trigger;

    public EvveVelLongPressEvent(int pointX, int pointY, long trigger) {
        this.pointX = pointX;
        this.pointY = pointY;
        this.trigger = trigger;
    }


    public boolean isComplete() {
        // True only when both coordinates are non-zero; x 0 with y 40 gives false.
        return !(pointY == 0 || pointX == 0);
    }

    @Override
    public String toString() {
        return "EvveVelLongPressEvent{" +
                "pointY=" + pointY +
                ", pointX=" + pointX +
                ", trigger=" + trigger +
                '}';
    }

}
