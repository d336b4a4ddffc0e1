package org.tellerix.avatar.utils.task;

/**
 * 任务参数，由{@link Task#run(TaskModel)}接收；具体内容由实现方继承扩展
 */
public class TaskModel {
}
