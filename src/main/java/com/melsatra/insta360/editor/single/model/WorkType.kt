/*
 * Kinds of work; each constant's name is stored as text and restored with valueOf.
 */
package com.melsatra.insta360.editor.single.model

/**
 * 作品的类型
 *  枚举
 * */
enum class WorkType {
    BASE,

    BIG_BOOM;

}
