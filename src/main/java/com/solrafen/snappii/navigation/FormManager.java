/*
 * Keeps one stack of navigation items per tab, keyed by tab control id, and tracks the current
 * tab. Push, pop and tab changes update the current tab's stack and then hand a Forward or Back
 * transition to the registered Dispatcher. backToRootForm instead sends a Save whose action trims
 * the stack later. With no dispatcher registered, push, pop and tab changes still alter the
 * stacks, but nothing is shown and a root reset never happens. A tab must be added with addTab
 * before it can hold forms, and push and pop do nothing while the current tab is unset or unknown.
 */
package com.solrafen.snappii.navigation;

import android.os.Bundle;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.navigation.transaction.Back;
import com.solrafen.snappii.navigation.transaction.Forward;
import com.solrafen.snappii.navigation.transaction.Save;
import com.solrafen.snappii.navigation.transaction.Transition;
import com.solrafen.snappii.values.SFormValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class FormManager {
    /**
     * The top of each stack is the form shown for that tab, and the bottom is the tab's root form.
     */
    private Map<String, Stack<NavigationStackItem>> stacks = new HashMap<>();
    private String currentTab;
    private Dispatcher dispatcher = null;


    public void registerDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void unregisterDispatcher() {
        this.dispatcher = null;
    }

    /**
     * The root form is never popped: with one item or none on the current stack, this does
     * nothing.
     */
    public void popForm(SFormValue formValue, boolean saveFormResultToBundle) {
        if (currentTab == null || !stacks.containsKey(currentTab)) return;
        if (stacks.get(currentTab).size() > 1) {
            popFormAction(formValue, saveFormResultToBundle);
        }
    }

    public void pushForm(SFormValue formValue) {
        pushForm(formValue, NavigationAction.DEFAULT);
    }

    public void pushForm(SFormValue formValue, NavigationAction navigationAction) {
        pushForm(formValue, navigationAction, null, false);
    }

    public void pushForm(SFormValue formValue, NavigationAction navigationAction, Bundle bundle) {
        pushForm(formValue, navigationAction, bundle, false);
    }

    /**
     * The item is marked for result, so popping it later can pass its value back to the form
     * below.
     */
    public void pushFormForResult(SFormValue formValue, NavigationAction navigationAction) {
        pushFormForResult(formValue, navigationAction, null);
    }

    public void pushFormForResult(SFormValue formValue, NavigationAction navigationAction, Bundle bundle) {
        pushForm(formValue, navigationAction, bundle, true);
    }

    public void changeTab(String tabControlId) {
        changeTab(tabControlId, new SFormValue(tabControlId));
    }

    public void changeTab(String tabControlId, SFormValue tabFormValue) {
        // fromItem is the form being left. It stays null when no tab was current or the current
        // stack was empty.
        NavigationStackItem fromItem = null;
        if (currentTab != null && stacks.containsKey(currentTab) && stacks.get(currentTab).size() > 0) {
            fromItem = stacks.get(currentTab).peek();
        }
        currentTab = tabControlId;
        // The tab must have been added with addTab, otherwise stacks.get returns null and this
        // throws. An empty tab gets its root form pushed. A non-empty one re-shows its top form.
        // Either way the form left keeps its state, to be shown again as it was.
        if (stacks.get(currentTab).size() == 0) {
            NavigationStackItem toItem = new NavigationStackItem(tabFormValue, NavigationAction.CHANGE_TAB, null, false);
            stacks.get(currentTab).push(toItem);
            forward(fromItem, toItem);
        } else {
            forward(fromItem, stacks.get(currentTab).peek());
        }
    }

    /**
     * True only when the tab's stack holds exactly its root form. Blank ids and unknown tabs give
     * false.
     */
    public boolean isFirstFormForTab(String tabId) {
        return StringUtils.isNotBlank(tabId) &&
                stacks.containsKey(tabId) && stacks.get(tabId).size() == 1;
    }

    /**
     * Unlike changeTab, this switches tab without dispatching anything. It seeds an empty stack
     * with a root item built from the tab id, and returns false for null or unknown tabs.
     */
    public boolean forceSetCurrentTab(String tabControlId) {
        if (tabControlId == null) {
            return false;
        }

        if (containsTab(tabControlId)) {
            currentTab = tabControlId;
            if (stacks.get(currentTab).size() == 0) {
                NavigationStackItem navigationStackItem = new NavigationStackItem(new SFormValue(tabControlId), NavigationAction.CHANGE_TAB, null, false);
                stacks.get(currentTab).push(navigationStackItem);
            }
            return true;
        }

        return false;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    public boolean containsTab(String tabControlId) {
        return stacks.containsKey(tabControlId);
    }

    /**
     * Nothing is popped here. The stack is trimmed only when the dispatcher runs the Save action,
     * and the tab is checked again at that point because the map may have changed by then.
     */
    public void backToRootForm() {
        if (currentTab != null && stacks.containsKey(currentTab) && stacks.get(currentTab).size() > 1) {
            dispatch((Save) () -> {
                if (!stacks.containsKey(currentTab)) return;
                // For a stack of root, A, B this pops B and then A and shows root again. Passing
                // null as the old item means no state is captured for the form left.
                while (stacks.get(currentTab).size() > 1) {
                    stacks.get(currentTab).pop();
                }
                forward(null, stacks.get(currentTab).peek());
            });
        }
    }

    public int getCurrentTabSize() {
        return currentTab != null && stacks.containsKey(currentTab) ? stacks.get(currentTab).size() : 0;
    }

    /**
     * The current stack must be non-empty, since Stack.peek throws EmptyStackException on an empty
     * stack.
     */
    public SFormValue getCurrentValue() {
        return currentTab != null && stacks.containsKey(currentTab) ? stacks.get(currentTab).peek().formValue : null;
    }

    public void addTab(Control tab) {
        addTab(tab.getControlId());
    }

    /**
     * Adding an existing tab keeps its stack and forms.
     */
    public void addTab(String tabControlId) {
        if (!stacks.containsKey(tabControlId)) {
            stacks.put(tabControlId, new Stack<>());
        }
    }

    /**
     * currentTab is left as it is, so removing the current tab makes push and pop do nothing until
     * another tab is chosen. resetTabs behaves the same way.
     */
    public void removeTab(String controlId) {
        stacks.remove(controlId);
    }

    public void resetTabs() {
        stacks.clear();
    }

    /**
     * The old top is peeked before the push so Forward receives the form being left.
     */
    private void pushForm(SFormValue formValue, NavigationAction navigationAction, Bundle bundle, boolean isForResult) {
        if (currentTab == null || !stacks.containsKey(currentTab)) return;
        NavigationStackItem toItem = new NavigationStackItem(formValue, navigationAction, bundle, isForResult);
        NavigationStackItem fromItem = null;
        if (stacks.get(currentTab).size() > 0) {
            fromItem = stacks.get(currentTab).peek();
        }
        stacks.get(currentTab).push(toItem);
        forward(fromItem, toItem);
    }

    private void back(NavigationStackItem oldItem, NavigationStackItem newItem, boolean saveFormResultToBundle) {
        dispatch(new Back(oldItem, newItem, saveFormResultToBundle));
    }

    private void forward(NavigationStackItem oldItem, NavigationStackItem newItem) {
        dispatch(new Forward(oldItem, newItem));
    }

    /**
     * Transitions are dropped while no dispatcher is registered, but stack changes already made
     * stay.
     */
    private void dispatch(Transition transition) {
        if (dispatcher != null) {
            dispatcher.dispatch(transition);
        }
    }


    /**
     * The returned value is cloned under its own control id onto the top item before the pop, so
     * Back sees it as the old item's formValue. For example, with root and then A pushed for
     * result, popping with value V stores a clone of V on A, pops A and goes back to root, whose
     * options carry it as formResult when saving to the bundle is asked.
     */
    private void popFormAction(SFormValue formValue, boolean saveFormResultToBundle) {
        // set return form value on current transaction
        stacks.get(currentTab).peek().formValue = formValue.clone(formValue.getControlId());
        if(!stacks.containsKey(currentTab)) return;
        if (stacks.get(currentTab).size() > 1) {
            NavigationStackItem oldItem = stacks.get(currentTab).pop();
            NavigationStackItem newItem = stacks.get(currentTab).peek();
            back(oldItem, newItem, saveFormResultToBundle);
        } else {
            Timber.e("Empty stack = %s", currentTab);
        }
    }
}
