/*
 * Click listener that stores the license flag as false and then ends the whole process through
 * System.exit(0).
 */
package com.telbeza.lonestar.fragments

import android.content.DialogInterface
import com.telbeza.lonestar.helpers.AppPreferences

object ExitAppListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        AppPreferences.setEulaShown(false)
        System.exit(0)
    }

}
