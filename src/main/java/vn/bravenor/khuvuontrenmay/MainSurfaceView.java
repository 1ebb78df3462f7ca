/*
 * Bridges the engine's text input to Android. The static calls may come from any thread: they hop
 * onto the UI thread through MainActivity.s_Activity to raise or hide the soft keyboard or an edit
 * dialog. Every insert, delete or close travels back through queueEvent to the renderer on the GL
 * thread. The static calls need a constructed view in s_Instance, and setMainRenderer must run
 * before input arrives because the queued runnables use mRenderer.
 */
package vn.bravenor.khuvuontrenmay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The GL surface that runs MainRenderer. The static calls come from the engine: they show or hide
 * the soft keyboard and the edit box dialog, and hand what is typed to the renderer on the GL
 * thread.
 */
public class MainSurfaceView extends GLSurfaceView
{
	/**
	 * Set by the constructor and read by the static calls on the UI thread, so a second view
	 * replaces the first as their target.
	 */
	private static MainSurfaceView s_Instance = null;
	private MainRenderer mRenderer;
	/**
	 * The input type offered to the IME; openIMEKeyboard changes it and it stays in force until
	 * changed again.
	 */
	private int mKeyboardType = InputType.TYPE_CLASS_TEXT;

	public MainSurfaceView(Context context)
	{
		super(context);
		s_Instance = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * GLSurfaceView accepts setRenderer once per view, so this runs once; the renderer is also
	 * kept for the queued input callbacks.
	 */
	void setMainRenderer(MainRenderer renderer)
	{
		mRenderer = renderer;
		setRenderer(renderer);
	}

	/**
	 * Queued so the renderer receives text on its own GL thread, whichever thread typed it.
	 */
	private void insertText(final String text)
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleInsertText(text);
			}
		});
	}

	private void deleteBackward()
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleDeleteBackward();
			}
		});
	}

	private void closeKeyboard()
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				mRenderer.handleCloseKeyboard();
			}
		});
	}

	/**
	 * Claiming to be a text editor is what lets the IME bind to this view.
	 */
	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs)
	{
		// Read each time the IME connects. No-extract keeps the game on screen instead of a
		// full-screen edit box.
		outAttrs.inputType = mKeyboardType;
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		// With fullEditor false the connection holds no editable text, so the overrides forward
		// each edit straight away.
		return new BaseInputConnection(this, false)
		{
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition)
			{
				insertText(text.toString());
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength)
			{
				// One queued delete per character before the cursor: beforeLength 3 queues three
				// calls.
				for (int i = 0; i < beforeLength; i++)
					deleteBackward();
				return true;
			}

			@Override
			public boolean sendKeyEvent(KeyEvent event)
			{
				// Only the down event deletes, so a press that also sends its up event removes one
				// character, not two.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL)
				{
					deleteBackward();
					return true;
				}
				return super.sendKeyEvent(event);
			}
		};
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event)
	{
		// Back goes to native code on the GL thread and returning true consumes it, so the default
		// back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			queueEvent(new Runnable()
			{
				public void run()
				{
					MainRenderer.nativeHandleKeyDown(keyCode);
				}
			});
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_DEL)
		{
			deleteBackward();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static void openIMEKeyboard(final int keyboardType)
	{
		MainActivity.s_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				MainSurfaceView view = s_Instance;
				// Zero keeps the type that an earlier call set.
				if (keyboardType != 0)
					view.mKeyboardType = keyboardType;
				view.requestFocus();
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Restarting input makes the IME call onCreateInputConnection again, so a changed
				// type takes effect.
				imm.restartInput(view);
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
			}
		});
	}

	public static void closeIMEKeyboard()
	{
		MainActivity.s_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				MainSurfaceView view = s_Instance;
				InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				// The renderer is told even when the keyboard was already hidden.
				view.closeKeyboard();
			}
		});
	}

	public static void openEditBoxDialog(final String title, final String content, final int inputMode, final int inputFlag,
			final int inputType, final int maxLine, final int tag)
	{
		MainActivity.s_Activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				final MainSurfaceView view = s_Instance;
				final EditText edit = new EditText(MainActivity.s_Activity);
				edit.setTag(tag);
				// Zero falls back to plain text.
				edit.setInputType(inputType != 0 ? inputType : InputType.TYPE_CLASS_TEXT);
				// A maxLine of 0 or 1 gives a single-line box; 3 allows up to three lines.
				if (maxLine > 1)
				{
					edit.setSingleLine(false);
					edit.setMaxLines(maxLine);
				}
				else
				{
					edit.setSingleLine(true);
				}
				if (content != null)
					edit.setText(content);
				new AlertDialog.Builder(MainActivity.s_Activity)
						.setTitle(title)
						.setView(edit)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// The whole box, including any starting content, goes to the
								// renderer as one insert.
								view.insertText(edit.getText().toString());
							}
						})
						.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								// Cancel passes nothing typed, only the close.
								view.closeKeyboard();
							}
						})
						.show();
			}
		});
	}
}
