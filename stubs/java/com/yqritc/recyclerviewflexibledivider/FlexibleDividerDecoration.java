// Stand-in for recyclerview-flexibledivider (com.yqritc.recyclerviewflexibledivider, not served): the base
// of the divider decorations; a VisibilityProvider hides the divider after chosen items.
package com.yqritc.recyclerviewflexibledivider;

import android.support.v7.widget.RecyclerView;

public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface VisibilityProvider {
        boolean shouldHideDivider(int position, RecyclerView parent);
    }
}
