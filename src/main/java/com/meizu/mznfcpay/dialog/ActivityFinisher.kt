/*
 * Finishes the host activity only while attached, not finishing and not destroyed.
 */
package com.meizu.mznfcpay.dialog

import androidx.fragment.app.DialogFragment

fun DialogFragment.finishIfActive() {
    if (activity != null && !activity!!.isFinishing
        && !activity!!.isDestroyed
    ) {
        activity!!.finish()
    }
}
