// Stand-in for the work-flow library (com.qw.workflow), which no registry here serves: only the
// members this project calls, plus the WorkFlow that runs the nodes.
package com.qw.workflow;

/**
 * One step of a WorkFlow: an id, which orders the steps, and the worker that does it.
 */
public class WorkNode implements Node {

    private final int id;
    private final Worker worker;
    private WorkFlow flow;
    private boolean completed;

    private WorkNode(int id, Worker worker) {
        this.id = id;
        this.worker = worker;
    }

    public static WorkNode build(int id, Worker worker) {
        return new WorkNode(id, worker);
    }

    @Override
    public int getId() {
        return id;
    }

    void run(WorkFlow flow) {
        this.flow = flow;
        this.completed = false;
        worker.doWork(this);
    }

    @Override
    public void onCompleted() {
        WorkFlow current;
        synchronized (this) {
            if (completed || flow == null) {
                return;
            }
            completed = true;
            current = flow;
        }
        current.onNodeCompleted(this);
    }
}
