/*
 * Stand-in for Play in-app review's factory.
 */
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
    private ReviewManagerFactory() { }

    public static ReviewManager create(Context contexto) { return new ReviewManager(); }
}
