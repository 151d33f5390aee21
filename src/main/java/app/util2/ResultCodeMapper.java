/*
 * Maps an int code to a result code string: 8 gives "27", 13 gives "25", 14 gives "26", and any
 * other value gives "21".
 */
package app.util2;

public class ResultCodeMapper {
    public static final Long DEFAULT_TIMEOUT = 100L;

    public static String toResultCode(int i) {
        if (i == 8) {
            return "27";
        }
        if (i == 13) {
            return "25";
        }
        if (i != 14) {
            return "21";
        }
        return "26";
    }
}
