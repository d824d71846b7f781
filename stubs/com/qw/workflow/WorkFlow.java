// Stand-in for the work-flow library (com.qw.workflow), which no registry here serves: only the
// members this project calls, plus the WorkFlow that runs the nodes.
package com.qw.workflow;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Runs its nodes one after another in ascending id order: each node starts when the one before it
 * has completed. Nodes are started on the main thread.
 */
public class WorkFlow {

    private final List<WorkNode> nodes;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int index = -1;
    private boolean started;

    private WorkFlow(List<WorkNode> nodes) {
        this.nodes = nodes;
    }

    /**
     * Starts the first node; a flow runs once.
     */
    public void start() {
        synchronized (this) {
            if (started) {
                return;
            }
            started = true;
        }
        runNext();
    }

    void onNodeCompleted(WorkNode node) {
        synchronized (this) {
            if (index < 0 || index >= nodes.size() || nodes.get(index) != node) {
                return;
            }
        }
        runNext();
    }

    private void runNext() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    runNext();
                }
            });
            return;
        }
        WorkNode next;
        synchronized (this) {
            if (index + 1 >= nodes.size()) {
                index = nodes.size();
                return;
            }
            index++;
            next = nodes.get(index);
        }
        next.run(this);
    }

    public static class Builder {

        private final List<WorkNode> nodes = new ArrayList<>();

        public Builder withNode(WorkNode node) {
            nodes.add(node);
            return this;
        }

        public WorkFlow create() {
            List<WorkNode> sorted = new ArrayList<>(nodes);
            Collections.sort(sorted, new Comparator<WorkNode>() {
                @Override
                public int compare(WorkNode a, WorkNode b) {
                    return Integer.compare(a.getId(), b.getId());
                }
            });
            return new WorkFlow(sorted);
        }
    }
}
