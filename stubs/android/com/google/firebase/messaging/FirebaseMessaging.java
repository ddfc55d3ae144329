// Stand-in for Firebase Cloud Messaging's client: topic subscriptions are kept in this process and succeed (fail only while a test makes the service unreachable).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> topics = Collections.synchronizedSet(new HashSet<>());
    private static final String token = UUID.randomUUID().toString();
    private static volatile boolean unreachable;

    /** Tests only: while set, the push service can't be reached and topic requests fail, as FCM's do then. */
    public static void setUnreachable(boolean value) {
        unreachable = value;
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (unreachable) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        topics.add(topic);
        // Completes at once, whereas FCM's task completes only after the push service answers.
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (unreachable) {
            return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** This install's registration token, made once per process. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
