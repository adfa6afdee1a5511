/*
 * A log-export screen where the user enters an hour/minute window, either typed in or filled for
 * the last five minutes. The export runs on an `AsyncTask` and receives today's day of month with
 * the window. A produced file is passed to the media scanner, and the resulting content URI is
 * offered in a share chooser. When the chooser returns under `SHARE_CODE`, the file is deleted.
 * `isExportting` is set before the task starts and cleared in `onPostExecute`, which blocks a
 * second export while one is pending. A further button asks the exporter to clean logs.
 */
package com.melsatra.insta360go.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.melsatra.insta360.frameworks.log.FileLoggerExporter
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import com.melsatra.insta360go.R
import java.io.File
import java.util.Calendar
import java.util.Date

class LogActivity : FrameworksActivity() {
    companion object {
        /**
         * The same request code launches the chooser and identifies its result in
         * `onActivityResult`. Its setter is private.
         */
        var SHARE_CODE = 0x111
            private set
    }

    /**
     * 是否正在导出， 如果导出则不可以导出
     */
    @Volatile
    var isExportting = false

    /**
     * The last started task is kept so that `onDestroyByFrameworks` can cancel it.
     */
    var task: AsyncTask<Int, Any, File?>? = null
    /**
     * The five values travel through `execute` as varargs, and `doInBackground` reads them by
     * index, so the order here must match the order passed to `FileLoggerExporter.export`.
     */
    fun start(day: Int, fromHour: Int, fromMinite: Int, toHour: Int, toMinite: Int) {
        task = @SuppressLint("StaticFieldLeak") object : AsyncTask<Int, Any, File?>() {
            override fun doInBackground(vararg params: Int?): File? {
                // A call with any other count yields null, which `onPostExecute` reports as a
                // failed export.
                if (params.size == 5) {
                    isExportting = true
                    return FileLoggerExporter.export(
                        params[0]!!,
                        params[1]!!,
                        params[2]!!,
                        params[3]!!,
                        params[4]!!
                    )
                } else {
                    return null
                }
            }

            override fun onPostExecute(result: File?) {
                super.onPostExecute(result)
                // The file is stored before sharing so that `onActivityResult` can delete it. The
                // flag is cleared on failure too, so a new export can start.
                currentExportFile = result
                isExportting = false
                if (result != null) {
                    showToast("导出成功")
                    // The scan callback supplies a content URI, which is used instead of a raw
                    // path as the shared stream. The grant flags let the chosen app read it.
                    MediaScannerConnection.scanFile(
                        this@LogActivity,
                        arrayOf(result.path),
                        null
                    ) { path, uri ->
                        val share = Intent(Intent.ACTION_SEND)
                        share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        share.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                        share.putExtra(Intent.EXTRA_STREAM, uri)
                        share.setDataAndType(uri, "*/*")
                        startActivityForResult(Intent.createChooser(share, "发送日志"), SHARE_CODE)
                    }
                } else {
                    showToast("导出失败")
                }
            }
        }
        task!!.execute(day, fromHour, fromMinite, toHour, toMinite)
    }

    var currentExportFile: File? = null
    /**
     * The file is deleted for any result code under `SHARE_CODE`, whether or not the user actually
     * shared it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == SHARE_CODE) {
            if (currentExportFile != null) {
                if (currentExportFile!!.exists()) {
                    currentExportFile!!.delete()
                }
            }
        }
    }

    override fun onDestroyByFrameworks() {
        super.onDestroyByFrameworks()
        // Only a task that is still running is cancelled. A cancelled `AsyncTask` does not call
        // `onPostExecute`.
        if (task != null && task!!.status == AsyncTask.Status.RUNNING) {
            task!!.cancel(true)
        }
    }

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        setContentView(R.layout.activity_log)
        // Fills the window ending now. For example, at 14:03 it yields 13:58 to 14:03, while at
        // 00:03 the start is clamped to 00:00 instead of wrapping to the previous day.
        findViewById<Button>(R.id.latest_5_min).setOnClickListener {
            val cal = Calendar.getInstance()
            cal.time = Date()
            var hour = cal.get(Calendar.HOUR_OF_DAY)
            var minute = cal.get(Calendar.MINUTE)
            val fromHour: Int
            val fromMinute: Int
            if (minute - 5 < 0) {
                fromHour = if (hour > 0) hour - 1 else 0
                fromMinute = if (hour > 0) minute - 5 + 60 else 0
            } else {
                fromHour = hour
                fromMinute = minute - 5
            }
            findViewById<EditText>(R.id.to_hour).setText(hour.toString())
            findViewById<EditText>(R.id.to_minute).setText(minute.toString())
            findViewById<EditText>(R.id.from_hour).setText(fromHour.toString())
            findViewById<EditText>(R.id.from_minute).setText(fromMinute.toString())
        }
        // All four fields must be non-empty to reach the export. If any is blank, control falls
        // through to the empty-time toast at the end.
        findViewById<Button>(R.id.export).setOnClickListener {
            val fromHourStr = findViewById<EditText>(R.id.from_hour).text.toString()
            if (fromHourStr.isNotEmpty()) {
                val toHourStr = findViewById<EditText>(R.id.to_hour).text.toString()
                if (toHourStr.isNotEmpty()) {
                    val toMiniteStr = findViewById<EditText>(R.id.to_minute).text.toString()
                    if (toMiniteStr.isNotEmpty()) {
                        val fromMiniteStr = findViewById<EditText>(R.id.from_minute).text.toString()
                        if (fromMiniteStr.isNotEmpty()) {
                            val fromHour  = Integer.parseInt(fromHourStr)
                            val toHour  = Integer.parseInt(toHourStr)
                            val toMinite = Integer.parseInt(toMiniteStr)
                            val fromMinite  = Integer.parseInt(fromMiniteStr)
                            val cal = Calendar.getInstance()
                            // `FileLoggerExporter.isValid` decides whether the window is
                            // acceptable before any task is created.
                            if (FileLoggerExporter.isValid(fromHour, fromMinite, toHour, toMinite)){
                                //发送。
                                if (isExportting){
                                    showToast("已经存在运行中的导出日志任务")
                                }else{
                                    // The flag is set here on the main thread before `execute`, so
                                    // a second tap is refused even before the background work
                                    // begins.
                                    isExportting = true
                                    start(cal.get(Calendar.DAY_OF_MONTH), fromHour, fromMinite, toHour, toMinite)
                                }
                            }else{
                                showToast("参数不合法")
                            }
                            // This return skips the empty-field toast once all four fields have
                            // been read.
                            return@setOnClickListener
                        }
                    }
                }
            }
            showToast("时间不能为空")
        }
        findViewById<Button>(R.id.export_all).setOnClickListener {
        }
        findViewById<Button>(R.id.delete_old_logs).setOnClickListener {
            // Cleaning is delegated to the exporter and runs directly in the click handler.
            FileLoggerExporter.cleanLogs()
        }
    }
}
