/*
 * Feeds soft-keyboard input to the native engine. The base class keeps an editable buffer; every
 * commit, composing update, deletion, or DEL or digit key edits that buffer. After each such
 * change the full buffer text is sent to native code through SQActivity.safePostToGLThread. Enter
 * instead posts nativeStopInput.
 */
package llc.profigames.framework.graphics;

import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import llc.profigames.framework.SQActivity;

/**
 * Поскольку нашему нативному движку понадобился ввод текста от пользователя,
 * то нужно указать системе, откуда получать введённый текст.
 */
public class SQInputConnection extends BaseInputConnection {
	public SQInputConnection(SQGLSurfaceView targetView) {
		// Passing true makes BaseInputConnection a full editor, so getEditable returns a real
		// buffer that persists across calls.
		super(targetView, true);
	}
	public void setText(String text) {
		// Replaces the whole buffer without notifying native code.
		getEditable().clear();
		getEditable().append(text);
	}
	
	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		boolean res = super.commitText(text, newCursorPosition);
		updateText();
		return res;
	}
	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		boolean res = super.setComposingText(text, newCursorPosition);
		updateText();
		return res;
	}
	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		boolean res = super.sendKeyEvent(event);
		// Only key-down events are handled. DEL removes the last character regardless of cursor,
		// and an empty buffer is left unchanged. Digit keys are appended as text, e.g. KEYCODE_5 −
		// KEYCODE_0 = 5 gives "5".
		if ( event.getAction() == KeyEvent.ACTION_DOWN ) {
			if ( event.getKeyCode() == KeyEvent.KEYCODE_DEL ) {
				if (getEditable().length() > 0)
					getEditable().delete(getEditable().length()-1, getEditable().length());
				updateText();
			} else if ( event.getKeyCode() >= KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9 ) {
				int number = event.getKeyCode() - KeyEvent.KEYCODE_0;
				getEditable().append(Integer.toString(number));
				updateText();
			} else if ( event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
				SQActivity.safePostToGLThread(
						new Runnable() {
							@Override
							public void run() {
								nativeStopInput();
							}
						}
				);
			}
		}
		return res;
	}
	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		boolean res = super.deleteSurroundingText(beforeLength, afterLength);
		updateText();
		return res;
	}
	private void updateText() {
		// The text is snapshotted before posting, so native code receives the buffer as it was at
		// this edit even if later edits follow.
		final String result_text = getEditable().toString();
		SQActivity.safePostToGLThread(
				new Runnable() {
					@Override
					public void run() {
						nativeSetText(result_text);
					}
				}
		);
	}
	private static native void nativeSetText(String text);
	private static native void nativeStopInput();
}
