package com.hihonor.mcs.fitness.health.goals;

/**
 * Marks a subscriber of goals; the Health service keeps it until it is unsubscribed.
 */
public interface GoalListener {
}
