/*
 * Switches fragments in one container according to the children of a RadioGroup used as a tab bar.
 * Taps on ToggleButton children go through toggleClickListener into checkTab, which hides the
 * current fragment, adds or shows the target, and commits. A non-toggle child only reports its
 * click to the OnTabSwitchListener. Fragments are counted without that child, so toFragmentIndex
 * shifts later radio-group indices down by one, while currentIndex keeps the radio-group index.
 * The first fragment is added at construction, and tabs can also be chosen by index or by name.
 */
package com.dravilix.topvideo.ui.video.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.base.fragment.BaseFragment;
import com.dravilix.topvideo.ui.video.activity.TabChangeListener;

import java.util.List;

public class FragmentTagHost implements View.OnClickListener, TabChangeListener {

    private static final String TAG = "FragmentTagHost";

    private static final int INITIAL_INDEX = 0;

    /**
     * Radio-group child indices, not fragment indices, used by onTabSelected.
     */
    public static final int TAB_TOP = 0;
    public static final int TAB_BURST = 1;
    public static final int TAB_PRELOAD = 3;
    public static final int TAB_USER = 4;

    private FragmentActivity activity;
    private int containerId;
    private List<Fragment> fragments = null;
    private RadioGroup radioGroup;
    /**
     * View ids of every radio-group child in child order; checkTab matches an id against this
     * array to find the index.
     */
    private int[] buttonIds;

    /**
     * Radio-group index of the shown tab; pass it through toFragmentIndex before indexing
     * fragments.
     */
    private int currentIndex = INITIAL_INDEX;
    /**
     * The toggle currently shown as checked; checkTab unchecks it at the start of every call.
     */
    private ToggleButton checkedToggle;
    private OnTabSwitchListener tabSwitchListener;
    /**
     * Index of the last non-ToggleButton child found by the constructor, or -1 if every child is a
     * toggle.
     */
    private int nonToggleIndex = -1;

    /**
     * Children after the non-toggle view shift down by one fragment. With nonToggleIndex 2, child
     * 3 maps to fragment 2. With no non-toggle child (-1), no index is shifted, so each child maps
     * to the fragment at the same index.
     */
    private int toFragmentIndex(int indexInRadioGroup) {
        return nonToggleIndex >= 0 && indexInRadioGroup > nonToggleIndex ? indexInRadioGroup - 1 : indexInRadioGroup;
    }

    /**
     * Every child gets a click listener and has its id recorded before init runs. Because
     * fragments is indexed through toFragmentIndex, it needs one entry per child, not counting the
     * non-toggle child.
     */
    public FragmentTagHost(FragmentActivity activity, List<Fragment> fragments, RadioGroup radioGroup, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        int length = radioGroup.getChildCount();
        buttonIds = new int[length];
        for (int i = 0; i < length; i++) {
            View view = radioGroup.getChildAt(i);
            if (view instanceof ToggleButton) {
                view.setOnClickListener(toggleClickListener);
            } else {
                nonToggleIndex = i;
                view.setOnClickListener(this);
            }
            buttonIds[i] = view.getId();
        }
        init();
    }

    private void init() {
        // Index 0 is used for both the fragment and the child, so child 0 must be a ToggleButton
        // for the cast below.
        FragmentTransaction transaction = beginTransaction(INITIAL_INDEX);
        Fragment frag = fragments.get(currentIndex);
        transaction.add(containerId, frag);
        transaction.show(frag);
        transaction.commit();
        if (frag instanceof BaseFragment) {
            ((BaseFragment) frag).onBecomeVisible();
        }
        // Only index 0 takes effect in this loop: the first child becomes the checked toggle.
        for (int index = 0; index < buttonIds.length; index++) {
            if (index == 0) {
                checkedToggle = (ToggleButton) radioGroup.getChildAt(index);
                checkedToggle.setChecked(true);
            }
        }
    }

    private FragmentTransaction beginTransaction(int fragIndex) {
        return activity.getSupportFragmentManager().beginTransaction();
    }

    View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A ToggleButton flips itself off when clicked, so tapping the checked tab re-checks
            // it. The tap then tells the current fragment it was reselected instead of switching.
            if (view.equals(checkedToggle)) {
                Log.d(TAG, "mButtonClickListener->already open!never mind!");
                checkedToggle.setChecked(true);
                onTabReselected(view);
                return;
            } else {
                int id = view.getId();
                checkTab(id);
            }
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(toFragmentIndex(currentIndex));
    }

    public void setTabSwitchListener(OnTabSwitchListener tabSwitchListener) {
        this.tabSwitchListener = tabSwitchListener;
    }

    /**
     * Clicks on the non-toggle child do not switch fragments; they are only reported, with
     * nonToggleIndex as the index.
     */
    @Override
    public void onClick(View v) {
        if (tabSwitchListener != null) {
            tabSwitchListener.onTabChecked(radioGroup, v.getId(), nonToggleIndex);
        }
    }

    private void onDoubleClick(View v) {
        Log.d(TAG, "onDoubleClick");
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof TabPageListener) {
            ((TabPageListener) currentFragment).onDoubleClickPage();
        }
    }

    private void onTabReselected(View view) {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof TabPageListener) {
            ((TabPageListener) currentFragment).onReselectPage();
        }
    }

    @Override
    public void onTabSelected(String tab) {
        Log.d(TAG, "switchToTab tab: " + tab);
        // Unknown names leave the index at -1, so nothing is selected. The index is a radio-group
        // position: "preload" selects child 3, which maps to fragment 2 when the non-toggle child
        // sits at 2.
        int indexInRadioGroup = -1;
        if ("top".equals(tab)) {
            indexInRadioGroup = TAB_TOP;
        } else if ("burst".equals(tab)) {
            indexInRadioGroup = TAB_BURST;
        } else if ("preload".equals(tab)) {
            indexInRadioGroup = TAB_PRELOAD;
        } else if ("user".equals(tab)) {
            indexInRadioGroup = TAB_USER;
        }

        if (indexInRadioGroup >= 0) {
            selectTab(indexInRadioGroup);
        }

    }

    /**
     * Finds the child whose id matches, makes its toggle the checked one, and switches fragments
     * in a single transaction.
     */
    private void checkTab(int checkedId) {
        if (checkedToggle != null) {
            checkedToggle.setChecked(false);
        }
        for (int index = 0; index < buttonIds.length; index++) {
            if (checkedId == buttonIds[index]) {
                Log.d(TAG, "onCheckedChanged->checkedId=" + index);
                if (tabSwitchListener != null) {
                    tabSwitchListener.onTabPreChecked(radioGroup, checkedId, index);
                }
                View indexView = radioGroup.getChildAt(index);
                if (indexView instanceof ToggleButton) {
                    checkedToggle = (ToggleButton) radioGroup.getChildAt(index);
                } else {
                    // A non-toggle child is treated as a ViewGroup, and the first ToggleButton
                    // inside it becomes the checked toggle.
                    ViewGroup indexGroup = (ViewGroup) indexView;
                    int childCount = indexGroup.getChildCount();
                    for (int indexChild = 0; indexChild < childCount; indexChild++) {
                        View childView = indexGroup.getChildAt(indexChild);
                        if (childView instanceof ToggleButton) {
                            checkedToggle = (ToggleButton) childView;
                            break;
                        }
                    }
                }
                if (checkedToggle == null) {
                    return;
                }
                checkedToggle.setChecked(true);
                FragmentTransaction transaction = beginTransaction(index);

                Fragment targetFrag = fragments.get(toFragmentIndex(index));
                // Read before currentIndex is updated, so this is still the outgoing fragment.
                Fragment currentFrag = getCurrentFragment();
                Log.d(TAG, "onCheckButton currentFrag: " + currentFrag + " targetFrag: " + targetFrag);

                // The outgoing page hears onDisappear. A target that is already added hears
                // onAppear, while a new target is added and gets onBecomeVisible instead.
                if (currentFrag instanceof TabPageListener) {
                    ((TabPageListener) currentFrag).onDisappear();
                }

                if (targetFrag.isAdded()) {
                    if (targetFrag instanceof TabPageListener) {
                        ((TabPageListener) targetFrag).onAppear();
                    }
                } else {
                    transaction.add(containerId, targetFrag);
                    if (targetFrag instanceof BaseFragment) {
                        ((BaseFragment) targetFrag).onBecomeVisible();
                    }
                }
                transaction.hide(currentFrag);
                transaction.show(targetFrag);
                // commitAllowingStateLoss lets the switch go through even after the activity has
                // saved its state, where commit would throw.
                transaction.commitAllowingStateLoss();
                // Stored as the radio-group index, matching getCurrentIndex and the listener's
                // index argument.
                currentIndex = index;

                if (tabSwitchListener != null) {
                    // Listeners get onTabPreChecked before the switch and onTabChecked after it,
                    // both with the same radio-group index.
                    tabSwitchListener.onTabChecked(radioGroup, checkedId, index);
                }
            }
        }
    }

    public void selectTab(int indexInRadioGroup) {
        // Out-of-range indices are ignored; valid ones take the same path as a tap.
        if (indexInRadioGroup >= 0 && indexInRadioGroup < buttonIds.length) {
            checkTab(buttonIds[indexInRadioGroup]);
        }
    }

    public interface OnTabSwitchListener {
        void onTabPreChecked(RadioGroup rg, int checkedId, int index);

        void onTabChecked(RadioGroup rg, int checkedId, int index);
    }

}
