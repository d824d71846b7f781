// Stand-in for the work-flow library (com.qw.workflow), which no registry here serves: only the
// members this project calls, plus the WorkFlow that runs the nodes.
package com.qw.workflow;

/**
 * The node a Worker is running for; the worker reports through it that its step is done.
 */
public interface Node {

    int getId();

    /**
     * Ends this node's step and lets the flow go on to the next node. Later calls do nothing.
     */
    void onCompleted();
}
