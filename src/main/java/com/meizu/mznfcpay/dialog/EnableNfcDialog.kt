/*
 * Shows a non-cancelable dialog describing an NFC adapter state. The companion stores the state
 * and a finish flag in the arguments, with the flag defaulting to true, and shows the dialog only
 * if none with the same tag exists. In the off state it offers to enable NFC or cancel, and cancel
 * finishes the host activity when the flag is set. Any other state shows only a message and an OK
 * button.
 */
package com.meizu.mznfcpay.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.nfc.NfcAdapter
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.meizu.mznfcpay.R
import com.meizu.mznfcpay.common.util.NfcUtils

class EnableNfcDialog : DialogFragment() {
    companion object {
        private fun newInstance(state: Int, finishFlag: Boolean) = EnableNfcDialog().apply {
            arguments = Bundle().apply {
                putInt(NFC_STATE, state)
                putBoolean(FINISH_FLAG, finishFlag)
            }
            isCancelable = false
        }

        fun show(state: Int, fm: FragmentManager) {
            show(state, true, fm)
        }

        fun show(state: Int, finishFlag: Boolean, fm: FragmentManager) {
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(state, finishFlag).show(fm, TAG)
            }
        }

        private const val TAG = "EnableNfcDialog"
        private const val NFC_STATE = "state"
        private const val FINISH_FLAG = "finish_flag"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(context)

        val state = arguments!!.getInt(NFC_STATE)
        val finishFlag = arguments!!.getBoolean(FINISH_FLAG)

        // STATE_TURNING_ON gives the turning-on message, for example. STATE_ON and any unknown
        // value fall through to the server-busy text.
        val mes = when (state) {
            NfcAdapter.STATE_OFF -> R.string.dialog_title_enable_nfc
            NfcAdapter.STATE_TURNING_ON -> R.string.dialog_title_nfc_turning_on
            NfcAdapter.STATE_TURNING_OFF -> R.string.dialog_title_nfc_turning_off
            else -> R.string.server_is_bussy
        }

        builder.setMessage(mes)
        // Only the off state offers to enable NFC.
        if (state == NfcAdapter.STATE_OFF) {
            builder.setPositiveButton(R.string.dialog_action_enable_nfc) { _, _ ->
                NfcUtils.enableNfc(
                    context
                )
            }
            builder.setNegativeButton(android.R.string.cancel) { _, _ ->
                if (finishFlag) {
                    finishIfActive()
                }
            }
        } else {
            builder.setPositiveButton(android.R.string.ok, NoOpClickListener)
        }
        return builder.create()
    }
}
