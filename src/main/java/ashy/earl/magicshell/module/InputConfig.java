/*
 * Holds the input injection mode constants and turns a mode code into a readable label.
 */
package ashy.earl.magicshell.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InputConfig {

    public static final int MODE_ASYNC = 0;

    public static final int MODE_WAIT_FOR_FINISH = 2;

    public static final int MODE_WAIT_FOR_RESULT = 1;

    /**
     * Maps 0, 1 and 2 to their labels. Any other value gives "unknow-" followed by the number, so
     * 5 gives "unknow-5".
     */
    public static String injectModeToString(@InjectMode int injectMode) {
        String result;
        switch (injectMode) {
            case MODE_ASYNC:
                result = "async";
                break;
            case MODE_WAIT_FOR_RESULT:
                result = "wait-for-result";
                break;
            case MODE_WAIT_FOR_FINISH:
                result = "wait-for-finish";
                break;
            default:
                result = "unknow-" + injectMode;
                break;
        }
        return result;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface InjectMode {
    }
}
