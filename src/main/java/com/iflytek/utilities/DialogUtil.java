package com.iflytek.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.callback.OnCancelRequest;

/**
 * Keeps one loading, one choose and one menu dialog in static fields, each with the Context it was
 * built for. A dialog is reused only when the next call passes that same Context object, compared
 * by identity rather than equals; otherwise it is rebuilt. The shared fields are not synchronized,
 * so call these methods from the UI thread only.
 */
public class DialogUtil {
	private static Dialog loadingdialog = null; // the loading Dialog
	private static Context loadingContext = null;
	private static TextView loadingTitle = null;

	private static Dialog choosedialog = null; // the choose Dialog
	private static Context chooseContext = null;
	private static TextView chooseTitle = null;
	private static Button chooseLeftButton = null;
	private static Button chooseRightButton = null;

	private static Dialog menuDialog = null; // the menu Dialog
	private static Context menuContext = null;
	private static Button menuDialogButton1 = null;
	private static Button menuDialogButton2 = null;

	/**
	 * the init method of the loading Dialog
	 * 
	 * @param context
	 *            the Dialog show in which context
	 * @param callback
	 *            callback to cancel the request when the Back Key is pressed
	 * */
	private static void createLoadingDialog(final Context context,
			final OnCancelRequest callback) {
		loadingdialog = new Dialog(context, R.style.DialogUtil);
		loadingdialog.setContentView(R.layout.dialog_loading);
		loadingdialog.setCanceledOnTouchOutside(false);
		loadingdialog.setCancelable(false);

		loadingTitle = (TextView) loadingdialog.findViewById(R.id.title);

		// set the Key Back listener
		loadingdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// This is the callback passed when the dialog was built; a later show call
					// that reuses the dialog does not replace it.
					loadingdialog.cancel();
					if (callback != null) {
						callback.cancelRequest();
					}
					result = true;
				}
				return result;
			}
		});

		loadingContext = context;
	}

	/**
	 * show the loading dialog with the default title of "please wait"
	 * 
	 * @param context
	 *            context to show the dialog
	 * @param callback
	 *            when the Back Key is pressed, callback to cancel this
	 *            request
	 * */
	public static void showLoadingDialog(Context context,
			OnCancelRequest callback) {

		// On API level 9 and below the dialog is rebuilt on every call; above that it is rebuilt
		// only when none exists yet or the Context differs.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (loadingdialog == null || loadingContext == null
					|| loadingContext != context) {
				createLoadingDialog(context, callback);
			}
		} else {
			createLoadingDialog(context, callback);
		}

		// Unlike the titled overload, this resets the title and calls show even when the dialog is
		// already showing.
		loadingTitle.setText("请稍候");
		loadingdialog.show();
	}

	/**
	 * show the loading dialog with the given title, unless it is already
	 * showing
	 * 
	 * @param context
	 *            : context to show the dialog
	 * @param title
	 *            : the loading dialog title
	 * @param callback
	 *            : when the Back Key is pressed, callback to cancel this
	 *            request
	 * */
	public static void showLoadingDialog(Context context, String title,
			OnCancelRequest callback) {
		// If a loading dialog is already showing, this call does nothing, even for a different
		// Context or title.
		if (loadingdialog == null || !loadingdialog.isShowing()) {
			if (android.os.Build.VERSION.SDK_INT > 9) {
				if (loadingdialog == null || loadingContext == null
						|| loadingContext != context) {
					createLoadingDialog(context, callback);
				}
			} else {
				createLoadingDialog(context, callback);
			}
			loadingTitle.setText(title);
			loadingdialog.show();
		}
	}

	/**
	 * cancel the loading dialog if it is showing in the given context
	 * 
	 * @param context
	 *            : context the dialog was shown in
	 * */
	public static void cancleLoadingDialog(Context context) {
		// A loading dialog shown for a different Context is left open.
		if (loadingdialog != null && loadingContext != null
				&& loadingContext == context) {
			if (loadingdialog.isShowing()) {
				loadingdialog.cancel();
			}
		}
	}

	/**
	 * the init method of the choose Dialog
	 * 
	 * @param context
	 */
	public static void createChooseDialog(Context context) {
		choosedialog = new Dialog(context, R.style.DialogUtil);
		choosedialog.setContentView(R.layout.dialog_choose);

		chooseTitle = (TextView) choosedialog.findViewById(R.id.title);
		chooseLeftButton = (Button) choosedialog
				.findViewById(com.iflytek.im.R.id.left);
		chooseRightButton = (Button) choosedialog
				.findViewById(com.iflytek.im.R.id.right);
		chooseContext = context;
	}

	/**
	 * show the choose dialog with the default title of "please wait"
	 * 
	 * @param context
	 *            : context to show the dialog
	 * */
	public static void showChooseDialog(Context context) {
		if (android.os.Build.VERSION.SDK_INT > 9) {

			if (choosedialog == null || chooseContext == null
					|| chooseContext != context) {
				createChooseDialog(context);
			}
		} else {
			createChooseDialog(context);
		}
		chooseTitle.setText("请稍候");
		choosedialog.show();
	}

	/**
	 * show the choose dialog with the given title, the left and right button
	 * text description and the button listeners
	 * 
	 * @param context
	 *            : context to show the dialog
	 * @param title
	 *            : the choose dialog title
	 * @param lefttext
	 *            : the left button text description
	 * @param righttext
	 *            : the right button text description
	 * @param leftClickListener
	 *            : the left button clicked Listener
	 * @param rightClickListener
	 *            : the right button clicked Listener
	 * */
	public static void showChooseDialog(final Context context,
			final String title, final String lefttext, final String righttext,
			final OnClickListener leftClickListener,
			final OnClickListener rightClickListener) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (choosedialog == null || chooseContext == null
					|| chooseContext != context) {
				createChooseDialog(context);
			}
		} else {
			createChooseDialog(context);
		}

		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);

		// Texts and listeners are overwritten on each call. This overload leaves the cancel
		// listener alone, so one set by an earlier call on the reused dialog still fires.
		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		choosedialog.show();

	}

	/**
	 * show the choose dialog with the given title, the left and right button
	 * text description and the button listener when clicking on, and the
	 * cancel dialog listener when cancling
	 * 
	 * @param context
	 *            : context to show the dialog
	 * @param title
	 *            : the choose dialog title
	 * @param lefttext
	 *            : the left(confirm button) text description
	 * @param righttext
	 *            : the right(cancel button) text description
	 * @param leftClickListener
	 *            : the left(confirm button) clicked Listener
	 * @param rightClickListener
	 *            : the right(cancel button) clicked Listener
	 * @param cancleListener
	 *            : when the dialog is canceled
	 * */
	public static void showChooseDialog(final Context context,
			final String title, final String lefttext, final String righttext,
			final OnClickListener leftClickListener,
			final OnClickListener rightClickListener,
			final OnCancelListener cancleListener) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (choosedialog == null || chooseContext == null
					|| chooseContext != context) {
				createChooseDialog(context);
			}
		} else {
			createChooseDialog(context);
		}

		chooseTitle.setText(title);
		chooseLeftButton.setText(lefttext);
		chooseRightButton.setText(righttext);

		chooseLeftButton.setOnClickListener(leftClickListener);
		chooseRightButton.setOnClickListener(rightClickListener);
		choosedialog.setOnCancelListener(cancleListener);

		choosedialog.show();
	}

	/**
	 * cancel the choose Dialog, creating it first for the given context if
	 * needed
	 * 
	 * @param context
	 * */
	public static void cancleChooseDialog(Context context) {
		// For a different Context this builds a fresh dialog and cancels that one, so a dialog
		// showing for another Context stays open.
		if (choosedialog == null || chooseContext == null
				|| chooseContext != context) {
			createChooseDialog(context);
		}
		choosedialog.cancel();
	}

	/**
	 * init the menu Dialog, whose layout contains two buttons and which is
	 * shown at the bottom of the screen
	 * 
	 * @param context
	 * */
	public static void createMenuDialog(Context context) {
		// Set first because the inflater and the Dialog below are both built from it.
		menuContext = context;
		final View menuView = LayoutInflater.from(menuContext).inflate(
				R.layout.dialog_menu, null);
		menuDialogButton1 = (Button) menuView.findViewById(R.id.button1);
		menuDialogButton2 = (Button) menuView.findViewById(R.id.button2);

		menuDialog = new Dialog(menuContext, R.style.transparentFrameWindowStyle);
		menuDialog.setContentView(menuView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		Window window = menuDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// The context must be an Activity, or this cast throws ClassCastException. Setting y to
		// the full display height moves the window to the bottom of the screen.
		wl.y = ((Activity) menuContext).getWindowManager().getDefaultDisplay()
				.getHeight();

		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;

		menuDialog.onWindowAttributesChanged(wl);
		menuDialog.setCanceledOnTouchOutside(true);// Click ElseWhere Cancel
													// Dialog
		menuDialog.setCancelable(true);
	}

	/**
	 * show the menu Dialog
	 * 
	 * @param context
	 * */
	public static void showMenuDialog(Context context) {
		if (android.os.Build.VERSION.SDK_INT > 9) {

			if (menuDialog == null || menuContext == null
					|| menuContext != context) {
				createMenuDialog(context);
			}
		} else {
			createMenuDialog(context);
		}
		menuDialog.show();
	}

	/**
	 * the button listener maybe not the same, so there will be two button
	 * listeners
	 * 
	 * @param context
	 * @param button1Text
	 *            : the first button text
	 * @param button2Text
	 *            : the second button text
	 * @param button1ClickListener
	 * @param button2ClickListener
	 * */
	public static void showMenuDialog(final Context context,
			final String button1Text, final String button2Text,
			final OnClickListener button1ClickListener,
			final OnClickListener button2ClickListener) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (menuDialog == null || menuContext == null
					|| menuContext != context) {
				createMenuDialog(context);
			}
		} else {
			createMenuDialog(context);
		}

		// Button texts and listeners are replaced on each call; a cancel listener set by an
		// earlier call stays on the reused dialog.
		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);

		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);

		menuDialog.show();
	}

	/**
	 * the button listener maybe not the same, so there will be two button
	 * listeners
	 * 
	 * @param context
	 * @param button1Text
	 *            : the first button text
	 * @param button2Text
	 *            : the second button text
	 * @param button1ClickListener
	 * @param button2ClickListener
	 * @param cancleListener
	 */
	public static void showMenuDialog(final Context context,
			final String button1Text, final String button2Text,
			final OnClickListener button1ClickListener,
			final OnClickListener button2ClickListener,
			final OnCancelListener cancleListener) {
		if (android.os.Build.VERSION.SDK_INT > 9) {
			if (menuDialog == null || menuContext == null
					|| menuContext != context) {
				createMenuDialog(context);
			}
		} else {
			createMenuDialog(context);
		}

		menuDialogButton1.setText(button1Text);
		menuDialogButton2.setText(button2Text);

		menuDialogButton1.setOnClickListener(button1ClickListener);
		menuDialogButton2.setOnClickListener(button2ClickListener);
		menuDialog.setOnCancelListener(cancleListener);

		menuDialog.show();
	}

	/**
	 * cancel the menu Dialog, creating it first for the given context if
	 * needed
	 * 
	 * @param context
	 * */
	public static void cancleMenuDialog(Context context) {
		if (menuDialog == null || menuContext == null
				|| menuContext != context) {
			// As with the choose dialog, a different Context gets a fresh dialog that is
			// cancelled, and the one showing for the other Context stays open.
			createMenuDialog(context);
		}
		menuDialog.cancel();
	}
}
