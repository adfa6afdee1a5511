/*
 * Keeps an ordered list of works and finds the nearest usable neighbour for previous/next
 * switching. Unusable entries are skipped. setComparator and setWorkList each sort the list in
 * place once both values are present, so they can be called in either order. setWorkList must be
 * called before any lookup or removal, because those use the list directly.
 */
package com.melsatra.insta360.editor.single.player.newPlayer;

import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.model.IWork;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwitchWorkHelper {

    private List<IWork> mWorkList;
    private Comparator<IWork> mWorkComparator;

    public void setComparator(Comparator<IWork> comparator) {
        mWorkComparator = comparator;
        // This sorts the caller's list object itself, not a copy.
        if (mWorkList != null && mWorkComparator != null)
            Collections.sort(mWorkList, mWorkComparator);
    }

    public void setWorkList(List<IWork> workList) {
        mWorkList = workList;
        if (mWorkList != null && mWorkComparator != null)
            Collections.sort(mWorkList, mWorkComparator);
    }

    public IWork getPreviousWork(IWork work) {
        // indexOf matches by equals, and a work not in the list yields null.
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }

        // Scans backwards to the nearest usable entry. For example, from index 3 with index 2
        // unusable, it returns index 1.
        for (int i = index - 1; i >= 0; i--) {
            work = mWorkList.get(i);
            if (isFileAvailable(work)) {
                return work;
            }
        }

        return null;
    }

    public IWork getNextWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) {
            return null;
        }

        for (int i = index + 1; i < mWorkList.size(); i++) {
            work = mWorkList.get(i);
            if (isFileAvailable(work)) {
                return work;
            }
        }

        return null;
    }

    private boolean isFileAvailable(IWork work) {

        // Usable means valid and either a non-raw photo or of type UNPANORAMA.
        boolean validFile = work.isValid();
        boolean validImage = work.isPhoto() && !work.isRaw();
        boolean validVideo = work.getFileType() == FileType.UNPANORAMA;

        return validFile && (validImage || validVideo);
    }

    public IWork removeWork(IWork work) {
        int index = mWorkList.indexOf(work);
        if (index < 0) return null;

        // The neighbour is found before removal, because removal shifts the indices. The next
        // usable work is preferred, then the previous one, and null means neither exists.
        IWork nextWork = getNextWork(work);
        if (nextWork == null) {
            nextWork = getPreviousWork(work);
            if (nextWork == null) {
                nextWork = null;
            }
        }

        // remove(Object) drops the first element equal to work.
        mWorkList.remove(work);

        return nextWork;
    }
}
