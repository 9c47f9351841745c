/*
 * Callback contract through which one ActivityResult is handed to a consumer.
 */
package app;

import androidx.activity.result.ActivityResult;
public interface ActivityResultConsumer {
    void consume(ActivityResult activityResult);
}
