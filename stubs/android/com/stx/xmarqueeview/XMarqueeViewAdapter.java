/*
 * Replacement for XMarqueeView's adapter (no registry here serves it), written from its caller.
 */
package com.stx.xmarqueeview;

import android.view.View;
import java.util.List;

public abstract class XMarqueeViewAdapter<T> {
    protected final List<T> data;

    protected XMarqueeViewAdapter(List<T> data) {
        this.data = data;
    }

    public int getItemCount() {
        return data.size();
    }

    public abstract View onCreateView(XMarqueeView parent);

    public abstract void onBindView(View view, int position);
}
