/*
 * Checks, under Robolectric, that text input opened from the engine side shows the soft keyboard.
 * Each committed character, digit key and delete typed on the GL surface view's input connection
 * must send the engine the whole current text, and Enter must end input. Stopping input from the
 * engine must hide the keyboard again.
 */
package llc.profigames.framework.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;

import java.util.Arrays;

import llc.profigames.Engine;
import llc.profigames.framework.SQActivity;

public class TextInputTest extends Engine
{
    @Test
    public void typedTextDigitsAndDeletesReachTheEngineUntilEnter()
    {
        launch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        SQActivity.startTextInputFromNative("abc");
        drain();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // The surface view is taken as the first child of the content view, so the cast fails if
        // the layout puts any other view before it.
        SQGLSurfaceView view = (SQGLSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        InputConnection input = view.onCreateInputConnection(new EditorInfo());
        // The field starts from "abc", the text handed to startTextInputFromNative, so each later
        // step is checked against that start.
        input.commitText("d", 1);
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_7));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        drain();
        // The log is cut at the first "abcd" entry, so calls from launch and from opening input do
        // not count. The trace is "abc" plus "d", plus "7", one delete back to "abcd", a second
        // delete to "abc", then Enter as a stop.
        assertEquals(Arrays.asList("nativeSetText abcd", "nativeSetText abcd7", "nativeSetText abcd", "nativeSetText abc", "nativeStopInput"),
                calls.subList(calls.indexOf("nativeSetText abcd"), calls.size()));

        SQActivity.stopTextInputFromNative();
        drain();
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
