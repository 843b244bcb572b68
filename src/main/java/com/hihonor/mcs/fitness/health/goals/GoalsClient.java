/*
 * Declares subscribing a GoalListener to a goal for an account and unsubscribing it by the same
 * listener; both answer through a Task.
 */
package com.hihonor.mcs.fitness.health.goals;

import com.hihonor.mcs.fitness.health.data.HonorSignInAccount;
import com.hihonor.mcs.fitness.health.task.Task;

/**
 * Subscribes to goals, such as a day's steps.
 */
public interface GoalsClient {
    Task<Void> subscribeGoal(HonorSignInAccount signInAccount, GoalRequest goalRequest, GoalListener goalListener);

    Task<Void> unsubscribeGoal(HonorSignInAccount signInAccount, GoalListener goalListener);
}
