/*
 * Holds at most one click listener and forwards each javaFunction call to it; calls made before a
 * listener is set are dropped.
 */
package com.teltenex.laundry;

public class JsInterface {

    private wvClientClickListener wvEnventPro = null;

    public interface wvClientClickListener {
        void wvHasClickEnvent();
    }

    private interface Text {
        void wvHasClickEnvent();
    }

    public void setWvClientClickListener(wvClientClickListener wvEnventPro) {
        this.wvEnventPro = wvEnventPro;
    }

    public void setTitle(final String text) {
    }

    /**
     * The null check makes calls before setWvClientClickListener a no-op.
     */
    public void javaFunction() {
        if (wvEnventPro != null) {
            wvEnventPro.wvHasClickEnvent();
        }
    }

}
