// Stand-in for the work-flow library (com.qw.workflow), which no registry here serves: only the
// members this project calls, plus the WorkFlow that runs the nodes.
package com.qw.workflow;

/**
 * The step of one node. It must call current.onCompleted() once it is done (at once, or later from
 * a callback); until then the flow waits at this node.
 */
public interface Worker {

    void doWork(Node current);
}
