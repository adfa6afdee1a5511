/*
 * Chooses a reader and a writer for one config file from two format names, replacing any
 * constructor that throws with a fallback so that `create` still returns a serializer. The reader
 * and the writer are built independently and share the same `File`.
 */
package com.melsatra.insta360.frameworks.util.config

import java.io.File

const val INI_SEP = "="

/**
 * The constructor is private, so `create` and its fallback chain are the only way to get an
 * instance.
 */
class LexSerializer private constructor(val reader: ConfigReader, val writer: ConfigWriter, val file: File) {
    companion object {
        const val INI_TYPE = "ini"
        const val JSON_TYPE = "json"
        /**
         * `r` and `w` are only compared with `JSON_TYPE`, so any other string, `INI_TYPE`
         * included, selects INI. For example, `create("xml", "json", f)` gives an `IniReader` and,
         * if it constructs, a `JsonWriter`.
         */
        fun create(r: String, w: String, file: File): LexSerializer {
            var _reader: ConfigReader
            var _writer: ConfigWriter
            try {
                if (r == JSON_TYPE) {
                    // A failed JSON reader falls back to `IniReader`. If that also throws, the
                    // outer catch turns it into an `EmptyReader`.
                    _reader = try {
                        JsonReader(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        IniReader(file)
                    }
                } else {
                    _reader = IniReader(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _reader = EmptyReader(file)
            }
            try {
                if (w == JSON_TYPE) {
                    _writer = try {
                        JsonWriter(file)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        IniWriter(file)
                    }
                } else {
                    _writer = IniWriter(file)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                _writer = EmptyWriter(file)
            }
            return LexSerializer(_reader, _writer, file)
        }
    }
}
