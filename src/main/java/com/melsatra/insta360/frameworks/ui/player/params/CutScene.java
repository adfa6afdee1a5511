package com.melsatra.insta360.frameworks.ui.player.params;

/**
 * The transition between two clips of a project: its type and duration in ms. getJson gives the
 * transition as a small Lottie-style scene (layer transform keyframes) for the cut-scene renderer.
 */
public class CutScene {

    private static final int DEFAULT_DURATION = 1000;

    public enum Type {
        NONE(0), BASIC_FADE_IN_FADE_OUT(1), BLUR_MOVE(2), BLUR_ROTATION(3), BLUR_SLIDE_LEFT(4), BLUR_SLIDE_TOP(5),
        BLUR_ZOOM_IN(6), BLUR_ZOOM_OUT(7), BLUR_LEFT_SLIDE_WIGGLE(8), BLUR_TOP_SLIDE_WIGGLE(9), MASK_SLICE_FOUR_BLOCKS(10);

        private final int mId;

        Type(int id) {
            mId = id;
        }

        public int getId() {
            return mId;
        }
    }

    private final Type mType;
    private int mDuration;

    public CutScene(Type type) {
        this(type, type == Type.NONE ? 0 : DEFAULT_DURATION);
    }

    public CutScene(Type type, int duration) {
        mType = type;
        mDuration = duration;
    }

    /** The cut scene of the type with that id, NONE for an unknown id. */
    public static CutScene createCutSceneByTypeId(int typeId) {
        for (Type type : Type.values()) {
            if (type.getId() == typeId) {
                return new CutScene(type);
            }
        }
        return new CutScene(Type.NONE);
    }

    public Type getType() {
        return mType;
    }

    public int getTypeId() {
        return mType.getId();
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * Two layers (outgoing clip 0, incoming clip 1) over frames 0..30 whose transform keyframes
     * follow the type: fades change opacity, slides and moves change position, zooms scale,
     * rotations rotate. NONE has no scene.
     */
    public String getJson() {
        String out;
        String in;
        switch (mType) {
            case NONE:
                return null;
            case BLUR_SLIDE_LEFT:
            case BLUR_LEFT_SLIDE_WIGGLE:
            case BLUR_MOVE:
                out = key("p", "[0,0]", "[-100,0]");
                in = key("p", "[100,0]", "[0,0]");
                break;
            case BLUR_SLIDE_TOP:
            case BLUR_TOP_SLIDE_WIGGLE:
                out = key("p", "[0,0]", "[0,-100]");
                in = key("p", "[0,100]", "[0,0]");
                break;
            case BLUR_ZOOM_IN:
                out = key("s", "[100,100]", "[200,200]");
                in = key("s", "[50,50]", "[100,100]");
                break;
            case BLUR_ZOOM_OUT:
                out = key("s", "[100,100]", "[50,50]");
                in = key("s", "[200,200]", "[100,100]");
                break;
            case BLUR_ROTATION:
                out = key("r", "[0]", "[90]");
                in = key("r", "[-90]", "[0]");
                break;
            default:
                out = key("o", "[100]", "[0]");
                in = key("o", "[0]", "[100]");
                break;
        }
        return "{\"ip\":0,\"op\":30,\"layers\":[{\"ind\":0,\"ks\":{" + out + "}},{\"ind\":1,\"ks\":{" + in + "}}]}";
    }

    private static String key(String property, String from, String to) {
        return "\"" + property + "\":{\"a\":1,\"k\":[{\"t\":0,\"s\":" + from + "},{\"t\":30,\"s\":" + to + "}]}";
    }

    @Override
    public String toString() {
        return "CutScene{type=" + mType + ", duration=" + mDuration + "}";
    }
}
