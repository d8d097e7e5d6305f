/*
 * Shows a please-wait dialog saying a card operation is in progress. Each of the four show
 * functions stores its reason code in the arguments. A dialog already present under the tag blocks
 * any new one, even one with a different reason. onCreate reads the reason back, and
 * onCreateDialog turns it into the matching message with an OK button that only dismisses.
 */
package com.meizu.mznfcpay.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meizu.mznfcpay.R

class OpenCardBusyDialog : DialogFragment() {
    /**
     * Null until onCreate copies it from the arguments.
     */
    private var reason: Int? = null

    companion object {
        private fun newInstance(reason: Int) = OpenCardBusyDialog().apply {
            arguments = Bundle().apply { putInt(ARG_REASON, reason) }
        }

        fun showOpening(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(OPENING_CARD).show(fm, TAG)
            }
        }

        fun showActivating(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(ACTIVATING_CARD).show(fm, TAG)
            }
        }

        fun showShiftingIn(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(SHIFTING_IN).show(fm, TAG)
            }
        }

        fun showShiftingOut(fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(SHIFTING_OUT).show(fm, TAG)
            }
        }

        private const val TAG = "OpenCardBusyDialog"
        private const val ARG_REASON = "arg_reason"

        // Reasons passed in the arguments, selecting the message shown
        private const val OPENING_CARD = 1
        private const val ACTIVATING_CARD = 2
        private const val SHIFTING_IN = 3
        private const val SHIFTING_OUT = 4
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments are missing. If the key is absent, getInt gives 0, which later
        // selects the fallback message.
        reason = arguments!!.getInt(ARG_REASON)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(
            when (reason) {
                OPENING_CARD -> R.string.opening_card_please_wait
                ACTIVATING_CARD -> R.string.activate_card_please_wait
                SHIFTING_IN -> R.string.shifting_in_card_please_wait
                SHIFTING_OUT -> R.string.shifting_out_card_please_wait
                else -> R.string.activate_card_please_wait
            }
        )
        builder.setPositiveButton(android.R.string.ok, BusyDismissListener)
        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
