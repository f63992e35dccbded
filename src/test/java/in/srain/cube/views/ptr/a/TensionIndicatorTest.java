/*
 * One test checks PtrTensionIndicator's offsets against a 250-pixel header through a downward
 * pull, a pull past the cap, and a move back up.
 */
package in.srain.cube.views.ptr.a;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The project's tension indicator (PtrTensionIndicator): the pull follows a curve up to 4/5 of the header height and
 * never goes beyond 5/4 of that; an upward move keeps the plain resistance of PtrIndicator.
 */
@RunWith(RobolectricTestRunner.class)
public class TensionIndicatorTest {

    @Test
    public void pullIsCurvedAndCapped() {
        PtrTensionIndicator indicator = new PtrTensionIndicator();
        indicator.setHeaderHeight(250);
        // 4/5 of 250 gives 200.
        assertEquals(200, indicator.getOffsetToRefresh());
        indicator.setOffsetToKeepHeaderWhileLoading(80);
        // The 80 passed in is not kept: the keep offset reads back as the refresh offset, 200.
        assertEquals(200, indicator.getOffsetToKeepHeaderWhileLoading());

        indicator.onPressDown(0f, 100f);
        indicator.onMove(0f, 400f);
        // A 300-pixel pull (100 to 400) gives an offset of 150, and 150 / 200 gives 0.75.
        assertEquals(150f, indicator.getOffsetY(), 0.001f);
        assertEquals(0.75f, indicator.getOverDragPercent(), 0.001f);

        indicator.onMove(0f, 2100f);
        // A 2000-pixel pull is capped at 5/4 of 200, which is 250.
        assertEquals(250f, indicator.getOffsetY(), 0.001f);

        indicator.onMove(0f, 0f);
        // Moving from 2100 back to 0 is -2100 divided by the resistance 1.7.
        assertEquals(-2100f / 1.7f, indicator.getOffsetY(), 0.01f);
    }
}
