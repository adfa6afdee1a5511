/*
 * Supplies background music categories to a Callback together with an integer status.
 */
package com.melsatra.insta360.editor.widget.bgm.data;

import java.util.List;

public interface BGMResolver {

    void resolve(Callback callback);

    interface Callback {
        void onResult(int status, List<BGMCategory> bgmCategories);
    }
}
