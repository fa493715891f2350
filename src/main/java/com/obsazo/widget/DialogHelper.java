/*
 * Static helpers that build a dialog, show it immediately and, in most overloads, return it so the
 * caller can dismiss it later. The progress variants create either a MelviriaProgressDialog or a
 * platform ProgressDialog whose message comes from a string resource or a CharSequence. In each
 * Progress and ProgressNoCancel pair, the cancelable flag is the only difference. The message
 * dialogs all pass through the private createPrivovanDialog overloads, which apply the
 * PrivovanDialog style, set the text and attach one or two buttons labelled from string resources,
 * and leave show to the public caller.
 */
package com.obsazo.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obsazo.android.R;

public class DialogHelper {

    /**
     * Cancelable by the user; showProgressNoCancel below differs only in that flag.
     */
    public static MelviriaProgressDialog showProgress(Context context) {
        return showMelviriaProgressDialog(context, true);
    }

    public static MelviriaProgressDialog showProgressNoCancel(Context context) {
        return showMelviriaProgressDialog(context, false);
    }

    private static MelviriaProgressDialog showMelviriaProgressDialog(Context context, boolean cancelable) {

        MelviriaProgressDialog dialog = new MelviriaProgressDialog(context);
        dialog.setCancelable(cancelable);

        dialog.show();
        return dialog;
    }

    /**
     * Determinate and cancelable; a message id of 0 leaves the message unset.
     */
    public static ProgressDialog showProgress(Context context, int resId) {
        return showProgress(context, null, resId, false, true);
    }

    public static ProgressDialog showProgressNoCancel(Context context, int resId) {
        return showProgress(context, null, resId, false, false);
    }

    /**
     * Display a simple progress dialog
     * 
     * @param context
     *            应用程序的上下文信息,使用Context.
     * @param title
     *            对话框的标题.
     * @param message
     *            进度描述.
     * @param indeterminate
     *            如果为true,那么该进度条的进度是否明确.
     * @param cancelable
     *            如果为true,那么这个进度对话框是可以通过用户取消的.如果为false,那么这个对话框完全是模态的,不能取消.
     * @return The ProgressDialog
     */
    private static ProgressDialog showProgress(Context context, CharSequence title, int message, boolean indeterminate,
            boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        // A message id of 0 skips getString, so a caller can pass 0 for a dialog with no text.
        if (message != 0)
            dialog.setMessage(context.getString(message));
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Single ok button with no listener.
     */
    public static void showDialog(Context context, int res) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, null);
        zkdialog.show();
    }

    /**
     * The left button0 is cancel with leftOnClickListener, and the right button1 is ok with
     * rightOnClickListener.
     */
    public static void showDialog(Context context, int res, DialogInterface.OnClickListener leftOnClickListener,
            DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, leftOnClickListener, rightOnClickListener);
        zkdialog.show();
    }

    public static void showDialog(Context context, int res, final DialogInterface.OnClickListener finish) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, finish);
        zkdialog.show();
    }

    /**
     * Builds the two-button form: a message of 0 leaves the text unset, and the labels are fixed
     * as cancel, then ok.
     */
    private static MelviriaDialog createPrivovanDialog(Context context, int message,
            DialogInterface.OnClickListener leftOnClickListener, DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = new MelviriaDialog(context, R.style.PrivovanDialog);
        if (message != 0) {
            zkdialog.setMessage("" + context.getString(message));
        }
        zkdialog.setButton0(context.getString(R.string.dialog_button_cancel), leftOnClickListener);
        zkdialog.setButton1(context.getString(R.string.dialog_button_ok), rightOnClickListener);
        return zkdialog;
    }

    /**
     * Single-button form whose only button, button0, is labelled ok and calls finish, which may be
     * null.
     */
    private static MelviriaDialog createPrivovanDialog(Context context, int res, final DialogInterface.OnClickListener finish) {
        MelviriaDialog zkdialog = new MelviriaDialog(context, R.style.PrivovanDialog);
        if (res != 0) {
            zkdialog.setMessage("" + context.getString(res));
        }
        zkdialog.setButton0(context.getString(R.string.dialog_button_ok), finish);
        return zkdialog;
    }

    /**
     * Display a simple progress dialog
     * 
     * @param context
     *            The context
     * @param message
     *            The message
     * @return The ProgressDialog
     */
    public static ProgressDialog showProgress(Context context, CharSequence message) {
        // The message is given directly, so there is no resource lookup; the dialog is not
        // indeterminate and is cancelable.
        return showProgress(context, null, message, false, true);
    }

    public static ProgressDialog showProgressNoCancel(Context context, CharSequence message) {

        return showProgress(context, null, message, false, false);
    }

    /**
     * Display a simple progress dialog
     * 
     * @param context
     *            应用程序的上下文信息,使用Context.
     * @param title
     *            对话框的标题.
     * @param message
     *            进度描述.
     * @param indeterminate
     *            如果为true,那么该进度条的进度是否明确.
     * @param cancelable
     *            如果为true,那么这个进度对话框是可以通过用户取消的.
     *            如果为false,那么这个对话框完全是模态的,不能取消.
     * @return The ProgressDialog
     */
    private static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
            boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Returns the shown dialog so the caller can dismiss it; its single ok button has no listener.
     */
    public static MelviriaDialog showDialog(Context context, String res) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, null);
        zkdialog.show();
        return zkdialog;
    }

    /**
     * Same cancel-then-ok layout as the int overload, but the message is taken as text.
     */
    public static MelviriaDialog showDialog(Context context, String res, DialogInterface.OnClickListener leftOnClickListener,
            DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, R.string.dialog_button_cancel, leftOnClickListener,
                R.string.dialog_button_ok, rightOnClickListener);
        zkdialog.show();
        return zkdialog;
    }

    /**
     * Shows a dialog whose left button is labelled ok and right button cancel.
     * 
     * @param context
     * @param res
     * @param leftOnClickListener
     *            left ok
     * @param rightOnClickListener
     *            right cancel
     */
    public static void showDialogCancel(Context context, int res, DialogInterface.OnClickListener leftOnClickListener,
            DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, R.string.dialog_button_ok, leftOnClickListener,
                R.string.dialog_button_cancel, rightOnClickListener);
        zkdialog.show();
    }

    public static void showDialog(Context context, String res, final DialogInterface.OnClickListener finish) {
        MelviriaDialog zkdialog = createPrivovanDialog(context, res, finish);
        zkdialog.show();
    }

    /**
     * Shows a dialog that the user can't cancel.
     * 
     * @param context
     * @param res
     * @param finish
     */
    public static void showDialogNoCancel(Context context, String res, final DialogInterface.OnClickListener finish) {
        // Same dialog as showDialog(Context, String, listener), with cancelable turned off before
        // it is shown.
        MelviriaDialog dialog = createPrivovanDialog(context, res, finish);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sets the message with no check for 0, so res must name an existing string; otherwise
     * getString throws Resources.NotFoundException.
     */
    private static MelviriaDialog createPrivovanDialog(Context context, int res, int leftResId,
            DialogInterface.OnClickListener leftOnClickListener, int rightResId,
            DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = new MelviriaDialog(context, R.style.PrivovanDialog);
        zkdialog.setMessage("" + context.getString(res));
        zkdialog.setButton0(context.getString(leftResId), leftOnClickListener);
        zkdialog.setButton1(context.getString(rightResId), rightOnClickListener);
        return zkdialog;
    }

    /**
     * Text variant of the builder above: the labels still come from resources, and the message is
     * concatenated onto "", so a null res shows the word null.
     */
    private static MelviriaDialog createPrivovanDialog(Context context, String res, int leftResId,
            DialogInterface.OnClickListener leftOnClickListener, int rightResId,
            DialogInterface.OnClickListener rightOnClickListener) {
        MelviriaDialog zkdialog = new MelviriaDialog(context, R.style.PrivovanDialog);
        zkdialog.setMessage("" + res);
        zkdialog.setButton0(context.getString(leftResId), leftOnClickListener);
        zkdialog.setButton1(context.getString(rightResId), rightOnClickListener);
        return zkdialog;
    }

    /**
     * Single ok button calling finish; the String showDialog and showDialogNoCancel overloads use
     * this builder.
     */
    private static MelviriaDialog createPrivovanDialog(Context context, String res, final DialogInterface.OnClickListener finish) {
        MelviriaDialog zkdialog = new MelviriaDialog(context, R.style.PrivovanDialog);
        zkdialog.setMessage("" + res);
        zkdialog.setButton0(context.getString(R.string.dialog_button_ok), finish);
        return zkdialog;
    }

}
