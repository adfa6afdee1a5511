/*
 * JSON data of the category request; the public snake_case fields match the server's keys so the
 * JSON parser can fill them, and the getters return the same values.
 */
package com.melsatra.insta360.tutorial.request.model;

import java.util.List;

/**
 * data of getTutorialCategory: the category tabs and the list's modified time.
 */
public class GetTutorialCategoryResult {

    public long modified_time;

    public List<CategoryDto> tab_list;

    public long getModified_time() {
        return modified_time;
    }

    public List<CategoryDto> getTab_list() {
        return tab_list;
    }

    public static class CategoryDto {

        public long id;

        public String category;

        public boolean enable;

        /**
         * Per-tab modified time, separate from the list-wide modified_time of the enclosing
         * result.
         */
        public long modified_time;

        public long getId() {
            return id;
        }

        public String getCategory() {
            return category;
        }

        public boolean getEnable() {
            return enable;
        }

        public long getModified_time() {
            return modified_time;
        }
    }
}
