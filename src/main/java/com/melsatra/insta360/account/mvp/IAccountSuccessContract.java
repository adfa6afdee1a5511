/*
 * Declares a minimal view and presenter for a success screen whose presenter stores an entry
 * string and finishes through doOk.
 */
package com.melsatra.insta360.account.mvp;

import com.melsatra.insta360.frameworks.IBasePresenter;
import com.melsatra.insta360.frameworks.IBaseView;

public interface IAccountSuccessContract {

	interface IView extends IBaseView<IPresenter> {

		void onDoOk();
	}

	interface IPresenter extends IBasePresenter {

		void doOk();

		/**
		 * The stored entry is read back with getEntry.
		 */
		void setEntry(String entry);

		String getEntry();

	}
}
