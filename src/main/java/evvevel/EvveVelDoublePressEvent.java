/*
 * Holds two press points and a trigger value.
 */
package evvevel;

public class EvveVelDoublePressEvent {
    public int pointY1;
    public int pointX1;
    public int pointY2;
    public int pointX2;
    public long trigger;

    /**
     * Arguments run x1, y1, x2, y2, trigger.
     */
    public EvveVelDoublePressEvent(int pointX1, int pointY1, int pointX2, int pointY2, long trigger) {
        this.pointY1 = pointY1;
        this.pointX1 = pointX1;
        this.pointY2 = pointY2;
        this.pointX2 = pointX2;
        this.trigger = trigger;
    }


    public boolean isComplete() {
        // True only when all four coordinates are non-zero, so a point at coordinate 0 counts as
        // missing; pointX1 0 gives false.
        return !(pointY1 == 0 || pointX1 == 0 || pointY2 == 0 || pointX2 == 0);
    }

    @Override
    public String toString() {
        return "EvveVelDoublePressEvent{" +
                "pointY1=" + pointY1 +
                ", pointX1=" + pointX1 +
                ", pointY2=" + pointY2 +
                ", pointX2=" + pointX2 +
                ", trigger=" + trigger +
                '}';
    }

}
