/*
 * Stand-in for Play in-app review. Both steps succeed at once; there is no review screen here.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

public final class ReviewManager {
    ReviewManager() { }

    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo(), null); }

    public Task<Void> launchReviewFlow(Activity atividade, ReviewInfo info) {
        return new Task<>(null, null);
    }
}
