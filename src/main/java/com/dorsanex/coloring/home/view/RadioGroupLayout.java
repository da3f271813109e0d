package com.dorsanex.coloring.home.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A LinearLayout that groups radio buttons, including radio buttons nested
 * one level deep inside child LinearLayouts.
 */
public class RadioGroupLayout extends LinearLayout {
    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener internalCheckedListener;
    // when true, internalCheckedListener discards events
    private boolean suppressCallback = false;
    private OnCheckedChangeListener checkedListener;
    private HierarchyChangeHandler hierarchyListener;

    public interface OnCheckedChangeListener {
        /**
         * <p>Called when the checked radio button has changed.</p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(RadioGroupLayout group, int checkedId);
    }

    public RadioGroupLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setupListeners();
    }

    public RadioGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkedId = -1;
        setOrientation(VERTICAL);
        setupListeners();
    }

    /**
     * Ignores ids that do not resolve to a RadioButton in this subtree.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view != null && (view instanceof RadioButton)) {
            ((RadioButton) view).setChecked(checked);
        }
    }

    /**
     * Searches only direct children and buttons one LinearLayout deep; deeper buttons are not
     * unchecked.
     */
    private void uncheckOthers(RadioButton radioButton) {
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View view = getChildAt(i);
            if (view instanceof RadioButton) {
                if (view != radioButton) {
                    ((RadioButton) view).setChecked(false);
                }
            } else if (view instanceof LinearLayout) {
                for (int j = 0, innerCount = ((LinearLayout) view).getChildCount(); j < innerCount; j++) {
                    View innerView = ((LinearLayout) view).getChildAt(j);
                    if (innerView instanceof RadioButton) {
                        RadioButton v = (RadioButton) innerView;
                        if (v != radioButton) {
                            v.setChecked(false);
                        }
                    }
                }
            }
        }
    }

    private void setupListeners() {
        internalCheckedListener = new CheckedChangeHandler();
        hierarchyListener = new HierarchyChangeHandler();
        // Goes through super because this class's own setOnHierarchyChangeListener only stores an
        // external listener.
        super.setOnHierarchyChangeListener(hierarchyListener);
    }

    private void setCheckedId(int checkedId) {
        this.checkedId = checkedId;
    }

    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    /**
     * <p>Clears the selection.</p>
     *
     * @see #check(int)
     */
    public void clearCheck() {
        check(-1);
    }

    /**
     * <p>Sets the selection to the radio button whose identifier is passed in
     * parameter. Using -1 as the selection identifier clears the selection;
     * such an operation is equivalent to invoking {@link #clearCheck()}.</p>
     *
     * @param id the unique id of the radio button to select in this group
     * @see #getCheckedRadioButtonId()
     * @see #clearCheck()
     */
    public void check(int id) {
        // don't even bother
        if (id != -1 && (id == checkedId)) {
            return;
        }

        if (checkedId != -1) {
            setButtonChecked(checkedId, false);
        }

        if (id != -1) {
            setButtonChecked(id, true);
        }

        setCheckedId(id);
    }

    /**
     * Touch listeners are attached here, so a nested LinearLayout must already hold its buttons
     * when it is added; buttons added to it later are not wired. A button is checked when the
     * touch lifts.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RadioButton) {
            final RadioButton button = (RadioButton) child;
            button.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    button.setChecked(true);
                    uncheckOthers(button);
                    if (checkedListener != null) {
                        checkedListener.onCheckedChanged(RadioGroupLayout.this, child.getId());
                    }
                    return true;
                }
            });
        }else if (child instanceof LinearLayout){
            for(int i = 0, count = ((LinearLayout)child).getChildCount(); i < count; i++) {
                View view = ((LinearLayout) child).getChildAt(i);
                if (view instanceof RadioButton) {
                    final RadioButton button = (RadioButton) view;
                    button.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getActionMasked() != MotionEvent.ACTION_UP) {
                                return true;
                            }
                            button.setChecked(true);
                            uncheckOthers(button);
                            // Nested buttons have no checked listener, so the id is recorded here.
                            setCheckedId(button.getId());
                            if (checkedListener != null) {
                                checkedListener.onCheckedChanged(RadioGroupLayout.this, button.getId());
                            }
                            return true;
                        }
                    });
                }
            }
        }
        super.addView(child, index, params);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioLayoutParams;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams(RadioLayoutParams.WRAP_CONTENT,
                RadioLayoutParams.WRAP_CONTENT);
    }

    /**
     * <p>Returns the identifier of the selected radio button in this group.
     * Upon empty selection, the returned value is -1.</p>
     *
     * @return the unique id of the selected radio button in this group
     * @see #check(int)
     * @see #clearCheck()
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button if an id is already set
        if (checkedId != -1) {
            suppressCallback = true;
            setButtonChecked(checkedId, true);
            suppressCallback = false;
            setCheckedId(checkedId);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(RadioGroupLayout.class.getName());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(RadioGroupLayout.class.getName());
    }

    /**
     * <p>Sets the callback that will be invoked when the checked radio button
     * changed in this group.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        hierarchyListener.externalListener = listener;
    }

    /**
     * <p>This set of layout parameters defaults the width and the height of
     * the children to {@link #WRAP_CONTENT} when they are not specified in the
     * XML file. Otherwise, this class uses the value read from the XML file.</p>
     */
    public static class RadioLayoutParams extends LinearLayout.LayoutParams {
        /**
         * {@inheritDoc}
         */
        public RadioLayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * {@inheritDoc}
         */
        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        /**
         * {@inheritDoc}
         */
        public RadioLayoutParams(int w, int h, float initWeight) {
            super(w, h, initWeight);
        }

        /**
         * {@inheritDoc}
         */
        public RadioLayoutParams(ViewGroup.LayoutParams p) {
            super(p);
        }

        /**
         * {@inheritDoc}
         */
        public RadioLayoutParams(MarginLayoutParams source) {
            super(source);
        }

        /**
         * <p>Fixes the child's width to
         * {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT} and the child's
         * height to  {@link android.view.ViewGroup.LayoutParams#WRAP_CONTENT}
         * when not specified in the XML file.</p>
         *
         * @param a               the styled attributes set
         * @param widthAttribute  the width attribute to fetch
         * @param heightAttribute the height attribute to fetch
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttribute, int heightAttribute) {
            if (a.hasValue(widthAttribute)) {
                width = a.getLayoutDimension(widthAttribute, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttribute)) {
                height = a.getLayoutDimension(heightAttribute, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * Only direct RadioButton children get this listener. It unchecks the previous button, with
     * re-entry suppressed, then records the sender's id, and it does so for both checked and
     * unchecked events.
     */
    private class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (suppressCallback) {
                return;
            }

            suppressCallback = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCallback = false;
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    /**
     * <p>A pass-through listener acts upon the events and dispatches them
     * to another listener. This allows this layout to set its own internal
     * hierarchy change listener without preventing the user to setup his.</p>
     */
    private class HierarchyChangeHandler implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener externalListener;

        /**
         * Nested buttons neither get an id nor this listener; they rely on the touch listeners set
         * in addView.
         */
        public void onChildViewAdded(View parent, View child) {
            if (parent == RadioGroupLayout.this && child instanceof RadioButton) {
                int id = child.getId();
                // generates an id if it's missing
                if (id == View.NO_ID) {
                    // hashCode stands in for a missing id so findViewById can locate the button;
                    // it is not guaranteed unique.
                    id = child.hashCode();
                    child.setId(id);
                }
                ((RadioButton) child).setOnCheckedChangeListener(internalCheckedListener);
            }

            if (externalListener != null) {
                externalListener.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            if (parent == RadioGroupLayout.this && child instanceof RadioButton) {
                ((RadioButton) child).setOnCheckedChangeListener(null);
            }

            if (externalListener != null) {
                externalListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
