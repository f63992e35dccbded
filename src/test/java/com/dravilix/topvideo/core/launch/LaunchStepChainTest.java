/*
 * Runs a chain of launch steps inside a Robolectric FragmentActivity whose only content is a
 * FrameLayout with a fixed id. setUp builds the activity from a view intent that carries a link
 * and two push extras, so the end step has values to copy onto the main intent. Each test links
 * steps with setNextStep and starts the first with handleStepWithArgs. It then reads the outcome
 * from the fragment manager, the shadow's queue of started activities and the steps' own fields.
 * The category-data state stored through SettingHelper decides whether the interest step shows, so
 * it is set before the chain runs.
 */
package com.dravilix.topvideo.core.launch;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dravilix.topvideo.core.setting.SettingHelper;
import com.dravilix.topvideo.core.spread.model.SpreadInfo;
import com.dravilix.topvideo.ui.launch.fragment.BaseStepFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch steps hand their bundle on: a shown step puts its fragment with the bundle into the
 * container, the spread and interest steps are skipped when there is nothing to show, and the end
 * step opens the main screen with the launch link and extras.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchStepChainTest {
    /**
     * The view id given to both the container and every step, so findFragmentById on it returns
     * whatever fragment the chain placed.
     */
    private static final int CONTAINER_ID = 0x7f7f0001;

    private FragmentActivity activity;

    /** A step showing a plain step fragment; null when the step has nothing to show. */
    private static class ShowStep extends BaseLaunchStep {
        /**
         * Decides what createFragment returns: true gives a new BaseStepFragment, false gives
         * null.
         */
        private final boolean show;
        /**
         * Keeps the last fragment createFragment returned, so the test can compare it by identity
         * with the one the fragment manager holds.
         */
        BaseStepFragment fragment;

        ShowStep(FragmentActivity activity, boolean show) {
            super(activity, CONTAINER_ID);
            this.show = show;
        }

        @Override
        protected BaseStepFragment createFragment() {
            fragment = show ? new BaseStepFragment() : null;
            return fragment;
        }
    }

    @Before
    public void setUp() {
        // The link and both extras are read back from the main intent in the first test, so their
        // values must match the assertions there.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("yftv://launch?x=1"));
        launch.putExtra("push_msg_id", "m1");
        launch.putExtra("push_way", 0);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class, launch);
        activity = controller.create().start().resume().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(CONTAINER_ID);
        // Setting the container as the whole content view gives CONTAINER_ID a view in the
        // activity that the steps' fragments can be added to.
        activity.setContentView(container);
    }

    @Test
    public void stepsRunInOrderToTheMainScreen() {
        ShowStep first = new ShowStep(activity, true);
        SpreadStep spread = new SpreadStep(activity, CONTAINER_ID);
        SelectInterestStep interest = new SelectInterestStep(activity, CONTAINER_ID);
        EndStep end = new EndStep(activity, CONTAINER_ID);
        first.setNextStep(spread);
        spread.setNextStep(interest);
        interest.setNextStep(end);
        // State 3 is the value under which the interest step passes on instead of showing; the
        // second test uses 1 for the shown case.
        SettingHelper.setCategoryDataState(activity, 3);

        Bundle args = new Bundle();
        args.putString("k", "v");
        first.handleStepWithArgs(args);
        // Fragment commits are queued, so without this the lookup below would not yet find the
        // step's fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(CONTAINER_ID);
        assertSame(first.fragment, shown);
        assertEquals("v", shown.getArguments().getString("k"));
        // A shown step must not move on by itself; nothing is started until its fragment reports
        // that it is done.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the fragment reports it is done; no spread info and category state 3 skip to the end
        Bundle out = new Bundle();
        // An empty SpreadInfo counts as nothing to show, so the spread step passes straight on to
        // the interest step.
        SpreadInfo noSpread = new SpreadInfo();
        out.putSerializable("spread_info", noSpread);
        first.onStepFinishWithArgs(out);

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.dravilix.topvideo.MAIN_DATA", main.getAction());
        assertEquals("yftv://launch?x=1", main.getStringExtra("uri"));
        assertEquals("m1", main.getStringExtra("push_msg_id"));
        assertEquals(0, main.getIntExtra("push_way", -1));
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interestStepShowsOnlyInStateOneAndEmptyStepStopsTheChain() {
        SelectInterestStep interest = new SelectInterestStep(activity, CONTAINER_ID);
        EndStep end = new EndStep(activity, CONTAINER_ID);
        interest.setNextStep(end);

        SettingHelper.setCategoryDataState(activity, 1);
        interest.handleStepWithArgs(new Bundle());
        // needShow is read straight from the step: in state 1 it stays on its own fragment, so the
        // end step is never reached and no activity starts.
        assertTrue(interest.needShow);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a step with nothing to show neither fails nor moves on
        ShowStep empty = new ShowStep(activity, false);
        empty.setNextStep(end);
        // createFragment returns null here, and the chain ends silently at this step rather than
        // calling the end step.
        empty.handleStepWithArgs(new Bundle());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
