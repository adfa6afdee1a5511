/*
 * Runs a short-lived activity that opens the system chooser with a MIME filter and reports the
 * user's pick to a listener. The static pickFile entry stores the listener and filter in companion
 * fields, then starts this activity with the filter and an optional target directory as extras.
 * onCreateByFrameworks opens the chooser. onActivityResult finishes the activity, takes the
 * listener and checks the picked uri against the filter. A match is reported as a content uri, or,
 * when a directory was given, copied there first and reported as an absolute path.
 */
package com.melsatra.insta360.editor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity
import java.io.File

class LocalFilePicker : FrameworksActivity() {
    companion object {
        private const val KEY_COPY_TO_DIR = "copy_to_dir"
        private const val KEY_MIME_TYPES = "mime_types"
        /**
         * Read by isPickFileValid when the result arrives; unlike gListener it is never cleared,
         * so it holds the filter of the latest pickFile call.
         */
        private var gMimeTypes: Array<String>? = null
        /**
         * Shared across launches: a newer pickFile call replaces the listener of one still open,
         * and onActivityResult nulls it so each listener is called at most once.
         */
        private var gListener: OnFilePickListener? = null

        /**
         * The listener is kept in a static field rather than in the intent; copyToDir becomes an
         * extra only when non-null, so a null directory later reads back as null and nothing is
         * copied.
         */
        fun pickFile(
            context: Context,
            mimeTypes: Array<String>,
            copyToDir: String?,
            listener: OnFilePickListener
        ) {
            gListener = listener
            gMimeTypes = mimeTypes
            val intent = Intent(context, LocalFilePicker::class.java)
            if (copyToDir != null) {
                intent.putExtra(KEY_COPY_TO_DIR, copyToDir)
            }
            intent.putExtra(KEY_MIME_TYPES, mimeTypes)
            context.startActivity(intent)
        }

        /**
         * 选取用户系统中的本地文件，文件将为 content uri 的形式返回，如 content://media/external/file/987
         *
         * @param mimeTypes MimeType 过滤。下文列出部分常用的类型：<br></br>
         * - JPG: image/jpeg<br></br>
         * - MP4: video/mp4<br></br>
         * - MKV: video/x-matroska<br></br>
         * - 所有图片：MimeType 设置为 image<br></br>
         * - 所有视频：MimeType 设置为 video
         */
        fun pickFile(context: Context, mimeTypes: Array<String>, listener: OnFilePickListener) {
            // Passing a null directory means results arrive as content uris.
            pickFile(context, mimeTypes, null, listener)
        }
    }

    /**
     * When non-null, onActivityResult copies the picked file here instead of returning the uri.
     */
    private var copyToDir: String? = null

    override fun onCreateByFrameworks(savedInstanceState: Bundle?) {
        super.onCreateByFrameworks(savedInstanceState)
        if (intent == null) {
            finish()
            return
        }
        copyToDir = intent.getStringExtra(KEY_COPY_TO_DIR)
        val mimeTypes = intent.getStringArrayExtra(KEY_MIME_TYPES)
        // From here this local intent shadows the activity's intent; the chooser asks for any type
        // and narrows it through EXTRA_MIME_TYPES, and CATEGORY_OPENABLE limits it to uris that
        // can be opened as streams.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.setType("*/*")
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        val choose = Intent.createChooser(intent, "选择文件")
        // Only on first creation, so that a recreated activity does not open a second chooser.
        if (savedInstanceState == null) {
            startActivityForResult(choose, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The activity finishes before any callback, whatever the result.
        finish()
        val listener = gListener
        gListener = null
        // A cancelled pick calls no listener method at all.
        if (resultCode != Activity.RESULT_OK) return
        if (!isPickFileValid(data!!.data!!)) {
            if (listener != null) listener.onPickMismatching()
        } else if (copyToDir != null) {
            val path = convertUriToFilePath(data.data!!)
            // The path is reported only if the file exists, and copyFile deletes it when the copy
            // fails, so a failed copy produces no callback.
            if (listener != null && File(path).exists()) listener.onPickFile(path)
        } else {
            if (listener != null) listener.onPickFile(data.data!!)
        }
    }

    /**
     * A uri whose provider reports no MIME type is always rejected.
     */
    private fun isPickFileValid(uri: Uri): Boolean {
        val type = contentResolver.getType(uri)
        if (type != null) {
            val ext = getExtension(uri)
            if (isMimeTypeContains(gMimeTypes, type, ext)) {
                return true
            }
        }
        return false
    }

    private fun isMimeTypeContains(
        targetMimeTypes: Array<String>?,
        mimeType: String,
        extension: String?
    ): Boolean {
        var matchMimeType: String? = null
        if (targetMimeTypes != null) {
            for (targetMimeType in targetMimeTypes) {
                if (isMimeTypeMatched(mimeType, targetMimeType, extension)) {
                    matchMimeType = targetMimeType
                    break
                }
            }
        }
        // A null filter gives false, and an empty filter entry never counts as a match.
        return matchMimeType != null && !matchMimeType.isEmpty()
    }

    private fun isMimeTypeMatched(
        mimeType: String,
        targetMimeType: String,
        extension: String?
    ): Boolean {
        val parts1 = mimeType.split("/")
        val parts2 = targetMimeType.split("/")
        // Files with extension "ape" are rejected before any type comparison.
        if ("ape" == extension) return false
        if (parts2.size == 1) {
            // 仅有类型
            return parts2.first() == parts1.first()
        } else if (parts2.size >= 2) {
            // 类型与子类型
            if (parts2[1] == "*") {
                return parts2.first() == parts1.first()
            } else {
                if (parts1.size == 2) {
                    return parts2.first() == parts1.first() && parts2[1] == parts1[1]
                }
            }
        }
        return false
    }

    private fun convertUriToFilePath(uri: Uri): String {
        val savePath = resolveSavePath(
            queryFileName(
                uri
            )
        )
        // An existing file of the same name is returned unchanged without copying, so picking
        // another file with that name yields the earlier copy.
        if (!savePath.exists()) {
            copyFile(uri, savePath)
        }
        return savePath.absolutePath
    }

    /**
     * The display name comes from the provider and may hold path parts. The canonical target must
     * therefore lie under the canonical copyToDir. Otherwise only the last name component is kept,
     * with each ".." replaced by "_"; for example "../../x.mp4" becomes "x.mp4".
     */
    private fun resolveSavePath(fileName: String): File {
        val baseDir = File(copyToDir).canonicalFile
        val target = File(copyToDir, fileName)
        if (target.canonicalFile.startsWith(baseDir)) {
            return target
        }
        return File(copyToDir, File(fileName).name.replace("..", "_"))
    }

    private fun getExtension(uri: Uri): String? {
        val contentResolver = contentResolver
        var extension =
            MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
        if (extension == null) {
            val uriString = uri.toString()
            val dotPos = uriString.lastIndexOf(".")
            val slashPos = uriString.lastIndexOf("/")
            if (dotPos != -1 && dotPos > slashPos) {
                extension = uriString.substring(uriString.lastIndexOf(".") + 1)
            }
        }
        if (extension == null) {
            // A null cursor leaves the extension null.
            val cursor = contentResolver.query(uri, null, null, null, null)
            if (cursor != null) {
                cursor.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    cursor.moveToFirst()
                    val fileName = cursor.getString(nameIndex)
                    val dotPos = fileName.lastIndexOf(".")
                    val slashPos = fileName.lastIndexOf("/")
                    if (dotPos != -1 && dotPos > slashPos) {
                        extension = fileName.substring(fileName.lastIndexOf(".") + 1)
                    }
                }
            }
        }
        return extension
    }

    private fun queryFileName(uri: Uri): String {
        val contentResolver = contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null) {
            cursor.use { cursor ->
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                cursor.moveToFirst()
                val fileName = cursor.getString(nameIndex)
                val extension = getExtension(uri)
                // A name such as "clip" for type video/mp4 becomes "clip.mp4"; a name already
                // ending in the extension is kept as is.
                if (extension != null && !fileName.endsWith(extension)) {
                    return "$fileName.$extension"
                } else {
                    return fileName
                }
            }
        }
        // When the provider returns no cursor, the last segment of the uri path is used as the name.
        return File(uri.path!!).name
    }

    private fun copyFile(srcUri: Uri, destFile: File) {
        // A failed copy removes the partial file, so its path is not passed to the listener.
        try {
            // A null stream fails the !! and lands in the same catch as a failed read or write;
            // use closes both streams either way.
            contentResolver.openInputStream(srcUri)!!.use { inputStream ->
                destFile.outputStream()
                    .use { outputStream ->
                        inputStream.copyTo(
                            outputStream
                        )
                    }
            }
        } catch (e: Exception) {
            // 拷贝失败时忽略
            destFile.delete()
        }
    }

    /**
     * Every method has an empty default body, so implementers override only what they need; each
     * pick calls at most one of them.
     */
    interface OnFilePickListener {
        /**
         * 未指定 CopyToDir 不会进行文件拷贝，结果以 content uri 的形式返回，如 content://media/external/file/987
         */
        fun onPickFile(uri: Uri) {}

        /**
         * 选取到 Android 本地文件路径
         */
        fun onPickFile(path: String) {}

        /**
         * 用户选取的文件类型与指定的 mimeType 不符合
         */
        fun onPickMismatching() {}
    }
}
