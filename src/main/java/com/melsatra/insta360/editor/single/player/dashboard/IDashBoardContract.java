/*
 * MVP contract for the dashboard player: the view plays video from given parameters, and the
 * presenter supplies item data and handles item clicks, the unit button, first window focus and
 * saving the dashboard record.
 */
package com.melsatra.insta360.editor.single.player.dashboard;

import com.melsatra.insta360.editor.single.player.dashboard.model.ItemData;
import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;

public interface IDashBoardContract {

    interface IView extends IBaseView<IPresenter> {

        void play(IVideoParams params);

    }

    interface IPresenter extends IBasePresenter {

        void onItemClicked(int position);

        ItemData[] getItems();

        void onUnitBtnClick();

        void onFirstWindowFocused();

        void saveDashBoardRecord();
    }

}
