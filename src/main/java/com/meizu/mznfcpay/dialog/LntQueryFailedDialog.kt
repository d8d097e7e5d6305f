/*
 * Shows a non-cancelable dialog saying an Lnt query failed. onAttach requires the host activity to
 * implement OnRetryLntQueryListener. Retry hands control back to that activity, and cancel
 * finishes it if it is still active. show adds the dialog only when none with the same tag is
 * present.
 */
package com.meizu.mznfcpay.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meizu.mznfcpay.R

class LntQueryFailedDialog : DialogFragment() {
    interface OnRetryLntQueryListener {
        fun onRetryLntQuery()
    }

    /**
     * Set in onAttach from the host activity, before the buttons can be pressed.
     */
    private var listener: OnRetryLntQueryListener? = null

    companion object {
        private const val TAG = "LntQueryFailedDialog"
        private fun newInstance(): LntQueryFailedDialog =
            LntQueryFailedDialog().apply { isCancelable = false }

        fun show(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance().show(fm, TAG)
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(R.string.dialog_title_lnt_query_failed)
        // The dialog runs no query itself; retrying is left to the host activity.
        builder.setPositiveButton(R.string.retry) { _, _ -> listener?.onRetryLntQuery() }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> finishIfActive() }
        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = activity as OnRetryLntQueryListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement onRetryLntQueryListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
