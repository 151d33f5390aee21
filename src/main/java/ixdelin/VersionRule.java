/*
 * Holds one parsed version rule: a number, plus a type code telling matchesVersion how to compare
 * it.
 */
package ixdelin;

class VersionRule {

    /**
     * A new rule has type 0, which matchesVersion never matches, so parseRules sets a type on
     * every rule.
     */
    public static int TYPE_EXACT = 1;
    public static int TYPE_MIN = 2;
    public static int TYPE_MAX = 3;
    public static int TYPE_NOT_EQUAL = 4;

    public float getVersion() {
        return this.version;
    }

    public int getType() {
        return this.type;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public void setType(int type) {
        this.type = type;
    }

    private float version;
    private int type;

}
