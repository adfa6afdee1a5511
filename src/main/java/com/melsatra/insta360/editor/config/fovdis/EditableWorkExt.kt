/*
 * Maps a work's camera model, lens code and resolution onto the string keys ConfigManager uses to
 * look up view configuration. retrieveRatios picks a lens key and an aspect-ratio key and returns
 * the matching ratio list. retrieveConstraintList builds a wider key set and fetches a constraint
 * list plus its default. The wider set covers image size, mode, stabilisation, HDR, frame rate,
 * and original and display ratio. Both depend on getCameraName and isRatioMatchResolution, and
 * both log and fall back to placeholder keys for an unhandled lens code.
 */
package com.melsatra.insta360.editor.config.fovdis

import com.melsatra.insta360.editor.abseditor.EditableWork
import com.melsatra.insta360.editor.abseditor.Ratio
import com.melsatra.insta360.frameworks.camera.CameraType
import com.melsatra.insta360.frameworks.model.IWork
import kotlin.math.roundToInt

// 根据FOV展示类型，来取出对应视图的配置
fun IWork.retrieveRatios(): List<Ratio>? {
    // Both keys stay "Unknown" unless a branch replaces them, so an unhandled lens code still
    // reaches the lookup.
    var resultLensType = "Unknown"
    var resultRatioType = "Unknown"

    when (cameraLensType) {
        19,
        33 -> {
            resultLensType = "Sphere"
            resultRatioType = "Unknown"
        }

        34,
        35 -> {
            resultLensType = "WideAngle"
            // The first match wins; for 5312x3552, 16:9 gives 3552*16/9 = 6314 and 4:3 gives 4736,
            // so only the third check matches and the key becomes "3:2".
            when {
                isRatioMatchResolution(16, 9, width, height) ->  {
                    resultRatioType = "16:9"
                }

                isRatioMatchResolution(4, 3, width, height) ->  {
                    resultRatioType = "4:3"
                }

                isRatioMatchResolution(5312, 3552, width, height) ||
                        isRatioMatchResolution(5312, 3542, width, height) ->  {
                    resultRatioType = "3:2"
                }

                else -> {
                    // A wide-angle size fitting none of the ratios drops back to lens "Unknown".
                    resultLensType = "Unknown"
                }
            }
        }

        30 -> {
            resultLensType = "FishEye"
            resultRatioType = "Unknown"
        }

        else -> {
            EditableWork.sLogger.fe("不支持的镜头类型，lensType=${cameraLensType}")
        }
    }

    val data = ConfigManager.retrieveRatioList(
        getCameraName(),
        resultLensType,
        resultRatioType,
    )

    return data
}

// 判断分辨率是否满足预设的比值
fun isRatioMatchResolution(rw: Int, rh: Int, w: Int, h: Int): Boolean {
    // Integer division truncates: 1920x1080 against 16:9 gives 1080*16/9 = 1920, a match. A zero
    // rh throws ArithmeticException.
    return w == h * rw / rh
}

// 根据当前视图，来检索配置下来的参数列表
fun IWork.retrieveConstraintList(ratio: Ratio): ConfigManager.ConstraintResult? {
    val cameraName = getCameraName()
    // An unhandled lens code leaves these empty and they are passed to ConfigManager as they are.
    var imageSizeType = ""
    var lensType = ""

    when (cameraLensType) {
        19,
        33 -> {
            imageSizeType = "577"
            lensType = "Sphere"
        }

        34 -> {
            imageSizeType = "577"
            lensType = "WideAngle"
        }

        35 -> {
            imageSizeType = "283"
            lensType = "WideAngle"
        }

        30 -> {
            imageSizeType = "OV13870"
            lensType = "FishEye"
        }

        else -> {
            EditableWork.sLogger.fe("不支持的镜头类型，lensType=${cameraLensType}")
        }
    }

    val mode = if (isVideo) { "Video" } else { "Photo" }

    val antiShake = if (isAntiShakeEnabled) { "flowStateOn" } else { "flowStateOff" }

    val hdr = if (isHDRPhoto || isHDRVideo) { "HDR" } else { "Unknown" }

    val fpsInt = fps.roundToInt()
    val frameRate = "${fpsInt}fps"

    // This uses widthOrigin/heightOrigin rather than width/height, and a size fitting no check
    // yields null.
    val originRatio =
        when {
            isRatioMatchResolution(16, 9, widthOrigin, heightOrigin) ->  {
                Ratio(16, 9)
            }
            isRatioMatchResolution(9, 16, widthOrigin, heightOrigin) ->  {
                Ratio(9, 16)
            }
            isRatioMatchResolution(4, 3, widthOrigin, heightOrigin) ->  {
                Ratio(4, 3)
            }
            isRatioMatchResolution(1, 1, widthOrigin, heightOrigin) ->  {
                Ratio(1, 1)
            }

            isRatioMatchResolution(235, 100, widthOrigin, heightOrigin) ->  {
                Ratio(235, 100)
            }

            else -> {
                null
            }
        }

    val originRatioType = originRatio?.let { "OriginalScale" + it.toArray().joinToString(":") }

    // The display key exists only when the original ratio was recognised; otherwise both keys are
    // null.
    val dispRatioType = originRatioType?.let { "DisplayScale" + ratio.toArray().joinToString(":") }

    val fovList = ConfigManager.retrieveConstraintList(this, cameraName, imageSizeType, mode, lensType, originRatioType, dispRatioType)
    ConfigManager.sLogger.d("${name}, fovList: ${fovList}")

    val constraints = fovList?.itemList
        ?.mapNotNull { constraint -> ConfigManager.retrieveConstraintValue(this, constraint, cameraName, imageSizeType, mode, lensType, ratio, frameRate, antiShake, hdr) }

    // If the default item was dropped or is absent, the whole result is null.
    val def = constraints?.firstOrNull { data -> data.name == fovList?.defaultItem }

    return if (def != null) {
        ConfigManager.ConstraintResult(
            def,
            constraints,
        )
    } else {
        ConfigManager.sLogger.fe("[retrieveConstraintList] def null,name:${name}")
        null
    }
}

private fun IWork.getCameraName(): String {
    if (cameraType.isNullOrBlank()) {
        return "Unknown"
    }

    var cameraName = "Unknown"
    // Unlisted camera types keep "Unknown".
    when (cameraType) {
        CameraType.ONE.type -> { cameraName = "One" }
        CameraType.AKIKO.type -> { cameraName = "OneR" }
        CameraType.ONEX.type -> { cameraName = "OneX" }
        CameraType.GO.type -> { cameraName = "GO" }
    }

    return cameraName
}
