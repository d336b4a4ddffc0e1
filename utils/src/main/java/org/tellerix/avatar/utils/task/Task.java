package org.tellerix.avatar.utils.task;

/**
 * Implementations supply business and task names alongside the start and run entry points.
 */
public interface Task {
    /**
     * 业务方名字
     *
     * @return 业务方名字
     */
    String getBiz();

    /**
     * 开始任务
     */
    void start();

    /**
     * 任务名
     *
     * @return 任务名
     */
    public String getTaskName();

    void run(TaskModel t);
}
