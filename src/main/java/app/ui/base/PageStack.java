/*
 * Keeps the pages of one activity as a stack of controller and view pairs inside a single
 * container. push builds a page's view, adds it, and signals onViewCreated and a first show. pop,
 * popCount and resetTo remove pages from the top and release them, and the newly exposed page gets
 * a repeat show. destroy releases everything and finishes the activity, which is how
 * finishWithResult ends a flow. Resume, back and activity results go to the top page first.
 */
package app.ui.base;

import app.account.auth.CancelableCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public final class PageStack {

    /**
     * Activity hosting the stack; every page reaches it through its host.
     */
    public Activity activity;
    public ViewGroup container;
    /**
     * Bottom page at index 0, top page last.
     */
    public List<PageEntry> controllers;
    /**
     * Callbacks owned by the stack itself, cancelled on destroy.
     */
    public List<CancelableCallback<?>> tasks;
    public List<BroadcastReceiver> receivers;
    /**
     * 0 while the flow runs. 1 once its work is done (e.g. a phone bound): see setMode.
     */
    public int mode;

    public PageStack(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        controllers = new ArrayList<PageEntry>();
        tasks = new ArrayList<CancelableCallback<?>>();
        receivers = new ArrayList<BroadcastReceiver>();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (controllers != null) {
            // Pages are asked from the top down, and the first one that reports the request
            // handled stops the search.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                PageController c = controllers.get(i).controller;
                if (c.handleActivityResult(requestCode, resultCode, data)) {
                    return;
                }
            }
        }

        final StringBuilder desc = new StringBuilder().append("Miss Controller onActivityResult, ")
                .append("requestCode:").append(requestCode).append(", ").append("resultCode:")
                .append(resultCode).append(", ").append("intent:")
                .append(data != null ? data.toString() : "null");
    }

    public Activity getActivity() {
        return activity;
    }

    public static class PageEntry {
        public PageController controller;
        public View view;
    }

    public final void push(PageController controller, Bundle arguments) {
        PageEntry entry = new PageEntry();
        // The arguments become the page's savedState before createView runs, so createView can
        // read them.
        controller.savedState = arguments;
        entry.controller = controller;
        // createView runs before the entry is added, so if it throws, the list of pages is
        // unchanged.
        View view = controller.createView(activity);
        entry.view = view;
        controllers.add(entry);

        final int addIndex = controllers.size();
        container.addView(entry.view);

        // The view is already in the container when onViewCreated and the first onShow(true) run.
        controller.onViewCreated(activity, entry.view);
        controller.refreshNetworkState(true, arguments);
    }

    public void replace(PageController controller, Bundle arguments) {
        hideKeyboard();

        final int counts = controllers.size();
        if (counts > 0) {
            final PageEntry topEntry = controllers.get(counts - 1);
            // Only the old top view is detached; its entry stays on the stack unreleased, so pop
            // can add the view back later.
            container.removeView(topEntry.view);
        }

        push(controller, arguments);
    }

    public void resetTo(PageController controller, Bundle arguments) {
        hideKeyboard();
        // Unlike replace, the old top page is removed and released before the new one is pushed.
        popCount(1);
        push(controller, arguments);

    }

    public void onResume() {
        // Only the top page is refreshed, with onShow(false) and no arguments.
        int count = controllers.size();
        if (count <= 0)
            return;
        hideKeyboard();

        PageEntry topEntry = controllers.get(count - 1);
        topEntry.controller.refreshNetworkState(false, null);
    }

    public void hideKeyboard() {
        if (activity == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager
                    .HIDE_NOT_ALWAYS);
        }
    }

    public boolean onBackPressed() {
        int counts = controllers.size();
        if (counts > 0) {
            final PageEntry topEntry = controllers.get(counts - 1);
            // The top page may consume back; otherwise it is popped, and the return says whether a
            // page is left.
            if (topEntry.controller.onBackPressed()) {
                return true;
            }
        }

        return pop(null);
    }

    public final boolean popCount(int count) {
        final int counts = controllers.size();
        // Asking for more pages than exist pops none and returns false; a count of 0 returns true
        // with nothing changed.
        if (counts < count)
            return false;
        int countToPop = count;
        int topIndex = counts - 1;
        // Example: with three pages and count 2, index 2 is removed and then index 1, and each
        // view is detached before its page is released.
        while (countToPop >= 1) {
            final PageEntry topEntry = controllers.get(topIndex--);
            container.removeView(topEntry.view);
            topEntry.controller.release();
            controllers.remove(topIndex + 1);
            countToPop--;
        }

        return true;
    }

    /**
     * Callbacks are marked cancelled and receivers unregistered before the pages are released, and the
     * activity finishes last. Only the top page's view is removed from the container.
     */
    public void destroy() {
        for (int i = 0; i < tasks.size(); i++) {
            CancelableCallback<?> callback = tasks.get(i);
            if (callback != null) {
                callback.cancelled = true;
            }
        }
        tasks.clear();

        // 取消所有已注册的receiver
        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        }
        receivers.clear();

        for (int i = controllers.size() - 1; i >= 0; i--) {
            PageEntry entry = controllers.get(i);
            if (i == controllers.size() - 1) {
                container.removeView(entry.view);
            }
            entry.controller.release();
        }
        controllers.clear();

        activity.finish();
    }

    /**
     * Pops and releases every page without finishing the activity, so a new first page can be
     * pushed.
     */
    public void clear() {
        hideKeyboard();
        // Passing the full size makes popCount remove every page; on an empty stack it passes 0
        // and nothing changes.
        popCount(controllers.size());
    }

    /**
     * Mode 1 marks the flow as done: from now on, closing the stack without another result
     * reports success (result code 0) to the starter. A later finishWithResult still replaces it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            Intent intent = new Intent();
            intent.putExtra("intent_key_callback_result_code", 0);
            intent.putExtra("intent_key_callback_result_desc", "");
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    /**
     * Returns whether a page remains. When one does, its view is added back (if replace detached
     * it; a push leaves it in the container) and it gets onShow with inited=false and the given
     * arguments.
     */
    public boolean pop(Bundle arguments) {
        // The popCount result is not used: on an empty stack nothing is removed and false is
        // returned.
        boolean popped = popCount(1);
        boolean hasMore = false;
        final int counts = controllers.size();

        if (counts <= 0) {
            hasMore = false;
        } else {
            final PageEntry topEntry = controllers.get(counts - 1);
            if (topEntry.view.getParent() == null) {
                container.addView(topEntry.view);
            }
            topEntry.controller.refreshNetworkState(false, arguments);
            hasMore = true;
        }

        return hasMore;
    }

}
