/*
 * Shows a non-cancelable error dialog titled with the given message, offering retry or cancel. The
 * companion's show puts the message into the arguments. onAttach binds the host activity as the
 * listener, onCreate reads the message back, and onCreateDialog builds buttons that report true
 * for retry and false for cancel.
 */
package com.meizu.mznfcpay.alipaycode.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meizu.mznfcpay.R

class AddPayAccountErrorDialog : DialogFragment() {
    private lateinit var mMessage: String
    private lateinit var mListener: OnAddPayAccountErrorClickListener

    fun interface OnAddPayAccountErrorClickListener {
        fun onResult(result: Boolean)
    }

    companion object AlertDialogHelper {
        private fun newInstance(msg: String) = AddPayAccountErrorDialog().apply {
            arguments = Bundle().apply { putString(ARG_MSG, msg) }
            // Back press and outside touches do not dismiss it, so the user must pick one of the
            // two buttons.
            isCancelable = false
        }

        fun show(msg: String, fm: FragmentManager) {
            // A dialog with this tag that is already added blocks a second one, so repeated errors
            // do not stack dialogs.
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(msg).show(fm, TAG)
            }
        }

        private const val TAG = "AddPayAccountErrorDialog"
        private const val ARG_MSG = "arg_msg"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without the arguments that show sets up.
        mMessage = arguments!!.getString(ARG_MSG)!!
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(mMessage)
        builder.setPositiveButton(R.string.retry) { _, _ -> mListener.onResult(true) }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> mListener.onResult(false) }
        return builder.create()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host activity must implement the listener; a failed cast is rethrown with a
            // message naming the activity.
            mListener = activity as OnAddPayAccountErrorClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException(activity.toString() + " must implement OnAddPayAccountErrorClickListener")
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
