/*
 * Looks up works by id across the Go work list from FileManager and the sample list from
 * SampleManager, returning either one work or an ordered list.
 */
package com.melsatra.insta360go.model.work;

import com.melsatra.insta360.frameworks.model.IWork;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkFactory {

    /**
     * Keeps results in request order and drops ids that match nothing. When a Go work and a sample
     * share an id, the sample wins because it is set later. Example: get(5, 9) with only 5 known
     * returns a one-element list.
     */
    public static List<IWork> get(int... requestWorkId) {
        List<IWork> workList = new ArrayList<>(requestWorkId.length);
        for (int i = 0; i < requestWorkId.length; i++) {
            // Placeholders give each requested id a fixed slot for set(i, ...); unfilled slots are
            // stripped below.
            workList.add(null);
        }

        List<GoWork> goWorkList = FileManager.getInstance().getAllGoWorkList();
        for (int i = 0; i < requestWorkId.length; i++) {
            for (GoWork goWork : goWorkList) {
                if (goWork.getId() == requestWorkId[i]) {
                    workList.set(i, goWork);
                }
            }
            List<Sample> sampleList = SampleManager.getInstance().getAllSampleList();
            for (Sample sample : sampleList) {
                if (sample.getId() == requestWorkId[i]) {
                    workList.set(i, sample);
                }
            }
        }

        Iterator<IWork> iterator = workList.iterator();
        while (iterator.hasNext()) {
            IWork work = iterator.next();
            if (work == null) {
                iterator.remove();
            }
        }
        return workList;
    }

    /**
     * Unlike the varargs form, this prefers a Go work when it shares an id with a sample; returns
     * null when neither matches.
     */
    public static IWork get(int requestWorkId) {
        List<GoWork> goWorkList = FileManager.getInstance().getAllGoWorkList();
        for (GoWork goWork : goWorkList) {
            if (goWork.getId() == requestWorkId) {
                return goWork;
            }
        }
        List<Sample> sampleList = SampleManager.getInstance().getAllSampleList();
        for (Sample sample : sampleList) {
            if (sample.getId() == requestWorkId) {
                return sample;
            }
        }
        return null;
    }
}
