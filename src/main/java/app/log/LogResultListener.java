package app.log;

import androidx.activity.result.ActivityResult;
/**
 * Receives an activity result; implementations decide how to consume it.
 */
public interface LogResultListener {
    void consume(ActivityResult activityResult);
}
