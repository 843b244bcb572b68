/*
 * Stand-in for the Honor Health app's service that HealthKitInternal binds to: the app is on the
 * phone and can't be had. It keeps each account's samples and records and the goal and real-time
 * listeners in memory, and answers queries by type, time range, order and page size.
 */
package com.hihonor.health;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.datastore.QueryRequest;
import com.hihonor.mcs.fitness.health.datastore.QueryResponse;
import com.hihonor.mcs.fitness.health.goals.GoalListener;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.service.HealthService;
import com.hihonor.mcs.fitness.health.realtimedata.RealTimeDataListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HealthKitService extends Service {
    /** The API level this app's service serves. */
    public static final int API_LEVEL = 2;
    /** The phone's own user, for calls without an account. */
    private static final String PHONE_USER = "";

    private static final Map<String, List<HealthData>> DATA = new HashMap<>();
    private static final Map<Integer, RealTimeDataListener> REAL_TIME_LISTENERS = new HashMap<>();
    private static final Map<GoalListener, GoalRequest> GOAL_LISTENERS = new HashMap<>();

    /** Puts data the phone recorded for the user (null: the phone's own user). */
    public static synchronized void put(String userId, HealthData data) {
        DATA.computeIfAbsent(userId == null ? PHONE_USER : userId, k -> new ArrayList<>()).add(data);
    }

    /** Whether a real-time or goal listener is registered. */
    public static synchronized boolean isListening(Object listener) {
        return REAL_TIME_LISTENERS.containsValue(listener) || GOAL_LISTENERS.containsKey(listener);
    }

    public static synchronized void reset() {
        DATA.clear();
        REAL_TIME_LISTENERS.clear();
        GOAL_LISTENERS.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new HealthBinder();
    }

    static final class HealthBinder extends Binder implements HealthService {
        private String userId = PHONE_USER;

        @Override
        public int getApiLevel() {
            return API_LEVEL;
        }

        @Override
        public void setAuthInfo(String appId, String userId, String accessToken) {
            this.userId = userId == null ? PHONE_USER : userId;
        }

        @Override
        public List<HealthData> insertData(List<? extends HealthData> dataList) {
            synchronized (HealthKitService.class) {
                for (HealthData data : dataList) {
                    data.setId(UUID.randomUUID().toString());
                    put(userId, data);
                }
            }
            return new ArrayList<>(dataList);
        }

        @Override
        public QueryResponse<HealthData> queryData(QueryRequest request, int index) {
            List<HealthData> found = new ArrayList<>();
            synchronized (HealthKitService.class) {
                for (HealthData data : DATA.getOrDefault(userId, new ArrayList<>())) {
                    if (data.getDataType() == request.getDataType() && data.getStartTime() >= request.getStartTime()
                        && data.getEndTime() <= request.getEndTime()) {
                        found.add(data);
                    }
                }
            }
            Comparator<HealthData> byStart = Comparator.comparingLong(HealthData::getStartTime);
            found.sort(request.getOrderBy() == QueryRequest.ORDER_ASCENDING ? byStart : byStart.reversed());
            int size = request.getPageSize() > 0 ? request.getPageSize() : Math.max(found.size(), 1);
            int total = Math.max(1, (found.size() + size - 1) / size);
            int from = Math.min(index * size, found.size());
            List<HealthData> page = new ArrayList<>(found.subList(from, Math.min(from + size, found.size())));
            return new QueryResponse<>(page, index, total);
        }

        @Override
        public void registerRealTimeListener(int dataType, RealTimeDataListener listener) {
            synchronized (HealthKitService.class) {
                // Only stores the listener, one per data type, replacing any earlier one; nothing
                // here ever calls it, while the real service sends it live data.
                REAL_TIME_LISTENERS.put(dataType, listener);
            }
        }

        @Override
        public void cancelRealTimeListener(int dataType) {
            synchronized (HealthKitService.class) {
                REAL_TIME_LISTENERS.remove(dataType);
            }
        }

        @Override
        public void registerGoalListener(GoalRequest request, GoalListener listener) {
            synchronized (HealthKitService.class) {
                // Only stored, keyed by listener; it is never told of goal progress here, unlike
                // the real service.
                GOAL_LISTENERS.put(listener, request);
            }
        }

        @Override
        public void unsubscribeGoal(GoalListener listener) {
            synchronized (HealthKitService.class) {
                GOAL_LISTENERS.remove(listener);
            }
        }
    }
}
