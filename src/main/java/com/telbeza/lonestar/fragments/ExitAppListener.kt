package com.telbeza.lonestar.fragments

import android.content.DialogInterface
import com.telbeza.lonestar.helpers.PrefUtils

object ExitAppListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        PrefUtils.setEulaShown(false)
        System.exit(0)
    }

}
