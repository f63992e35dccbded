/*
 * Exercises BaseRecyclerViewAdapter through NamesAdapter, a minimal subclass with one item type
 * whose rows are TextViews showing the string. One test adds a header and checks that data
 * positions shift by one. It then adds a footer with load more enabled and checks that only
 * binding the footer row calls the load-more listener. The other test hands the adapter a list it
 * keeps changing and checks that the empty view follows the notify calls.
 */
package com.dravilix.base.widget.list;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Rows of the adapter: the header comes first and shifts the data, the load-more footer comes last
 * and binding the last row asks for more data; the empty view shows only while there are no rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseRecyclerViewAdapterTest {

    static class NamesAdapter extends BaseRecyclerViewAdapter<String> {
        NamesAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getItemType(int position) {
            // Every data row has type 0, the value the test passes to createBaseViewHolder for a
            // data row.
            return 0;
        }

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(new TextView(context));
        }

        @Override
        protected void convert(BaseViewHolder holder, String item) {
            ((TextView) holder.getItemView()).setText(item);
        }
    }

    private int loadMoreCalls = 0;

    @Test
    public void headerAndFooterRowsFrameTheData() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        NamesAdapter adapter = new NamesAdapter(context);
        adapter.setHeaderView(new View(context), 10);
        adapter.setData(Arrays.asList("a", "b", "c"));

        // Three items plus the header make four rows.
        assertEquals(4, adapter.getItemCount());
        assertEquals(BaseRecyclerViewAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(0));
        // Position 0 is the header and has no item; data positions are shifted by one, putting c
        // at 3.
        assertNull(adapter.getItem(0));
        assertEquals("c", adapter.getItem(3));
        BaseRecyclerViewAdapter.BaseViewHolder holder = adapter.createBaseViewHolder(parent, 0);
        // Binding row 3 goes through convert with item c.
        adapter.onBindViewHolder(holder, 3);
        assertEquals("c", ((TextView) holder.getItemView()).getText().toString());

        adapter.setFooterView(new View(context), 10);
        adapter.setLoadMoreEnabled(true);
        adapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreCalls++;
            }
        });
        // The footer adds a fifth row at position 4.
        assertEquals(5, adapter.getItemCount());
        assertEquals(BaseRecyclerViewAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(4));
        adapter.onBindViewHolder(holder, 3);
        // Binding the last data row does not count; only binding the footer row triggers load
        // more.
        assertEquals(0, loadMoreCalls);
        adapter.onBindViewHolder(adapter.createBaseViewHolder(parent, BaseRecyclerViewAdapter.VIEW_TYPE_FOOTER), 4);
        assertEquals(1, loadMoreCalls);
    }

    @Test
    public void emptyViewFollowsRowsAddedAndCleared() {
        Context context = RuntimeEnvironment.getApplication();
        NamesAdapter adapter = new NamesAdapter(context);
        List<String> names = new ArrayList<>();
        // The adapter gets the list itself, and later changes to names reach it only through the
        // notify calls, so it must keep this reference rather than a copy.
        adapter.setData(names);
        View emptyView = new View(context);
        adapter.setEmptyView(emptyView);
        // With no rows, the empty view is shown as soon as it is set.
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        names.add("a");
        // notifyItemInserted alone must hide the empty view, and notifyDataSetChanged must show it
        // again once the list is cleared.
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, emptyView.getVisibility());

        names.clear();
        adapter.notifyDataSetChanged();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
