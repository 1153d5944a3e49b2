/*
 * Stateless click listener that only dismisses the dialog it is attached to.
 */
package com.telbeza.lonestar.fragments

import android.content.DialogInterface

object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
