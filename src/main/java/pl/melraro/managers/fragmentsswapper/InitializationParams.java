/*
 * Carries what SingleContainerFragmentSwapper.initialize reads: the fragment manager, the
 * container id, and the screen manager asked for a first screen. The private constructor leaves
 * Builder as the only way to make one.
 */
package pl.melraro.managers.fragmentsswapper;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

public class InitializationParams {

    private ScreenManager mScreenManager;
    /**
     * A view id; it stays 0 if contentFrame is never called.
     */
    private int mContentFrame;
    private FragmentManager mFragmentManager;

    private InitializationParams() {
    }

    public ScreenManager getScreenManager() {
        return mScreenManager;
    }

    public int getContentFrame() {
        return mContentFrame;
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public static class Builder {
        private final InitializationParams mParams = new InitializationParams();

        public Builder screenManager(ScreenManager screenManager) {
            mParams.mScreenManager = screenManager;
            return this;
        }

        public Builder contentFrame(@IdRes int contentFrame) {
            mParams.mContentFrame = contentFrame;
            return this;
        }

        public Builder fragmentManager(FragmentManager fragmentManager) {
            mParams.mFragmentManager = fragmentManager;
            return this;
        }

        /**
         * Returns the same object each time, so setters called after build still change an
         * instance already handed out.
         */
        public InitializationParams build() {
            return mParams;
        }
    }
}
