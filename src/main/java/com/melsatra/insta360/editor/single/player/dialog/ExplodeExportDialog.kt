/*
 * Shows a full-screen export-choice dialog that cannot be cancelled by back press or outside taps.
 * It offers two checkboxes, export all segments or combine and export. onCreateView fills the
 * labels, registers each checkbox with its option code in mutexChecks, and makes checking one box
 * uncheck the other. Confirm passes the clicked view and the checked option's code to
 * confirmListener, then dismisses. With nothing checked, confirm does nothing, while cancel
 * dismisses without any callback.
 */
package com.melsatra.insta360.editor.single.player.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.melsatra.insta360.editor.R
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils

class ExplodeExportDialog : DialogFragment() {
    companion object {
        /**
         * Option codes that confirmListener receives as its Int argument.
         */
        const val EXPORT_ALL = 2
        const val COMBINE_AND_EXPORT = 3
    }

    var confirmListener: ((View, Int)->Unit)? = null
    /**
     * Pairs each option code with its checkbox; it is filled in onCreateView and stays empty until
     * the view is created.
     */
    val mutexChecks = arrayListOf<Pair<Int, CheckBox>>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!, R.style.DoingOptimizedDialog)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Both the Dialog and the fragment are made non-cancelable, so only the confirm and cancel
        // buttons close it.
        isCancelable = false
        dialog.window!!.let {
            it.attributes = it.attributes.apply {
                // Hides the navigation bar in sticky immersive mode, while the window fills the
                // screen and is anchored to the bottom.
                this.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                this.width = WindowManager.LayoutParams.MATCH_PARENT
                this.height = WindowManager.LayoutParams.MATCH_PARENT
                this.gravity = Gravity.BOTTOM
            }
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.explode_dialog_export, container, false)

        //预先赋值
        rootView.findViewById<TextView>(R.id.prompt_1)
            .text = FrameworksStringUtils.getInstance()
            .getString(R.string.editor_export_all_segments)
        rootView.findViewById<TextView>(R.id.prompt_2)
            .text = FrameworksStringUtils.getInstance()
            .getString(R.string.editor_combine_and_export)
        rootView.findViewById<TextView>(R.id.export_title)
            .text = FrameworksStringUtils.getInstance()
            .getString(R.string.editor_export)

        //加入字典
        val exportAll = rootView.findViewById<CheckBox>(R.id.export_all)
        val combineAndExport = rootView.findViewById<CheckBox>(R.id.combine_export)
        mutexChecks.addAll(arrayOf(
            Pair(EXPORT_ALL, exportAll),
            Pair(COMBINE_AND_EXPORT, combineAndExport)
        ))

        //设置按钮处理
        val clickFunc: (View)->Unit = { view: View ->
            //需要所有view排斥。点了一个就不能选其它的
            if (view is CheckBox && view.isChecked) {
                mutexChecks.filter { it.second != view }
                    .forEach { it.second.isChecked = false }
            }
        }
        exportAll.setOnClickListener { clickFunc(it) }
        combineAndExport.setOnClickListener { clickFunc(it) }

        //导出
        rootView.findViewById<TextView>(R.id.confirm).also {
            it.text = FrameworksStringUtils.getInstance().getString(R.string.confirm)
            it.setOnClickListener { btn ->
                mutexChecks.find { cb -> cb.second.isChecked }
                    ?.also {  cb ->  //有打开的cb
                        //关闭dialog及回调
                        confirmListener?.invoke(btn, cb.first)
                        dismiss()
                    }
            }
        }

        //取消
        rootView.findViewById<TextView>(R.id.cancel).also {
            it.text = FrameworksStringUtils.getInstance().getString(R.string.cancel)
            it.setOnClickListener {
                dismiss()
            }
        }

        return rootView
    }
}
