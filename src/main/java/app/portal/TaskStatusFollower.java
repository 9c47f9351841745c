/*
 * Follows a server task by polling getTaskStatus with its id, about once a second, until the
 * reported percentage reaches 100 or the reply names an errorType. Each reply's JSON is stored on
 * the handler's command, which requires the handler to be a BaseActivity.ServerTaskHandler.
 * Progress, conflicts, other errors, completion and exceptions are each posted as a separate task
 * through AppExecutors.post. The loop blocks, so it belongs on a background thread.
 */
package app.portal;

import app.BaseActivity;
import app.concurrent.AppExecutors;
import app.log.LogUtil;
import app.text.StringHelper;

import org.json.JSONObject;

public class TaskStatusFollower implements Runnable {
    public final String taskId;
    public final NetworkClient.ApiHandler handler;

    public TaskStatusFollower(String taskId, NetworkClient.ApiHandler handler) {
        this.taskId = taskId;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            String id = taskId;
            NetworkClient.ApiRequest request = new NetworkClient.ApiRequest("ServicesPortal/api?format=jsonext");
            request.addSessionCookie();

            request.method = 1;
            request.setXmlContentType();
            request.setBody("<obj><att id=\"type\"><val>user-defined</val></att><att id=\"name\"><val>getTaskStatus</val></att><att id=\"param\"><val>"
                    + id + "</val></att></obj>");
            int percentage;

            // poll the task status once a second until it fails or completes
            do {
                LogUtil.log(NetworkClient.TAG, "followServerTask, request status on " + id);

                // The same request object is resent each round; on a redirect, sendRequest may log
                // in again and refresh its Cookie header before retrying.
                final NetworkClient.ApiResponse response = NetworkClient.sendRequest(request);
                final JSONObject json = new JSONObject(new String(response.body));
                final String errorType = json.optString("errorType");
                ((BaseActivity.ServerTaskHandler) handler).command.json = json;

                // optString gives an empty string when errorType is absent, so only a reply that
                // names one ends polling early. A conflict passes the whole JSON to
                // ShowDialogTask; other errors pass the type to StatusUpdateTask.
                if (!errorType.isEmpty()) {
                    LogUtil.log(NetworkClient.TAG, "followServerTask, error in action: " + errorType);
                    if ("conflict".equalsIgnoreCase(errorType)) {
                        AppExecutors.post(new ShowDialogTask(handler, json));
                    } else {
                        AppExecutors.post(new StatusUpdateTask(handler, errorType));
                    }
                    // break leaves the loop but not the method, so DismissDialogTask is still
                    // posted after the error task.
                    break;
                }

                // A missing percentage reads as 0 and polling continues. Replies of 40, 85 and 100
                // post three progress updates and sleep twice before the dismiss task.
                percentage = json.optInt("percentage");
                AppExecutors.post(new ProgressUpdateTask(handler, percentage));

                LogUtil.log(NetworkClient.TAG, "followServerTask, progress: " + percentage);

                if (percentage < 100) {
                    Thread.sleep(1000);
                }
            } while (percentage < 100);

            LogUtil.log(NetworkClient.TAG, "followServerTask, done following: " + id);

            AppExecutors.post(new DismissDialogTask(handler));

        } catch (Exception e) {
            LogUtil.log(NetworkClient.TAG, StringHelper.newBuilder("exception in followServerTask. \n").append(e.getMessage()).toString());
            // Network and JSON failures, and a handler that is not a ServerTaskHandler, end up
            // here; in these cases no dismiss task is posted.
            AppExecutors.post(new ErrorNotifyTask(handler, e));
        }
    }
}
