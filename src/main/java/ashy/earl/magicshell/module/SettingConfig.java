/*
 * Numbers the three settings tables and gives each a printable name.
 */
package ashy.earl.magicshell.module;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingConfig {

    /** The 'system' table settings. */
    public static final int TABLE_SYSTEM = 1;

    /** The 'secure' table settings. */
    public static final int TABLE_SECURE = 2;

    /** The 'global' table settings. */
    public static final int TABLE_GLOBAL = 3;

    /**
     * Turns a table code into its lowercase name: 1, 2 and 3 give system, secure and global. Any
     * other code gives "unknow-" plus the number, so 0 gives "unknow-0".
     */
    public static String tableToString(@Table int table) {
        String result;
        switch (table) {
            case TABLE_SYSTEM:
                result = "system";
                break;
            case TABLE_SECURE:
                result = "secure";
                break;
            case TABLE_GLOBAL:
                result = "global";
                break;
            default:
                result = "unknow-" + table;
                break;
        }
        return result;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Table {
    }
}
