/*
 * Splits one table line into a default item and the list of items offered.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

public class ResolutionLevelResultDataparser {
    String defaultItem;
    String[] itemList;

    public ResolutionLevelResultDataparser(String defaultItem, String[] itemList){
        this.defaultItem = defaultItem;
        this.itemList = itemList;
    }

    /**
     * The pipe is escaped because split takes a regex. "Quick|Origin,Quick,Custom" gives default
     * "Quick" and three items. A line without exactly one pipe gives null.
     */
    public static ResolutionLevelResultDataparser parserResult(String line){
        String[] data = line.split("\\|");
        if(data.length != 2)
            return null;
        String defaultItem = data[0];
        String[] itemList = data[1].split(",");
        return new ResolutionLevelResultDataparser(defaultItem, itemList);
    }
}
