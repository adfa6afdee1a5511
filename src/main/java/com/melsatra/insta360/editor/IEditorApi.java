package com.melsatra.insta360.editor;

import android.content.Context;

import androidx.annotation.UiThread;

import com.melsatra.insta360.frameworks.IApi;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;

import java.util.List;

/**
 * 暴露给外部调用的 Api
 *
 */
public interface IEditorApi extends IApi {

    /**
     * Where the played works come from, passed through to the player activity.
     */
    public enum WorkLocation {
        // 全部文件
        ALL,
        // 本地文件
        LOCAL,
        // 相机文件
        CAMERA
    }

    /**
     * 进入 GO 播放器
     *
     * @param ctx 上下文
     */
    void playGo(Context ctx, IWork iWork, WorkLocation location, List<IWork> workList, boolean mHasSharedWork);

    /**
     * 进入 Akiko 播放器
     *
     * @param ctx 上下文
     */
    void playAkiko(Context ctx, IWork iWork, WorkLocation location, List<IWork> workList, boolean mHasSharedWork);
    
    /**
     * 使用Ai编辑之后是否存在段落选择
     *
     */
    boolean isWorkSegmentSelected(IWork work);

    /**
     * 获取 resumeRecord 后的 IMediaParams
     *
     * @param iWork 作品
     * @param isBigBoomClicked 是否为一键大片进入
     */
    IMediaParams resumeMediaParam(IWork iWork, boolean isBigBoomClicked);

    /**
     * 获取 resumeRecord 后的 IMediaParams 列表
     *
     * @param iWork 作品
     * @param isBigBoomClicked 是否为一键大片进入
     */
    List<IMediaParams> resumeMediaParams(IWork iWork, boolean isBigBoomClicked);

    /**
     * 根据viewMode获取对应的 Constraint
     * @param outputImageSize 设置输出图片宽高
     */
    Constraint getExportConstraint(IWork iWork, String viewMode, int[] outputImageSize);

    /**
     * 删除单个作品的所有相关数据
     *
     * @param iWork 作品
     */
    void deleteWorkData(IWork iWork);

    /**
     * 跳转裁剪预览页面
     *
     * @param ctx 上下文
     * @param iWork 作品
     * @param isHd 是否高清
     * @param dataKeyType 播放器数据Key类型
     */
    void launchPreviewTrimPlayerActivity(FrameworksActivity ctx, IWork iWork, boolean isHd, int dataKeyType);

    /**
     * 获得项目 Fragment
     */
    FrameworksFragment getProjectFragment();

    /**
     * 获得智能模板 Fragment
     */
    FrameworksFragment getSmartTemplateListFragment();

    /**
     * 获得小程序 Fragment
     */
    FrameworksFragment getTinyProgramFragment();

    /**
     * 查询 IWork 是否在项目中被用到
     */
    void queryIWorkIsInUse(IWork iWork, IWorkInUseCallback callback);

    /**
     * 查询 List<IWork> 在项目中的被用到情况
     */
    void queryIWorkIsInUse(List<IWork> iWorkList, IWorksInUseCallback callback);

    /**
     * 执行智能识别
     * @param workList          参与Ai识别的作品
     * @param key               调用使用的唯一标识
     */
    void identifyIfNeed(List<IWork> workList, String key);

    /**
     * 结束智能识别
     * @param key               调用使用的唯一标识
     */
    void stopIdentifyIfNeed(String key);

    /**
     * 清空 Ai 识别结果
     */
    void clearIdentifyResult();

    /**
     * 清除Ai模板适配缓存
     */
    void tryCleanAiAdaptTemplateCache();

    /**
     * Single-work result of queryIWorkIsInUse; called exactly once per query.
     */
    interface IWorkInUseCallback {

        /**
         * Annotated to run on the UI thread.
         */
        @UiThread
        void isInUsed(boolean isInUsed);
    }

     /**
      * Receives the subset of the queried works that appear in some project, in input order.
      */
     interface IWorksInUseCallback {

        /**
         * Annotated to run on the UI thread. An empty list means none are used.
         */
        @UiThread
        void isInUsed(List<IWork> works);

    }

    /**
     * @return 获取 editor 的目录
     */
    String getEditorDir();

    /**
     * 拷贝一份裁剪保存信息到新的文件
     *
     * @param srcWork 需要被拷贝裁剪信息的数据源
     * @param destWork 被拷贝的对象
     * @param destWorkOffset 目标文件对应于拷贝开始点的时间偏移量
     */
    void copyTrimPlaySaveData(IWork srcWork, IWork destWork, long destWorkOffset);
}
