package ru.dalvetix.model;

/**
 * Where the master is in the onboarding course: the task (stage) and its step, whether the task was
 * started and completed, and whether the course has ended.
 */
public class OnboardingStage {
    public int task;
    public int step;
    public boolean started;
    public boolean completed;
    public boolean endCourse;

    public OnboardingStage() {
    }

    public OnboardingStage(int task, int step, boolean endCourse) {
        this.task = task;
        this.step = step;
        this.endCourse = endCourse;
    }
}
