package com.melsatra.insta360.frameworks.camera;

/**
 * @ingroup CameraFactory
 * @defgroup CameraType
 * @brief 相机的不同机型。
 * <p>
 * 同机型之间按照某种特定的运行逻辑被抽象封装为相机。
 */
public enum CameraType {
    /**
     * Insta360 ONE
     */
    ONE("Insta360 ONE"),
    /**
     * Insta360 One2
     */
    ONEX("Insta360 One2"),
    /**
     * Insta360 EVO
     */
    EVO("Insta360 EVO"),
    /**
     * Insta360 OneR
     */
    AKIKO("Insta360 OneR"),
    /**
     * Insta360 Go
     */
    GO("Insta360 Go"),
    /**
     * Insta360 Nano S
     */
    NANOS("Insta360 Nano S"),
    /**
     * Unknown
     */
    UNKNOWN("");

    /**
     * Name matched by getForType; UNKNOWN's name is empty.
     */
    public final String type;

    CameraType(String name) {
        type = name;
    }

    /**
     * 根据类型名称，返回设备机型。
     *
     * @param type 相机类型名称。格式为Insta360 Xxxx。大小写敏感。
     * @return 对应的相机类型。
     */
    public static CameraType getForType(String type) {
        // Exact, case-sensitive match in declaration order. A null or unmatched name yields
        // UNKNOWN.
        for (CameraType ct : CameraType.values()) {
            if (ct.type.equals(type)) return ct;
        }
        return UNKNOWN;
    }
}
