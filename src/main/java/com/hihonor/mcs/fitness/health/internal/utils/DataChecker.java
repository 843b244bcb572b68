/*
 * Validates goal requests and health data before they reach the data service, signalling each
 * violation with an IllegalDataException or IllegalOperationException carrying a numeric code and
 * a name. Version checks defer to ApiLevelManager, and permission checks use a bit mask from
 * OperationType. checkHealthDataList also normalises timestamps in place, aligning each item's
 * start and end before checking its duration. It recurses into the per-key sample lists of a
 * SampleRecord, so items earlier in the list stay modified even when a later item fails.
 */
package com.hihonor.mcs.fitness.health.internal.utils;

import android.util.Log;

import com.hihonor.mcs.fitness.health.data.HealthData;
import com.hihonor.mcs.fitness.health.data.SampleData;
import com.hihonor.mcs.fitness.health.data.SampleRecord;
import com.hihonor.mcs.fitness.health.goals.GoalRequest;
import com.hihonor.mcs.fitness.health.internal.constants.OperationType;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalDataException;
import com.hihonor.mcs.fitness.health.internal.exception.IllegalOperationException;
import com.hihonor.mcs.fitness.health.internal.service.ApiLevelManager;
import com.hihonor.mcs.fitness.health.internal.service.DataServiceProxy;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataChecker {
  private static final String TAG = DataChecker.class.getSimpleName();

  public static <T> void checkNotNull(T data) throws IllegalDataException {
    if (data == null) {
      throw new IllegalDataException(100005, "DATA_IS_NULL_OR_EMPTY");
    }
  }

  public static void checkServerVersion(int versionLevel, String interfaceName)
      throws IllegalOperationException {
    // Fails when ApiLevelManager reports that interfaceName does not support versionLevel.
    if (!ApiLevelManager.getInstance().isApiLevelSupported(interfaceName, versionLevel)) {
      throw new IllegalOperationException(100012, "SERVER_VERSION_TOO_LOW");
    }
  }

  public static void checkApiSupported(String interfaceName) throws IllegalOperationException {
    if (!ApiLevelManager.getInstance().isApiSupported(interfaceName)) {
      throw new IllegalOperationException(100012, "SERVER_VERSION_TOO_LOW");
    }
  }

  public static void checkOperationAllowed(int dataType, int permission)
      throws IllegalOperationException {
    // The operation category of dataType is a bit mask, and the call passes only if it shares at
    // least one bit with permission; for example, category 0b011 with permission 0b100 gives 0 and
    // throws.
    if ((OperationType.getOperationCategory(dataType) & permission) == 0) {
      throw new IllegalOperationException(100006, "ILLEGAL_OPERATION");
    }
  }

  public static void checkGoalRequest(GoalRequest request)
      throws IllegalOperationException, IllegalDataException {
    checkNotNull(request);
    checkOperationAllowed(request.getDataType(), DataServiceProxy.OPERATION_GOAL);
    // Subscribe type 10001 accepts only fixed target values per data type: 500, 1000, 2000 or 5000
    // for types 6 and 7, and 20000, 50000, 100000 or 200000 for type 9. Any other data type passes
    // with any target.
    if (request.getSubscribeType() == 10001) {
      switch (request.getDataType()) {
        case 6:
          {
            int value = request.getTargetValue();
            if (value != 500 && value != 1000 && value != 2000 && value != 5000) {
              throw new IllegalOperationException(100008, "ILLEGAL_SUBSCRIPTION_TARGET");
            }
            break;
          }
        case 7:
          {
            int value = request.getTargetValue();
            if (value != 500 && value != 1000 && value != 2000 && value != 5000) {
              throw new IllegalOperationException(100008, "ILLEGAL_SUBSCRIPTION_TARGET");
            }
            break;
          }
        case 9:
          {
            int value = request.getTargetValue();
            if (value != 20000 && value != 50000 && value != 100000 && value != 200000) {
              throw new IllegalOperationException(100008, "ILLEGAL_SUBSCRIPTION_TARGET");
            }
            break;
          }
        default:
          break;
      }
    } else if (request.getSubscribeType() == 10000) {
      Log.d(TAG, "subscribe target" + request.getTargetValue());
      // Subscribe type 10000 accepts any positive target, so 0 or a negative value throws.
      if (request.getTargetValue() <= 0) {
        throw new IllegalOperationException(100008, "ILLEGAL_SUBSCRIPTION_TARGET");
      }
    } else {
      // Any subscribe type other than 10000 and 10001 is refused.
      throw new IllegalOperationException(100006, "ILLEGAL_OPERATION");
    }
  }

  public static void checkHealthDataList(List<? extends HealthData> data, boolean isSecondSample)
      throws IllegalDataException {
    // The list must be non-null and non-empty, and every item non-null; nested sample lists get
    // the same check through recursion.
    if (data == null || data.isEmpty()) {
      throw new IllegalDataException(100005, "DATA_IS_NULL_OR_EMPTY");
    }
    for (HealthData datum : data) {
      if (datum == null) {
        throw new IllegalDataException(100005, "DATA_IS_NULL_OR_EMPTY");
      }
      // End must not precede start, and start must not fall before a fixed epoch-millisecond
      // floor; zero-length items pass this step.
      if (datum.getEndTime() < datum.getStartTime()
          || datum.getStartTime() < 1388534400000L) {
        throw new IllegalDataException(100003, "ILLEGAL_TIME");
      }
      // Second-level samples are truncated to whole seconds, so start 12345 becomes 12000. Minute
      // and instant types use TimeFormatUtil alignment instead, and other types keep their raw
      // times.
      if (isSecondSample) {
        // 秒级
        datum.setStartTime(datum.getStartTime() - datum.getStartTime() % 1000);
        datum.setEndTime(datum.getEndTime() - datum.getEndTime() % 1000);
      } else if (FieldUtil.isMinuteData(datum.getDataType())) {
        datum.setStartTime(TimeFormatUtil.alignToMinute(datum.getStartTime()));
        datum.setEndTime(TimeFormatUtil.alignToMinute(datum.getEndTime()));
      } else if (FieldUtil.isInstantData(datum.getDataType())) {
        datum.setStartTime(TimeFormatUtil.alignInstant(datum.getStartTime()));
        datum.setEndTime(TimeFormatUtil.alignInstant(datum.getEndTime()));
      }
      // Durations are checked on the aligned times. For second samples, type 13 must span exactly
      // 1000 ms and other types 5000 ms, so start 1500 and end 2700 truncate to 1000 and 2000 and
      // pass for type 13.
      if (isSecondSample) {
        // 秒级
        if (datum.getDataType() == 13) {
          // 1000ms
          if (datum.getEndTime() - datum.getStartTime() != 1000) {
            throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
          }
        } else {
          // 5000ms
          if (datum.getEndTime() - datum.getStartTime() != 5000) {
            throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
          }
        }
      } else if (FieldUtil.isMinuteData(datum.getDataType())) {
        // 分钟级
        if (datum.getEndTime() - datum.getStartTime() != 60000) {
          // Minute data must span exactly 60000 ms after alignment.
          throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
        }
      } else if (FieldUtil.isInstantData(datum.getDataType())
          || datum.getDataType() == 13
          || datum.getDataType() == 14
          || datum.getDataType() == 15
          || datum.getDataType() == 16
          || datum.getDataType() == 17
          || datum.getDataType() == 21
          || datum.getDataType() == 501
          || datum.getDataType() == 502
          || datum.getDataType() == 503) {
        // Instant types and the listed point types must have an end equal to their start.
        if (datum.getEndTime() != datum.getStartTime()) {
          throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
        }
      } else {
        // Type 19 must last at least 600000 ms; all remaining types have no duration rule.
        if (datum.getDataType() == 19
            && (datum.getEndTime() - datum.getStartTime()) < 10 * 60 * 1000) {
          throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
        }
      }

      if (datum instanceof SampleRecord) {
        SampleRecord record = ((SampleRecord) datum);
        // Each detail-map entry is validated as its own list. Recursion aligns and checks every
        // nested SampleData like a top-level item, treating it as a second sample only for the
        // record types listed below.
        for (Map.Entry<Integer, List<SampleData>> entry : record.getDetailMap().entrySet()) {
          List<SampleData> seconds = entry.getValue();
          boolean isSample = false;
          switch (datum.getDataType()) {
            case 551:
            case 552:
            case 553:
            case 554:
            case 557:
            case 558:
            case 559:
              isSample = true;
              break;
            default:
              break;
          }
          checkHealthDataList(seconds, isSample);
          switch (datum.getDataType()) {
            case 551:
            case 552:
            case 553:
            case 554:
            case 557:
            case 558:
            case 559:
              List<SampleData> sampleData = entry.getValue();
              // 排序
              if (sampleData != null && !sampleData.isEmpty()) {
                // Sorting by start time reorders the caller's list in place so that neighbours can
                // be compared; equal starts compare as 0 and then fail the gap check below with a
                // gap of 0.
                sampleData.sort(
                    new Comparator<SampleData>() {
                      @Override
                      public int compare(SampleData o1, SampleData o2) {
                        if (o1.getStartTime() > o2.getStartTime()) {
                          return 1;
                        } else if (o1.getStartTime() < o2.getStartTime()) {
                          return -1;
                        } else {
                          return 0;
                        }
                      }
                    });
                // -1 means no earlier sample has been seen, so the first sample only seeds
                // startTime. Each later sample must start exactly 1000 ms (its own type 13) or
                // 5000 ms (any other type) after its predecessor; starts t, t+5000 and t+15000
                // throw at the third.
                long startTime = -1;
                for (SampleData sample : sampleData) {
                  if (sample == null) {
                    throw new IllegalDataException(100005, "DATA_IS_NULL_OR_EMPTY");
                  }
                  if (sample.getStartTime() < 1388534400000L) {
                    throw new IllegalDataException(100003, "ILLEGAL_TIME");
                  }
                  if (startTime == -1) {
                    startTime = sample.getStartTime();
                    continue;
                  }
                  if (sample.getDataType() == 13
                      && sample.getStartTime() - startTime != 1000) {
                    throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
                  }
                  if (sample.getDataType() != 13
                      && sample.getStartTime() - startTime != 5000) {
                    throw new IllegalDataException(100004, "ILLEGAL_TIME_DURATION");
                  }
                  startTime = sample.getStartTime();
                }
              }
              sampleData = entry.getValue();

              // After sorting, the first sample must not start before the record starts, and the
              // last must not end after the record ends.
              if (sampleData != null
                  && !sampleData.isEmpty()
                  && (sampleData.get(0).getStartTime() < record.getStartTime()
                      || sampleData.get(sampleData.size() - 1).getEndTime() > record.getEndTime())) {
                throw new IllegalDataException(100003, "ILLEGAL_TIME");
              }
              break;
            default:
              break;
          }
        }
      }
    }
  }
}
