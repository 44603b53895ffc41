/*
 * Robolectric tests of SetColorModelDialogActivity, a list of six colour models. They cover the
 * highlight of the current gamma read from "stub.scm.gamma", writing a clicked row's index back to
 * that property, closing on Cancel or Back, and the window size, which doubles when the ui type is
 * 4K. Every check builds a fresh activity through open, so properties set before open take effect.
 */
package com.dorsazo.showtoptools.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorsazo.showtoptools.R;
import com.dorsazo.showtoptools.TvBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetColorModelDialogActivityTest {

    /**
     * Builds and resumes a new activity each time it is called.
     */
    private static SetColorModelDialogActivity open() {
        return Robolectric.buildActivity(SetColorModelDialogActivity.class).setup().get();
    }

    @Test
    public void listsSixModelsSelectsCurrentGammaAndTapSetsIt() {
        // Set before open so the activity sees gamma 3 when it is created.
        TvBox.prop("stub.scm.gamma", "3");
        SetColorModelDialogActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        int[] names = {R.string.color_model0, R.string.color_model1, R.string.color_model2,
                R.string.color_model3, R.string.color_model4, R.string.color_model5};
        // Six rows, matched in order against color_model0 to color_model5.
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(activity.getString(names[i]), list.getAdapter().getItem(i));
        }
        // The first remote key highlights the current model.
        list.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        // Drains the posted work so that the key's selection is applied before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getSelectedItemPosition());

        // Clicking row 5 stores its index as the string "5".
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals("5", SystemProperties.get("stub.scm.gamma"));
    }

    @Test
    public void cancelOrBackCloses() {
        SetColorModelDialogActivity activity = open();
        activity.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void uiType4KDoublesWindow() {
        // The default window is 260 by 580 pixels.
        WindowManager.LayoutParams lp = open().getWindow().getAttributes();
        assertEquals(260, lp.width);
        assertEquals(580, lp.height);

        // With ui_type "4K" both sides double: 260 becomes 520 and 580 becomes 1160.
        TvBox.prop("persist.sys.ui_type", "4K");
        lp = open().getWindow().getAttributes();
        assertEquals(520, lp.width);
        assertEquals(1160, lp.height);
    }
}
