/*
 * Receives either the parsed DailyStep list or the error of a step query.
 */
package com.jalvazo.uniplugin.honor;

import com.jalvazo.uniplugin.model.DailyStep;

import java.util.LinkedList;

public interface StepsCallback {
    void onSuccess(LinkedList<DailyStep> steps);

    void onError(Exception e);
}
