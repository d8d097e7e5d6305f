/*
 * Button handler with no action; the AlertDialog closes itself on click.
 */
package com.meizu.mznfcpay.dialog

import android.content.DialogInterface

internal object BusyDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) = Unit
}
