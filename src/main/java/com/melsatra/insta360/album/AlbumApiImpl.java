/*
 * Implements IAlbumApi by forwarding to the Album singleton, the select activity launcher, the
 * download delegate and the work repository. Construction stores the host dependency in Album, so
 * an instance must exist before anything reads that dependency. addDownloadTask queues a work,
 * whole or trimmed, with both the delegate and the repository. getAlbumWorkDownloadState later
 * reads the local repository and the delegate's queue to report where a work stands. It checks
 * local files first, then the queue, and falls back to NO_DOWNLOAD.
 */
package com.melsatra.insta360.album;

import com.melsatra.insta360.album.activity.AlbumSelectActivityGo;
import com.melsatra.insta360.album.mvp.group.model.SelectParams;
import com.melsatra.insta360.frameworks.download.IWorkDownloadDelegate;
import com.melsatra.insta360.frameworks.download.IWorkDownloadQueue;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.repository.IWorkRepository;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.base.FrameworksFragment;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlbumApiImpl implements IAlbumApi {

    private static Logger sLogger = Logger.getLogger(AlbumApiImpl.class);

    public AlbumApiImpl(IAlbumDependency dependency) {
        Album.getInstance().init(dependency);
    }

    @Override
    public FrameworksFragment getAlbumFragment(int maxSelected, int minSelected, boolean enableSelect,
                                               HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> typeFilterMap,
                                               AlbumPageFullScreenCallback callback) {
        return Album.getInstance().getAlbumFragment(maxSelected, minSelected, enableSelect,
                typeFilterMap, callback);
    }

    @Override
    public void launchAlbumSelectActivityGo(FrameworksActivity act, List<IWork> alreadyResultList, int maxSelected, int minSelected, boolean disableVideoSelect, boolean enableVideoTrim, HashMap<IWorkRepository.Location, List<IWorkRepository.Type>> typeFilterMap, IAlbumFilterCallback filterCallback, IAlbumSelectedCallback selectCallback) {
        // Wraps the limits, the video flag and the already chosen works into one SelectParams for
        // the activity.
        AlbumSelectActivityGo.launchActivity(act, new SelectParams(maxSelected, minSelected, disableVideoSelect, alreadyResultList),
                enableVideoTrim, typeFilterMap, filterCallback, selectCallback);
    }

    @Override
    public void countAlbumPageEnter() {
        Album.getInstance().countAlbumPageEnter();
    }

    @Override
    public void addDownloadTask(IWork target, long trimStart, long trimEnd) {
        // Every task is marked to become a local work after download, saved to the default folder
        // and given priority 1.
        IWorkDownloadQueue.DownloadConfig.Builder builder = new IWorkDownloadQueue.DownloadConfig.Builder()
                .setLocalWorkAfterDownload(true)
                .useTrimDownloadForFullVideo(false)
                .setPriority(1)
                .useDefaultTargetFolder(true);
        // Trimming applies only when both bounds are given; -1 for either one downloads the whole
        // file.
        if (trimStart != -1L && trimEnd != -1L) {
            builder.setTrimStart(trimStart)
                    .setTrimEnd(trimEnd)
                    .setTrimCallback((localWorkObject, generatedUrls, extraVideoStartTimeInFullVideo) -> {
                        IWork worksDetail = IWorkRepository.INSTANCE.addWorkByLocalUrls(generatedUrls, localWorkObject);
                        if (worksDetail != null && localWorkObject != worksDetail && extraVideoStartTimeInFullVideo != -1L) {
                            Album.getInstance().getDependency().copyTrimWorkData(localWorkObject, worksDetail, extraVideoStartTimeInFullVideo);
                        }
                    });
        }
        // The task goes to the delegate first, then the repository records it as a download too.
        IWorkDownloadDelegate.getInstance().addDownloadWork(target, builder.build());
        List<IWork> works = new ArrayList<>();
        works.add(target);
        IWorkRepository.INSTANCE.addDownloadTasks(works);
    }

    @Override
    public ApiAlbumDownloadState getAlbumWorkDownloadState(IWork work) {
        IWork localWork = null;
        // Matches by name only and does not stop at the first hit, so when several works share a
        // name the last one in the list wins.
        for (IWork allLocalWork : IWorkRepository.INSTANCE.getWorkList(IWorkRepository.Location.ALL, IWorkRepository.Type.ALL)) {
            if (allLocalWork.getName().equals(work.getName())) {
                localWork = allLocalWork;
            }
        }

        // Without a local counterpart the result is NO_DOWNLOAD, and the queue is not consulted.
        if (localWork == null) {
            return ApiAlbumDownloadState.NO_DOWNLOAD;
        } else {
            // 判断是否带裁剪文件
            if (Album.getInstance().getDependency().supportTrimDownload() && work.isVideo()) {
                // The host must return IVideoParams for a video here, otherwise the cast throws.
                IVideoParams videoParams = (IVideoParams) Album.getInstance().getDependency().getMediaParam(localWork, true);
                // A local copy counts only when its trim spans the whole clip: for a 10000 ms
                // video, trim 0 to 10000 with local files gives HAS_DOWNLOAD, while trim 0 to 5000
                // falls through to the queue checks.
                if (videoParams.getTrimStart() == 0 && (videoParams.getTrimEnd() == work.getDurationInMs() || videoParams.getTrimEnd() == work.getExtraDurationInMs())
                        && localWork.containLocalWork()) {
                    return ApiAlbumDownloadState.HAS_DOWNLOAD;
                }
            } else if (localWork.containLocalWork()) {
                return ApiAlbumDownloadState.HAS_DOWNLOAD;
            }
        }


        List<IWork> works = IWorkDownloadDelegate.getInstance().getDownloadWorksList();
        List<IWork> downloadSuccessWorks = IWorkDownloadDelegate.getInstance().getDownloadSuccessWorksList();
        IWork downloadingWork = IWorkDownloadDelegate.getInstance().getDownloadingWork();
        // An empty or null queue means NO_DOWNLOAD, whatever the success list holds.
        if (works != null && works.size() > 0) {
            // The in-flight work is matched by name, while queue membership below uses list
            // containment of the local object.
            if (downloadingWork != null && downloadingWork.getName().equals(localWork.getName())) {
                return ApiAlbumDownloadState.DOWNLOADING;
            }
            if (works.contains(localWork)) {
                // A queued work already in the success list reports HAS_DOWNLOAD; otherwise it is
                // still waiting.
                if (downloadSuccessWorks.contains(localWork)) {
                    return ApiAlbumDownloadState.HAS_DOWNLOAD;
                } else {
                    return ApiAlbumDownloadState.WAIT_DOWNLOAD;
                }
            } else {
                return ApiAlbumDownloadState.NO_DOWNLOAD;
            }
        } else {
            return ApiAlbumDownloadState.NO_DOWNLOAD;
        }
    }
}
