/*
 * Shows at most one custom dialog and one AppCompat alert per activity class, tracking each in a
 * SparseArray keyed by the class's hash code. Every show call first dismisses and drops the
 * tracked dialog for that key, then builds, shows and records a new one. Button handlers run the
 * caller's action, dismiss the dialog and drop the entry. removeFinishedDialogs and dismissAll
 * prune entries whose activity is finishing or destroyed. All state lives in this process-wide
 * object, including a recursion depth counter shared by every removeIfFinished call.
 */
package com.fenrano.api

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.util.SparseArray

import androidx.appcompat.app.AlertDialog

import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.venus.library.log.LogUtil

object DialogManager {
    /**
     * Returns the object itself, so instance and DialogManager can be used interchangeably.
     */
    val instance: DialogManager
        get() = this

    private val MAX_DEPTH = 5
    /**
     * Counts nested removeIfFinished calls. It is reset to zero when an activity is reached or
     * when the limit is hit.
     */
    private var nestingDepth = 0

    // The dialog currently shown for each activity, keyed by the hash code of the activity's class
    private val customDialogs = SparseArray<Dialog>()
    /**
     * Uses the same keying as customDialogs but holds AppCompat alerts, so two live instances of
     * one activity class share a single slot.
     */
    private val alertDialogs = SparseArray<Dialog>()

    /**
     * The empty negative text and no-op negative action are never shown, because isConfirmDialog
     * is false.
     */
    fun showCustom(ctx: Activity, msg: String, posTxt: String, posAction: () -> Unit) = showCustomDialog(ctx, false, msg, posTxt, "", true, posAction) {}
    fun showCustomInfoNonCancelable(ctx: Activity, message: String, buttonText: String, posAction: () -> Unit) = showCustomDialog(ctx, false, message, buttonText, "", false, posAction) {}
    /**
     * A null negative text with singleButton true leaves the alert with only a positive button.
     */
    fun showInfo(ctx: Activity, msg: String, posTxt: String, posAction: () -> Unit) = showAlertDialog(ctx, msg, posTxt, null, true, true, posAction) {}
    fun showInfoNonCancelable(ctx: Activity, msg: String, posTxt: String, posAction: () -> Unit) = showAlertDialog(ctx, msg, posTxt, null, false, true, posAction) {}
    fun showCustomConfirm(ctx: Activity, message: String, confirm: String, cancel: String, confirmListener: () -> Unit, cancelListener: () -> Unit) = showCustomDialog(ctx, true, message, confirm, cancel, true, confirmListener, cancelListener)
    fun showCustomConfirmNonCancelable(ctx: Activity, msg: String, posTxt: String, negTxt: String, posAction: () -> Unit, negAction: () -> Unit) = showCustomDialog(ctx, true, msg, posTxt, negTxt, false, posAction, negAction)
    /**
     * The confirm variants pass singleButton false, so both buttons are added.
     */
    fun showConfirm(ctx: Activity, msg: String, posTxt: String, negTxt: String, posAction: () -> Unit, negAction: () -> Unit) = showAlertDialog(ctx, msg, posTxt, negTxt, true, false, posAction, negAction)
    fun showConfirmNonCancelable(ctx: Activity, msg: String, posTxt: String, negTxt: String, onConfirm: () -> Unit, onCancel: () -> Unit) = showAlertDialog(ctx, msg, posTxt, negTxt, false, false, onConfirm, onCancel)
    /**
     * Drops both entries for this activity's class without dismissing them, and only when the
     * activity is finishing or destroyed. Exceptions go to onError, or are discarded when onError
     * is null.
     */
    fun removeFinishedDialogs(activity: Activity, onError: ((e: Exception) -> Unit)? = null) {
        try {
            if (activity.isFinishing || activity.isDestroyed) {
                customDialogs.remove(activity.javaClass.hashCode())
                alertDialogs.remove(activity.javaClass.hashCode())
            }
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    @Deprecated("")
    fun dismissAll(onError: ((e: Exception) -> Unit)? = null) {
        try {
            // Taking the class lock keeps two concurrent dismissAll calls from walking the arrays
            // at the same time.
            synchronized(DialogManager::class.java) {
                for (i in customDialogs.size() - 1 downTo 0) {
                    val key = customDialogs.keyAt(i)
                    val dialog = customDialogs.valueAt(i)
                    // An entry is removed only when its dialog's context resolves to a finishing
                    // or destroyed activity. Entries with a null dialog or context stay in place.
                    // The walk runs from the end, so a removal shifts no entry still to come.
                    removeIfFinished(customDialogs, key, dialog?.context)
                }
                // Runs the same backward pass over the alert dialogs.
                for (i in alertDialogs.size() - 1 downTo 0) {
                    val key = alertDialogs.keyAt(i)
                    val dialog = alertDialogs.valueAt(i)
                    removeIfFinished(alertDialogs, key, dialog?.context)
                }
            }
        } catch (e: Exception) {
            onError?.invoke(e)
        }
    }

    // Unwraps ContextWrappers until an activity is found, giving up after MAX_DEPTH levels
    @Deprecated("")
    private fun removeIfFinished(array: SparseArray<Dialog>, key: Int, context: Context?) {
        if (context == null) {
            return
        }
        // With five nested wrappers and no activity, calls one through five raise the depth to 5.
        // The sixth call resets it and returns, so the entry is kept.
        if (nestingDepth >= MAX_DEPTH) {
            nestingDepth = 0
            return
        }
        nestingDepth++
        when {
            context is Activity -> {
                // Resetting here lets the next entry start its unwrapping from zero.
                nestingDepth = 0
                if (context.isFinishing || context.isDestroyed) {
                    array.remove(key)
                }
            }
            context is ContextWrapper -> {
                removeIfFinished(array, key, context.baseContext)
            }
        }
    }

    private fun showAlertDialog(activity: Activity, msg: String, posTxt: String, negTxt: String?, cancelable: Boolean, singleButton: Boolean, posAction: () -> Unit, negAction: () -> Unit) {
        // A finishing or destroyed activity gets nothing shown and nothing recorded.
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            // The earlier alert for this class is dismissed and removed before the new one is
            // built. A failure here is logged and the new dialog is still shown.
            if (alertDialogs.get(activity.javaClass.hashCode()) != null) {
                val dialog = alertDialogs.get(activity.javaClass.hashCode())
                dialog?.dismiss()
                removeDialog(KIND_ALERT, activity)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
        val dialog = AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(posTxt) { di: DialogInterface, _: Int ->
                posAction()
                di.dismiss()
                // The entry is removed by class key, after the caller's action has already run.
                removeDialog(KIND_ALERT, activity)
            }
            .apply {
                // negTxt is used only here, so it may be null whenever singleButton is true.
                if (!singleButton) {
                    setNegativeButton(negTxt) { di, _ ->
                        negAction()
                        di.dismiss()
                        removeDialog(KIND_ALERT, activity)
                    }
                }
                setCancelable(cancelable)
            }
            .create()
        // The alert is shown before it is recorded, so if show throws, no entry is stored.
        dialog.show()
        alertDialogs.put(activity.javaClass.hashCode(), dialog)
    }

    /**
     * Any kind other than KIND_CUSTOM edits alertDialogs.
     */
    private fun removeDialog(kind: Int, activity: Activity) {
        try {
            val hashCode = activity.javaClass.hashCode()

            if (kind == KIND_CUSTOM) {
                customDialogs.remove(hashCode)
            } else {
                alertDialogs.remove(hashCode)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }
    }

    private fun showCustomDialog(activity: Activity, isConfirmDialog: Boolean, msg: String, posTxt: String, negTxt: String, cancelable: Boolean, posAction: () -> Unit, negAction: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            if (customDialogs.get(activity.javaClass.hashCode()) != null) {
                val dialog = customDialogs.get(activity.javaClass.hashCode())
                dialog?.dismiss()
                removeDialog(KIND_CUSTOM, activity)
            }
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        val builder = SkioAlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveText(posTxt)
            .setCancelable(cancelable)
            .setOnPositiveClickListener(object : SkioAlertDialog.OnPositiveClickListener {
                override fun onClick(text: String, dialog: SkioAlertDialog) {
                    posAction()
                    dialog.dismiss()
                    removeDialog(KIND_CUSTOM, activity)
                }
            })
        // Only confirm dialogs get a negative button and listener; the others hide that button.
        if (isConfirmDialog) {
            builder.setNegativeText(negTxt)
            builder.setOnNegativeClickListener(object : SkioAlertDialog.OnNegativeClickListener {
                override fun onClick(text: String, dialog: SkioAlertDialog) {
                    negAction()
                    dialog.dismiss()
                    removeDialog(KIND_CUSTOM, activity)
                }
            })
        } else {
            builder.hideNegativeButton()
        }
        val dialog = builder.create()
        // Unlike the alert path, the dialog is recorded before show, so the entry remains even if
        // show throws.
        customDialogs.put(activity.javaClass.hashCode(), dialog)
        dialog.show()
    }

    /**
     * These values select which array removeDialog edits.
     */
    const val KIND_CUSTOM = 0
    const val KIND_ALERT = 1
}
