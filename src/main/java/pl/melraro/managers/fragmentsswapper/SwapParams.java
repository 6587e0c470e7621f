package pl.melraro.managers.fragmentsswapper;

public class SwapParams {

    private Integer mRequestCode;
    private boolean mAddToBackStack = true;
    private boolean mAnimate = true;

    private SwapParams() {
    }

    /**
     * Null when the fragment was not opened for a result.
     */
    public Integer getRequestCode() {
        return mRequestCode;
    }

    /**
     * True keeps the current fragment beneath the new one; false replaces it.
     */
    public boolean isAddToBackStack() {
        return mAddToBackStack;
    }

    public boolean isAnimate() {
        return mAnimate;
    }

    public static class Builder {
        private final SwapParams mParams = new SwapParams();

        public Builder requestCode(int requestCode) {
            mParams.mRequestCode = requestCode;
            return this;
        }

        public Builder addToBackStack(boolean addToBackStack) {
            mParams.mAddToBackStack = addToBackStack;
            return this;
        }

        public Builder animate(boolean animate) {
            mParams.mAnimate = animate;
            return this;
        }

        public SwapParams build() {
            return mParams;
        }
    }
}
